/*
 * Listens to its session at NORMAL priority from construction until removal. It records chat and
 * system lines in its own history, which getChatHistory returns, and sends outgoing lines to the
 * session as a ChatMessage.
 */
package unnamed;

import java.util.LinkedList;

/**
 * The chat tab of a room: the room's lines and announcements, with its own history for /save.
 */
public final class ChatPanel extends ControlSet {
	private final Game session;
	private final LinkedList<ChatMessage> history = new LinkedList<>();

	public ChatPanel(Game session) {
		super("Chat");
		this.session = session;
		session.addListener(this, Priority.NORMAL);
	}

	private void record(Piece sender, String text) {
		history.add(new ChatMessage(sender, text));
		// Drops the oldest line when a 301st arrives, so the history never exceeds 300.
		if (history.size() > 300)
			history.removeFirst();
	}

	@Override
	public void handleIncomingChat(Piece player, String text) {
		// A blocked player's line stays out of this history but still goes to the superclass.
		if (!blockedPlayers.contains(player))
			record(player, text);
		super.handleIncomingChat(player, text);
	}

	@Override
	public void addSystemMessage(String message) {
		record(null, message);
		super.addSystemMessage(message);
	}

	@Override
	public LinkedList getChatHistory() {
		return history;
	}

	@Override
	public void sendMessage(Piece player, String text) {
		session.send(new ChatMessage(player, text));
	}

	@Override
	public Game getSession() {
		return session;
	}

	@Override
	public GameBase getPlayerEntry(Piece player) {
		return session.playersById.get(player);
	}

	@Override
	public void onRemoved() {
		session.removeListener(this);
		super.onRemoved();
	}
}
