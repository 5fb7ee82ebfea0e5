/*
 * Runs the game on its own thread inside the applet: it embeds the LWJGL display in the applet's
 * canvas, then initializes, loops and always shuts down.
 */
package net.torviria.cultris;

import org.lwjgl.opengl.Display;

import unnamed.ErrorReporter;

final class GameThread extends Thread {
	final GameCanvas owner;
	
	GameThread(GameCanvas owner) {
		this.owner = owner;
	}
	
	public void run() {
		try {
			Display.setParent(owner.applet.canvas);
			
			Cultris.started = true;
			
			Cultris.initialize();
			Cultris.runLoop();
		} catch(Throwable e) {
			try {
				Display.destroy();
			} catch(Throwable t) {
			}
			
			e.printStackTrace();
			
			try {
				new ErrorReporter(Cultris.game, e);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		} finally {
			Cultris.shutdown();
		}
	}
}
