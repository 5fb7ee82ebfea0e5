package unnamed;

/**
 * How Network.enterScreen treats the server link: NORMAL connects when not connected.
 */
public enum ConnectMode {
	NORMAL;
}
