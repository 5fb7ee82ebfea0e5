/*
 * Game rule bounded by a time limit in seconds. Its subtitle shows the limit as m:ss, so 125
 * becomes "Timelimit: 2:05".
 */
package unnamed;

public final class TimeLimitRule extends GameRule {

	public float      timeLimit;
	
	public TextLabel timeLabel;

	public TimeLimitRule (final String saveKey, final String title, final String description, final float timeLimit, final int points, final boolean secret) {
		super(saveKey, title, description, String.format("Timelimit: %d:%02d", ((int)timeLimit / 60), ((int)timeLimit % 60)), points, secret);
		this.timeLimit = timeLimit;
	}
	
	/**
	 * Timer readout uses minutes and zero-padded seconds with two decimals, so 65.5 seconds
	 * remaining shows "1:05.50". The remaining time is clamped at zero.
	 */
	@Override
	public boolean isTimeUp (final GameBase game) {
		float remaining;
		remaining = timeLimit - game.elapsedTime;
		if (remaining < 0)
			remaining = 0;
		if (timeLabel != null) {
			timeLabel.setText(String.format("%d:%05.2f", ((int)remaining / 60), (remaining % 60.0f)));
		}
		// True only once the game is over, past its first turn, with elapsed time above the limit.
		return ((game.state.phase == GamePhase.GAME_OVER) && (game.getTurn() > 1) && (game.elapsedTime > timeLimit));
	}
	
	@Override
	public Widget createPanel () {
		final FormPanel panel;
		panel = new FormPanel(new FormLayout());
		
		panel.add(new TextLabel("Remaining time", LabelStyle.SMALL_LABEL), FormLayout.NORTH);
		// The label is kept so that isTimeUp can refresh it; until this panel is built, no label
		// is updated.
		panel.add(timeLabel = new TextLabel(" ", LabelStyle.BIG_LABEL));
		return panel;
	}
	
}
