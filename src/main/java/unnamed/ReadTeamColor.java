/*
 * Each getter reads one key of a team's entry from the team colours settings file. When the key is
 * absent it falls back to that team's built-in name or colour.
 */
package unnamed;

// Reads team names and colours from settings/team_colors.txt: teamN_name, teamN_r/g/b, where N = 0..3 is
// red, blue, green, yellow.
public final class ReadTeamColor {
	private static final String FILE = "team_colors.txt";
	private static final String[] NAMES = {"Red", "Blue", "Green", "Yellow"};
	/**
	 * Default red, green and blue for each team, in 0..1, in the same order as NAMES.
	 */
	private static final float[][] COLORS = {{1f, 0.45f, 0.35f}, {0.4f, 0.6f, 1f}, {0.3f, 1f, 0.3f}, {1f, 1f, 0.5f}};

	public static String getTeamName(int team) {
		// The default is read before the call, so a team outside 0..3 throws
		// ArrayIndexOutOfBoundsException even when the file has the key.
		return Settings.readString(FILE, "team" + team + "_name", NAMES[team]);
	}

	public static float getRed(int team) {
		return Settings.readFloat(FILE, "team" + team + "_r", COLORS[team][0]);
	}

	public static float getGreen(int team) {
		return Settings.readFloat(FILE, "team" + team + "_g", COLORS[team][1]);
	}

	public static float getBlue(int team) {
		return Settings.readFloat(FILE, "team" + team + "_b", COLORS[team][2]);
	}
}
