package unnamed;

/**
 * The main menu as shown on August 1.
 */
public final class SummerScreen extends MainScreen {
	public SummerScreen() {
		// Nothing but the greeting differs from MainScreen.
		super("Happy summer!");
	}
}
