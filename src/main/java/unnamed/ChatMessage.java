package unnamed;

/**
 * One chat line, sent to the server and kept in chat histories. A null sender is a system line.
 */
public final class ChatMessage implements Message {
	public final Piece sender;
	public final String text;

	/**
	 * A null sender marks a system line, as ChatPanel.addSystemMessage records it.
	 */
	public ChatMessage(Piece sender, String text) {
		this.sender = sender;
		this.text = text;
	}
}
