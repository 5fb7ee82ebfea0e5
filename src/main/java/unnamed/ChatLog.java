package unnamed;

/**
 * The lines of a chat screen: wrapped labels in a scrolling list that follows new lines while it
 * shows the end. It keeps the last 300 lines.
 */
public final class ChatLog extends FormPanel {
	private final FormPanel lines = new FormPanel(new BoxLayout(Axis.Y, 0.05f));
	private final SliderPanel scroller = new SliderPanel(lines);
	// a line came while the end was shown; the slider may only appear at the next layout
	private boolean follow;

	public ChatLog() {
		super(new SimplePanel());
		add(scroller);
	}

	// a player's line gets a square in the player's colour, or its team's in team games
	public void addMessage(Piece sender, Game game, GameBase entry, String text) {
		TextLabel label = new TextLabel(sender == null ? "- " + text + " -" : sender.name + ": " + text,
				sender == null ? LabelStyle.CHAT_STATUS : LabelStyle.DEFAULT);
		label.setWrapping(true);
		// A line with no player entry gets no colour square.
		if (entry == null) {
			addPanel(label);
			return;
		}
		float[] c = game != null && game.isTeamGame && entry.team != null ? entry.team.color : null;
		// A team colour in 0..1 is packed as 0xRRGGBB: 1, 0.5, 0 gives 0xFF7F00.
		int rgb = c == null ? entry.color : (int) (c[0] * 255) << 16 | (int) (c[1] * 255) << 8 | (int) (c[2] * 255);
		Widget mark = new Widget(new BoxLayout(Axis.Y, 0));
		mark.add(new PaddedWidget(new Icon(rgb, 0.16f, 0.16f), 0, 0.06f, 0.1f, 0.06f));
		FormPanel row = new FormPanel(new FormLayout());
		row.add(mark, FormLayout.WEST);
		row.add(label, FormLayout.CENTER);
		addPanel(row);
	}

	public void addPanel(Widget panel) {
		// Checked before the line is added, since the new line moves the end. |= keeps a flag that
		// tick has not used yet.
		follow |= !scroller.hasSlider() || scroller.isSliderAtEnd();
		lines.add(panel, Constraint.ZOOM);
		// Drops the oldest line beyond 300.
		if (lines.children.size() > 300)
			lines.remove((Component) lines.children.get(0));
	}

	@Override
	public void tick() {
		// follow stays set until a slider exists to jump with.
		if (follow && scroller.hasSlider()) {
			scroller.jumpToEnd();
			follow = false;
		}
	}
}
