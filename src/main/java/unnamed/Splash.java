/*
 * A lazily created, synchronized singleton that owns at most one window at a time. show builds it
 * only if none is open and the environment is not headless. close disposes it and clears the
 * field, so a later show can open a new one.
 */
package unnamed;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;

// The small undecorated "Loading..." window shown while the game starts.
public final class Splash {
	private static Splash instance;
	private Window window;

	public static synchronized Splash getInstance() {
		if (instance == null) {
			instance = new Splash();
		}
		return instance;
	}

	synchronized void show() {
		if (window != null || GraphicsEnvironment.isHeadless()) {
			return;
		}
		window = new Window(null);
		window.setBackground(Color.BLACK);
		Label label = new Label("Loading...", Label.CENTER);
		label.setForeground(Color.WHITE);
		window.add(label);
		window.setSize(200, 60);
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	public synchronized void close() {
		if (window != null) {
			window.dispose();
			window = null;
		}
	}
}
