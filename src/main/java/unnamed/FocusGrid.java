package unnamed;

/**
 * Links the rows of a form for Up/Down: each row's first cell goes below the one above it.
 */
public final class FocusGrid {
	public static void link(Widget[][] rows) {
		Widget above = null;
		for (Widget[] row : rows) {
			Widget w = row.length > 0 ? row[0] : null;
			// An empty row, or one whose first cell is null, is skipped. The next row links to the
			// last row that was linked.
			if (w == null)
				continue;
			if (above != null)
				w.linkTo(above);
			above = w;
		}
	}
}
