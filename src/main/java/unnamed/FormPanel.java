package unnamed;

/**
 * A widget whose children are added with a layout constraint, with an optional background colour.
 * attachTo hands its layout pass to another panel's applyDefaults and layoutChildren.
 */
public class FormPanel extends Widget {
	public float padding;
	// RGBA, or null for none
	public float[] backgroundColor;
	/**
	 * When set, doLayout runs this panel's hooks instead of its own layout.
	 */
	private FormPanel delegate;

	public FormPanel(Layout layout) {
		super(layout);
	}

	public void add(Component c, int constraint) {
		c.constraint = constraint;
		add(c);
	}

	public void attachTo(FormPanel delegate) {
		this.delegate = delegate;
		relayout();
	}

	/**
	 * Hooks that an attached panel calls on its delegate. They are empty here, so subclasses fill
	 * them in.
	 */
	public void applyDefaults(FormPanel container) {
	}

	public void layoutChildren(FormPanel container) {
	}

	@Override
	public void doLayout() {
		if (delegate == null) {
			super.doLayout();
			return;
		}
		delegate.applyDefaults(this);
		delegate.layoutChildren(this);
		// Visible child widgets are laid out after the delegate has placed them.
		for (Object c : children)
			if (c instanceof Widget && ((Widget) c).visible)
				((Widget) c).doLayout();
	}

	// moves w to the end of the draw order, on top of the others
	public void bringToFront(Widget w) {
		// A widget that is not a child is left out, not added.
		if (children.remove(w))
			children.add(w);
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// The fill is skipped on the glow pass.
		if (backgroundColor != null && !glowPass) {
			Widgets.color(backgroundColor, alpha);
			Widgets.fill(0, 0, width, height);
		}
		super.background(glowPass, alpha);
	}
}
