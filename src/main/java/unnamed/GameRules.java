package unnamed;

import java.util.List;

/**
 * The achievements, each a rule a single round can be played under.
 */
public final class GameRules {
	/**
	 * GameFlow checks these in this order every frame for the local player.
	 */
	public static final List<GameRule> ALL = List.of(
			new TimeLimitRule("tl120", "Warmed up", "Last 2 minutes", 120f, 10, false),
			new TimeLimitRule("tl300", "Survivor", "Last 5 minutes", 300f, 20, false),
			new SpeedLimitMode("sl100", "Quick hands", "20 s at 100 BPM", 100, 20f, 20, false),
			new SpeedLimitMode("sl150", "Speed demon", "30 s at 150 BPM", 150, 30f, 40, true));
}
