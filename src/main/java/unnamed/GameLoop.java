package unnamed;

import net.torviria.cultris.Cultris;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

/**
 * Runs the frames: input, network messages, update, drawing.
 */
public final class GameLoop {
	// seconds the last frame took, at most 0.1
	public static float frameDelta;
	public static float fps;
	private static long last;
	static boolean stopped;
	private static boolean fpsReady;
	private static int frames;
	private static float fpsTime;

	public static void init() {
		last = System.nanoTime();
	}

	// one frame; false once the window is closed or stop was called
	public static boolean tick() {
		Layer input = Engine.activeLayer;
		// Only key-down events are passed on. Key-ups are drained and dropped.
		while (Keyboard.next())
			if (input != null && Keyboard.getEventKeyState())
				input.keyEvent(Keyboard.getEventKey(), Keyboard.getEventCharacter(), Keyboard.isRepeatEvent());
		while (Mouse.next())
			if (input != null)
				input.mouseEvent(Mouse.getEventX(), Mouse.getEventY(), Mouse.getEventButton(), Mouse.getEventButtonState(), Mouse.getEventDWheel());
		// Network messages are handled before this frame's update, so their effects show in the
		// same frame.
		Network.instance.poll();
		long now = System.nanoTime();
		// Clamped to 0..0.1 s, so a 0.5 s stall advances the game by only 0.1 s.
		frameDelta = Math.max(0, Math.min(0.1f, (now - last) / 1e9f));
		last = now;
		frames++;
		// Example: 58 frames in 1.02 s give about 56.9 fps.
		if ((fpsTime += frameDelta) >= 1) {
			fps = frames / fpsTime;
			frames = 0;
			fpsTime = 0;
			fpsReady = true;
		}
		Cultris.game.update();
		Cultris.game.render();
		Display.update();
		// Caps the frame rate at Cultris.framerate.
		Display.sync(Cultris.framerate);
		return !stopped && !Display.isCloseRequested();
	}

	// ticks until the callback says stop; it hears the frame rate once a second
	public static void run(ProfileCallback cb) throws Exception {
		// shouldStop is asked before each tick. A true from fpsfoundhere also ends the loop.
		while (!cb.shouldStop() && tick())
			if (fpsReady) {
				fpsReady = false;
				if (cb.fpsfoundhere(fps))
					return;
			}
	}

	// makes the next tick return false
	public static void stop() {
		stopped = true;
	}

	public static void exit() {
		System.exit(0);
	}
}
