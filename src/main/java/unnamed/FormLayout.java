/*
 * Sizes and places a panel's children in five regions picked by each child's constraint. measure
 * sums the band heights and widths into the panel's preferred size; layout gives the top and
 * bottom bands the full width, and splits the middle between the side bands and the centre. Both
 * call regions, so they agree on band sizes.
 */
package unnamed;

/**
 * A border layout: a centre with a band above (NORTH), right (EAST), below (SOUTH) and left (WEST)
 * of it.
 */
public class FormLayout extends Layout {
	public static final int CENTER = 0, NORTH = 1, EAST = 2, SOUTH = 3, WEST = 4;
	/**
	 * Aliases for the regions that the chat, the message-of-the-day banner and labels are placed
	 * in.
	 */
	public static final int CHAT_LOG = CENTER, CHAT_INPUT = SOUTH, MOTD_BANNER = NORTH, LABEL_POSITION = NORTH;

	// preferred sizes of the regions: above, right, below, left, centre
	private static float[] regions(Widget panel) {
		// Slot 4 is the middle band's height, the tallest of the side and centre children. Slot 5
		// is the widest top or bottom child.
		float[] r = new float[6];
		for (Object o : panel.children) {
			Component c = (Component) o;
			if (!c.visible)
				continue;
			switch (c.constraint) {
			case NORTH:
				r[0] = Math.max(r[0], c.preferredHeight);
				r[5] = Math.max(r[5], c.preferredWidth);
				break;
			case SOUTH:
				r[2] = Math.max(r[2], c.preferredHeight);
				r[5] = Math.max(r[5], c.preferredWidth);
				break;
			case EAST:
				r[1] = Math.max(r[1], c.preferredWidth);
				r[4] = Math.max(r[4], c.preferredHeight);
				break;
			case WEST:
				r[3] = Math.max(r[3], c.preferredWidth);
				r[4] = Math.max(r[4], c.preferredHeight);
				break;
			default:
				r[4] = Math.max(r[4], c.preferredHeight);
			}
		}
		return r;
	}

	@Override
	public void measure(Widget panel) {
		float[] r = regions(panel);
		float centerWidth = 0;
		for (Object o : panel.children) {
			Component c = (Component) o;
			if (c.visible && c.constraint == CENTER)
				centerWidth = Math.max(centerWidth, c.preferredWidth);
		}
		// The panel must fit the widest top or bottom band, or the left, centre and right widths
		// side by side, whichever is larger.
		panel.preferredWidth = Math.max(r[5], r[1] + r[3] + centerWidth);
		panel.preferredHeight = r[0] + r[2] + r[4];
	}

	@Override
	public void layout(Widget panel) {
		float[] r = regions(panel);
		// For example, with the panel at y 0 and height 200, a top band of 20 and a bottom band of
		// 30 give top 20, bottom 170 and a middle band 150 high.
		float top = panel.y + r[0], bottom = panel.y + panel.height - r[2];
		float left = panel.x + r[3], right = panel.x + panel.width - r[1];
		for (Object o : panel.children) {
			Component c = (Component) o;
			switch (c.constraint) {
			case NORTH:
				place(c, panel.x, panel.y, panel.width, r[0]);
				break;
			case SOUTH:
				place(c, panel.x, bottom, panel.width, r[2]);
				break;
			case EAST:
				place(c, right, top, r[1], bottom - top);
				break;
			case WEST:
				place(c, panel.x, top, r[3], bottom - top);
				break;
			default:
				place(c, left, top, right - left, bottom - top);
			}
		}
	}

	private static void place(Component c, float x, float y, float w, float h) {
		c.setPosition(x, y);
		// Sizes are clamped at 0, since a panel smaller than its bands would give a negative
		// middle.
		c.setSize(Math.max(0, w), Math.max(0, h));
	}
}
