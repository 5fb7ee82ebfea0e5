package unnamed;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;

/**
 * Text as geometry in a bold sans-serif font of size 1, in AWT's orientation: the baseline is y = 0
 * and the glyphs extend to negative y.
 */
public final class TextMesh {
	private static final float SCALE = 1 / 64f;
	/**
	 * Laid out at size 64 and scaled by 1/64, so all geometry comes out at size 1.
	 */
	private static final Font FONT = new Font("SansSerif", Font.BOLD, 1).deriveFont(64f);
	private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
	private static final GlyphTriangulator TRIANGULATOR = new GlyphTriangulator(FONT, 0.5);
	/**
	 * Ascent of the size 1 font, in the same units as the geometry.
	 */
	public static final float ASCENT = FONT.getLineMetrics("X", CONTEXT).getAscent() * SCALE;
	// GL display list per character: key 2*char for the outline, 2*char+1 for the filled glyph
	static final Map<Integer, Integer> lists = new HashMap<>();
	private final String text;
	private final GlyphVector glyphs;

	public TextMesh(String text) {
		this.text = text;
		this.glyphs = FONT.createGlyphVector(CONTEXT, text);
	}

	// Triangles when filled, else the outlines as lines; needs a GL context
	public void draw(boolean filled) {
		for (int i = 0; i < text.length(); i++) {
			// Glyph i is taken to be character i's.
			float x = (float) glyphs.getGlyphPosition(i).getX() * SCALE;
			GL11.glTranslatef(x, 0, 0);
			GL11.glCallList(list(text.charAt(i), filled));
			// The translation is undone, leaving the matrix as it was.
			GL11.glTranslatef(-x, 0, 0);
		}
	}

	/**
	 * Builds only the filled list ahead of time; outlines are built on first use.
	 */
	static void compile(char c) {
		list(c, true);
	}

	// Outline segments {x1, y1, x2, y2} of the text laid out from x = 0
	public static float[][] getLines(String text) {
		List<float[]> lines = new ArrayList<>();
		PathIterator it = FONT.createGlyphVector(CONTEXT, text).getOutline()
				.getPathIterator(AffineTransform.getScaleInstance(SCALE, SCALE), 0.5 * SCALE);
		float[] p = new float[6];
		float startX = 0, startY = 0, x = 0, y = 0;
		for (; !it.isDone(); it.next()) {
			int type = it.currentSegment(p);
			if (type == PathIterator.SEG_MOVETO) {
				startX = x = p[0];
				startY = y = p[1];
				continue;
			}
			// SEG_CLOSE brings no point of its own; the line goes back to the subpath's start.
			float nx = type == PathIterator.SEG_CLOSE ? startX : p[0], ny = type == PathIterator.SEG_CLOSE ? startY : p[1];
			// Zero-length segments are dropped.
			if (nx != x || ny != y) {
				lines.add(new float[] {x, y, nx, ny});
			}
			x = nx;
			y = ny;
		}
		return lines.toArray(new float[0][]);
	}

	public static float getWidth(String text) {
		GlyphVector gv = FONT.createGlyphVector(CONTEXT, text);
		// The position after the last glyph is the advance of the whole text.
		return (float) gv.getGlyphPosition(gv.getNumGlyphs()).getX() * SCALE;
	}

	private static int list(char c, boolean filled) {
		int key = 2 * c + (filled ? 1 : 0);
		Integer known = lists.get(key);
		if (known != null)
			return known;
		int id = GL11.glGenLists(1);
		GL11.glNewList(id, GL11.GL_COMPILE);
		if (filled) {
			float[] t = TRIANGULATOR.getGlyphTriangles(c);
			GL11.glBegin(GL11.GL_TRIANGLES);
			for (int i = 0; i < t.length; i += 2) {
				// Triangle points come in font units and are scaled here; getLines output is
				// already scaled.
				GL11.glVertex2f(t[i] * SCALE, t[i + 1] * SCALE);
			}
		} else {
			GL11.glBegin(GL11.GL_LINES);
			for (float[] l : getLines(String.valueOf(c))) {
				GL11.glVertex2f(l[0], l[1]);
				GL11.glVertex2f(l[2], l[3]);
			}
		}
		GL11.glEnd();
		GL11.glEndList();
		lists.put(key, id);
		return id;
	}
}
