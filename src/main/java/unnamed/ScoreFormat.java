package unnamed;

/**
 * Leaderboard places as ordinals: 1st, 2nd, 3rd, 4th, 11th, 21st.
 */
public final class ScoreFormat {
	public static String rank(int r) {
		int tens = r % 100, ones = r % 10;
		// 11 to 13, and likewise 111 to 113, take "th" whatever their last digit.
		if (tens >= 11 && tens <= 13 || ones == 0 || ones > 3)
			return r + "th";
		return r + (ones == 1 ? "st" : ones == 2 ? "nd" : "rd");
	}
}
