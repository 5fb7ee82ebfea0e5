package unnamed;

/**
 * A single-player challenge: its goal rule, the room mode it runs in and how results rank.
 */
public final class Challenge {
	public final int id;
	public final String title, details;
	public final ScoreType primaryScore, secondaryScore;
	public final Level level;
	public final GameRule rule;

	/**
	 * level is the Level of the rule's mode, as looked up in ChallengeRegistry.add.
	 */
	public Challenge(int id, String title, String details, ScoreType primary, ScoreType secondary, Level level, GameRule rule) {
		this.id = id;
		this.title = title;
		this.details = details;
		this.primaryScore = primary;
		this.secondaryScore = secondary;
		this.level = level;
		this.rule = rule;
	}
}
