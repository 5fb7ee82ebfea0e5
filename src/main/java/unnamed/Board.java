package unnamed;

import java.io.IOException;

/**
 * A grid of cells placed at an offset in the field: the falling piece or the next one. rowIndex
 * counts the lines cleared so far in the round.
 */
public class Board {
	public static final int GARBAGE = 8;

	public int[][] grid;
	public int offsetX, offsetY;
	public int rowIndex;

	public Board() {
		// Zero rows, so matches is always true for it.
		this(new int[0][]);
	}

	public Board(int[][] grid) {
		this.grid = grid;
	}

	public void advanceRow() {
		rowIndex++;
	}

	// every filled cell of this board, at its offset, is filled in cells too
	public boolean matches(int[][] cells) {
		for (int r = 0; r < grid.length; r++)
			for (int c = 0; c < grid[r].length; c++) {
				if (grid[r][c] == 0)
					continue;
				int y = r + offsetY, x = c + offsetX;
				// Rows are bounds-checked one by one, so cells may be ragged. A filled cell
				// outside cells counts as a mismatch.
				if (y < 0 || y >= cells.length || x < 0 || x >= cells[y].length || cells[y][x] == 0)
					return false;
			}
		return true;
	}

	public static Board read(PacketReader r) throws IOException {
		// Reads in the order write writes, matrix then rowIndex. The offsets are not sent, so a
		// read board starts at 0, 0.
		Board b = new Board(r.readIntMatrix());
		b.rowIndex = r.readInt();
		return b;
	}

	public void write(PacketWriter w) throws IOException {
		w.writeIntMatrix(grid);
		w.writeInt(rowIndex);
	}
}
