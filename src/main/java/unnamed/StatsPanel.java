package unnamed;

/**
 * A table of every Statistic for each player of the session, refreshed a few times per second.
 */
public class StatsPanel extends FormPanel {
	private static final Statistic[] STATS = Statistic.values();
	private final Game session;
	private final Table table;
	/**
	 * Seconds until the next refresh; starting at 0, the first tick refreshes at once.
	 */
	private float wait;

	public StatsPanel(Game session) {
		super(new SimplePanel());
		this.session = session;
		String[] headers = new String[STATS.length + 1];
		ColumnAlign[] align = new ColumnAlign[STATS.length + 1];
		headers[0] = "Player";
		align[0] = ColumnAlign.LEFT;
		for (int i = 0; i < STATS.length; i++) {
			headers[i + 1] = STATS[i].label;
			align[i + 1] = STATS[i].alignment;
		}
		// a font small enough for all the columns in the right panel (about 9 units)
		add(table = new Table(headers, align, 0.14f, 10));
	}

	@Override
	public void tick() {
		// Refreshes at most every 0.25 s, not every frame.
		if ((wait -= GameLoop.frameDelta) > 0)
			return;
		wait = 0.25f;
		// the view's current session: a replay swaps it in after this panel was made
		Game s = session;
		// The search goes on to the top, so the outermost MatchView wins.
		for (Widget w = parent; w != null; w = w.parent)
			if (w instanceof MatchView)
				s = ((MatchView) w).session;
		table.clear();
		for (GameBase g : s.playersById.values()) {
			Object[] cells = new Object[STATS.length + 1];
			// A player without a piece gets an empty name cell.
			cells[0] = g.piece != null ? g.piece.name : "";
			for (int i = 0; i < STATS.length; i++)
				cells[i + 1] = String.valueOf(STATS[i].format(g));
			table.addRow(g, cells);
		}
		// One relayout after the whole batch of rows.
		table.refresh();
	}
}
