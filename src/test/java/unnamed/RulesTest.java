/*
 * Checks when TimeLimitRule reports time up and when SpeedLimitMode completes, by setting one
 * HumanPlayer's state, elapsed time, piece count and speed by hand and asserting after each
 * change.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RulesTest {
	private final HumanPlayer player = new HumanPlayer(new Piece("p", 1, 0), null);

	@Test
	void timeLimitIsUpOnlyAtGameOverPastTheLimit() {
		TimeLimitRule rule = new TimeLimitRule("k", "t", "d", 120f, 10, false);
		player.pieceCount = 2;
		player.elapsedTime = 121;
		player.state = GameState.PLAYING;
		assertFalse(rule.isTimeUp(player));
		player.state = GameState.GAME_OVER;
		assertTrue(rule.isTimeUp(player));
		// Exactly 120 s at game over is not past the 120 s limit.
		player.elapsedTime = 120;
		assertFalse(rule.isTimeUp(player));
		player.elapsedTime = 121;
		// One piece gives false even at game over past the limit.
		player.pieceCount = 1;
		assertFalse(rule.isTimeUp(player));
	}

	@Test
	void speedLimitCompletesAfterItsTimeAtSpeed() {
		SpeedLimitMode rule = new SpeedLimitMode("k", "t", "d", 100, 1f, 10, false);
		rule.reset(player);
		player.state = GameState.PLAYING;
		// 0.5 s at speed, 0.5 s below it (not charged), 0.5 s at speed: used up but not over
		float[][] steps = {{0.5f, 120}, {1f, 50}, {1.5f, 100}};
		for (float[] s : steps) {
			player.elapsedTime = s[0];
			player.speed = s[1];
			assertFalse(rule.checkCompletion(player));
		}
		player.state = GameState.GAME_OVER;
		player.elapsedTime = 1.6f;
		// Game over gives false here.
		assertFalse(rule.checkCompletion(player));
		// any more time at speed completes it
		player.state = GameState.PLAYING;
		player.elapsedTime = 1.7f;
		// Time at speed 100 counts, so the charged time now exceeds the 1 s limit.
		assertTrue(rule.checkCompletion(player));
	}
}
