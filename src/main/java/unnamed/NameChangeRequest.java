package unnamed;

/**
 * A player asks the server for a new name.
 */
public final class NameChangeRequest implements Message {
	/**
	 * Only its id is sent, in the NAME_CHANGE frame together with the text.
	 */
	public final Piece player;
	public final String text;

	public NameChangeRequest(Piece player, String text) {
		this.player = player;
		this.text = text;
	}
}
