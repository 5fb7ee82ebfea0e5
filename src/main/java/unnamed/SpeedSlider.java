/*
 * Holds an integer position that keys, mouse presses and drags all set through setValue, which
 * clamps it and calls the listener only on a real change. The track runs from KNOB/2 to width -
 * KNOB/2, with one tick per position, and the knob is drawn over the current tick.
 */
package unnamed;

import org.lwjgl.input.Keyboard;

/**
 * A horizontal slider over the positions 0..positions-1, moved by Left/Right or by dragging; the
 * listener hears each change.
 */
public final class SpeedSlider extends Widget {
	private static final float KNOB = 0.2f;
	private final int positions;
	private int value;
	private TextListener listener;

	public SpeedSlider(int positions) {
		super(new Layout());
		this.positions = positions;
		preferredWidth = 2.5f;
		preferredHeight = 0.4f;
	}

	public void setListener(TextListener l) {
		listener = l;
	}

	public int getValue() {
		return value;
	}

	public int getMax() {
		return positions - 1;
	}

	public void setValue(int v) {
		// Clamped to 0..positions-1; with 5 positions, setValue(7) stores 4, and setting the
		// current value notifies nobody.
		v = Math.max(0, Math.min(getMax(), v));
		if (v != value) {
			value = v;
			if (listener != null)
				listener.onClick(this);
		}
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public boolean onKeyTyped(Widget source, int key, char c) {
		if (key != Keyboard.KEY_LEFT && key != Keyboard.KEY_RIGHT)
			return super.onKeyTyped(source, key, c);
		setValue(value + (key == Keyboard.KEY_LEFT ? -1 : 1));
		return true;
	}

	@Override
	public boolean onMouseDown(float mx, float my) {
		onMouseDrag(mx, my);
		return true;
	}

	@Override
	public void onMouseDrag(float mx, float my) {
		// Maps x onto the track: with width 2.5 and 5 positions, a press 1.25 from the left gives
		// (1.25 - 0.1) / 2.3 * 4 = 2. The 0.01 floor keeps a collapsed widget from dividing by
		// zero.
		setValue(Math.round((mx - x - KNOB / 2) / Math.max(0.01f, width - KNOB) * getMax()));
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		// Max(1, ...) keeps step finite when there is only one position.
		float mid = height / 2, step = (width - KNOB) / Math.max(1, getMax());
		Widgets.color(Widgets.LIGHT, alpha);
		Widgets.fill(KNOB / 2, mid - 0.02f, width - KNOB / 2, mid + 0.02f);
		for (int i = 0; i <= getMax(); i++)
			Widgets.fill(KNOB / 2 + i * step - 0.01f, mid - 0.08f, KNOB / 2 + i * step + 0.01f, mid + 0.08f);
		Widgets.color(hasFocus() ? Widgets.ACCENT : Widgets.WHITE, alpha);
		// The knob is KNOB wide and starts at value * step, so its centre sits on tick value at
		// KNOB/2 + value * step.
		Widgets.fill(value * step, mid - KNOB, value * step + KNOB, mid + KNOB);
	}
}
