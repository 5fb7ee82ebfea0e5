package unnamed;

/**
 * One output triangle of the Triangulator, in the xy plane.
 */
public final class TriangulatorOutput {
	/**
	 * The corners follow Earcut's index order, so their winding is kept.
	 */
	public float x0, y0, x1, y1, x2, y2;
}
