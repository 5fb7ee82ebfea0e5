package unnamed;

import java.util.ArrayList;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;

/**
 * Text in a LabelStyle, split at '\n' and, when wrapping, at its width. Aligned LEFT_TOP it sits at
 * the top left, CENTER in the middle, otherwise left and vertically centred. It may carry a button
 * at its right end, or be a link (clicked or entered while focused).
 */
public class TextLabel extends Widget {
	private String text;
	private LabelStyle style;
	private final Alignment align;
	/**
	 * wrappedAt is the width the current lines were built for.
	 */
	private float fontSize, wrappedAt;
	private boolean wrap;
	boolean linked, underline;
	private String url;
	private Button button;
	private String[] lines = {};

	public TextLabel() {
		this("");
	}

	public TextLabel(String text) {
		this(text, LabelStyle.DEFAULT, null);
	}

	public TextLabel(String text, LabelStyle style) {
		this(text, style, null);
	}

	public TextLabel(String text, Alignment align) {
		this(text, LabelStyle.DEFAULT, align);
	}

	private TextLabel(String text, LabelStyle style, Alignment align) {
		super(new Layout());
		this.text = text;
		this.style = style;
		this.align = align;
		fontSize = style.fontSize;
	}

	public void setText(String text) {
		// An equal text skips the relayout.
		if (!text.equals(this.text)) {
			this.text = text;
			relayout();
		}
	}

	public void setFontSize(float size) {
		fontSize = size;
		relayout();
	}

	public void setWrapping(boolean wrap) {
		this.wrap = wrap;
		relayout();
	}

	public void setButton(Button b) {
		// The previous button is removed, so at most one is attached.
		if (button != null)
			remove(button);
		add(button = b);
	}

	public void setLink(String text, String url) {
		this.url = url;
		linked = underline = true;
		// The link style replaces the current one, and the label becomes focusable.
		style = style.linkStyle;
		setText(text);
	}

	// what a click or Enter on a link does
	void follow() {
		Sys.openURL(url);
	}

	@Override
	public boolean isFocusable() {
		return linked;
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		if (linked)
			follow();
		return linked;
	}

	@Override
	public boolean onKeyPressed(Widget source, int key) {
		// Only Enter aimed at this label opens the link; keys from children pass on.
		if (!linked || source != this || key != Keyboard.KEY_RETURN)
			return super.onKeyPressed(source, key);
		follow();
		return true;
	}

	private float buttonWidth() {
		return button == null ? 0 : button.preferredWidth + 0.1f;
	}

	// The lines follow the width of the last layout; tick asks for another layout when the width
	// has changed since, so the preferred height catches up.
	@Override
	public void pack() {
		super.pack();
		wrappedAt = width;
		// The button's width is kept out of the text area.
		float room = width - buttonWidth(), widest = 0;
		ArrayList<String> out = new ArrayList<>();
		// The -1 limit keeps trailing empty lines, so a final '\n' adds a blank line.
		for (String part : text.split("\n", -1)) {
			widest = Math.max(widest, Widgets.textWidth(part, fontSize));
			// Before the first layout the width is 0, so nothing wraps yet.
			if (!wrap || room <= 0) {
				out.add(part);
				continue;
			}
			String line = "";
			for (String word : part.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
				// A word wider than the room is not split; it gets a line of its own.
				if (!line.isEmpty() && Widgets.textWidth(next, fontSize) > room) {
					out.add(line);
					next = word;
				}
				line = next;
			}
			out.add(line);
		}
		lines = out.toArray(new String[0]);
		// The preferred width is the widest unwrapped line, so the label can ask for room enough
		// to need no wrapping.
		preferredWidth = widest + buttonWidth();
		preferredHeight = Math.max(lines.length * fontSize * Widgets.LINE, button == null ? 0 : button.preferredHeight);
	}

	@Override
	public void doLayout() {
		if (button != null) {
			button.setPosition(x + width - button.preferredWidth, y + (height - button.preferredHeight) / 2);
			button.setSize(button.preferredWidth, button.preferredHeight);
		}
		super.doLayout();
	}

	@Override
	public void tick() {
		// Catches up on a width change made after the last pack.
		if (wrap && width != wrappedAt)
			relayout();
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		super.background(glowPass, alpha);
		if (glowPass)
			return;
		float lh = fontSize * Widgets.LINE, room = width - buttonWidth();
		// LEFT_TOP starts at the top; every other alignment centres the block vertically.
		float top = align == Alignment.LEFT_TOP ? 0 : (height - lines.length * lh) / 2;
		if (hasFocus()) {
			Widgets.color(Widgets.LIGHT, alpha * 0.3f);
			Widgets.fill(0, top, room, top + lines.length * lh);
		}
		for (int i = 0; i < lines.length; i++) {
			// CENTER centres each line within the room left of the button.
			float w = Widgets.textWidth(lines[i], fontSize), lx = align == Alignment.CENTER ? (room - w) / 2 : 0;
			float ly = top + i * lh;
			Widgets.text(lines[i], lx, ly, fontSize, style.color, alpha);
			if (underline)
				Widgets.fill(lx, ly + lh * 0.86f, lx + w, ly + lh * 0.86f + fontSize * 0.07f);
		}
	}
}
