package unnamed;

/**
 * A kick, ban or warning as the online screen sees it; duration in seconds.
 */
public final class KickMessage implements Message {
	public final KickReason reason;
	/**
	 * The punished user need not be a local player; Network.isLocalUser tells.
	 */
	public final int userId;
	public final String message;
	public final int duration;

	public KickMessage(KickReason reason, int userId, String message, int duration) {
		this.reason = reason;
		this.userId = userId;
		this.message = message;
		this.duration = duration;
	}
}
