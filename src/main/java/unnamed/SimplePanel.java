package unnamed;

/**
 * Every child fills the panel, one over the other; a child aligned CENTER keeps its preferred
 * size in the middle instead.
 */
public class SimplePanel extends Layout {
	@Override
	public void measure(Widget panel) {
		// Largest child in each direction: children of 2x1 and 1x3 give 3x... no, 2x3.
		float w = 0, h = 0;
		for (Object o : panel.children) {
			Component c = (Component) o;
			w = Math.max(w, c.preferredWidth);
			h = Math.max(h, c.preferredHeight);
		}
		panel.preferredWidth = w;
		panel.preferredHeight = h;
	}

	@Override
	public void layout(Widget panel) {
		for (Object o : panel.children) {
			Component c = (Component) o;
			if (c.alignment == Alignment.CENTER) {
				// A centred child larger than the panel shrinks to fit it.
				float w = Math.min(c.preferredWidth, panel.width), h = Math.min(c.preferredHeight, panel.height);
				c.setPosition(panel.x + (panel.width - w) / 2, panel.y + (panel.height - h) / 2);
				c.setSize(w, h);
			} else {
				c.setPosition(panel.x, panel.y);
				c.setSize(panel.width, panel.height);
			}
		}
	}
}
