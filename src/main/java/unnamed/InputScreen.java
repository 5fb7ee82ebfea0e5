package unnamed;

/**
 * A screen that receives the network's screen messages (room list, errors, kicks, player changes).
 */
public interface InputScreen {
	/**
	 * Called on the GL thread by Network.poll, one message at a time.
	 */
	void onMessage(Message message);
}
