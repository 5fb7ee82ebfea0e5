package unnamed;

import java.util.ArrayList;
import java.util.List;

import earcut4j.Earcut;

/**
 * Triangulates one outline with its holes by ear clipping (earcut4j). Vertices come packed as the
 * outline, then each hole; the contour counts give their sizes in that order.
 */
public final class Triangulator {
	private Vec3[] vertices;
	private int[] contours;
	private int contourCount;

	public void setVertices(Vec3[] vertices) {
		this.vertices = vertices;
	}

	public void setContours(int[] contours) {
		this.contours = contours;
	}

	/**
	 * Only the first element is read; the array carries a single count.
	 */
	public void setContourCount(int[] count) {
		this.contourCount = count[0];
	}

	public List<TriangulatorOutput> getOutput() {
		List<TriangulatorOutput> out = new ArrayList<>();
		// Fewer than three vertices cannot form a triangle, so the result is an empty list.
		if (vertices == null || vertices.length < 3)
			return out;
		double[] data = new double[vertices.length * 2];
		for (int i = 0; i < vertices.length; i++) {
			data[2 * i] = vertices[i].x;
			data[2 * i + 1] = vertices[i].y;
		}
		// Earcut takes the start index of each hole, and the outline needs none; contours {4, 4,
		// 3} give holes {4, 8}.
		int[] holes = new int[Math.max(0, contourCount - 1)];
		for (int i = 0, start = contours[0]; i < holes.length; start += contours[++i])
			holes[i] = start;
		// Null tells Earcut there are no holes.
		List<Integer> idx = Earcut.earcut(data, holes.length == 0 ? null : holes, 2);
		for (int i = 0; i + 2 < idx.size(); i += 3) {
			TriangulatorOutput t = new TriangulatorOutput();
			// Earcut returns vertex indices, three per triangle; z is dropped.
			Vec3 a = vertices[idx.get(i)], b = vertices[idx.get(i + 1)], c = vertices[idx.get(i + 2)];
			t.x0 = a.x;
			t.y0 = a.y;
			t.x1 = b.x;
			t.y1 = b.y;
			t.x2 = c.x;
			t.y2 = c.y;
			out.add(t);
		}
		return out;
	}
}
