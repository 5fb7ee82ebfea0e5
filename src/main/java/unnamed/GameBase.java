package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One player's game in a session: the field, the falling and next piece, the garbage queue and
 * the statistics. HumanPlayer plays it locally, RemoteGame mirrors another client's.
 */
public abstract class GameBase {
	public Piece piece;
	public ConfigBase config;
	public List<GameListener> listeners = new ArrayList<>();
	public GameState state = GameState.WAIT_JOIN;
	public Team team;
	public int color;
	public Theme theme = Theme.CLASSIC;
	public float elapsedTime;
	// current blocks per minute
	public float speed;
	public float score;
	public int maxCombo, linesSent, blockedTotal, blockedCount, garbageCount, clearedLines, pieceCount, blocks;
	public float tetrisCount;
	public int mode, nextMode;
	public float modeEndTime;
	// settled field, [row][column], 0 = empty
	public int[][] cells = new int[0][];
	public Board board = new Board();
	public Board previewBoard = new Board();
	// queued incoming garbage, one entry per row
	public LinkedList<Float> pendingLines;
	public int lockCount;

	public GameBase(Piece piece, ConfigBase config, LinkedList<Float> pendingLines) {
		this.piece = piece;
		this.config = config;
		this.pendingLines = pendingLines;
		if (piece != null)
			color = piece.color;
	}

	public void setState(GameState state) {
		this.state = state;
		// Without a config the state changes without any event.
		if (config != null)
			config.dispatch(new StatusEvent(piece));
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public int getScore() {
		// Rounds half up, so a score of 2.5 shows as 3.
		return Math.round(score);
	}

	// the final place once known, else 1 + the players still without a result
	public int getPlace() {
		Integer place = config.results.get(this);
		if (place != null)
			return place;
		// Example: four players, one of them already placed and this one open, give 1 + 2 = 3.
		int open = 0;
		if (config instanceof Game)
			for (GameBase p : ((Game) config).playersById.values())
				if (p != this && !config.results.containsKey(p))
					open++;
		return 1 + open;
	}

	public int getTurn() {
		return pieceCount;
	}

	// rows that still hold garbage
	public int getCheeseCount() {
		// A row counts once, however many garbage cells it holds.
		int n = 0;
		for (int[] row : cells)
			for (int c : row)
				if (c == Board.GARBAGE) {
					n++;
					break;
				}
		return n;
	}

	// one frame of this player's game; true once it has ended
	public abstract boolean update() throws Exception;

	public abstract void handleMessage(Message m);

	// the snapshot RemoteGame.readState reads
	public void writeState(PacketWriter w) throws IOException {
		// The write order is the read order of RemoteGame.readState, so both must change together.
		w.writeBoolean(true);
		w.writeInt(theme.ordinal());
		w.writeIntMatrix(cells);
		board.write(w);
		w.writeInt(board.offsetX);
		w.writeInt(board.offsetY);
		previewBoard.write(w);
		w.writeInt(lockCount);
		w.writeInt(pendingLines.size());
		// A RemoteGame passes on the level it was told instead of working one out.
		w.writeInt(this instanceof RemoteGame ? ((RemoteGame) this).speedLevel : speedLevel());
	}

	// the gravity level written into snapshots
	protected int speedLevel() {
		return 0;
	}
}
