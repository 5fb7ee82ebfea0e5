package unnamed;

// Where the applet sends players to download the game.
public final class Downloads {
	public static String downloadUrl() {
		return "http://studio.example/download.aspx";
	}
}
