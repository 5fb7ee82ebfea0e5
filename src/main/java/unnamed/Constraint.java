package unnamed;

/**
 * Layout constraints besides the FormLayout regions.
 */
public final class Constraint {
	// a BoxLayout child stretched across the box
	public static final int ZOOM = 16;
}
