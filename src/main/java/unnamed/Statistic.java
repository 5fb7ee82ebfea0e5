/*
 * Lists the scoreboard columns. Each constant pairs a header label, alignment and highlight flag
 * with a StatGetter, and format simply delegates to that getter. Values are numbers or strings,
 * with "- " standing in where a figure is not shown.
 */
package unnamed;

public enum Statistic {
	SCORE("Score", ColumnAlign.RIGHT, true, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.getScore();
		}
	}),
	BPM("BPM", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			// Shows "- " at 3.5 s or less unless the game is in first place with more than one
			// result; otherwise blocks per minute, e.g. 120 blocks in 90 s gives round(7200 / 90)
			// = 80.
			return (!(game.elapsedTime > 3.5f) && (game.getPlace() != 1
					|| game.config.results.size() <= 1)) ? "- " :
						Math.round((60f * game.blocks)
								/ game.elapsedTime);
		}
	}),
	DURATION("Time", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			// Minutes, then seconds padded to width 4 with one decimal, e.g. 125.3 s gives
			// "2:05.3".
			return String.format("%d:%04.1f",
					(int) game.elapsedTime / 60,
					game.elapsedTime % 60f);
		}
	}),
	WINNER_PLAY_DURATION("Time", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			// Same time format, but shown only for the game in first place.
			return (game.getPlace() == 1) ? String.format("%d:%04.1f",
					(int) game.elapsedTime / 60,
					game.elapsedTime % 60f) : "- ";
		}
	}),
	MAX_COMBO("Cmb", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.maxCombo;
		}
	}),
	LINES_SENT("Sent", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.linesSent;
		}
	}),
	LINES_SENT_PER_MINUTE("SPM", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			// Lines sent per minute once past 3.5 s, e.g. 30 lines in 120 s gives 15.
			return !(game.elapsedTime > 3.5f) ? "- " :
				Math.round((60f * game.linesSent) / game.elapsedTime);
		}
	}),
	PERC_BLOCKED("Blocked", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.blockedCount + "/"
					+ game.blockedTotal;
		}
	}),
	EATEN_CHEESE("Eaten", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			// Eaten is counted against a fixed total of 9, e.g. 4 cheese left gives "5/9".
			int total = 9;
			return (total - game.getCheeseCount()) + "/"
					+ total;
		}
	}),
	CLEARED_LINES("Lines", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.clearedLines;
		}
	}),
	CLEARED_TETRII("Tetrises", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return game.tetrisCount;
		}
	}),
	BLOCKS("Blocks", ColumnAlign.RIGHT, false, new StatGetter() {
		@Override
		public Object getValue(GameBase game) {
			return (game.blocks);
		}
	});
	public String label;
	public ColumnAlign alignment;
	public boolean highlighted;
	/**
	 * Supplies the value for this column; format calls it for each game.
	 */
	private StatGetter formatter;
	
	Statistic(String label, ColumnAlign alignment, boolean highlighted, StatGetter formatter) {
		this.label = label;
		this.alignment = alignment;
		this.highlighted = highlighted;
		this.formatter = formatter;
	}
	
	public Object format(GameBase game) {
		return formatter.getValue(game);
	}
}
