/*
 * Draws one GameBase's board from that player's current state, read on every frame. It registers
 * in player.listeners when built and unregisters in onRemoved. Of the listener callbacks, only
 * line clears and reset change it, by setting flash. doLayout derives the cell size and board
 * origin that draw uses and stacks child panels under the stats line. tick fades the flash unless
 * the view is paused.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * One player's board drawn with GL quads: the name and next piece above, the field with the falling
 * piece and a garbage bar beside it, a stats line and the session rules' panels below.
 */
public class PlayerView extends Widget implements GameListener {
	/**
	 * Every view uses the local player's field dimensions.
	 */
	static final int COLS = HumanPlayer.WIDTH, ROWS = HumanPlayer.HEIGHT;
	// heights in cells: the header (name, next piece) and the stats line
	private static final float HEAD = 2.2f, FOOT = 1.2f, BAR = 0.5f;
	/**
	 * Ordinal suffixes indexed by the last digit. Index 0, "th", also serves 4 to 9 and the teens.
	 */
	private static final String[] PLACES = {"th", "st", "nd", "rd"};

	public GameBase player;
	public float lead;
	/**
	 * A marker line height: drawn when above 0, and 28 or more reaches the board's top.
	 */
	int beat;
	/**
	 * Alpha of the white overlay that line clears trigger.
	 */
	private float flash;
	private boolean paused;
	// layout: cell size and the board's top-left, local
	private float cell, bx, by;

	public PlayerView(GameBase player, float lead) {
		super(new Layout());
		this.player = player;
		this.lead = lead;
		player.listeners.add(this);
		// only the local player's game drives the rules (TimeLimitRule keeps a single label)
		if (player instanceof HumanPlayer && player.config instanceof Game) {
			Level rules = ((Game) player.config).rules;
			addPanel(rules.createPanel());
			addPanel(rules.buildInfoPanel());
		}
	}

	private void addPanel(Widget w) {
		if (w != null)
			add(w);
	}

	// board width / height
	static float scale() {
		return 0.5f;
	}

	public void setBeat(int beat) {
		this.beat = beat;
	}

	// pauses: dimmed and frozen
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public float getStartX() {
		return x + bx;
	}

	public float getEndX() {
		return x + bx + COLS * cell;
	}

	public float getY() {
		return y + by;
	}

	/**
	 * Absolute x of the centre of the falling piece's grid. An empty grid counts as width 0.
	 */
	public float getDropX() {
		Board b = player.board;
		int w = b.grid.length > 0 ? b.grid[0].length : 0;
		return x + bx + (b.offsetX + w / 2f) * cell;
	}

	/**
	 * Absolute y of the middle of the given row.
	 */
	public float getLineY(int row) {
		return y + by + (row + 0.5f) * cell;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public void doLayout() {
		float panels = 0;
		for (Object o : children)
			panels += ((Component) o).preferredHeight;
		// The largest cell size at which COLS plus the bar column fit the width, and ROWS + HEAD +
		// FOOT cells plus every child panel's preferred height fit the height. It never goes below
		// 0.
		cell = Math.max(0, Math.min(width / (COLS + BAR), (height - panels) / (ROWS + HEAD + FOOT)));
		// Centres the board and bar together, then moves right by the bar so the garbage bar sits
		// left of the field.
		bx = (width - (COLS + BAR) * cell) / 2 + BAR * cell;
		by = HEAD * cell;
		// Child panels stack below the stats line in child order, each as wide as the board.
		float py = by + (ROWS + FOOT) * cell;
		for (Object o : children) {
			Component c = (Component) o;
			c.setPosition(x + bx, y + py);
			c.setSize(COLS * cell, c.preferredHeight);
			py += c.preferredHeight;
		}
		super.doLayout();
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		player.listeners.remove(this);
	}

	@Override
	public void tick() {
		if (!paused)
			flash = Math.max(0, flash - GameLoop.frameDelta * 1.5f);
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// Paused views draw at 40% alpha, and the children are dimmed too.
		float a = paused ? alpha * 0.4f : alpha;
		if (!glowPass)
			draw(a);
		super.background(glowPass, a);
	}

	private void draw(float a) {
		float c = cell, bw = COLS * c, bh = ROWS * c;
		rect(bx, by, bw, bh, 0, 0, 0, 0.5f * a);
		int[][] cells = player.cells;
		// Bounded by both the constants and the array sizes, so a cells array of another size
		// never overruns.
		for (int r = 0; r < Math.min(ROWS, cells.length); r++)
			for (int k = 0; k < Math.min(COLS, cells[r].length); k++)
				block(cells[r][k], bx + k * c, by + r * c, c, a);
		GameState s = player.state;
		if (s == GameState.PLAYING || s == GameState.COUNTDOWN)
			piece(player.board, bx + player.board.offsetX * c, by + player.board.offsetY * c, c, a, true);
		// Garbage bar height: one cell per pending line, capped at ROWS, growing up from the
		// bottom.
		float queueHeight = Math.min(player.pendingLines.size(), ROWS) * c;
		rect(bx - BAR * c, by + bh - queueHeight, 0.35f * c, queueHeight, 0.9f, 0.15f, 0.1f, a);
		if (beat > 0) {
			// For example, beat 7 puts the line three quarters of the way down, at by + bh × (1 −
			// 7/28).
			float my = by + bh * (1 - Math.min(beat, 28) / 28f);
			rect(bx, my - 0.05f * c, bw, 0.1f * c, 1, 0.85f, 0.2f, 0.7f * a);
		}
		if (flash > 0)
			rect(bx, by, bw, bh, 1, 1, 1, flash * a);
		GL11.glColor4f(0.6f, 0.6f, 0.6f, a);
		Widgets.frame(bx, by, bx + bw, by + bh);

		// the next piece, centred in the header's right part
		Board next = player.previewBoard;
		float pc = 0.45f * c;
		// The filled bounds right-align the preview's last filled column to the board's right edge
		// and centre its filled rows in the header. An empty preview gives {0, 0, -1, -1} and
		// draws nothing.
		int[] box = bounds(next.grid);
		piece(next, bx + bw - (box[2] + 1) * pc,
				(HEAD * c - (box[3] - box[1] + 1) * pc) / 2 - box[1] * pc, pc, a, false);
		String name = player.piece != null ? player.piece.name : "";
		// The smaller of 0.8 cell and the size that fits the board width minus 2.5 cells. Math.max
		// avoids dividing by zero for an empty name.
		float size = Math.min(0.8f * c, (bw - 2.5f * c) / Math.max(0.01f, Widgets.textWidth(name, 1)));
		Widgets.text(name, bx, (HEAD * c - size * Widgets.LINE) / 2, size, Widgets.WHITE, a);
		Widgets.text(String.format("%d BPM  %d lines  %d sent", Math.round(player.speed), player.clearedLines,
				player.linesSent), bx, by + bh + 0.2f * c, 0.6f * c, Widgets.GREY, a);
		if (s.phase == GamePhase.GAME_OVER) {
			rect(bx, by, bw, bh, 0, 0, 0, 0.4f * a);
			int p = player.getPlace();
			// For example, 2 gives "2nd", 12 gives "12th" because the tens digit is 1, 23 gives
			// "23rd" and 0 gives "0th".
			String place = p + PLACES[p % 100 / 10 == 1 || p % 10 > 3 ? 0 : p % 10];
			Widgets.text(place, bx + (bw - Widgets.textWidth(place, 2.5f * c)) / 2, by + (bh - 3 * c) / 2, 2.5f * c,
					Widgets.WHITE, a);
		}
	}

	// the filled cells of b with their top-left at (px, py)
	private static void piece(Board b, float px, float py, float c, float a, boolean clip) {
		for (int r = 0; r < b.grid.length; r++)
			for (int k = 0; k < b.grid[r].length; k++)
				if (!clip || r + b.offsetY >= 0 && r + b.offsetY < ROWS && k + b.offsetX >= 0 && k + b.offsetX < COLS)
					block(b.grid[r][k], px + k * c, py + r * c, c, a);
	}

	// first and last filled column and row: {c0, r0, c1, r1}
	private static int[] bounds(int[][] g) {
		int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
		for (int r = 0; r < g.length; r++)
			for (int k = 0; k < g[r].length; k++)
				if (g[r][k] != 0) {
					box[0] = Math.min(box[0], k);
					box[1] = Math.min(box[1], r);
					box[2] = Math.max(box[2], k);
					box[3] = Math.max(box[3], r);
				}
		// When nothing is filled, box[2] is still -1.
		return box[2] < 0 ? new int[] {0, 0, -1, -1} : box;
	}

	private static void block(int v, float px, float py, float c, float a) {
		if (v == 0)
			return;
		float[] rgb = Theme.color(v);
		// A 4% inset on each side leaves a gap between blocks.
		rect(px + 0.04f * c, py + 0.04f * c, 0.92f * c, 0.92f * c, rgb[0], rgb[1], rgb[2], a);
	}

	private static void rect(float px, float py, float w, float h, float r, float g, float b, float a) {
		GL11.glColor4f(r, g, b, a);
		Widgets.fill(px, py, px + w, py + h);
	}

	// line-clear flashes; everything else is read from the player when drawn
	@Override
	public void onSingle() {
		// Math.max keeps a weaker clear from cutting a stronger flash short; 0.25 fades in about
		// 0.17 of frameDelta's units at 1.5 per unit.
		flash = Math.max(flash, 0.25f);
	}

	@Override
	public void onDouble() {
		flash = Math.max(flash, 0.4f);
	}

	@Override
	public void onTriple() {
		flash = Math.max(flash, 0.55f);
	}

	@Override
	public void reset() {
		flash = 0;
	}

	@Override
	public void onQueueChanged() {
	}

	@Override
	public void onModeChanged() {
	}

	@Override
	public void onBoardUpdated() {
	}

	@Override
	public void onLockUpdated() {
	}

	@Override
	public void onPlaceChanged() {
	}

	@Override
	public void onStatsChanged() {
	}

	@Override
	public void onBoardReset() {
	}

	@Override
	public void setBoard(Board lockedPiece) {
	}

	@Override
	public void onNewRows(int[] rows) {
	}

	@Override
	public void onFieldShift(int a, int b, float cells) {
	}

	@Override
	public void onLinesSent(Piece target, int count, int[] path) {
	}

	@Override
	public void onLinesSentTotal(int total) {
	}
}
