package unnamed;

/**
 * Whether a player may start a round in a session.
 */
public final class StartCheck {
	public static boolean canStart(Piece p, Game session) {
		// Null is never allowed; the player must belong to the session, and not while a round
		// counts down or runs.
		return p != null && session.playersById.containsKey(p) && session.phase != GamePhase.COUNTDOWN
				&& session.phase != GamePhase.PLAYING;
	}
}
