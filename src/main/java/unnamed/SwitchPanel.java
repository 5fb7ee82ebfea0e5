package unnamed;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * Cards under a strip of tabs; only the current card is shown. A click on a tab or Ctrl+Tab /
 * Ctrl+Shift+Tab (from inside a card) chooses a card: through the owner's setSelectedIndex, or
 * select without an owner.
 */
public final class SwitchPanel extends FormPanel {
	private static final float STRIP = 0.45f, FONT = 0.22f;
	/**
	 * titles.get(i) always belongs to children.get(i); every insert and remove keeps the two lists
	 * aligned.
	 */
	private final ArrayList<String> titles = new ArrayList<>();
	private Widget current;
	// the screen whose tabs these are
	BaseScreen owner;

	public SwitchPanel() {
		super(new Layout());
	}

	public void addCard(String title, Widget card) {
		insert(title, card, titles.size());
	}

	public void insert(String title, Widget card, int index) {
		titles.add(index, title);
		card.visible = false;
		// add appends, so the card is moved to index to stay aligned with its title.
		add(card);
		children.remove(card);
		children.add(index, card);
		// Only the first card added becomes current; later cards stay hidden.
		if (current == null)
			select(index);
	}

	// a card taken out takes its title along; in place of a current card the first one shows
	@Override
	public void remove(Component c) {
		int i = children.indexOf(c);
		if (i < 0)
			return;
		// Removed at the same index before super.remove changes children.
		titles.remove(i);
		super.remove(c);
		if (c == current) {
			current = null;
			// With no cards left select(0) does nothing and current stays null.
			select(0);
		}
	}

	// the old card gets onHide, the new one onShow and onActivate; a focus in the old card moves to
	// the new one
	public void select(int index) {
		if (index < 0 || index >= count())
			return;
		// onActivate below runs even when this card is already current.
		Widget card = (Widget) children.get(index);
		if (card != current) {
			if (current != null) {
				current.visible = false;
				current.onHide();
				// Focus would otherwise stay on a hidden widget.
				if (rootLayer != null && rootLayer.focused != null && rootLayer.focused.isInside(current))
					rootLayer.focus(card);
			}
			current = card;
			card.visible = true;
			card.onShow();
		}
		card.onActivate();
		relayout();
	}

	// 0 while there are no cards
	public int getSelected() {
		// indexOf of a null current is -1, raised to 0.
		return Math.max(0, children.indexOf(current));
	}

	public Widget getCurrent() {
		return current;
	}

	public int count() {
		return children.size();
	}

	// the title of the card that holds w
	public void setTabTitle(Widget w, String title) {
		// Climbs from w to the direct child of this panel, the card; a widget outside the panel
		// changes nothing.
		while (w != null && w.parent != this)
			w = w.parent;
		int i = children.indexOf(w);
		if (i >= 0)
			titles.set(i, title);
	}

	private float tabWidth(int i) {
		return Widgets.textWidth(titles.get(i), FONT) + 0.4f;
	}

	@Override
	public void pack() {
		super.pack();
		// As big as the largest card plus the tab strip, so every card fits.
		preferredWidth = preferredHeight = 0;
		for (Object c : children) {
			preferredWidth = Math.max(preferredWidth, ((Component) c).preferredWidth);
			preferredHeight = Math.max(preferredHeight, ((Component) c).preferredHeight);
		}
		preferredHeight += STRIP;
	}

	@Override
	public void doLayout() {
		// Every card gets the same area below the strip; only visibility tells them apart.
		for (Object c : children) {
			((Component) c).setPosition(x, y + STRIP);
			((Component) c).setSize(width, Math.max(0, height - STRIP));
		}
		super.doLayout();
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		if (my >= y + STRIP)
			return false;
		float left = x;
		// Tabs are measured as background draws them; a click right of the last tab is not taken.
		for (int i = 0; i < count(); left += tabWidth(i++))
			if (mx < left + tabWidth(i)) {
				choose(i);
				return true;
			}
		return false;
	}

	@Override
	public boolean onKeyPressed(Widget source, int key) {
		if (key != Keyboard.KEY_TAB || count() == 0
				|| !Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) && !Keyboard.isKeyDown(Keyboard.KEY_RCONTROL))
			return super.onKeyPressed(source, key);
		boolean back = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
		// Adding count() - 1 steps back with wraparound: with 3 cards, back from 0 gives 2.
		choose((getSelected() + (back ? count() - 1 : 1)) % count());
		return true;
	}

	private void choose(int index) {
		// With an owner the screen decides, and may call select in turn.
		if (owner != null)
			owner.setSelectedIndex(index);
		else
			select(index);
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// an empty panel, or one laid out to nothing (MatchView with no local player), is not drawn
		if (width <= 0 || count() == 0)
			return;
		if (!glowPass) {
			Widgets.color(Widgets.LIGHT, alpha);
			Widgets.fill(0, STRIP - 0.02f, width, STRIP);
			float left = 0;
			for (int i = 0; i < count(); left += tabWidth(i++)) {
				boolean on = children.get(i) == current;
				Widgets.color(on ? Widgets.LIT : Widgets.PANEL, alpha);
				// Tab geometry must match onMouseDown, or clicks land on the wrong tab.
				Widgets.fill(left, 0.05f, left + tabWidth(i) - 0.05f, STRIP - 0.02f);
				Widgets.text(titles.get(i), left + 0.2f, (STRIP - FONT * Widgets.LINE) / 2 + 0.02f, FONT, on ? Widgets.WHITE : Widgets.GREY, alpha);
			}
		}
		super.background(glowPass, alpha);
	}
}
