package unnamed;

/**
 * How a child sits across a stack, or in a SimplePanel: at the start, or centred.
 */
public enum Alignment {
	/**
	 * LEFT_TOP is the default alignment of every Component.
	 */
	LEFT_TOP, CENTER;
}
