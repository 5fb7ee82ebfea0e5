package unnamed;

public class SliderPanel extends Widget implements LayoutCallback {

	/**
	 * Slider values count 20 per layout unit: a value of 40 shifts the content by 2.0.
	 */
	private static final float PIXELS_PER_UNIT = 20.0f;
	public Slider slider;
	public Component content;

	// Draws the slider and the content clipped to this panel's height
	@Override
	public void background(boolean b, float n) {
		if (contains(this.slider)) {
			this.slider.render(b, n * this.slider.getOpacity());
		}
		// Clips only vertically, to 0..height, so content scrolled outside the panel is hidden.
		this.setClip(Float.NEGATIVE_INFINITY, 0.0f, Float.POSITIVE_INFINITY, this.height);
		this.content.render(b, n * this.content.getOpacity());
		this.resetClip();
		
	}

	// Konstruktor

	public SliderPanel(Component content) {
		super(new Layout());
		this.content = content;
		(this.slider = new Slider(5)).setChangeListener(new ClickListener() {
			public void onClick(Component component) {
				SliderPanel.this.content.setPosition(SliderPanel.this.x, SliderPanel.this.y - SliderPanel.this.slider.getDisplayedValue() / 20.0f);
			}
		});
		this.add(this.content);
		this.setLayoutCallback(this);
	}
	
	// Whether the slider is shown and at its last position
		
	public boolean isSliderAtEnd() {
		if (this.contains(this.slider)) {
			// maximum - 1 is the last position the slider reaches.
			if (this.slider.getValue() == this.slider.getMaximum() - 1) {
					return true;
			}
		}
		return false;
	}
	
	public void layoutPanel(Widget n) {
		if (this.content == null) {
			n.preferredWidth = 0.0f;
			n.preferredHeight = 0.0f;
			return;
		}
		if (this.content instanceof Widget) {
			((Widget)this.content).pack();			
		}
		this.slider.pack();
		n.preferredWidth = this.content.preferredWidth + this.slider.preferredWidth;
		n.preferredHeight = this.content.preferredHeight;
	}
	
	// Handle key events
	
	@Override
	public boolean onKey(Component component, int key, char c) {
		// 208 and 200 move one layout unit (20 slider units); 209 and 201 move five.
		switch (key) {
			case 208: {
				this.slider.scroll(20.0f);
				return true;
			}
			case 200: {
				this.slider.scroll(-20.0f);
				return true;
			}
			case 209: {
				this.slider.scroll(100.0f);
				return true;
			}
			case 201: {
				this.slider.scroll(-100.0f);
				return true;
			}
			default: {
				return false;
			}
		}
	}
	
	// Scrolls a focused child into view
	
	@Override
	public void onChildFocus(Component component) {
		// This is the child's offset within the content. The slider scrolls just far enough to
		// show it, then the focus is passed up so outer panels can follow.
		float n = component.y - this.content.y;
		final float n2 = this.slider.getValue() / 20.0f;
		if (n < n2) {
			this.slider.scrollTo(n * 20.0f);
		} else if (n + component.height > n2 + this.height) {
			this.slider.scrollTo((n + component.height - this.height) * 20.0f);
		}
		if (this.parent != null) {
			this.parent.onChildFocus(this);
		}
	}
	
	// Scrolls by the given amount
	
	@Override
	public void onScroll(int n) {
		// Integer division truncates: n = 3 scrolls 0, and n = -8 scrolls 2.
		this.slider.scroll(-n / 4);
	}

	private void updateSlider() {
		// This is the content's overflow plus a 0.2 margin. Content 5.0 in a 4.0 panel gives 1.2,
		// a range of 24, and a visible slider. The slider appears only above 0.1.
		final float n = this.content.preferredHeight - this.height + 0.2f;
		this.slider.setRange((int)(20.0f * n));
		if (n > 0.1f) {
			if (!this.contains(this.slider)) {
				this.add(this.slider);
			}
		} else if (this.contains(this.slider)) {
			this.remove(this.slider);
		}
	}
	
	// Lays out content and slider
	
	public void layoutContent(Widget par) {
		// Read before updateSlider changes the range, so a panel pinned to the end stays pinned
		// when content grows.
		final boolean sliderAtEnd = this.isSliderAtEnd();
		this.updateSlider();
		this.content.setPosition(par.x, par.y - this.slider.getDisplayedValue() / 20.0f);
		if (this.contains(this.slider)) {
			this.slider.setPosition(par.x + this.width - this.slider.preferredWidth, par.y);
			this.slider.setSize(this.slider.preferredWidth, par.height);
			// The 0.1 keeps a gap between content and slider.
			this.content.setSize(par.width - this.slider.width - 0.1f, this.content.preferredHeight);
		}
		else {
			this.content.setSize(par.width, this.content.preferredHeight);
		}
		if (sliderAtEnd) {
			this.adjustSlider(true);
		}
	}
	
	public boolean hasSlider() {
		return this.contains(this.slider);
	}
	
	// Resize Scroller Panel
	
	@Override
	public void setSize(final float n, final float n2) {
		
		// Same as in layoutContent: the end state is captured before resizing changes the range.
		final boolean sliderAtEnd = this.isSliderAtEnd();
		super.setSize(n, n2);
		this.updateSlider();
		if (sliderAtEnd) {
			this.decrementSlider();
		}
	}
	
	public void decrementSlider() {
		this.slider.jumpTo(this.slider.getMaximum() - 1);
	}

	@Override
	public boolean isSkippable() {
		return true;
	}

	public void adjustSlider(final boolean b) {
		if (b) {
			this.slider.finishAnimation();
		}
		this.slider.scrollTo(this.slider.getMaximum() - 1);
	}
	
}
