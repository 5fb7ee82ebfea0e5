package unnamed;

import org.lwjgl.input.Keyboard;

/**
 * A push button showing a text or a ButtonIcon. A mouse press, Space or Enter while focused (Enter
 * only when no action is set on it), or its hotkey reaching it, runs its listener or else its
 * Runnable, while it is enabled.
 */
public class Button extends Widget {
	private static final float FONT = 0.25f;
	final String text;
	private final int hotkey;
	private final boolean framed;
	private TextListener listener;
	private Runnable run;
	private boolean enabled = true;

	public Button(String text) {
		this(text, 0, null);
	}

	public Button(String text, TextListener onClick) {
		this(text, 0, null);
		listener = onClick;
	}

	// a non-zero hotkey clicks it when that key reaches it
	public Button(String text, int hotkey, Runnable action) {
		super(new SimplePanel());
		this.text = text;
		this.hotkey = hotkey;
		run = action;
		// Text buttons are always framed; only the icon constructor takes a choice.
		framed = true;
	}

	public Button(ButtonIcon icon, float w, float h, boolean framed) {
		super(new SimplePanel());
		text = "";
		hotkey = 0;
		this.framed = framed;
		// pack keeps this size while there is a child, so the icon button stays as given.
		preferredWidth = w;
		preferredHeight = h;
		icon.alignment = Alignment.CENTER;
		add(icon);
	}

	public void setOnClick(TextListener l) {
		listener = l;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isFocusable() {
		return enabled;
	}

	// what a click changes before the listener hears of it (the toggles)
	void press() {
	}

	// drawn highlighted (a selected toggle)
	boolean lit() {
		return false;
	}

	public void click() {
		if (!enabled)
			return;
		// The toggle state changes before the listener runs, so the listener sees the new value.
		press();
		// A listener wins over the Runnable; the Runnable runs only when no listener is set.
		if (listener != null)
			listener.onClick(this);
		else if (run != null)
			run.run();
	}

	@Override
	public void pack() {
		if (!children.isEmpty()) {
			// super.pack would size the button to its icon; the size given at construction is put
			// back.
			float w = preferredWidth, h = preferredHeight;
			super.pack();
			preferredWidth = w;
			preferredHeight = h;
			return;
		}
		// Text 2 wide gives a button 2.5 wide and 0.45 high.
		preferredWidth = Widgets.textWidth(text, FONT) + 0.5f;
		preferredHeight = 0.45f;
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		// The press is taken even while disabled, so it never reaches the parents.
		click();
		return true;
	}

	@Override
	public boolean onKeyPressed(Widget source, int key) {
		// Hotkey 0 never matches, so a button without a hotkey takes no keys that way. Space and
		// Enter count only when this button is the source.
		boolean mine = key == hotkey && key != 0
				|| source == this && (key == Keyboard.KEY_SPACE || key == Keyboard.KEY_RETURN && action == null);
		// A disabled button passes even its own keys to the parents.
		if (!enabled || !mine)
			return super.onKeyPressed(source, key);
		click();
		return true;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (!glowPass) {
			// An unframed button shows its box only while focused.
			if (framed || hasFocus())
				Widgets.box(width, height, lit() ? Widgets.LIT : enabled ? Widgets.PANEL : Widgets.DARK, hasFocus(), alpha);
			float w = Widgets.textWidth(text, FONT);
			Widgets.text(text, (width - w) / 2, (height - FONT * Widgets.LINE) / 2, FONT, enabled ? Widgets.WHITE : Widgets.GREY, alpha);
		}
		super.background(glowPass, alpha);
	}
}
