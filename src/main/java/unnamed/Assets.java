package unnamed;

// Loads the sound effects; music is read when a track starts.
public final class Assets {
	public static void load() {
		Sound.load();
	}
}
