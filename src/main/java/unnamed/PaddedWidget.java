/*
 * Wraps one widget in fixed margins. pack grows the preferred size by the margins, doLayout fits
 * the content inside them, and activation is passed on to the content.
 */
package unnamed;

/**
 * Holds one widget inset by a margin on each side.
 */
public final class PaddedWidget extends Widget {
	private final Widget content;
	private final float left, bottom, right, top;

	public PaddedWidget(Widget content, float pad) {
		this(content, pad, pad, pad, pad);
	}

	public PaddedWidget(Widget content, float padX, float padY) {
		this(content, padX, padY, padX, padY);
	}

	/**
	 * The order is left, bottom, right, top. The two-value constructor gives padX to left and
	 * right and padY to bottom and top.
	 */
	public PaddedWidget(Widget content, float left, float bottom, float right, float top) {
		super(new Layout());
		this.content = content;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
		add(content);
	}

	@Override
	public void pack() {
		super.pack();
		// For example, content preferring 2×1 with pad 0.4 gives 2.8×1.8.
		preferredWidth = content.preferredWidth + left + right;
		preferredHeight = content.preferredHeight + top + bottom;
	}

	// a tab that is a padded panel activates the panel
	@Override
	public void onActivate() {
		content.onActivate();
	}

	@Override
	public void doLayout() {
		// Content is placed at y + top, so top is the margin at the smaller y.
		content.setPosition(x + left, y + top);
		// Clamped to zero, so margins wider than the widget give an empty content area rather than
		// a negative size.
		content.setSize(Math.max(0, width - left - right), Math.max(0, height - top - bottom));
		super.doLayout();
	}
}
