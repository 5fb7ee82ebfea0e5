package unnamed;

/**
 * The match view's layout: the panel places its children itself (applyDefaults, layoutChildren).
 */
public class MatchLayout extends Layout {
	@Override
	public void layout(Widget panel) {
		// Any panel that is not a FormPanel is left as it is.
		if (panel instanceof FormPanel) {
			FormPanel f = (FormPanel) panel;
			f.applyDefaults(f);
			f.layoutChildren(f);
		}
	}
}
