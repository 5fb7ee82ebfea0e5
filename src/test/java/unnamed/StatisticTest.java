/*
 * Checks each Statistic column's formatting for one player of a two-player Game, including the
 * dashes shown for rates in the first seconds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StatisticTest {
	/**
	 * One formatted value per Statistic, in declaration order.
	 */
	private static Object[] row(GameBase p) {
		return Arrays.stream(Statistic.values()).map(s -> s.format(p)).toArray();
	}

	@Test
	void formatsEveryColumn() {
		Game g = new Game(1, "room");
		HumanPlayer a = new HumanPlayer(new Piece("a", 1, 0), g), b = new HumanPlayer(new Piece("b", 2, 0), g);
		g.playersById.put(a.piece, a);
		g.playersById.put(b.piece, b);
		a.elapsedTime = 65.5f;
		a.score = 1234.4f;
		a.blocks = 131;
		a.maxCombo = 3;
		a.linesSent = 24;
		a.blockedCount = 2;
		a.blockedTotal = 5;
		a.clearedLines = 40;
		a.tetrisCount = 2;
		a.cells[18][0] = a.cells[19][3] = Board.GARBAGE;
		g.results.put(a, 1);
		g.results.put(b, 2);
		// For example 131 blocks in 65.5 s give 120 per minute, 65.5 s prints as 1:05.5 and score
		// 1234.4 shows as 1234.
		assertArrayEquals(new Object[] {1234, 120, "1:05.5", "1:05.5", 3, 24, 22, "2/5", "7/9", 40, 2f, 131}, row(a));

		// the first seconds show no rates, except BPM for the winner of a match
		a.elapsedTime = b.elapsedTime = 3f;
		a.blocks = b.blocks = 6;
		assertArrayEquals(new Object[] {1234, 120, "0:03.0", "0:03.0"}, Arrays.copyOf(row(a), 4));
		Object[] lost = row(b);
		assertArrayEquals(new Object[] {"- ", "0:03.0", "- ", "- "}, new Object[] {lost[1], lost[2], lost[3], lost[6]});
		g.results.remove(b);
		// With only a's result left, BPM also shows a dash.
		assertEquals("- ", Statistic.BPM.format(a));
	}
}
