package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built-in challenges by id, in display order. Each rule also carries its room mode as id, so
 * a session whose rules are the challenge's rule gets both the goal and the mode.
 */
public final class ChallengeRegistry {
	/**
	 * LinkedHashMap keeps insertion order, which is the display order.
	 */
	public static final Map<Integer, Challenge> CHALLENGES = new LinkedHashMap<>();

	// a goal is reached while playing
	static {
		add(1, "40 lines", "Clear 40 lines as fast as you can.", ScoreType.SHORTEST_TIME, ScoreType.NONE, 0, new GameRule() {
			@Override
			public boolean checkCompletion(GameBase g) {
				// Counting only while PLAYING keeps the goal from being met outside play.
				return g.state == GameState.PLAYING && g.clearedLines >= 40;
			}
		});
		add(2, "Survival", "Stay alive as long as you can.", ScoreType.LONGEST_TIME, ScoreType.NONE, 0,
				new TimeLimitRule("ch_survival", "Survival", "Stay alive", 300f, 0, false));
		add(3, "Speed run", "Play 20 seconds at 100 BPM or faster.", ScoreType.SHORTEST_TIME, ScoreType.NONE, 0,
				new SpeedLimitMode("ch_speed", "Speed run", "20 s at 100 BPM", 100, 20f, 0, false));
		add(4, "Cheese race", "Dig through the garbage with as few blocks as you can.", ScoreType.LEAST_BLOCKS,
				ScoreType.SHORTEST_TIME, Levels.CHEESE, new GameRule() {
					@Override
					public boolean checkCompletion(GameBase g) {
						return g.state == GameState.PLAYING && g.getCheeseCount() == 0;
					}
				});
	}

	private static void add(int id, String title, String details, ScoreType primary, ScoreType secondary, int mode, GameRule rule) {
		// Overwrites the rule's id with the mode: 0 for most challenges, Levels.CHEESE for the
		// cheese race.
		rule.id = mode;
		// Reusing an id would replace that challenge and keep the old place in the order.
		CHALLENGES.put(id, new Challenge(id, title, details, primary, secondary, Levels.getLevel(mode), rule));
	}
}
