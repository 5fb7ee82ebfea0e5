/*
 * Draws a filled square in one colour with an optional centred letter, at the size given. A name
 * gives a hue from the low byte of its hash and its upper-cased first character; an RGB int gives
 * no letter.
 */
package unnamed;

import java.awt.Color;

/**
 * A small coloured square: a given RGB colour, or one derived from a name, with its initial.
 */
public final class Icon extends Widget {
	private final float[] color;
	private final String letter;

	public Icon(String name, float w, float h) {
		this(Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.55f, 0.85f), w, h,
				name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
	}

	public Icon(int rgb, float w, float h) {
		this(rgb, w, h, "");
	}

	private Icon(int rgb, float w, float h, String letter) {
		super(new Layout());
		// Unpacks 0xRRGGBB into 0..1 floats with full alpha; 0xff8000 gives 1, about 0.5, 0.
		color = new float[] {(rgb >> 16 & 0xff) / 255f, (rgb >> 8 & 0xff) / 255f, (rgb & 0xff) / 255f, 1};
		this.letter = letter;
		preferredWidth = w;
		preferredHeight = h;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		Widgets.color(color, alpha);
		Widgets.fill(0, 0, width, height);
		float size = height * 0.75f;
		Widgets.text(letter, (width - Widgets.textWidth(letter, size)) / 2, (height - size * Widgets.LINE) / 2, size, Widgets.BLACK, alpha);
	}
}
