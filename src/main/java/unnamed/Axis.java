package unnamed;

/**
 * Direction of a stacking layout.
 */
public enum Axis {
	/**
	 * Y stacks top to bottom, since layout y grows downward.
	 */
	X, Y;
}
