/*
 * Carries which player unlocked which achievement, as a Message whose two fields are fixed at
 * construction.
 */
package unnamed;

/**
 * A player unlocked an achievement.
 */
public final class AchievementUnlockedEvent implements Message {
	public final Piece player;
	public final GameRule achievement;

	public AchievementUnlockedEvent(Piece player, GameRule achievement) {
		this.player = player;
		this.achievement = achievement;
	}
}
