package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A challenge leaderboard: the answer (my rank, 0 = no record, and my record as score, plus the
 * rows in entries) and each of its rows (rank = the row's 1-based place).
 */
public final class ChallengeResult {
	public final int id;
	public final String name;
	public final int color;
	public final int score, secondary, rank;
	public final List<ChallengeResult> entries = new ArrayList<>();

	/**
	 * entries starts empty; rows are added by whoever builds the answer.
	 */
	public ChallengeResult(int id, String name, int color, int score, int secondary, int rank) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.score = score;
		this.secondary = secondary;
		this.rank = rank;
	}
}
