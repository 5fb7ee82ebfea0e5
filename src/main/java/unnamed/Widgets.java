package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * Small widget builders, and the drawing helpers the widgets share (text, filled and framed
 * boxes, in local layout units).
 */
public final class Widgets {
	// height of a line of text, in font sizes
	static final float LINE = 1.2f;
	static final float[] WHITE = {1, 1, 1, 1}, GREY = {0.55f, 0.57f, 0.62f, 1}, BLACK = {0, 0, 0, 1},
			PANEL = {0.12f, 0.15f, 0.22f, 0.9f}, DARK = {0.08f, 0.09f, 0.12f, 0.9f}, LIGHT = {0.5f, 0.56f, 0.68f, 1},
			ACCENT = {1, 0.76f, 0.22f, 1}, RED = {1, 0.35f, 0.3f, 1}, LIT = {0.45f, 0.36f, 0.12f, 0.95f};

	public static FormPanel wrapWithFrame(Widget w) {
		FormPanel p = new FormPanel(new SimplePanel());
		// Theme NONE with inset 0 draws only the frame around w.
		p.add(new ThemedPanel(w, 0, 0, ThemeChoice.NONE, true, 0));
		return p;
	}

	// each part keeps its preferred height at the top of its place
	public static Widget buttonBar(Widget left, Widget middle, Widget right) {
		FormPanel p = new FormPanel(new FormLayout());
		Widget[] parts = {left, middle, right};
		int[] places = {FormLayout.WEST, FormLayout.CENTER, FormLayout.EAST};
		for (int i = 0; i < 3; i++)
			if (parts[i] != null) {
				// Null parts leave their place empty, and each present part gets its own Y box, so
				// the bar's height does not stretch it.
				Widget column = new Widget(new BoxLayout(Axis.Y, 0));
				column.add(parts[i]);
				p.add(column, places[i]);
			}
		return p;
	}

	static float textWidth(String s, float size) {
		return TextMesh.getWidth(s) * size;
	}

	// one line of text whose line box (size * LINE high) starts at y
	static void text(String s, float x, float y, float size, float[] c, float alpha) {
		color(c, alpha);
		GL11.glPushMatrix();
		// Shifts down by the ascent so that y is the top of the line box rather than the baseline;
		// the ascent is in font sizes, hence the factor size.
		GL11.glTranslatef(x, y + TextMesh.ASCENT * size, 0);
		GL11.glScalef(size, size, 1);
		new TextMesh(s).draw(true);
		GL11.glPopMatrix();
	}

	static void color(float[] c, float alpha) {
		// Alpha multiplies the colour's own alpha; PANEL's 0.9 at alpha 0.5 gives 0.45.
		GL11.glColor4f(c[0], c[1], c[2], c[3] * alpha);
	}

	static void fill(float x0, float y0, float x1, float y1) {
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x0, y0);
		GL11.glVertex2f(x1, y0);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x0, y1);
		GL11.glEnd();
	}

	static void frame(float x0, float y0, float x1, float y1) {
		// Outline only; the loop closes back to the first corner.
		GL11.glBegin(GL11.GL_LINE_LOOP);
		GL11.glVertex2f(x0, y0);
		GL11.glVertex2f(x1, y0);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x0, y1);
		GL11.glEnd();
	}

	// a filled box with a frame, the frame lit when focused
	static void box(float w, float h, float[] inside, boolean focused, float alpha) {
		color(inside, alpha);
		fill(0, 0, w, h);
		color(focused ? ACCENT : LIGHT, alpha);
		frame(0, 0, w, h);
	}
}
