package unnamed;

/**
 * The main menu as shown from December 23 to 31.
 */
public final class ChristmasScreen extends MainScreen {
	public ChristmasScreen() {
		// Only the title differs from MainScreen.
		super("Merry Christmas!");
	}
}
