package unnamed;

import java.util.Map;

/**
 * A session's round changed phase; scores (player id -> place) is set at GAME_OVER.
 */
public final class PhaseEvent implements Message {
	public final GamePhase phase;
	/**
	 * The key is a player id and the value is that player's place.
	 */
	public final Map<Integer, Integer> scores;

	public PhaseEvent(GamePhase phase, Map<Integer, Integer> scores) {
		this.phase = phase;
		this.scores = scores;
	}
}
