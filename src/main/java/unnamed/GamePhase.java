package unnamed;

/**
 * Phase of a session's round.
 */
public enum GamePhase {
	/**
	 * GameState maps each in-round player state onto one of these.
	 */
	COUNTDOWN, PLAYING, GAME_OVER;
}
