package unnamed;

/**
 * The server's message of the day.
 */
public final class MotdEvent implements Message {
	/**
	 * Comes from Network's WELCOME frame, and is dispatched to the lobby when that frame has a
	 * message.
	 */
	public final String motd;

	public MotdEvent(String motd) {
		this.motd = motd;
	}
}
