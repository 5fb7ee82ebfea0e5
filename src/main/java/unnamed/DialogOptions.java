package unnamed;

import org.lwjgl.input.Keyboard;

/**
 * One open dialog box: an icon for its DialogType, a text (lines split at '\n') and a row of
 * buttons, over a dark veil across the whole view. A button click sets the result and tells the
 * listener; Enter picks the first button, Escape the last.
 */
public final class DialogOptions extends Widget {
	public static final String[] NONE = {}, OK = {"OK"}, ACCOUNT_CHOICES = {"Create account", "Play as guest"},
			ACCOUNT_CHOICES_TEAM = {"Create account", "Cancel"};
	private final TextListener listener;
	private final int buttons;
	/**
	 * -1 until a button is chosen; a later choice overwrites it.
	 */
	private int result = -1;

	DialogOptions(DialogType type, String text, String[] options, TextListener listener) {
		super(new SimplePanel());
		this.listener = listener;
		buttons = options.length;
		Widget line = new Widget(new BoxLayout(Axis.X, 0.3f)), bar = new Widget(new BoxLayout(Axis.X, 0.2f));
		line.addAligned(new Indicator(type, 0.6f, 0.6f), Alignment.CENTER);
		line.addAligned(new TextLabel(text), Alignment.CENTER);
		for (int i = 0; i < buttons; i++) {
			final int n = i;
			bar.add(new Button(options[i], 0, new Runnable() {
				public void run() {
					choose(n);
				}
			}));
		}
		Widget box = new Widget(new BoxLayout(Axis.Y, 0.3f));
		box.add(line);
		box.addAligned(bar, Alignment.CENTER);
		add(new PaddedWidget(box, 0.4f));
	}

	private void choose(int i) {
		result = i;
		// Without a listener the choice is only read through getResult, as with
		// showDialogWithResult.
		if (listener != null)
			listener.onClick(this);
	}

	// the index of the clicked button, -1 if none yet
	public int getResult() {
		return result;
	}

	@Override
	public boolean onKeyPressed(Widget source, int key) {
		// With no buttons, Enter and Escape go to the parents.
		if (buttons == 0 || key != Keyboard.KEY_RETURN && key != Keyboard.KEY_ESCAPE)
			return super.onKeyPressed(source, key);
		// With one button, Enter and Escape both pick index 0.
		choose(key == Keyboard.KEY_RETURN ? 0 : buttons - 1);
		return true;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (!glowPass) {
			Widgets.color(Widgets.BLACK, alpha * 0.6f);
			// Local coordinates, so -x, -y is the view's top-left and the veil covers the whole
			// view.
			Widgets.fill(-x, -y, Layer.viewWidth() - x, Layer.viewHeight - y);
			Widgets.box(width, height, Widgets.PANEL, false, alpha);
		}
		super.background(glowPass, alpha);
	}
}
