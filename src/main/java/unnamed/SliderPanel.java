/*
 * Scrollable viewport that clips a single content component to its own height and attaches a
 * vertical Slider only while the content overflows. Slider values are steps, 20 per layout unit,
 * so a value v offsets the content's y by -v / 20; the change listener and layoutContent both
 * position content from getDisplayedValue. layoutPanel packs content and slider to report a
 * preferred size, while setSize and layoutContent reset the range through updateSlider and keep
 * the view at the bottom if it was there before. Arrow and page keys, the mouse wheel and child
 * focus all scroll by driving the slider.
 */
package unnamed;

import org.lwjgl.input.Keyboard;

public class SliderPanel extends Widget implements LayoutCallback {

	/**
	 * Slider steps per layout unit.
	 */
	private static final float STEPS_PER_UNIT = 20.0f;
	public Slider slider;
	public Component content;

	// Draws the slider and the content clipped to this panel's height
	@Override
	public void background(boolean glowPass, float alpha) {
		// The slider is drawn only while attached; content is clipped to y from 0 to height,
		// unbounded on x.
		if (contains(this.slider)) {
			this.slider.render(glowPass, alpha * this.slider.getOpacity());
		}
		this.setClip(Float.NEGATIVE_INFINITY, 0.0f, Float.POSITIVE_INFINITY, this.height);
		this.content.render(glowPass, alpha * this.content.getOpacity());
		this.resetClip();
		
	}

	// Konstruktor

	public SliderPanel(Component content) {
		super(new Layout());
		this.content = content;
		(this.slider = new Slider(5)).setChangeListener(new ClickListener() {
			public void onClick(Component component) {
				// A displayed value of 40 places the content two units above the panel's y.
				SliderPanel.this.content.setPosition(SliderPanel.this.x, SliderPanel.this.y - SliderPanel.this.slider.getDisplayedValue() / STEPS_PER_UNIT);
			}
		});
		// Only content is attached here; updateSlider attaches the slider when needed.
		this.add(this.content);
		this.setLayoutCallback(this);
	}
	
	// Whether the slider is shown and at its last position
		
	public boolean isSliderAtEnd() {
		if (this.contains(this.slider)) {
			// The last reachable value is maximum - 1; a detached slider never counts as at the
			// end.
			if (this.slider.getValue() == this.slider.getMaximum() - 1) {
					return true;
			}
		}
		return false;
	}
	
	public void layoutPanel(Widget panel) {
		// Null content reports zero size, and nothing is packed.
		if (this.content == null) {
			panel.preferredWidth = 0.0f;
			panel.preferredHeight = 0.0f;
			return;
		}
		if (this.content instanceof Widget) {
			((Widget)this.content).pack();			
		}
		this.slider.pack();
		// Width reserves the slider's preferred width even when the slider is not attached.
		panel.preferredWidth = this.content.preferredWidth + this.slider.preferredWidth;
		panel.preferredHeight = this.content.preferredHeight;
	}
	
	// Handle key events
	
	@Override
	public boolean onKey(Component source, int key, char c) {
		// Down and Up move one layout unit; Page Down and Page Up move five.
		switch (key) {
			case Keyboard.KEY_DOWN: {
				this.slider.scroll(STEPS_PER_UNIT);
				return true;
			}
			case Keyboard.KEY_UP: {
				this.slider.scroll(-STEPS_PER_UNIT);
				return true;
			}
			case Keyboard.KEY_NEXT: {
				this.slider.scroll(5 * STEPS_PER_UNIT);
				return true;
			}
			case Keyboard.KEY_PRIOR: {
				this.slider.scroll(-5 * STEPS_PER_UNIT);
				return true;
			}
			default: {
				// Other keys are left unhandled.
				return false;
			}
		}
	}
	
	// Scrolls a focused child into view
	
	@Override
	public void onChildFocus(Component child) {
		// childTop is the child's offset inside the content, compared in units with the visible
		// top; with height 5 at the top, a child at 6 of height 1 scrolls to (7 - 5) * 20 = 40.
		float childTop = child.y - this.content.y;
		final float viewTop = this.slider.getValue() / STEPS_PER_UNIT;
		if (childTop < viewTop) {
			this.slider.scrollTo(childTop * STEPS_PER_UNIT);
		} else if (childTop + child.height > viewTop + this.height) {
			this.slider.scrollTo((childTop + child.height - this.height) * STEPS_PER_UNIT);
		}
		if (this.parent != null) {
			// Passing focus up lets enclosing panels scroll this panel into view too.
			this.parent.onChildFocus(this);
		}
	}
	
	// Scrolls by the given amount
	
	@Override
	public void onScroll(int wheelDelta) {
		// Integer division truncates: a delta of 3 scrolls 0, and -8 scrolls 2.
		this.slider.scroll(-wheelDelta / 4);
	}

	private void updateSlider() {
		// The 0.2 margin means the slider shows while content is more than 0.1 shorter than the
		// view; content 10 in a view 8 gives overflow 2.2 and range 44.
		final float overflow = this.content.preferredHeight - this.height + 0.2f;
		this.slider.setRange((int)(STEPS_PER_UNIT * overflow));
		if (overflow > 0.1f) {
			if (!this.contains(this.slider)) {
				this.add(this.slider);
			}
		} else if (this.contains(this.slider)) {
			this.remove(this.slider);
		}
	}
	
	// Lays out content and slider
	
	public void layoutContent(Widget panel) {
		// Captured before updateSlider may change the maximum, so being at the end still holds
		// after the range changes.
		final boolean sliderAtEnd = this.isSliderAtEnd();
		this.updateSlider();
		this.content.setPosition(panel.x, panel.y - this.slider.getDisplayedValue() / STEPS_PER_UNIT);
		if (this.contains(this.slider)) {
			// The slider sits on the right edge at full height, and content is narrowed by its
			// width plus a 0.1 gap.
			this.slider.setPosition(panel.x + this.width - this.slider.preferredWidth, panel.y);
			this.slider.setSize(this.slider.preferredWidth, panel.height);
			this.content.setSize(panel.width - this.slider.width - 0.1f, this.content.preferredHeight);
		}
		else {
			this.content.setSize(panel.width, this.content.preferredHeight);
		}
		if (sliderAtEnd) {
			// Finishes any running animation, then scrolls to the new end.
			this.scrollToEnd(true);
		}
	}
	
	public boolean hasSlider() {
		return this.contains(this.slider);
	}
	
	// Resizes the panel
	
	@Override
	public void setSize(final float width, final float height) {
		
		// Same pinning as layoutContent, but jumping rather than scrolling.
		final boolean sliderAtEnd = this.isSliderAtEnd();
		super.setSize(width, height);
		this.updateSlider();
		if (sliderAtEnd) {
			this.jumpToEnd();
		}
	}
	
	public void jumpToEnd() {
		this.slider.jumpTo(this.slider.getMaximum() - 1);
	}

	@Override
	public boolean isSkippable() {
		return true;
	}

	public void scrollToEnd(final boolean finishFirst) {
		if (finishFirst) {
			// Ends a running slider animation before the scroll to the last value starts.
			this.slider.finishAnimation();
		}
		this.slider.scrollTo(this.slider.getMaximum() - 1);
	}
	
}
