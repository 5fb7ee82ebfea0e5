/*
 * Draws a square one text line high with the text after it. press flips selected, and pack sizes
 * the box from that square.
 */
package unnamed;

/**
 * A box with a text beside it; a click, Space or Enter toggles it.
 */
public final class CheckBox extends ToggleButton {
	private final LabelStyle style;

	public CheckBox(String text, boolean checked, LabelStyle style) {
		super(text);
		selected = checked;
		this.style = style;
	}

	@Override
	void press() {
		selected = !selected;
	}

	private float side() {
		return style.fontSize * Widgets.LINE;
	}

	@Override
	public void pack() {
		// The text starts 1.4 sides in, leaving a gap of 0.4 sides; with a side of 0.3 the text
		// begins at 0.42.
		preferredWidth = side() * 1.4f + Widgets.textWidth(text, style.fontSize);
		preferredHeight = side();
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		float s = side(), top = (height - s) / 2;
		Widgets.color(Widgets.PANEL, alpha);
		Widgets.fill(0, top, s, top + s);
		Widgets.color(hasFocus() ? Widgets.ACCENT : Widgets.LIGHT, alpha);
		Widgets.frame(0, top, s, top + s);
		// The check mark is a filled square covering the middle half of the box on each axis.
		if (selected)
			Widgets.fill(s * 0.25f, top + s * 0.25f, s * 0.75f, top + s * 0.75f);
		Widgets.text(text, s * 1.4f, top, style.fontSize, style.color, alpha);
	}
}
