/*
 * Measures and places children column by column, wrapping to a new row when a child's span no
 * longer fits. measure finds the widest single column any child needs; layout instead derives the
 * column width from the panel's actual width.
 */
package unnamed;

/**
 * Children flow left to right in rows of equal columns; a child's constraint is the number of
 * columns it spans (at least 1).
 */
public class GridLayout extends Layout {
	private final int columns;
	private final float hGap, vGap;

	public GridLayout(int columns, float hGap, float vGap) {
		this.columns = columns;
		this.hGap = hGap;
		this.vGap = vGap;
	}

	private int span(Component c) {
		return Math.max(1, Math.min(columns, c.constraint));
	}

	@Override
	public void measure(Widget panel) {
		float unit = 0, total = 0, row = 0;
		int used = 0, rows = 0;
		for (Object o : panel.children) {
			Component c = (Component) o;
			int s = span(c);
			// A child spanning s columns needs (width − (s−1)·hGap)/s per column. For example, a
			// 100-wide child over 2 columns with hGap 4 needs 48.
			unit = Math.max(unit, (c.preferredWidth - (s - 1) * hGap) / s);
			if (used + s > columns && used > 0) {
				total += row;
				rows++;
				row = 0;
				used = 0;
			}
			row = Math.max(row, c.preferredHeight);
			used += s;
		}
		if (used > 0) {
			total += row;
			rows++;
		}
		panel.preferredWidth = columns * unit + (columns - 1) * hGap;
		panel.preferredHeight = total + Math.max(0, rows - 1) * vGap;
	}

	@Override
	public void layout(Widget panel) {
		// For example, width 300, 3 columns and hGap 6 give a unit of 96, so a child starting at
		// column 1 is placed at x + 102.
		float unit = (panel.width - (columns - 1) * hGap) / columns;
		float y = panel.y, row = 0;
		int used = 0;
		for (Object o : panel.children) {
			Component c = (Component) o;
			int s = span(c);
			if (used + s > columns && used > 0) {
				y += row + vGap;
				row = 0;
				used = 0;
			}
			c.setPosition(panel.x + used * (unit + hGap), y);
			c.setSize(s * unit + (s - 1) * hGap, c.preferredHeight);
			row = Math.max(row, c.preferredHeight);
			used += s;
		}
	}
}
