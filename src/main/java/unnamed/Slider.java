package unnamed;

/**
 * A vertical scroll bar. Its value lies in [0, max(range, 1)]; the displayed value eases toward it
 * each frame, and the change listener hears every change of the displayed value. Dragging the bar
 * sets the value.
 */
public class Slider extends Widget {
	private int value, range;
	private float displayed;
	private ClickListener listener;

	// SliderPanel scrolls by explicit amounts, so the step is not needed
	public Slider(int step) {
		super(new Layout());
	}

	public void setChangeListener(ClickListener l) {
		listener = l;
	}

	public int getValue() {
		return value;
	}

	public int getMaximum() {
		return range + 1;
	}

	public float getDisplayedValue() {
		return displayed;
	}

	private int clamp(float v) {
		// The upper bound is at least 1, even when range is 0.
		return (int) Math.max(0, Math.min(Math.max(range, 1), v));
	}

	public void setRange(int range) {
		this.range = range;
		value = clamp(value);
		// displayed is pulled into the new bounds at once, without easing.
		show(Math.min(displayed, Math.max(range, 1)));
	}

	public void scroll(float delta) {
		value = clamp(value + delta);
	}

	public void scrollTo(float v) {
		value = clamp(v);
	}

	public void jumpTo(int v) {
		value = clamp(v);
		// Skips the easing.
		finishAnimation();
	}

	public void finishAnimation() {
		show(value);
	}

	private void show(float d) {
		// The listener hears only real changes.
		if (d != displayed) {
			displayed = d;
			if (listener != null)
				listener.onClick(this);
		}
	}

	@Override
	public void tick() {
		float d = value - displayed;
		// Closes 12 × frameDelta of the gap per frame (20% at 60 fps) and snaps once within half a
		// unit.
		show(Math.abs(d) < 0.5f ? value : displayed + d * Math.min(1, GameLoop.frameDelta * 12));
	}

	@Override
	public void pack() {
		preferredWidth = 0.25f;
	}

	// the thumb's length shows how much of the content is in view (20 slider units per layout unit)
	private float thumb() {
		// e.g. height 4 and range 200 give 16 / (4 + 10), about 1.14; the thumb stays between 0.3
		// and height.
		return Math.min(height, Math.max(0.3f, height * height / (height + range / 20f)));
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		onMouseDrag(mx, my);
		return true;
	}

	@Override
	public void onMouseDrag(float mx, float my) {
		// Puts the thumb's centre under the pointer. The 0.01 floor avoids dividing by zero when
		// the thumb fills the bar.
		jumpTo(Math.round((my - y - thumb() / 2) / Math.max(0.01f, height - thumb()) * range));
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		// Maps displayed over [0, max(range, 1)] to the free track length.
		float t = thumb(), pos = (height - t) * displayed / Math.max(range, 1);
		Widgets.color(Widgets.DARK, alpha);
		Widgets.fill(0.06f, 0, width - 0.06f, height);
		Widgets.color(Widgets.LIGHT, alpha);
		Widgets.fill(0, pos, width, pos + t);
	}
}
