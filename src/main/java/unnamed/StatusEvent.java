package unnamed;

/**
 * A player's GameState changed.
 */
public final class StatusEvent implements Message {
	public final Piece player;

	/**
	 * Only the player is carried, not the new state.
	 */
	public StatusEvent(Piece player) {
		this.player = player;
	}
}
