package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The first-commit SliderPanel's scrolling rules through the real Slider (nothing is drawn).
class SliderPanelTest {
	private final Widget content = new Widget(new Layout());
	private final SliderPanel panel = new SliderPanel(content);

	// content of the given height in a 3 x 4 panel, laid out as the screen does
	private void layout(float contentHeight) {
		content.preferredHeight = contentHeight;
		panel.setSize(3, 4);
		panel.pack();
		panel.doLayout();
	}

	private int key(int code) {
		assertTrue(panel.onKey(panel, code, '\0'));
		return panel.slider.getValue();
	}

	@Test
	void theSliderAppearsOnlyWhenTheContentOverflows() {
		layout(5);
		// overflow 1.2 (with the 0.2 margin) is a range of 24; the content leaves room for the bar
		assertTrue(panel.hasSlider());
		// The maximum is the scroll range plus one: 1.2 × 20 = 24, so 25.
		assertEquals(25, panel.slider.getMaximum());
		// Beside the bar the content keeps a 0.1 gap.
		assertEquals(3 - panel.slider.width - 0.1f, content.width, 1e-4);
		layout(3.85f);
		assertFalse(panel.hasSlider());
		assertEquals(3, content.width, 1e-4);
	}

	@Test
	void aPanelPinnedToTheEndStaysThereWhenTheContentGrows() {
		layout(5);
		panel.jumpToEnd();
		assertTrue(panel.isSliderAtEnd());
		// the change listener moves the content up by the displayed value
		assertEquals(-1.2f, content.y, 1e-4);
		// Pinned to the end, it follows the new range: (6 − 4 + 0.2) × 20 = 44.
		layout(6);
		assertTrue(panel.isSliderAtEnd());
		assertEquals(44, panel.slider.getValue());

		panel.slider.jumpTo(0);
		layout(7);
		assertEquals(0, panel.slider.getValue());
	}

	@Test
	void keysAndTheWheelScrollWithinTheEnds() {
		layout(10);
		assertEquals(124, panel.slider.getMaximum() - 1);
		// Steps are 20 a line and 100 a page, clamped to 0 and 124.
		assertEquals(20, key(208));
		assertEquals(0, key(200));
		assertEquals(0, key(201));
		assertEquals(100, key(209));
		assertEquals(124, key(209));
		assertEquals(104, key(200));
		assertFalse(panel.onKey(panel, 28, '\n'));
		// the wheel scrolls -turn/4, truncated
		panel.onScroll(-8);
		assertEquals(106, panel.slider.getValue());
		panel.onScroll(3);
		// 3/4 truncates to 0, so the value stays.
		assertEquals(106, panel.slider.getValue());
		panel.onScroll(8);
		assertEquals(104, panel.slider.getValue());
	}

	@Test
	void aFocusedChildIsScrolledJustIntoView() {
		layout(10);
		Spacer child = new Spacer();
		child.height = 1;
		child.y = 6;
		// The child spans 6 to 7; bringing its bottom into a height of 4 needs (7 − 4) × 20 = 60.
		panel.onChildFocus(child);
		assertEquals(60, panel.slider.getValue());
		child.y = 4;
		panel.onChildFocus(child);
		assertEquals(60, panel.slider.getValue());
		child.y = 1;
		// Above the view, its top becomes the view's top: 1 × 20 = 20.
		panel.onChildFocus(child);
		assertEquals(20, panel.slider.getValue());
	}
}
