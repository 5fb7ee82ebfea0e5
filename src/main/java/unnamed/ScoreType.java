package unnamed;

/**
 * What a challenge ranks by. Time scores are in tenths of a second, so that
 * a PlayerRecord carries runs of up to 1:49:13.5.
 */
public enum ScoreType {
	NONE, LEAST_BLOCKS, SHORTEST_TIME, LONGEST_TIME, MOST_TETRII, MOST_LINES_CLEARED, MOST_LINES_SENT, HIGHEST_BPM;

	public String formatScore(int value) {
		if (this == NONE)
			return "";
		if (this != SHORTEST_TIME && this != LONGEST_TIME)
			return Integer.toString(value);
		// Tenths of a second, e.g. 6543 gives 10:54.3 (6543/600 = 10 minutes, 654 % 60 = 54
		// seconds, 3 tenths).
		return String.format("%d:%02d.%d", value / 600, value / 10 % 60, value % 10);
	}

	// below 0 when a is the better score
	public int compare(int a, int b) {
		// Lower is better only for LEAST_BLOCKS and SHORTEST_TIME.
		return this == LEAST_BLOCKS || this == SHORTEST_TIME ? Integer.compare(a, b) : Integer.compare(b, a);
	}
}
