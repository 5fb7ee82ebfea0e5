package unnamed;

import java.util.HashMap;

/**
 * A screen with a title bar over tabs. The selected tab is remembered per key for the session and
 * chosen again when that tab is added next time. Escape leaves.
 */
public abstract class BaseScreen extends Screen {
	/**
	 * Static, so a choice outlives the screen for the session. Screens built with the same key
	 * share one remembered tab.
	 */
	private static final HashMap<Class<?>, Integer> lastTab = new HashMap<>();
	private final Class<?> key;
	private final TextLabel title = new TextLabel("", LabelStyle.BIG_LABEL);
	private final SwitchPanel tabs = new SwitchPanel();

	public BaseScreen(Class<?> key) {
		this.key = key;
		tabs.owner = this;
		FormPanel frame = new FormPanel(new FormLayout());
		frame.add(new PaddedWidget(title, 0.3f, 0.15f), FormLayout.NORTH);
		frame.add(new PaddedWidget(tabs, 0.2f, 0.2f, 0.2f, 0), FormLayout.CENTER);
		add(frame);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void addTab(String name, Widget content) {
		tabs.addCard(name, content);
		int i = tabs.count() - 1;
		Integer last = lastTab.get(key);
		// With nothing remembered the first tab added is selected. Otherwise the remembered index
		// is selected once that many tabs exist.
		if (last == null ? i == 0 : last == i)
			setSelectedIndex(i);
	}

	// the tab's card gets the focus unless the focus is in it already
	public void setSelectedIndex(int index) {
		tabs.select(index);
		// Stores what tabs reports as selected, not the index asked for.
		lastTab.put(key, tabs.getSelected());
		Widget card = tabs.getCurrent();
		if (card != null && (focused == null || !focused.isInside(card)))
			focus(card);
	}

	public Widget getCurrentTab() {
		return tabs.getCurrent();
	}

	public void selectTab(Widget content) {
		// A widget that is not one of the cards is ignored.
		int i = tabs.children.indexOf(content);
		if (i >= 0)
			setSelectedIndex(i);
	}

	public void leave() {
		layer.closeScreen(this, new CloseTransition());
	}

	@Override
	public void onEscape() {
		leave();
	}
}
