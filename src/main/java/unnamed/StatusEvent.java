package unnamed;

/**
 * A player's GameState changed.
 */
public final class StatusEvent implements Message {
	public final Piece playerId;

	public StatusEvent(Piece playerId) {
		this.playerId = playerId;
	}
}
