package unnamed;

/**
 * Receives the messages a session dispatches.
 */
public interface EventListener {
	/**
	 * Called for each message the session dispatches, after the session's players have handled it.
	 */
	void onEvent(Message message);
}
