package unnamed;

/**
 * What a challenge ranks by. Time scores are in centiseconds.
 */
public enum ScoreType {
	NONE, LEAST_BLOCKS, SHORTEST_TIME, LONGEST_TIME, MOST_TETRII, MOST_LINES_CLEARED, MOST_LINES_SENT, HIGHEST_BPM;

	public String formatScore(int value) {
		if (this == NONE)
			return "";
		if (this != SHORTEST_TIME && this != LONGEST_TIME)
			return Integer.toString(value);
		return String.format("%d:%02d.%02d", value / 6000, value / 100 % 60, value % 100);
	}

	// below 0 when a is the better score
	public int compare(int a, int b) {
		return this == LEAST_BLOCKS || this == SHORTEST_TIME ? Integer.compare(a, b) : Integer.compare(b, a);
	}
}
