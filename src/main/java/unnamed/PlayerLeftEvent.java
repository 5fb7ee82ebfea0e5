package unnamed;

/**
 * A player went offline (lobby) or left a room (room).
 */
public final class PlayerLeftEvent implements Message {
	public final Piece player;

	/**
	 * Carries only the piece; listeners look up anything else they need.
	 */
	public PlayerLeftEvent(Piece player) {
		this.player = player;
	}
}
