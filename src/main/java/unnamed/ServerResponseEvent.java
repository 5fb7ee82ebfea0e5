package unnamed;

/**
 * The answer to a login, with the message of the day when it succeeded.
 */
public final class ServerResponseEvent implements Message {
	public final JoinResult result;
	public final String motd;

	public ServerResponseEvent(JoinResult result, String motd) {
		this.result = result;
		this.motd = motd;
	}
}
