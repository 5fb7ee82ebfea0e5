package unnamed;

// Reads the backdrop colour from settings/background_color.txt (red, green, blue in 0..1).
public final class ReadBackgroundColor {
	private static final String FILE = "background_color.txt";

	/**
	 * The third argument is the default used when the file lacks the key.
	 */
	public static float getRed() {
		return Settings.readFloat(FILE, "red", 0.5f);
	}

	public static float getGreen() {
		return Settings.readFloat(FILE, "green", 0.1f);
	}

	public static float getBlue() {
		return Settings.readFloat(FILE, "blue", 0.5f);
	}
}
