package unnamed;

/**
 * Empty room of a preferred size.
 */
public final class Spacer extends Widget {
	/**
	 * Takes no room unless its preferred size is set later.
	 */
	public Spacer() {
		this(0, 0);
	}

	public Spacer(float w, float h) {
		super(new Layout());
		preferredWidth = w;
		preferredHeight = h;
	}
}
