/*
 * Turns one character of a font into a flat list of 2D triangles. The glyph outline is flattened
 * into line segments, and its vertices are gathered into one array, with the size of each contour
 * recorded. Each contour is then placed in a nesting tree through Region.insert, using the
 * even-odd tests in classifyContours and isPointInsideContour. Regions at odd depth become
 * outlines, and their direct children become holes. Each outline and its holes go to a separate
 * Triangulator. The triangles it returns are appended with their winding made consistent, judged
 * by the sign of the first usable triangle's normal.
 */
package unnamed;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GlyphTriangulator {

	/**
	 * Limit on the z of a unit normal; a triangle whose normal z lies within this of zero cannot
	 * decide the winding.
	 */
	private static final float EPSILON = 1e-6F;

	private double flatness;
	private FontRenderContext renderContext;
	private Font font;

	// Node of the contour nesting tree; a region covers the vertex range [start, end)
	private static final class Region {

		public int start;
		public int end;
		/**
		 * Raw list of Region, created on the first addChild so that leaf regions carry no list.
		 */
		private ArrayList children = null;

		Region (int start, int end) {
			this.start = start;
			this.end = end;
			this.children = null;
		}

		public int childCount () {
			return (children == null) ? 0 : children.size();
		}

		public void addChild (Region region) {
			if (children == null)
				children = new ArrayList(5);
			children.add(region);
		}

		public int size () {
			return (end - start);
		}

		/**
		 * Walks the children from last to first. If the new region lies inside one, it recurses
		 * into that child and stops. Children found inside the new region are added under it here
		 * and removed from this node below. Otherwise the new region becomes a direct child.
		 */
		public void insert (Region region, Vec3[] vs) {
			boolean adoptedChildren;
			adoptedChildren = false;
			if (children != null) {
				for (int i = childCount() - 1; i >= 0; --i) {
					Region child = child(i);
					// Inside this switch, continue moves on to the next child, while break leaves
					// only the switch and falls through to the recursive insert.
					switch (GlyphTriangulator.classifyContours(region.start, region.end, child.start, child.end, vs)) {
						default:
						case INTERSECTING_CONTOURS:
						case DISJOINT_CONTOURS:
							continue;
						case SECOND_INSIDE_FIRST:
							adoptedChildren = true;
							region.addChild(child);
							continue;
						case FIRST_INSIDE_SECOND:
							break;
					}
					child.insert(region, vs);
					return;
				}
			}
			// children now enclosed by the new region move below it
			if (adoptedChildren)
				for (int i = region.childCount() - 1; i >= 0; --i)
					removeChild(region.child(i));
			addChild(region);
		}

		public void removeChild (Region region) {
			children.remove(region);
		}

		public Region child (int i) {
			return ((Region)children.get(i));
		}

		/**
		 * Depth-first walk. The root is at depth 0 and is never added. Top-level contours (depth
		 * 1) are added, holes (depth 2) are skipped, and islands inside holes (depth 3) are added
		 * again.
		 */
		public void collect (final List list, int depth) {
			if ((depth % 2) == 1)
				list.add(this);
			if (children == null)
				return;
			++depth;
			for (int i = (childCount() - 1); i >= 0; --i)
				child(i).collect(list, depth);
		}
	}

	/**
	 * Scales v to unit length in place. A zero-length vector is left untouched and reported with
	 * false.
	 */
	public static final boolean normalize (final Vec3 v) {
		float l;

		l = v.length();
		if (l > 0.0f) {
			float ll = 1.0f / l;
			v.x *= ll;
			v.y *= ll;
			v.z *= ll;
			return true;
		}
		return false;
	}

	// Even-odd crossing test of the point against the closed contour vs[start..end)
	public static boolean isPointInsideContour (final float px, final float py, final int start, final int end, final Vec3[] vs) {
		int crossings;

		crossings = 0;
		final int limit = end - 1;
		int i;
		i = start;
		for (; i < limit; ++i) {
			// An edge counts only if it straddles py, with y >= py on one end and y < py on the
			// other. This half-open test keeps a vertex shared by two edges from being counted
			// twice, and it skips horizontal edges before the division could hit zero.
			if (((((vs[i].y >= py) && (vs[i + 1].y >= py))) || (((vs[i].y < py) && (vs[i + 1].y < py)))))
				continue;
			if (px < (vs[i].x + ((((vs[i].x - vs[i + 1].x) * (py - vs[i].y)) / (vs[i].y - vs[i + 1].y)))))
				++crossings;
		}
		// After the loop i equals end - 1, so this tests the closing edge from the last vertex
		// back to vs[start].
		if (((((vs[i].y >= py) && (vs[start].y >= py))) || (((vs[i].y < py) && (vs[start].y < py)))))
			;
		else if (px < (vs[i].x + ((((vs[i].x - vs[start].x) * (py - vs[i].y)) / (vs[i].y - vs[start].y)))))
			++crossings;
		// For the square (0,0),(1,0),(1,1),(0,1) and the point (0.5,0.5), only edge (1,0)-(1,1)
		// counts: 0.5 < 1 gives one crossing, an odd count, so the point is inside.
		return (1 == (crossings % 2));
	}

	public GlyphTriangulator (final Font f, final double flatness) {
		this.font = f;
		this.flatness = flatness;
		// The null transform means identity, and the two true flags turn on antialiasing and
		// fractional metrics.
		this.renderContext = new FontRenderContext(null, true, true);
	}

	/**
	 * Tests every vertex of each contour against the other; any disagreement means the outlines
	 * cross. With relations undecided both ways, "a inside b" is returned first.
	 */
	public static ContourRelation classifyContours (final int aStart, final int aEnd, final int bStart, final int bEnd, final Vec3[] vs) {
		boolean aIsInsideB;
		boolean bIsInsideA;

		// The first vertex's result becomes the reference, and the first later vertex that
		// disagrees ends the test early.
		aIsInsideB = isPointInsideContour(vs[aStart].x, vs[aStart].y, bStart, bEnd, vs);
		for (int i = aStart + 1; i < aEnd; ++i)
			if (isPointInsideContour(vs[i].x, vs[i].y, bStart, bEnd, vs) != aIsInsideB)
				return ContourRelation.INTERSECTING_CONTOURS;
		bIsInsideA = isPointInsideContour(vs[bStart].x, vs[bStart].y, aStart, aEnd, vs);
		for (int i = bStart + 1; i < bEnd; ++i)
			if (isPointInsideContour(vs[i].x, vs[i].y, aStart, aEnd, vs) != bIsInsideA)
				return ContourRelation.INTERSECTING_CONTOURS;
		if (aIsInsideB)
			return ContourRelation.FIRST_INSIDE_SECOND;
		if (bIsInsideA)
			return ContourRelation.SECOND_INSIDE_FIRST;
		return ContourRelation.DISJOINT_CONTOURS;
	}

	public float[] getGlyphTriangles (final char character) {
		float[] buffer;
		int numContoursVertices;
		PathIterator itr;
		int type;
		boolean hasLargestCont;
		float[] coords;
		float curX;
		float curY;
		float startX;
		float startY;
		List<Vec3> contVerts;
		List<Integer> contSizes;
		int contSize;
		int contStart;
		int contEnd;
		Vec3 v0;
		Vec3 v1;
		Vec3 v2;
		int prevContStart;
		Vec3 c;
		Vec3[] contVertAr;
		int[][] contours;
		Vec3[][] contVertices;
		int[] nCont;
		List<Float> outVertices;
		float maxY;
		int maxYIndex;

		// Passing flatness makes the iterator replace curves with line segments, so only move,
		// line and close segments reach the loop below.
		itr = font.createGlyphVector(renderContext, character + "").getOutline().getPathIterator(null, flatness);
		hasLargestCont = false;
		coords = new float[6];
		curX = 0.0f;
		curY = 0.0f;
		startX = Float.MAX_VALUE;
		startY = Float.MAX_VALUE;
		contVerts = new ArrayList<>();
		contSizes = new ArrayList<>();
		contSize = 0;
		// bounds of the contour holding the vertex with the largest y
		contStart = 0;
		contEnd = 0;
		// start of the contour currently being read
		prevContStart = 0;
		// largest y seen so far and the index of its vertex
		maxY = -Float.MAX_VALUE;
		maxYIndex = 0;
		numContoursVertices = 0;

		while (!itr.isDone()) {
			Vec3 vertex;
			vertex = new Vec3();
			type = itr.currentSegment(coords);
			// Records the finished contour's size. If the top-most vertex was seen in this
			// contour, it also keeps the contour's bounds.
			if (type == PathIterator.SEG_CLOSE) {
				if (contSize > 0) {
					if (hasLargestCont) {
						contStart = prevContStart;
						contEnd = (numContoursVertices - 1);
					}
					contSizes.add(Integer.valueOf(contSize));
					contSize = 0;
				}
			} else if (type == PathIterator.SEG_MOVETO) {
				vertex.x = coords[0];
				vertex.y = coords[1];
				curX = vertex.x;
				curY = vertex.y;
				// A move back to the start point of the previous contour adds nothing and is
				// skipped.
				if ((curX == startX) && (curY == startY)) {
					itr.next();
					continue;
				}
				hasLargestCont = false;
				contVerts.add(vertex);
				startX = curX;
				startY = curY;
				if (contSize > 0) {
					contSizes.add(Integer.valueOf(contSize));
					contSize = 0;
				}
				contSize++;
				++numContoursVertices;
				prevContStart = numContoursVertices;
			} else if (type == PathIterator.SEG_LINETO) {
				vertex.x = coords[0];
				vertex.y = coords[1];
				// Consecutive duplicate points are dropped, so no contour gets zero-length edges.
				if ((vertex.x == curX) && (vertex.y == curY)) {
					itr.next();
					continue;
				}
				// Only line-to vertices can become the top-most vertex; move-to vertices are never
				// compared.
				if ((vertex.y > maxY)) {
					maxY = vertex.y;
					maxYIndex = numContoursVertices;
					hasLargestCont = true;
				}
				curX = vertex.x;
				curY = vertex.y;
				++contSize;
				contVerts.add(vertex);
				++numContoursVertices;
			}
			itr.next();
		}
		if (numContoursVertices == 0) {
			return (new float[0]);
		}
		v0 = new Vec3();
		v1 = new Vec3();
		v2 = new Vec3();
		contVertAr = new Vec3[contVerts.size()];
		prevContStart = 0;
		for (final Iterator<Vec3> iterator = contVerts.iterator(); iterator.hasNext();)
			contVertAr[prevContStart++] = iterator.next();
		// Takes the neighbours of the top-most vertex, wrapping at either end of its contour.
		if ((contEnd - contStart) > 0) {
			if (maxYIndex == contStart)
				v0.set(contVertAr[contEnd]);
			else
				v0.set(contVertAr[(maxYIndex - 1)]);
			v1.set(contVertAr[maxYIndex]);
			if (maxYIndex == contEnd)
				v2.set(contVertAr[contStart]);
			else
				v2.set(contVertAr[(maxYIndex + 1)]);
		}
		Region contour;
		Region[] contourData;
		Region root;

		{
			int prevContEnd;
			prevContEnd = 0;
			// Sentinel root with an empty range. Insert only classifies its children, so this
			// range is never tested.
			root = new Region(-1, -1);
			for (Iterator<Integer> sizeIterator = contSizes.iterator(); sizeIterator.hasNext();) {
				contSize = sizeIterator.next().intValue();
				contEnd = prevContEnd + contSize;
				root.insert(new Region(prevContEnd, contEnd), contVertAr);
				prevContEnd = contEnd;
			}
		}
		// regions at odd depth are outlines, their direct children are the holes
		List<Region> outlineRegions = new ArrayList<>();
		root.collect(outlineRegions, 0);
		contourData = (outlineRegions.toArray(new Region[0]));
		contours = (new int[outlineRegions.size()][]);
		contVertices = new Vec3[contours.length][];
		for (int i = 0; i < contours.length; ++i) {
			contour = contourData[i];
			// contStart is reused here as the hole count of this outline.
			contStart = contour.childCount();
			// Size list for the triangulator: the outline first, then one entry per hole. An
			// outline of 20 vertices with one hole of 8 gives {20, 8} and 28 packed vertices.
			contours[i] = (new int[contStart + 1]);
			contours[i][0] = contour.size();
			int total = contours[i][0];
			for (int j = 0; j < contStart; ++j) {
				contours[i][j + 1] = contour.child(j).size();
				total += contours[i][j + 1];
			}
			contVertices[i] = new Vec3[total];
			contEnd = 0;
			// Copies the outline's vertices first, then each hole's vertices in child order,
			// matching the order of the sizes in contours[i].
			for (int xi = contour.start; xi < contour.end; contVertices[i][contEnd++] = contVertAr[xi++])
				;
			for (int j = 0; j < contStart; ++j) {
				for (int xi = contour.child(j).start; xi < contour.child(j).end; contVertices[i][contEnd++] = contVertAr[xi++])
					;
			}
		}
		Triangulator triangulator;
		nCont = new int[1];
		outVertices = new ArrayList<>();
		c = new Vec3();
		int i;

		for (i = 0; i < contVertices.length;) {
			// One array per outline, so the contour count is the outline plus its holes.
			nCont[0] = contours[i].length;
			numContoursVertices += contVertices[i].length;
			triangulator = new Triangulator();
			triangulator.setVertices(contVertices[i]);
			triangulator.setContours(contours[i]);
			triangulator.setContourCount(nCont);
			boolean testedAndNormalLooksOk = false;
			boolean mustFlip = false;
			for (final Iterator outputIterator = triangulator.getOutput().iterator(); outputIterator.hasNext();) {
				TriangulatorOutput to;
				to = (TriangulatorOutput)outputIterator.next();
				// Triangles before the winding is known are skipped when they are degenerate or
				// nearly edge-on. After that, every triangle is emitted.
				if (!testedAndNormalLooksOk) {
					// the first non-degenerate triangle decides the winding of the output
					v0.x = to.x0;
					v0.y = to.y0;
					v0.z = 0.0f;
					v1.x = to.x1;
					v1.y = to.y1;
					v1.z = 0.0f;
					v2.x = to.x2;
					v2.y = to.y2;
					v2.z = 0.0f;
					if (!triangleNormal(v0, v1, v2, c))
						continue;
					if (c.z >= EPSILON)
						mustFlip = false;
					else if (c.z <= -EPSILON)
						mustFlip = true;
					else
						continue;
					testedAndNormalLooksOk = true;
				}
				// Emits v0,v1,v2 when flipping and v1,v0,v2 otherwise. Swapping the first two
				// vertices reverses the winding, so the output keeps one orientation.
				if (mustFlip) {
					outVertices.add(to.x0);
					outVertices.add(to.y0);
					outVertices.add(to.x1);
					outVertices.add(to.y1);
				} else {
					outVertices.add(to.x1);
					outVertices.add(to.y1);
					outVertices.add(to.x0);
					outVertices.add(to.y0);
				}
				outVertices.add(to.x2);
				outVertices.add(to.y2);
			}
			i++;
		}
		// Six floats per triangle, as x,y for each of its three corners. The array is empty only
		// when the triangulator yields nothing.
		buffer = new float[outVertices.size()];
		i = 0;
		for (final Iterator<Float> valueIterator = outVertices.iterator(); valueIterator.hasNext();)
			buffer[i++] = valueIterator.next().floatValue();
		return (buffer);
	}

	/**
	 * Crosses two edge vectors that share v1, negates the result and normalises it into normal. It
	 * returns false for a degenerate triangle whose cross product has zero length.
	 */
	public static boolean triangleNormal (final Vec3 v0, final Vec3 v1, final Vec3 v2, final Vec3 normal) {
		final Vec3 t = new Vec3();
		final Vec3 u = new Vec3();

		t.subtract(v1, v0);
		u.subtract(v1, v2);
		normal.cross(t, u);
		normal.flip();
		return normalize(normal);
	}
}
