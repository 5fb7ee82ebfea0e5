package unnamed;

/**
 * Listener priority of Game.addListener; listeners are called in the order they were added.
 */
public enum Priority {
	/**
	 * The only level, so the order of adding alone decides the call order.
	 */
	NORMAL;
}
