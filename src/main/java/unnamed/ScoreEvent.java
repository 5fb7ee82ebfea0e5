package unnamed;

/**
 * A player's place or result changed.
 */
public final class ScoreEvent implements Message {
	public final Piece playerId;

	public ScoreEvent(Piece playerId) {
		this.playerId = playerId;
	}
}
