/*
 * Checks GlyphTriangulator against AWT geometry. A glyph's triangles must add up to the area of
 * its flattened outline with the holes taken out. The contour tests and triangle normals are
 * checked on hand-made squares.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

import org.junit.jupiter.api.Test;

class GlyphTriangulatorTest {
	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 64);
	private static final double FLATNESS = 0.5;

	/**
	 * Flattens the glyph outline with the triangulator's flatness and lets Area resolve overlaps
	 * and holes. It then sums the shoelace formula over every segment, with each close segment
	 * going back to its contour's start. Hole contours come out wound against their outline, so
	 * their share is subtracted, and abs removes the overall sign.
	 */
	private static double outlineArea(char c) {
		Path2D.Float flat = new Path2D.Float();
		flat.append(FONT.createGlyphVector(new FontRenderContext(null, true, true), c + "").getOutline()
				.getPathIterator(null, FLATNESS), false);
		double sum = 0, sx = 0, sy = 0, px = 0, py = 0;
		float[] p = new float[6];
		for (PathIterator it = new Area(flat).getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(p);
			if (type == PathIterator.SEG_MOVETO) {
				sx = px = p[0];
				sy = py = p[1];
			} else {
				double x = type == PathIterator.SEG_CLOSE ? sx : p[0], y = type == PathIterator.SEG_CLOSE ? sy : p[1];
				sum += px * y - x * py;
				px = x;
				py = y;
			}
		}
		return Math.abs(sum / 2);
	}

	private static double trianglesArea(float[] t) {
		double sum = 0;
		// Each triangle is six floats; its area is half the absolute cross product of its two
		// edges from the first corner. For example, (0,0),(2,0),(0,2) gives |2*2 - 0*0| / 2 = 2.
		for (int i = 0; i < t.length; i += 6)
			sum += Math.abs((t[i + 2] - t[i]) * (t[i + 5] - t[i + 1]) - (t[i + 4] - t[i]) * (t[i + 3] - t[i + 1])) / 2;
		return sum;
	}

	@Test
	void trianglesCoverTheGlyphWithItsHolesCutOut() {
		GlyphTriangulator g = new GlyphTriangulator(FONT, FLATNESS);
		// 'O' and 'B' have holes, 'i' and 'ä' have separate outlines, '%' has both
		for (char c : new char[] {'O', 'B', 'i', '\u00e4', '%', 'L'}) {
			float[] t = g.getGlyphTriangles(c);
			assertEquals(0, t.length % 6);
			double want = outlineArea(c);
			// Rejects a near-empty outline, which would make the area comparison pass trivially.
			assertTrue(want > 100, "glyph " + c);
			// The tolerance is 0.2 percent of the expected area.
			assertEquals(want, trianglesArea(t), want * 2e-3, "glyph " + c);
		}
		// A space has no outline, so it yields no triangles.
		assertEquals(0, g.getGlyphTriangles(' ').length);
	}

	/**
	 * Writes the corners counter-clockwise in y-up axes, starting at (x0, y0), into vs from index
	 * at, and returns vs.
	 */
	private static Vec3[] square(float x0, float y0, float size, Vec3[] vs, int at) {
		float[][] corners = {{x0, y0}, {x0 + size, y0}, {x0 + size, y0 + size}, {x0, y0 + size}};
		for (int i = 0; i < 4; i++) {
			vs[at + i] = new Vec3();
			vs[at + i].x = corners[i][0];
			vs[at + i].y = corners[i][1];
		}
		return vs;
	}

	@Test
	void containmentRules() {
		Vec3[] vs = new Vec3[12];
		// Contours are passed as start and end indices into vs. Square 0..3 is 10 wide at the
		// origin, square 4..7 lies inside it, and square 8..11 overlaps its top-right corner.
		square(0, 0, 10, vs, 0);
		square(2, 2, 3, vs, 4);
		square(8, 8, 5, vs, 8);
		assertTrue(GlyphTriangulator.isPointInsideContour(5, 5, 0, 4, vs));
		assertFalse(GlyphTriangulator.isPointInsideContour(11, 5, 0, 4, vs));
		assertFalse(GlyphTriangulator.isPointInsideContour(5, -1, 0, 4, vs));
		// the contour passed first lies inside the second one, and the other way round
		assertEquals(ContourRelation.FIRST_INSIDE_SECOND, GlyphTriangulator.classifyContours(4, 8, 0, 4, vs));
		assertEquals(ContourRelation.SECOND_INSIDE_FIRST, GlyphTriangulator.classifyContours(0, 4, 4, 8, vs));
		assertEquals(ContourRelation.INTERSECTING_CONTOURS, GlyphTriangulator.classifyContours(0, 4, 8, 12, vs));
		// Moving the third square to x 20 leaves it clear of the second.
		square(20, 0, 3, vs, 8);
		assertEquals(ContourRelation.DISJOINT_CONTOURS, GlyphTriangulator.classifyContours(4, 8, 8, 12, vs));
	}

	@Test
	void triangleNormalFollowsWinding() {
		Vec3[] vs = square(0, 0, 2, new Vec3[4], 0);
		Vec3 n = new Vec3();
		// The counter-clockwise triangle gives a unit normal along +z and the reversed triangle
		// one along -z. A triangle with a repeated corner has no normal, so the call returns
		// false.
		assertTrue(GlyphTriangulator.triangleNormal(vs[0], vs[1], vs[2], n));
		assertEquals(1f, n.z, 1e-6);
		assertTrue(GlyphTriangulator.triangleNormal(vs[2], vs[1], vs[0], n));
		assertEquals(-1f, n.z, 1e-6);
		assertFalse(GlyphTriangulator.triangleNormal(vs[0], vs[0], vs[2], n));
	}
}
