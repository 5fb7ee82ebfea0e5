/*
 * Plays HumanPlayers through a Game without a display. session builds a room that collects what it
 * sends, step advances it by fixed 0.05-second frames, and key presses a configured action. fill
 * and drop shape the field and force a piece down. The tests cover moving and rotating, locking,
 * line clears and garbage, topping out, a rule that completes, and a recording that replays to the
 * same state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HumanPlayerTest {
	static final float STEP = 0.05f;

	// a room of n HumanPlayers after COUNTDOWN; what they send goes to sent
	static Game session(List<BoardUpdate> sent, int n) {
		// Overriding send collects the outgoing board updates in place of a network.
		Game g = new Game(1, "room") {
			@Override
			public void send(Message m) {
				sent.add((BoardUpdate) m);
			}
		};
		g.pieces = new Piece[n];
		for (int i = 0; i < n; i++) {
			// Ids run from 1 to n, and the replay's final scores are keyed by them.
			g.pieces[i] = new Piece("p" + i, i + 1, 0xff0000);
			g.playersById.put(g.pieces[i], new HumanPlayer(g.pieces[i], g));
		}
		g.dispatch(new PhaseEvent(GamePhase.COUNTDOWN, null));
		return g;
	}

	static HumanPlayer player(Game g, int i) {
		return (HumanPlayer) g.playersById.get(g.pieces[i]);
	}

	static void play(Game g) {
		g.dispatch(new PhaseEvent(GamePhase.PLAYING, null));
	}

	static void step(Game g, int n) {
		// frameDelta is static, so every update in the loop sees 0.05 seconds.
		GameLoop.frameDelta = STEP;
		for (int i = 0; i < n; i++)
			g.update();
	}

	static boolean key(HumanPlayer h, String action) {
		// Looks up the key code bound to the action, so the test presses whatever key the settings
		// assign.
		return h.onKeyPressed(Settings.getInt(action));
	}

	// row filled except at column hole
	static void fill(GameBase h, int row, int hole) {
		Arrays.fill(h.cells[row], 1);
		h.cells[row][hole] = 0;
	}

	// replaces the falling piece with a vertical bar of n cells at column x and drops it
	static void drop(HumanPlayer h, int n, int x) {
		Board b = new Board(new int[n][]);
		// Every row shares one single-cell array, which makes a bar one cell wide and n cells
		// tall.
		Arrays.fill(b.grid, new int[] {1});
		b.offsetX = x;
		b.rowIndex = h.board.rowIndex;
		h.board = b;
		key(h, "hard_drop");
	}

	// same field, piece, counters and stats
	static void same(GameBase h, GameBase r) {
		assertTrue(Arrays.deepEquals(h.cells, r.cells));
		assertTrue(Arrays.deepEquals(h.board.grid, r.board.grid));
		assertTrue(Arrays.deepEquals(h.previewBoard.grid, r.previewBoard.grid));
		assertArrayEquals(stats(h), stats(r));
	}

	static float[] stats(GameBase p) {
		return new float[] {p.board.offsetX, p.board.offsetY, p.board.rowIndex, p.lockCount, p.pendingLines.size(),
				p.clearedLines, p.linesSent, p.tetrisCount, p.garbageCount, p.elapsedTime, p.speed};
	}

	@Test
	void movesAndRotates() {
		Game g = session(new ArrayList<>(), 1);
		HumanPlayer h = player(g, 0);
		// Keys are refused before PLAYING.
		assertFalse(key(h, "left"));
		play(g);
		h.board = new Board(new int[][] {{0, 3, 0}, {3, 3, 3}, {0, 0, 0}});
		assertTrue(key(h, "left"));
		assertEquals(0, h.board.offsetX);
		key(h, "right");
		key(h, "soft_drop");
		// After left, right and one soft drop, the piece sits at column 1, row 1.
		assertArrayEquals(new int[] {1, 1}, new int[] {h.board.offsetX, h.board.offsetY});
		key(h, "rotate_cw");
		assertTrue(Arrays.deepEquals(new int[][] {{0, 3, 0}, {0, 3, 3}, {0, 3, 0}}, h.board.grid));
		key(h, "rotate_ccw");
		assertTrue(Arrays.deepEquals(new int[][] {{0, 3, 0}, {3, 3, 3}, {0, 0, 0}}, h.board.grid));
		// a vertical bar at the right wall turns by moving one cell left
		int[] v = {0, 0, 1, 0};
		h.board = new Board(new int[][] {v, v, v, v});
		h.board.offsetX = 7;
		key(h, "rotate_cw");
		// Lying flat in row 2 from column 7, the bar would reach column 10, past the ten-column
		// field. The kick moves it to 6, so it covers columns 6 to 9.
		assertEquals(6, h.board.offsetX);
		assertArrayEquals(new int[] {1, 1, 1, 1}, h.board.grid[2]);
	}

	@Test
	void locksClearsAndSendsGarbage() {
		Game g = session(new ArrayList<>(), 3);
		HumanPlayer a = player(g, 0), b = player(g, 1), c = player(g, 2);
		List<Message> events = new ArrayList<>();
		g.addListener(events::add, Priority.NORMAL);
		play(g);
		a.board = new Board(new int[][] {{1}});
		a.board.offsetX = 9;
		a.board.offsetY = 19;
		// One step short of the lock delay, the piece is still loose.
		step(g, HumanPlayer.LOCK_STEPS - 1);
		assertEquals(0, a.blocks);
		step(g, 1);
		// The lock stores the cell, counts the block and brings in the second piece.
		assertArrayEquals(new int[] {1, 2, 1}, new int[] {a.blocks, a.pieceCount, a.cells[19][9]});

		// two lines: one to the opponent with the shortest queue
		b.pendingLines.add(0f);
		fill(a, 18, 0);
		fill(a, 19, 0);
		drop(a, 2, 0);
		BoardEvent e = (BoardEvent) events.get(events.size() - 1);
		// Two cleared lines send one. b has one queued line and c none, so c gets it.
		assertArrayEquals(new Object[] {a.piece, c.piece, 1}, new Object[] {e.from, e.to, e.count});
		assertArrayEquals(new int[] {28, 29}, e.path);
		assertArrayEquals(new int[] {2, 1, 1}, new int[] {a.clearedLines, a.linesSent, c.pendingLines.size()});
		// Both full rows, including the locked cell at column 9, are cleared, which leaves the
		// field empty.
		assertTrue(Arrays.deepEquals(new int[20][10], a.cells));
		// four lines send four, to the first of equal queues
		for (int r = 16; r < 20; r++)
			fill(a, r, 0);
		drop(a, 4, 0);
		e = (BoardEvent) events.get(events.size() - 1);
		// After the clear, b and c each hold one queued line, so the tie goes to b, the first.
		assertArrayEquals(new Object[] {b.piece, 4, 1f}, new Object[] {e.to, e.count, a.tetrisCount});

		// queued garbage comes in when the next piece locks, one hole per row
		key(c, "hard_drop");
		assertEquals(0, c.pendingLines.size());
		// The queued line becomes a bottom row of 9 garbage cells around one hole.
		assertEquals(9, Arrays.stream(c.cells[19]).filter(x -> x == Board.GARBAGE).count());
		assertEquals(1, c.garbageCount);

		// a new piece that overlaps tops out: place 1 + the players still playing
		fill(a, 0, 9);
		fill(a, 1, 9);
		// Column 9 is open the whole way down, so the single cell falls to the bottom, and the
		// next piece meets the filled top rows. The place is 3 = 1 + b and c still playing.
		drop(a, 1, 9);
		assertEquals(GameState.GAME_OVER, a.state);
		assertEquals(3, g.results.get(a));
		assertTrue(events.stream().anyMatch(m -> m instanceof ScoreEvent && ((ScoreEvent) m).player == a.piece));
	}

	@Test
	void completedRuleEndsInFirstPlace() {
		List<BoardUpdate> sent = new ArrayList<>();
		Game g = session(sent, 1);
		g.rules = new Level() {
			@Override
			public boolean checkCompletion(GameBase p) {
				return p.elapsedTime > 0.42f;
			}
		};
		// countdown frames do not count
		step(g, 5);
		play(g);
		step(g, 8);
		assertEquals(GameState.PLAYING, player(g, 0).state);
		// Elapsed time is 0.40 after 8 playing steps, below 0.42. The ninth step brings it to 0.45
		// and completes the rule for the only player, who therefore places first.
		step(g, 3);
		assertEquals(1, g.results.get(player(g, 0)));
		// snapshot, then one update per step, the last one with the game-over block
		assertEquals(10, sent.size());
		// 10 is one snapshot plus one update for each of the 9 playing steps.
		assertEquals(0, sent.get(0).kind);
		assertNotEquals(0, ByteBuffer.wrap(sent.get(9).data).getInt() & 1 << 10);
	}

	@Test
	void recordedGamePlaysBack() throws IOException {
		Game g = session(new ArrayList<>(), 2);
		play(g);
		g.recorder = new Recorder(g);
		for (int i = 0; i < 24; i++) {
			// The two players alternate, and each three presses cycle through hard drop, left and
			// rotate.
			key(player(g, i % 2), i % 3 == 0 ? "hard_drop" : i % 3 == 1 ? "left" : "rotate_cw");
			step(g, 3);
		}
		g.dispatch(new PhaseEvent(GamePhase.GAME_OVER, null));
		step(g, 1);
		Replay replay = new Replay(g.recorder.getData());
		List<Message> events = new ArrayList<>();
		replay.addListener(events::add, Priority.NORMAL);
		// The replay runs its own updates until its phase leaves PLAYING.
		while (replay.phase == GamePhase.PLAYING)
			replay.update();
		for (int i = 0; i < 2; i++)
			same(player(g, i), replay.playersById.get(g.pieces[i]));
		PhaseEvent end = (PhaseEvent) events.get(events.size() - 1);
		// The final scores are keyed by piece ids 1 and 2 and must match the live game's places.
		assertEquals(Map.of(1, g.results.get(player(g, 0)), 2, g.results.get(player(g, 1))), end.scores);
	}
}
