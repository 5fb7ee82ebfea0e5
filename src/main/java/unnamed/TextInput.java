/*
 * Keeps the text in a StringBuilder with a caret index that every edit keeps within 0..length.
 * onKeyTyped edits the text or moves the caret, and Enter calls each listener's onClick.
 * background draws a box and the text, shifted left when the caret would pass the right edge, with
 * a blinking caret while focused.
 */
package unnamed;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * A one-line text field: it inserts typed characters and handles Backspace, Delete, Left, Right,
 * Home and End; Enter tells every listener. Other keys pass on to its parents.
 */
public class TextInput extends Widget {
	private final StringBuilder text;
	private final int maxLength;
	private final float columns;
	private float fontSize;
	private int caret;
	// shown as '*' (a password)
	public boolean password;
	private final ArrayList<TextListener> listeners = new ArrayList<>();

	public TextInput(String text) {
		this(text, -1, 20f, 0.25f);
	}

	// maxLength -1 = unlimited; columns sets the preferred width
	public TextInput(String text, int maxLength, float columns, float fontSize) {
		super(new Layout());
		this.text = new StringBuilder(text);
		this.maxLength = maxLength;
		this.columns = columns;
		setFontSize(fontSize);
		// The caret starts after the initial text.
		caret = text.length();
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String s) {
		text.setLength(0);
		text.append(s);
		caret = text.length();
	}

	// a size above 1 is no font size (RoomBrowserScreen passes 5): the normal size is used
	public void setFontSize(float size) {
		fontSize = size > 1 ? 0.25f : size;
		relayout();
	}

	public void addListener(TextListener l) {
		listeners.add(l);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public void pack() {
		// A width estimate per character: 20 columns at font size 0.25 give 20 * 0.25 * 0.6 + 0.2
		// = 3.2.
		preferredWidth = columns * fontSize * 0.6f + 0.2f;
		preferredHeight = fontSize * 1.7f;
	}

	@Override
	public boolean onKeyTyped(Widget source, int key, char c) {
		switch (key) {
		case Keyboard.KEY_RETURN:
		case Keyboard.KEY_NUMPADENTER:
			// Iterates over a copy, so a listener may change the list.
			for (TextListener l : new ArrayList<>(listeners))
				l.onClick(this);
			return true;
		case Keyboard.KEY_BACK:
			if (caret > 0)
				text.deleteCharAt(--caret);
			return true;
		case Keyboard.KEY_DELETE:
			if (caret < text.length())
				text.deleteCharAt(caret);
			return true;
		case Keyboard.KEY_LEFT:
			caret = Math.max(0, caret - 1);
			return true;
		case Keyboard.KEY_RIGHT:
			caret = Math.min(text.length(), caret + 1);
			return true;
		case Keyboard.KEY_HOME:
			caret = 0;
			return true;
		case Keyboard.KEY_END:
			caret = text.length();
			return true;
		}
		// Control characters and 127 are not inserted, and returning false leaves the key
		// unconsumed.
		if (c < ' ' || c == 127)
			return false;
		// At maxLength further characters are dropped, though the key still counts as handled.
		if (maxLength < 0 || text.length() < maxLength)
			text.insert(caret++, c);
		return true;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		boolean focus = hasFocus();
		Widgets.box(width, height, Widgets.DARK, focus, alpha);
		// A password is masked one '*' per character, so the caret index still fits the drawn
		// string.
		String s = password ? "*".repeat(text.length()) : text.toString();
		float pad = 0.1f, top = (height - fontSize * Widgets.LINE) / 2;
		// Scrolls to keep the caret in view: with width 2 and pad 0.1 the inner width is 1.8, so a
		// caret at 2.3 gives left = 0.1 - 0.5 = -0.4 and the caret is drawn at 1.9.
		float cx = Widgets.textWidth(s.substring(0, caret), fontSize), left = pad - Math.max(0, cx - (width - 2 * pad));
		setClip(pad, 0, width - pad, height);
		Widgets.text(s, left, top, fontSize, Widgets.WHITE, alpha);
		// The caret shows for the first 0.6 of each whole unit of Layer.currentTime, so it blinks.
		if (focus && Layer.currentTime() % 1 < 0.6)
			Widgets.fill(left + cx, top, left + cx + 0.025f, top + fontSize * Widgets.LINE);
		resetClip();
	}
}
