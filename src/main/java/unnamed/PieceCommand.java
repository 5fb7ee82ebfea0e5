package unnamed;

/**
 * A player's command to the room, e.g. to start a round.
 */
public final class PieceCommand implements Message {
	/**
	 * The issuing player; type says what the player asks for.
	 */
	public final Piece piece;
	public final CommandType type;

	public PieceCommand(Piece piece, CommandType type) {
		this.piece = piece;
		this.type = type;
	}
}
