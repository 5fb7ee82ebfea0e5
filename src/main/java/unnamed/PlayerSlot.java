package unnamed;

/**
 * A local player's slot. The prefix keeps each slot's settings apart.
 */
public enum PlayerSlot {
	/**
	 * Any slot added later needs its own prefix, or its settings collide with this one.
	 */
	PLAYER_1("");

	public final String prefix;

	PlayerSlot(String prefix) {
		this.prefix = prefix;
	}
}
