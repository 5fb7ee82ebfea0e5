package unnamed;

/**
 * One card under a title line: the single-card counterpart of SwitchPanel.
 */
public final class ScrollPanel extends FormPanel {
	private final Widget content;
	private final TextLabel title = new TextLabel("", LabelStyle.SMALL_LABEL);

	public ScrollPanel(Widget content) {
		super(new FormLayout());
		this.content = content;
		add(title, FormLayout.NORTH);
		add(content, FormLayout.CENTER);
	}

	public Widget getContent() {
		return content;
	}

	// sets the title line when w lies in the content
	public void setTabTitle(Widget w, String title) {
		// Titles from widgets outside the content are ignored.
		if (w.isInside(content))
			this.title.setText(title);
	}
}
