/*
 * Keys and cell arrays sit in two parallel lists, and each change ends in relayout. pack measures
 * the columns and the row pitch, and doLayout spreads the columns and places only the widget cells
 * of the rows in view. background draws the header, the text cells, the selection and a scrollbar.
 * top and shown, set by doLayout, define the rows in view, which select, the keys, the wheel and
 * clicks all rely on.
 */
package unnamed;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * Rows of cells (a String, a widget such as an Icon or a Button, or null) under a header line. A
 * row is selected by its key; a click on a row or Enter tells the select listeners, Up/Down move
 * the selection. It scrolls when more rows than fit. MIN columns keep their content's width, the
 * others share the rest.
 */
public final class Table extends Widget {
	private static final float GAP = 0.08f, PAD = 0.15f;
	private String[] headers;
	private ColumnAlign[] align;
	private final float rowHeight;
	private final int visibleRows;
	/**
	 * Index i of keys belongs to index i of rows; addRow and clear keep the two in step.
	 */
	private final ArrayList<Object> keys = new ArrayList<>();
	private final ArrayList<Object[]> rows = new ArrayList<>();
	private final ArrayList<TextListener> listeners = new ArrayList<>();
	private float[] widths = {}, left = {};
	private float pitch;
	/**
	 * selected -1 means no selection; shown starts as visibleRows and is recomputed from the
	 * height in doLayout.
	 */
	private int selected = -1, top, shown;

	public Table(String[] headers, ColumnAlign[] align, float rowHeight, int visibleRows) {
		super(new Layout());
		this.rowHeight = rowHeight;
		this.visibleRows = shown = visibleRows;
		setColumns(headers, align);
	}

	public void setColumns(String[] headers, ColumnAlign[] align) {
		this.headers = headers;
		this.align = align;
		relayout();
	}

	public void addRow(Object key, Object[] cells) {
		keys.add(key);
		rows.add(cells);
		for (Object c : cells)
			if (c instanceof Widget)
				add((Widget) c);
		relayout();
	}

	public void clear() {
		// Iterates over a copy because remove changes children.
		for (Object c : children.toArray())
			remove((Component) c);
		keys.clear();
		rows.clear();
		selected = -1;
		top = 0;
		relayout();
	}

	public Object getSelected() {
		return selected < 0 ? null : keys.get(selected);
	}

	public void setSelected(Object key) {
		select(keys.indexOf(key));
	}

	// measures the columns again after a batch of rows
	public void refresh() {
		relayout();
	}

	public void addSelectListener(TextListener l) {
		listeners.add(l);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	private void select(int row) {
		selected = row;
		// Scrolls just far enough to show the row: with shown 10 and top 0, selecting row 12 sets
		// top to 3.
		if (row >= 0 && row < top)
			top = row;
		else if (row >= top + shown)
			top = row - shown + 1;
		relayout();
	}

	private void fire() {
		// A copy, so a listener may add or remove listeners while being called.
		for (TextListener l : new ArrayList<>(listeners))
			l.onClick(this);
	}

	@Override
	public void pack() {
		super.pack();
		int n = headers.length;
		widths = new float[n];
		// Rows are at least rowHeight + GAP apart and grow to fit the tallest widget cell.
		pitch = rowHeight + GAP;
		for (int i = 0; i < n; i++)
			widths[i] = Widgets.textWidth(headers[i], rowHeight);
		for (Object[] r : rows)
			for (int i = 0; i < Math.min(n, r.length); i++)
				if (r[i] instanceof Widget) {
					widths[i] = Math.max(widths[i], ((Widget) r[i]).preferredWidth);
					pitch = Math.max(pitch, ((Widget) r[i]).preferredHeight + GAP);
				} else if (r[i] != null)
					widths[i] = Math.max(widths[i], Widgets.textWidth(r[i].toString(), rowHeight));
		preferredWidth = 0;
		for (float w : widths)
			preferredWidth += w + PAD;
		// One pitch more than visibleRows, for the header line.
		preferredHeight = (visibleRows + 1) * pitch;
	}

	@Override
	public void doLayout() {
		// the room beyond the content goes to the other columns in proportion to their width
		float stretch = 0, at = 0;
		for (int i = 0; i < widths.length; i++)
			if (align[i] != ColumnAlign.MIN)
				stretch += widths[i] + PAD;
		// extra is the growth ratio: with width 6, preferred width 5 and non-MIN columns totalling
		// 4, each of those grows by 25%; a narrower table gives a negative ratio and shrinks them.
		float extra = stretch == 0 ? 0 : (width - preferredWidth) / stretch;
		left = new float[widths.length + 1];
		for (int i = 0; i < widths.length; i++) {
			left[i] = at;
			at += (widths[i] + PAD) * (align[i] == ColumnAlign.MIN ? 1 : 1 + extra);
		}
		left[widths.length] = at;
		// The header takes one pitch: a height of 1.1 at pitch 0.22 shows 4 rows, and never fewer
		// than 1.
		shown = Math.max(1, (int) (height / pitch) - 1);
		// Keeps the last page full. With fewer rows than shown, the min goes negative and the max
		// makes top 0.
		top = Math.max(0, Math.min(top, rows.size() - shown));
		for (Object c : children)
			((Component) c).visible = false;
		for (int r = top; r < Math.min(rows.size(), top + shown); r++) {
			Object[] cells = rows.get(r);
			for (int i = 0; i < Math.min(cells.length, widths.length); i++)
				if (cells[i] instanceof Widget) {
					Widget w = (Widget) cells[i];
					w.visible = true;
					// Row r sits (r - top + 1) pitches down, the +1 skipping the header, and is
					// vertically centred in its pitch.
					w.setPosition(x + cellX(i, w.preferredWidth), y + (r - top + 1) * pitch + (pitch - w.preferredHeight) / 2);
					w.setSize(w.preferredWidth, w.preferredHeight);
				}
		}
		super.doLayout();
	}

	// the local x of content w wide in column i
	private float cellX(int i, float w) {
		float room = left[i + 1] - left[i];
		// LEFT and MIN cells start PAD/2 in, RIGHT cells end PAD/2 before the next column, and
		// CENTER cells are centred in the room.
		return left[i] + (align[i] == ColumnAlign.RIGHT ? room - PAD / 2 - w : align[i] == ColumnAlign.CENTER ? (room - w) / 2 : PAD / 2);
	}

	@Override
	public boolean onKeyTyped(Widget source, int key, char c) {
		if (key == Keyboard.KEY_RETURN && selected >= 0) {
			fire();
			return true;
		}
		// With no selection (-1), Down gives 0 and picks the first row, while Up gives -2 and
		// passes the key on, as does any step past either end.
		int to = selected + (key == Keyboard.KEY_UP ? -1 : 1);
		if (key != Keyboard.KEY_UP && key != Keyboard.KEY_DOWN || to < 0 || to >= rows.size())
			return super.onKeyTyped(source, key, c);
		select(to);
		return true;
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		// The -1 skips the header, so a click on the header gives top - 1 and is not consumed.
		int row = top + (int) Math.floor((my - y) / pitch) - 1;
		if (row < top || row >= Math.min(rows.size(), top + shown))
			return false;
		select(row);
		fire();
		return true;
	}

	@Override
	public void onScroll(int wheel) {
		// A positive wheel value moves top back by one row, within 0..rows.size() - shown.
		top = Math.max(0, Math.min(rows.size() - shown, top - Integer.signum(wheel)));
		relayout();
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// left has widths.length + 1 entries only once doLayout has run for the current columns;
		// before that nothing of the table itself is drawn.
		if (!glowPass && left.length == widths.length + 1) {
			float ty = (pitch - rowHeight * Widgets.LINE) / 2;
			for (int i = 0; i < widths.length; i++)
				Widgets.text(headers[i], cellX(i, Widgets.textWidth(headers[i], rowHeight)), ty, rowHeight, Widgets.GREY, alpha);
			Widgets.color(Widgets.LIGHT, alpha * 0.6f);
			Widgets.fill(0, pitch - 0.03f, width, pitch);
			for (int r = top; r < Math.min(rows.size(), top + shown); r++) {
				float ry = (r - top + 1) * pitch;
				if (r == selected) {
					Widgets.color(hasFocus() ? Widgets.LIT : Widgets.PANEL, alpha);
					Widgets.fill(0, ry, width, ry + pitch);
				}
				Object[] cells = rows.get(r);
				for (int i = 0; i < Math.min(cells.length, widths.length); i++)
					if (cells[i] != null && !(cells[i] instanceof Widget)) {
						String s = cells[i].toString();
						Widgets.text(s, cellX(i, Widgets.textWidth(s, rowHeight)), ry + ty, rowHeight, Widgets.WHITE, alpha);
					}
			}
			if (rows.size() > shown) {
				// The bar's length is the visible share of the rows: with 20 rows, 10 shown and h
				// = 2, bar is 1, and at top 10 it sits at pitch + 1, the bottom of the track.
				float h = height - pitch, bar = h * shown / rows.size(), by = pitch + (h - bar) * top / (rows.size() - shown);
				Widgets.color(Widgets.LIGHT, alpha);
				Widgets.fill(width - 0.06f, by, width, by + bar);
			}
		}
		super.background(glowPass, alpha);
	}
}
