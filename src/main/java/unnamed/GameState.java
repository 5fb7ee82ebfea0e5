package unnamed;

/**
 * State of one player in a session, with the round phase it belongs to (null outside a round).
 */
public enum GameState {
	COUNTDOWN(GamePhase.COUNTDOWN), PLAYING(GamePhase.PLAYING), GAME_OVER(GamePhase.GAME_OVER),
	/**
	 * GAME_OVER_UNRANKED still belongs to the GAME_OVER phase.
	 */
	GAME_OVER_UNRANKED(GamePhase.GAME_OVER), SPECTATING_AFK(null), PREVIEWING(null), TEAM_SELECTION(null),
	WAIT_JOIN(null);

	/**
	 * null for the states outside a round.
	 */
	public final GamePhase phase;

	GameState(GamePhase phase) {
		this.phase = phase;
	}
}
