package unnamed;

// Standard sizes in layout units.
public final class Metrics {
	// the height of one standard row
	public static float unit() {
		// One row is one layout unit, so viewHeight 12 holds twelve rows.
		return 1;
	}
}
