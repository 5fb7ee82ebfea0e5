package unnamed;

/**
 * A player's place or result changed.
 */
public final class ScoreEvent implements Message {
	/**
	 * The player whose score changed.
	 */
	public final Piece player;

	public ScoreEvent(Piece player) {
		this.player = player;
	}
}
