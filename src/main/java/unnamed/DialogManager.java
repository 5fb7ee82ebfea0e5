package unnamed;

import java.util.ArrayList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;

/**
 * The modal dialogs of one screen, and the switch from it to another screen.
 */
public final class DialogManager {
	final Screen owner;
	private final ArrayList<Widget> open = new ArrayList<>();

	public DialogManager(Screen owner) {
		this.owner = owner;
	}

	// a click on a button tells l, which dismisses the dialog
	public void showMessage(DialogType type, String text, String[] options, TextListener l) {
		// l receives the DialogOptions as its source.
		showDialog(new DialogOptions(type, text, options, l));
	}

	public DialogOptions showDialogWithResult(DialogType type, String text, String[] options) {
		DialogOptions d = new DialogOptions(type, text, options, null);
		showDialog(d);
		return d;
	}

	public void showDialog(Widget dialog) {
		open.add(dialog);
		// Listed before it opens, so clearAll can close it.
		owner.openModal(dialog);
	}

	public void dismiss(DialogOptions d) {
		open.remove(d);
		owner.closeModal(d);
	}

	public void clearAll() {
		for (Widget w : open)
			owner.closeModal(w);
		open.clear();
	}

	// also leaves fullscreen, so that a browser opened next can be seen
	public void close() {
		clearAll();
		// Leaving fullscreen is tried only when the display is fullscreen.
		if (Display.isFullscreen())
			try {
				Display.setFullscreen(false);
			} catch (LWJGLException e) {
				// stays fullscreen
			}
	}

	public void switchTo(Screen from, Screen to) {
		// The screen's own layer does the replacement; owner plays no part.
		from.layer.replace(from, to);
	}
}
