package unnamed;

/**
 * The choice a PlayerSelectScreen reports: OK after a successful login, or BACK.
 */
public enum PlayerSelectAction {
	/**
	 * BACK comes from the Back button and from the Escape key.
	 */
	BACK, OK;
}
