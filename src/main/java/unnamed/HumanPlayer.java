/*
 * Runs the local player's game. Bound keys become moves, rotations and drops, and update turns
 * frame time into fixed timeStep steps of gravity, locking and line clears. Each step writeUpdate
 * encodes what changed as a flagged block, and emit sends it to the room and the recorder; reset
 * at a countdown sends a full snapshot first. Cleared lines go to one opponent as a BoardEvent,
 * and BoardEvents aimed at this player queue garbage that the next lock inserts. The step code
 * sets the change flags, writeUpdate reads them against the sent* fields, and mark clears them
 * after each update.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.lwjgl.input.Keyboard;

import lombok.SneakyThrows;

/**
 * The local player's game on a 10x20 field. Each timeStep of play it runs one step and writes one
 * update in the format RemoteGame reads, which it sends to the room and to the recorder.
 */
public final class HumanPlayer extends GameBase {
	/**
	 * LOCK_STEPS is the number of steps a piece may rest without falling before it locks.
	 */
	static final int WIDTH = 10, HEIGHT = 20, LOCK_STEPS = 10;
	/**
	 * The index of a binding is the action number act takes: left, right, clockwise,
	 * counter-clockwise, soft drop, hard drop.
	 */
	private static final String[] KEYS = {"left", "right", "rotate_cw", "rotate_ccw", "soft_drop", "hard_drop"};
	/**
	 * Points indexed by the number of lines cleared by one lock, 0 to 4.
	 */
	private static final int[] SCORES = {0, 100, 300, 500, 800};
	private static final Level NO_RULES = new Level();
	// I, O, T, S, Z, J, L in square grids, coloured 1..7
	private static final int[][][] SHAPES = {{{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}},
			{{2, 2}, {2, 2}}, {{0, 3, 0}, {3, 3, 3}, {0, 0, 0}}, {{0, 4, 4}, {4, 4, 0}, {0, 0, 0}},
			{{5, 5, 0}, {0, 5, 5}, {0, 0, 0}}, {{6, 0, 0}, {6, 6, 6}, {0, 0, 0}}, {{0, 0, 7}, {7, 7, 7}, {0, 0, 0}}};

	// lines sent to the player in room slot target
	private static final class Send {
		/**
		 * target is an index into config.pieces, not a player id.
		 */
		final int target, count;
		final int[] path;

		Send(int target, int count, int[] path) {
			this.target = target;
			this.count = count;
			this.path = path;
		}
	}

	// the session rules' checkCompletion ended the game
	public boolean completed;
	private final Random random = new Random();
	/**
	 * Holds the indices of SHAPES not yet dealt in the current bag of seven.
	 */
	private final List<Integer> bag = new ArrayList<>();
	// frame time not yet stepped; gravity progress in cells
	private float stepTime, fall;
	/**
	 * Counts consecutive locks that cleared at least one line.
	 */
	private int combo;
	// speed: decayed duration of the last ten blocks (s), mirrored by RemoteGame from decayRate
	private float window, lastLockTime, decayRate, formerSpeedTime;
	// what the update stream has told so far, and what happened since
	private int sentX, sentY, sentRow, sentQueue, sentLock, sentLevel, sentCleared, sentLinesSent;
	private float sentTetris;
	/**
	 * over stays set after finish until the next mark, so update still emits the final block.
	 */
	private boolean fieldChanged, locked, over, toppedOut;
	private Board lockedBoard;
	private final List<Integer> newRows = new ArrayList<>();
	private final List<Send> sends = new ArrayList<>();

	public HumanPlayer(Piece piece, ConfigBase config) {
		super(piece, config, new LinkedList<Float>());
		cells = new int[HEIGHT][WIDTH];
	}

	/**
	 * Returns true when the key is bound to an action and the game is playing, so the caller
	 * treats the key as used.
	 */
	public boolean onKeyPressed(int key) {
		int a = action(key);
		if (a < 0 || state != GameState.PLAYING)
			return false;
		act(a);
		return true;
	}

	// key-down events including auto-repeats; only repeated moves and soft drops act
	public boolean onKeyTyped(int keycode) {
		int a = action(keycode);
		// Rotations (2, 3) and the hard drop (5) are left out, so holding those keys acts once.
		if (a < 0 || a == 2 || a == 3 || a == 5 || state != GameState.PLAYING || !Keyboard.isRepeatEvent())
			return false;
		act(a);
		return true;
	}

	public void onDeviceKey(int code) {
		if (code >= 0 && code < KEYS.length && state == GameState.PLAYING)
			act(code);
	}

	@Override
	public boolean update() throws Exception {
		// Frame time is added to stepTime and used up in whole timeSteps; a leftover below one
		// step carries to the next frame. An update block is emitted for every step, even one with
		// no changes.
		if (state == GameState.PLAYING || over)
			for (stepTime += GameLoop.frameDelta; (state == GameState.PLAYING || over)
					&& stepTime >= config.timeStep; stepTime -= config.timeStep) {
				elapsedTime += config.timeStep;
				if (state == GameState.PLAYING)
					step();
				emit(1, writeUpdate());
			}
		speed = state == GameState.PLAYING ? speedNow() : 0;
		// Both GAME_OVER and GAME_OVER_UNRANKED have the GAME_OVER phase.
		return state.phase == GamePhase.GAME_OVER;
	}

	@SneakyThrows
	@Override
	public void handleMessage(Message m) {
		if (m instanceof BoardEvent) {
			BoardEvent b = (BoardEvent) m;
			// Only lines from another player to this one count, and only while playing; each line
			// queues one row.
			if (piece.equals(b.to) && !piece.equals(b.from) && state == GameState.PLAYING)
				for (int i = 0; i < b.count; i++)
					pendingLines.add(0f);
		} else if (m instanceof PhaseEvent) {
			GamePhase phase = ((PhaseEvent) m).phase;
			// A countdown resets from any state. PLAYING starts only from COUNTDOWN, and a server
			// game over ends a running game in place 1.
			if (phase == GamePhase.COUNTDOWN)
				reset();
			else if (phase == GamePhase.PLAYING && state == GameState.COUNTDOWN)
				setState(GameState.PLAYING);
			else if (phase == GamePhase.GAME_OVER && state == GameState.PLAYING)
				finish(1);
		}
	}

	@Override
	protected int speedLevel() {
		// One level per 10 cleared lines, capped at 19: for example, 57 lines give level 5.
		return Math.min(clearedLines / 10, 19);
	}

	private void reset() throws IOException {
		cells = new int[HEIGHT][WIDTH];
		score = tetrisCount = elapsedTime = stepTime = fall = 0;
		lastLockTime = decayRate = formerSpeedTime = speed = 0;
		// A window of 10 s for the last ten blocks gives a starting rate of 60 BPM.
		window = 10;
		maxCombo = linesSent = blockedTotal = blockedCount = garbageCount = clearedLines = pieceCount = blocks = 0;
		combo = lockCount = 0;
		pendingLines.clear();
		bag.clear();
		// The place is dropped so getPlace counts this player as open again.
		config.results.remove(this);
		over = toppedOut = completed = false;
		rules().reset(this);
		// Cheese starts with 9 garbage rows, so blockedTotal is already 9 when play begins.
		if (rules().id == Levels.CHEESE)
			for (int i = 0; i < 9; i++)
				addGarbageRow();
		board = new Board();
		// A preview piece must exist before spawn moves it into board and draws the next one.
		previewBoard = nextPiece();
		spawn(0);
		// Taken before the snapshot, so the first update only holds changes made after it.
		mark();
		setState(GameState.COUNTDOWN);
		PacketWriter w = new PacketWriter();
		writeState(w);
		emit(0, w.toByteArray());
		for (GameListener l : listeners) {
			l.reset();
			l.onQueueChanged();
			l.onModeChanged();
			l.onStatsChanged();
			l.onBoardUpdated();
			l.onLockUpdated();
			l.onPlaceChanged();
		}
	}

	/**
	 * The first matching binding wins; -1 means the key is unbound.
	 */
	private int action(int key) {
		for (int i = 0; i < KEYS.length; i++)
			if (Settings.getInt(KEYS[i]) == key)
				return i;
		return -1;
	}

	private void act(int a) {
		if (a < 2)
			move(a == 0 ? -1 : 1, 0);
		else if (a < 4)
			rotate(a == 2);
		else if (a == 4)
			move(0, 1);
		else {
			// A hard drop moves down until blocked, then locks at once without waiting LOCK_STEPS.
			while (move(0, 1))
				;
			lock();
		}
	}

	private void step() {
		speed = speedNow();
		// A resting piece counts up lockCount. Otherwise fall gains timeStep·(1+level) cells per
		// step; with an assumed timeStep of 0.05 s at level 0, the piece falls one cell every 20
		// steps.
		if (!fits(board.grid, board.offsetX, board.offsetY + 1)) {
			fall = 0;
			if (++lockCount >= LOCK_STEPS)
				lock();
		} else
			for (fall += config.timeStep * (1 + speedLevel()); fall >= 1 && move(0, 1); fall--)
				;
		// The result of isTimeUp is not used here; only checkCompletion ends the game as
		// completed.
		boolean done = rules().checkCompletion(this);
		rules().isTimeUp(this);
		if (done && state == GameState.PLAYING) {
			completed = true;
			finish(1);
		}
	}

	/**
	 * Only non-zero cells of the grid are tested, so empty rows and columns of a shape may lie
	 * outside the field.
	 */
	private boolean fits(int[][] grid, int x, int y) {
		for (int r = 0; r < grid.length; r++)
			for (int c = 0; c < grid[r].length; c++)
				if (grid[r][c] != 0 && (x + c < 0 || x + c >= WIDTH || y + r < 0 || y + r >= HEIGHT
						|| cells[y + r][x + c] != 0))
					return false;
		return true;
	}

	private boolean move(int dx, int dy) {
		if (!fits(board.grid, board.offsetX + dx, board.offsetY + dy))
			return false;
		board.offsetX += dx;
		board.offsetY += dy;
		// Any downward move restarts the lock delay.
		if (dy > 0)
			lockCount = 0;
		return true;
	}

	// turns the grid a quarter, kicking one cell left or right if blocked
	private void rotate(boolean cw) {
		// The quarter turn maps cells with index arithmetic on an n×n grid. Kicks are tried at 0,
		// then −1, then +1 column; if none fits, the piece keeps its old grid.
		int n = board.grid.length;
		int[][] g = new int[n][n];
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++)
				g[r][c] = cw ? board.grid[n - 1 - c][r] : board.grid[c][n - 1 - r];
		for (int kick : new int[] {0, -1, 1})
			if (fits(g, board.offsetX + kick, board.offsetY)) {
				board.grid = g;
				board.offsetX += kick;
				// The whole piece is resent in the field block, since its grid changed.
				fieldChanged = true;
				return;
			}
	}

	private void lock() {
		// The piece is written into cells where it lies; callers only lock a piece that fits.
		for (int r = 0; r < board.grid.length; r++)
			for (int c = 0; c < board.grid[r].length; c++)
				if (board.grid[r][c] != 0)
					cells[board.offsetY + r][board.offsetX + c] = board.grid[r][c];
		lockedBoard = board;
		locked = fieldChanged = true;
		blocks++;
		lockCount = 0;
		List<int[]> kept = new ArrayList<>();
		List<Integer> path = new ArrayList<>();
		// Full rows are dropped and recorded as r + 10 in path; a dropped row holding garbage adds
		// to blockedCount.
		for (int r = 0; r < HEIGHT; r++) {
			boolean full = true, garbage = false;
			for (int c : cells[r]) {
				full &= c != 0;
				garbage |= c == Board.GARBAGE;
			}
			if (!full)
				kept.add(cells[r]);
			else {
				path.add(r + 10);
				if (garbage)
					blockedCount++;
			}
		}
		int cleared = path.size();
		while (kept.size() < HEIGHT)
			kept.add(0, new int[WIDTH]);
		cells = kept.toArray(new int[HEIGHT][]);
		if (cleared > 0) {
			maxCombo = Math.max(maxCombo, ++combo);
			clearedLines += cleared;
			score += SCORES[cleared];
			if (cleared == 4)
				tetrisCount++;
			// Lines sent: 1 cleared sends 0, 2 send 1, 3 send 2, and 4 send 4.
			sendLines(cleared == 4 ? 4 : cleared - 1, toArray(path));
		} else
			combo = 0;
		// Queued garbage goes in after the clear, one row per entry. Each hole column is kept for
		// the update, and the queue is emptied.
		for (; !pendingLines.isEmpty(); pendingLines.removeFirst()) {
			newRows.add(addGarbageRow());
			garbageCount++;
		}
		spawn(cleared);
	}

	// pushes the field up by a garbage row with one random hole; returns the hole's column
	private int addGarbageRow() {
		int hole = random.nextInt(WIDTH);
		// A filled top row is pushed off the field; toppedOut makes the next spawn end the game.
		for (int c : cells[0])
			toppedOut |= c != 0;
		// Rows shift up by one row slot, and a new bottom row is filled with garbage except at the
		// hole.
		System.arraycopy(cells, 1, cells, 0, HEIGHT - 1);
		cells[HEIGHT - 1] = new int[WIDTH];
		for (int c = 0; c < WIDTH; c++)
			cells[HEIGHT - 1][c] = c == hole ? 0 : Board.GARBAGE;
		blockedTotal++;
		return hole;
	}

	// to the living opponent with the shortest garbage queue
	private void sendLines(int count, int[] path) {
		if (count <= 0 || !(config instanceof Game))
			return;
		Game session = (Game) config;
		GameBase target = null;
		int slot = -1;
		for (int i = 0; i < config.pieces.length; i++) {
			GameBase p = session.playersById.get(config.pieces[i]);
			// Players who are not playing are skipped, and so are teammates when both players have
			// a team. On equal queues the earliest slot is kept.
			if (p == null || p == this || p.state != GameState.PLAYING
					|| team != null && p.team != null && team.index == p.team.index)
				continue;
			if (target == null || p.pendingLines.size() < target.pendingLines.size()) {
				target = p;
				slot = i;
			}
		}
		if (target == null)
			return;
		// linesSent counts only lines that found a target.
		linesSent += count;
		sends.add(new Send(slot, count, path));
		config.dispatch(new BoardEvent(piece, target.piece, count, path));
	}

	private void spawn(int cleared) {
		Board next = previewBoard;
		next.offsetX = (WIDTH - next.grid.length) / 2;
		next.offsetY = 0;
		next.rowIndex = board.rowIndex;
		// rowIndex carries over and advances once per cleared line; writeUpdate sends the
		// difference.
		for (int i = 0; i < cleared; i++)
			next.advanceRow();
		board = next;
		previewBoard = nextPiece();
		pieceCount++;
		fall = 0;
		fieldChanged = true;
		// A spawn that overlaps the field, or a pushed-off top row, ends the game at topOutPlace.
		if (toppedOut || !fits(board.grid, board.offsetX, board.offsetY))
			finish(topOutPlace());
	}

	private Board nextPiece() {
		if (bag.isEmpty()) {
			for (int i = 0; i < SHAPES.length; i++)
				bag.add(i);
			// A new bag is filled and shuffled only when the last one is empty, so each shape
			// comes once per seven pieces.
			Collections.shuffle(bag, random);
		}
		int[][] shape = SHAPES[bag.remove(0)];
		// The rows are copied, so a Board never shares arrays with SHAPES.
		int[][] grid = new int[shape.length][];
		for (int r = 0; r < grid.length; r++)
			grid[r] = shape[r].clone();
		return new Board(grid);
	}

	/**
	 * One plus the others still playing: for example, with two opponents still playing, this
	 * player places 3rd.
	 */
	private int topOutPlace() {
		int place = 1;
		if (config instanceof Game)
			for (GameBase p : ((Game) config).playersById.values())
				if (p != this && p.state == GameState.PLAYING)
					place++;
		return place;
	}

	private void finish(int place) {
		// The place is stored before the ScoreEvent and the state change, so their handlers can
		// read it.
		config.results.put(this, place);
		over = true;
		config.dispatch(new ScoreEvent(piece));
		setState(GameState.GAME_OVER);
	}

	private float speedNow() {
		// The rate decays with time since formerSpeedTime: with decayRate 60 after 10 s, 36000 /
		// 1200 gives 30 BPM.
		return 600f * decayRate / (600f + (elapsedTime - formerSpeedTime) * decayRate);
	}

	private Level rules() {
		return config instanceof Game ? ((Game) config).rules : NO_RULES;
	}

	private void emit(int kind, byte[] data) {
		// Outside a Game nothing is sent. Only update blocks (kind 1) are recorded, not snapshots.
		if (!(config instanceof Game))
			return;
		Game session = (Game) config;
		session.send(new BoardUpdate(piece, kind, data));
		if (kind == 1 && session.recorder != null)
			session.recorder.record(this, data);
	}

	private static int[] toArray(List<Integer> values) {
		int[] a = new int[values.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = values.get(i);
		return a;
	}

	// the update of this step: only the blocks for what changed since the last one, firing the
	// listener calls RemoteGame fires when it reads them
	private byte[] writeUpdate() throws IOException {
		// Blocks are written in a fixed order, each guarded by its flag bit; RemoteGame reads them
		// in the same order. Bits 1 and 2 are set only without a field block, which already
		// carries the offsets.
		PacketWriter w = new PacketWriter();
		int queue = pendingLines.size(), level = speedLevel(), rows = board.rowIndex - sentRow;
		boolean stats = level != sentLevel || clearedLines != sentCleared || linesSent != sentLinesSent
				|| tetrisCount != sentTetris;
		int flag = (over ? 1 << 10 : 0) | (stats ? 1 << 7 : 0) | (fieldChanged ? 1 << 11 : 0) | (locked ? 8 : 0)
				| (!fieldChanged && board.offsetX != sentX ? 1 : 0) | (!fieldChanged && board.offsetY != sentY ? 2 : 0)
				| (rows != 0 ? 4 : 0) | (queue != sentQueue ? 1 << 6 : 0) | (newRows.isEmpty() ? 0 : 1 << 4)
				| (lockCount != sentLock ? 1 << 9 : 0) | (sends.isEmpty() ? 0 : 1 << 8);
		w.writeInt(flag);
		if (over) {
			w.writeInt(getPlace());
			w.writeFloat(score);
			// The garbage count excludes the rows added in this step.
			for (int v : new int[] {maxCombo, linesSent, blockedTotal, blockedCount, garbageCount - newRows.size(),
					clearedLines, pieceCount})
				w.writeInt(v);
			w.writeFloat(tetrisCount);
			w.writeInt(blocks);
		}
		if (stats) {
			w.writeInt(level);
			w.writeInt(clearedLines);
			w.writeInt(linesSent);
			w.writeFloat(tetrisCount);
			for (GameListener l : listeners)
				l.onStatsChanged();
		}
		if (fieldChanged) {
			w.writeIntMatrix(cells);
			previewBoard.write(w);
			// the piece with the lines count the remote knows, so the lines block below counts up
			w.writeIntMatrix(board.grid);
			// sentRow is written in place of the current rowIndex.
			w.writeInt(sentRow);
			w.writeInt(board.offsetX);
			w.writeInt(board.offsetY);
			if (locked) {
				// window decays by 0.9 and gains the time since the last lock. At one lock per
				// second it stays at 0.9·10 + 1 = 10, a rate of 600/10 = 60 BPM.
				window = 0.9f * window + elapsedTime - lastLockTime;
				lastLockTime = elapsedTime;
				decayRate = 600f / window;
			} else
				decayRate = speedNow();
			formerSpeedTime = elapsedTime;
			w.writeFloat(decayRate);
			int[] holes = toArray(newRows);
			w.writeIntArray(holes);
			for (GameListener l : listeners) {
				if (locked)
					l.setBoard(lockedBoard);
				if (holes.length > 0)
					l.onNewRows(holes);
			}
		}
		if ((flag & 1) != 0) {
			w.writeInt(board.offsetX);
			for (GameListener l : listeners)
				l.onBoardUpdated();
		}
		if ((flag & 2) != 0) {
			w.writeInt(board.offsetY);
			for (GameListener l : listeners)
				l.onBoardUpdated();
		}
		// Only differences of 1 to 3 fire a listener call; a difference of 4 fires none.
		if (rows != 0) {
			w.writeInt(board.rowIndex);
			for (GameListener l : listeners)
				if (rows == 3)
					l.onTriple();
				else if (rows == 2)
					l.onDouble();
				else if (rows == 1)
					l.onSingle();
		}
		if (queue != sentQueue) {
			w.writeInt(queue);
			// A shrinking queue is sent but fires no listener call.
			if (queue > sentQueue)
				for (GameListener l : listeners)
					l.onQueueChanged();
		}
		if (!newRows.isEmpty()) {
			// The shift is sent in pixels (rows × cellSize), and listeners get it back in cells.
			float shift = newRows.size() * config.cellSize;
			w.writeInt(newRows.size());
			w.writeFloat(shift);
			for (GameListener l : listeners)
				l.onFieldShift(-1, 7, shift / config.cellSize);
		}
		if (lockCount != sentLock) {
			w.writeInt(lockCount);
			for (GameListener l : listeners)
				l.onLockUpdated();
		}
		if (!sends.isEmpty()) {
			w.writeInt(sends.size());
			int total = 0;
			for (Send s : sends) {
				w.writeInt(s.target);
				w.writeInt(s.count);
				w.writeIntArray(s.path);
				for (GameListener l : listeners)
					l.onLinesSent(config.pieces[s.target], s.count, s.path);
				total += s.count;
			}
			for (GameListener l : listeners)
				l.onLinesSentTotal(total);
		}
		// Run after writing, so the next update compares against what this block told.
		mark();
		return w.toByteArray();
	}

	// what the remote side knows now
	private void mark() {
		sentX = board.offsetX;
		sentY = board.offsetY;
		sentRow = board.rowIndex;
		sentQueue = pendingLines.size();
		sentLock = lockCount;
		sentLevel = speedLevel();
		sentCleared = clearedLines;
		sentLinesSent = linesSent;
		sentTetris = tetrisCount;
		fieldChanged = locked = over = false;
		newRows.clear();
		sends.clear();
	}
}
