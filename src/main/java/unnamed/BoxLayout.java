package unnamed;

/**
 * Stacks the children along an axis with a gap, each at its preferred length. Across the axis a
 * child keeps its preferred size at the start, is centred when aligned CENTER, or is stretched
 * with the constraint Constraint.ZOOM.
 */
public class BoxLayout extends Layout {
	private final boolean vertical;
	private final float gap;

	public BoxLayout(Axis axis, float gap) {
		this.vertical = axis == Axis.Y;
		this.gap = gap;
	}

	@Override
	public void measure(Widget panel) {
		float along = 0, across = 0;
		int n = 0;
		for (Object o : panel.children) {
			Component c = (Component) o;
			if (!c.visible)
				continue;
			along += vertical ? c.preferredHeight : c.preferredWidth;
			across = Math.max(across, vertical ? c.preferredWidth : c.preferredHeight);
			n++;
		}
		// Gaps go only between visible children: n children make n - 1 gaps, and no visible child
		// makes none.
		along += Math.max(0, n - 1) * gap;
		panel.preferredWidth = vertical ? across : along;
		panel.preferredHeight = vertical ? along : across;
	}

	@Override
	public void layout(Widget panel) {
		// room is the panel's size across the axis.
		float pos = vertical ? panel.y : panel.x, room = vertical ? panel.width : panel.height;
		for (Object o : panel.children) {
			Component c = (Component) o;
			if (!c.visible)
				continue;
			float length = vertical ? c.preferredHeight : c.preferredWidth;
			// Without ZOOM a child is never wider than the panel across the axis; it keeps its
			// preferred size when that fits.
			float size = c.constraint == Constraint.ZOOM ? room : Math.min(room, vertical ? c.preferredWidth : c.preferredHeight);
			// Centring with room 4 and size 3 gives an offset of 0.5.
			float offset = c.alignment == Alignment.CENTER ? (room - size) / 2 : 0;
			if (vertical) {
				c.setPosition(panel.x + offset, pos);
				c.setSize(size, length);
			} else {
				c.setPosition(pos, panel.y + offset);
				c.setSize(length, size);
			}
			// Lengths are never shrunk, so children past the panel's end overflow it.
			pos += length + gap;
		}
	}
}
