package unnamed;

/**
 * Result of classifyContours; FIRST_INSIDE_SECOND means the first contour lies inside the second.
 */
public enum ContourRelation {
	INTERSECTING_CONTOURS,
	DISJOINT_CONTOURS,
	SECOND_INSIDE_FIRST,
	FIRST_INSIDE_SECOND;
}
