package net.torviria.cultris;

import java.awt.Canvas;

import unnamed.GameLoop;

/**
 * The canvas the applet shows. Once it is displayable the GameThread parents the display to it
 * and runs the game; when it goes away the loop is stopped first.
 */
final class GameCanvas extends Canvas {
	private static final long serialVersionUID = 1L;
	final Applet applet;

	GameCanvas(Applet applet) {
		this.applet = applet;
	}

	@Override
	public void addNotify() {
		// The peer must exist before the GameThread parents the display to this canvas.
		super.addNotify();
		applet.gameThread = new GameThread(this);
		applet.gameThread.start();
	}

	@Override
	public void removeNotify() {
		// Stop the loop and wait up to five seconds for its thread before the peer is torn down
		// below.
		GameLoop.stop();
		try {
			applet.gameThread.join(5000);
		} catch (InterruptedException e) {
			// Keeps the interrupt status; the peer is removed anyway.
			Thread.currentThread().interrupt();
		}
		super.removeNotify();
	}
}
