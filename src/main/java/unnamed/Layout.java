package unnamed;

/**
 * Free placement: children keep the positions they are given. Subclasses size and place them.
 */
public class Layout {
	// sets panel.preferredWidth/Height from the children's preferred sizes
	public void measure(Widget panel) {
	}

	// places the children inside panel's rectangle
	public void layout(Widget panel) {
	}
}
