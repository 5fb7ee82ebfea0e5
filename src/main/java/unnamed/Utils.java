package unnamed;

/**
 * Small shared checks.
 */
public final class Utils {
	// the player is logged in on this client
	public static boolean isConnected(Piece p) {
		// A null piece counts as not connected rather than throwing.
		return p != null && Network.instance.isLocal(p);
	}
}
