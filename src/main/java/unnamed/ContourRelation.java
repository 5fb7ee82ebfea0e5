package unnamed;

/**
 * Result of classifyContours; FIRST_INSIDE_SECOND means the second contour lies inside the first.
 */
public enum ContourRelation {
	INTERSECTING_CONTOURS,
	DISJOINT_CONTOURS,
	SECOND_INSIDE_FIRST,
	FIRST_INSIDE_SECOND;
}
