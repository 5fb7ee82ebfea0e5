/*
 * Tests a three-column Table: that the selection is found again by key after the rows are rebuilt
 * and is moved by the arrow keys, and where MIN columns place their content.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

class TableTest {
	private final Table table = new Table(new String[] {"", "Player", ""},
			new ColumnAlign[] {ColumnAlign.MIN, ColumnAlign.LEFT, ColumnAlign.MIN}, 0.25f, 10);

	@Test
	void theSelectionIsFoundAgainByKeyAfterARebuild() {
		table.addRow("a", new Object[] {null, "a", null});
		table.addRow("b", new Object[] {null, "b", null});
		table.setSelected("b");
		Object kept = table.getSelected();
		table.clear();
		assertNull(table.getSelected());
		table.addRow("a", new Object[] {null, "a", null});
		table.addRow("b", new Object[] {null, "b", null});
		// An equal but distinct key finds the row, and getSelected returns the row's own key, the
		// literal "b".
		table.setSelected(new String("b"));
		assertSame("b", table.getSelected());
		assertEquals(kept, table.getSelected());
		// Up/Down move the selection; past the ends the key is left to the screen
		assertTrue(table.onKeyTyped(table, Keyboard.KEY_UP, '\0'));
		assertEquals("a", table.getSelected());
		assertFalse(table.onKeyTyped(table, Keyboard.KEY_UP, '\0'));
		// A key with no row clears the selection.
		table.setSelected("gone");
		assertNull(table.getSelected());
	}

	@Test
	void minColumnsKeepTheirContentWidth() {
		Icon first = new Icon(0xff0000, 0.29f, 0.29f), last = new Icon(0x00ff00, 0.29f, 0.29f);
		table.addRow("a", new Object[] {first, "a", last});
		table.pack();
		table.setSize(10, 4);
		table.doLayout();
		// Each 0.29-wide icon sits 0.075 in from its edge of the 10-wide table.
		assertEquals(0.075f, first.x, 1e-4);
		assertEquals(10 - 0.29f - 0.075f, last.x, 1e-4);
	}
}
