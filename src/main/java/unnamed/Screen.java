/*
 * Routes keyboard, mouse and wheel input to the widgets of one screen, and keeps a stack of modal
 * widgets. While a modal is open, only the topmost one receives input. Keys walk up from the
 * focused widget through its parents until one of them uses the key. Unused Tab, Up and Down keys
 * move the focus through the focusable widgets in tree order. Return runs the nearest action, and
 * Escape calls onEscape. A mouse press focuses the nearest focusable ancestor of the hit
 * component, and whichever component accepts the press then gets the drags and the release.
 */
package unnamed;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * A full view: the root of a widget tree with its own key focus and modal dialogs. Keys go to the
 * focused widget and up its parents; what nobody uses moves the focus or, for Escape, calls
 * onEscape.
 */
public class Screen extends Widget {
	// the stack hosting this screen, null if none
	public ScreenStack layer;
	public final DialogManager dialogs;
	public Widget focused;
	private boolean created;
	/**
	 * This list and savedFocus are parallel lists: entry i of savedFocus is the focus that was
	 * current when modal i opened.
	 */
	private final ArrayList<Widget> modals = new ArrayList<>();
	private final ArrayList<Widget> savedFocus = new ArrayList<>();
	private Component pressed, lastClicked;
	private long lastClickTime;

	public Screen() {
		super(new SimplePanel());
		// The screen is its own root, so rootLayer checks on its widgets compare against this
		// screen.
		rootLayer = this;
		setSize(Layer.viewWidth(), Layer.viewHeight);
		dialogs = new DialogManager(this);
	}

	// runs onCreate once, before the first onShow
	void create() {
		if (!created) {
			created = true;
			onCreate();
		}
	}

	public void onCreate() {
	}

	public void onResize(float width, float height) {
		setSize(width, height);
	}

	public boolean takesInput() {
		return true;
	}

	// the screen that gets this one's input
	Screen target() {
		return this;
	}

	// Escape that nothing else used
	public void onEscape() {
	}

	public void focus(Widget w) {
		focused = w;
		if (w != null && w.parent != null)
			w.parent.onChildFocus(w);
	}

	public void showDialog(DialogType type, String text) {
		dialogs.showMessage(type, text, DialogOptions.OK, new TextListener() {
			public void onClick(Widget source) {
				dialogs.dismiss((DialogOptions) source);
			}
		});
	}

	public void sendPacket(Message m) {
		Network.instance.send(m);
	}

	// shows w centred over everything; input goes only to it until closeModal
	public void openModal(Widget w) {
		savedFocus.add(focused);
		modals.add(w);
		addAligned(w, Alignment.CENTER);
		Widget first = step(w, null, 1);
		focus(first != null ? first : w);
	}

	public void closeModal(Widget w) {
		int i = modals.indexOf(w);
		if (i < 0)
			return;
		modals.remove(i);
		// The saved focus is restored only if that widget still belongs to this screen; otherwise
		// the focus is cleared.
		Widget back = savedFocus.remove(i);
		remove(w);
		focus(back != null && back.rootLayer == this ? back : null);
	}

	private Widget inputRoot() {
		return modals.isEmpty() ? this : modals.get(modals.size() - 1);
	}

	/**
	 * Called for a widget that is leaving the screen, so that neither the focus nor the pressed
	 * component keeps pointing into it.
	 */
	void forget(Widget w) {
		if (focused != null && focused.isInside(w))
			focused = null;
		if (pressed instanceof Widget && ((Widget) pressed).isInside(w))
			pressed = null;
	}

	@Override
	public void render(boolean glowPass, float alpha) {
		if (layoutDirty)
			layoutNow();
		super.render(glowPass, alpha);
	}

	public void keyEvent(int key, char c, boolean repeat) {
		Widget root = inputRoot();
		// If the focus lies outside the topmost modal, key handling starts at the modal itself.
		Widget from = focused != null && focused.isInside(root) ? focused : root;
		boolean used = false;
		// Key repeats skip onKeyPressed and only reach onKeyTyped. Both walks stop at root, so
		// keys pressed inside a modal never reach the widgets behind it.
		for (Widget w = from; w != null && !repeat && !used; w = w == root ? null : w.parent)
			used = w.onKeyPressed(from, key);
		for (Widget w = from; w != null && !used; w = w == root ? null : w.parent)
			used = w.onKeyTyped(from, key, c);
		if (used)
			return;
		boolean back = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
		Widget next = null;
		if (key == Keyboard.KEY_TAB)
			next = step(root, from, back ? -1 : 1);
		else if (key == Keyboard.KEY_DOWN)
			next = from.linkDown != null ? from.linkDown : step(root, from, 1);
		else if (key == Keyboard.KEY_UP)
			next = from.linkUp != null ? from.linkUp : step(root, from, -1);
		else if (key == Keyboard.KEY_RETURN)
			clickAction(from);
		else if (key == Keyboard.KEY_ESCAPE && root == this)
			onEscape();
		if (next != null)
			focus(next);
	}

	// the focusable widget after (or before) 'from' inside root, in tree order, wrapping around
	private static Widget step(Widget root, Widget from, int dir) {
		ArrayList<Widget> all = new ArrayList<>();
		collect(root, all);
		if (all.isEmpty())
			return null;
		int i = all.indexOf(from);
		if (i < 0)
			return all.get(dir > 0 ? 0 : all.size() - 1);
		// Moving wraps around the ends. With three widgets, going back from index 0 gives (0 - 1 +
		// 3) % 3 = 2, which is the last widget.
		return all.get((i + dir + all.size()) % all.size());
	}

	private static void collect(Widget w, ArrayList<Widget> all) {
		if (w.isFocusable() && !w.isSkippable())
			all.add(w);
		for (Object c : w.children)
			if (c instanceof Widget && ((Widget) c).visible)
				collect((Widget) c, all);
	}

	private static void clickAction(Component from) {
		for (Component c = from; c != null; c = c.parent)
			if (c instanceof Widget && ((Widget) c).action != null) {
				((Widget) c).action.click();
				return;
			}
	}

	private static Component find(Widget w, float mx, float my) {
		// Children are checked from last to first, so the child drawn last, which sits on top,
		// wins the hit.
		for (int i = w.children.size() - 1; i >= 0; i--) {
			Component c = (Component) w.children.get(i);
			if (c.hit(mx, my))
				return c instanceof Widget ? find((Widget) c, mx, my) : c;
		}
		return w;
	}

	public void mouseButton(float mx, float my, boolean down) {
		if (!down) {
			if (pressed != null)
				pressed.onMouseUp(mx, my);
			pressed = null;
			return;
		}
		Widget root = inputRoot();
		Component hit = find(root, mx, my);
		// The walk stops at the root's parent, so a press inside a modal can never focus a widget
		// outside it.
		for (Component c = hit; c != null && c != root.parent; c = c.parent)
			if (c.isFocusable() && c instanceof Widget) {
				focus((Widget) c);
				break;
			}
		for (Component c = hit; c != null && c != root.parent; c = c.parent)
			if (c.onMouseDown(mx, my)) {
				pressed = c;
				break;
			}
		long now = System.currentTimeMillis();
		// A second press on the same component within 400 ms counts as a double click and runs the
		// nearest action.
		if (hit == lastClicked && now - lastClickTime < 400)
			clickAction(hit);
		lastClicked = hit;
		lastClickTime = now;
	}

	public void mouseMove(float mx, float my) {
		if (pressed != null)
			pressed.onMouseDrag(mx, my);
	}

	public void mouseWheel(float mx, float my, int delta) {
		Widget root = inputRoot();
		// Every ancestor up to the root gets the scroll, not only the first one.
		for (Component c = find(root, mx, my); c != null && c != root.parent; c = c.parent)
			c.onScroll(delta);
	}
}
