/*
 * Starts the whole client once on a real display and checks each stage in turn: settings loading,
 * the intro handing over to the menu, the home screen chosen by date, the frame-rate callback,
 * menu navigation by keys, Quit, and shutdown. The user's settings file is saved first. At the end
 * it is restored, or deleted if there was none.
 */
package net.torviria.cultris;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;

import unnamed.*;

// Opens the display: runs under the README's xvfb-run test command.
class StartTest {
	private static final File FILE = new File("settings/settings.properties");

	/**
	 * Runs at most frames frames and stops at the first tick that reports the loop has ended.
	 * Returns whether the loop is still going.
	 */
	private static boolean tick(int frames) {
		boolean going = true;
		for (int i = 0; i < frames && going; i++)
			going = GameLoop.tick();
		return going;
	}

	private static void key(int key) {
		// Two frames after the key let its effect take hold before the next assertion.
		Cultris.game.keyEvent(key, '\0', false);
		tick(2);
	}

	@Test
	void startsIntroMenuCreditsAndQuits() throws Exception {
		byte[] saved = FILE.exists() ? Files.readAllBytes(FILE.toPath()) : null;
		try {
			FILE.getParentFile().mkdirs();
			// the previous start did not finish loading: its settings are dropped
			Files.write(FILE.toPath(), "load_successful=0\nstale=1\n".getBytes());
			System.setProperty("srv", "127.0.0.1:1");
			Cultris.initialize();
			// The stale key reads back as the empty string, so the values from the unfinished
			// start are gone. The rewritten file marks this start as loaded.
			assertEquals("", Settings.getString("stale"));
			assertTrue(new String(Files.readAllBytes(FILE.toPath())).contains("load_successful=1"));

			GameLoop.init();
			Field input = Engine.class.getDeclaredField("activeLayer");
			input.setAccessible(true);
			// Ticks until the engine's private active layer is set, for at most 1000 frames.
			for (int i = 0; i < 1000 && input.get(null) == null; i++)
				GameLoop.tick();
			assertSame(Cultris.game, input.get(null), "the intro hands over to the menu");
			Field layers = Layer.class.getDeclaredField("layers");
			layers.setAccessible(true);
			// The game layer's private layer list holds the screen stack, and the home screen is
			// on top of it.
			ScreenStack stack = (ScreenStack) ((List<?>) layers.get(Cultris.game)).stream()
					.filter(s -> s instanceof ScreenStack).findFirst().get();
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_MONTH), month = cal.get(Calendar.MONTH);
			// August 1 gives the summer screen, December 23 to 31 the Christmas screen, and any
			// other day the main screen. For example, December 22 fails day > 22 and gets the main
			// screen.
			Class<?> home = day == 1 && month == Calendar.AUGUST ? SummerScreen.class
					: day > 22 && month == Calendar.DECEMBER ? ChristmasScreen.class : MainScreen.class;
			assertSame(home, stack.top().getClass());

			float[] heard = {0};
			GameLoop.run(new ProfileCallback() {
				public boolean fpsfoundhere(float fps) {
					heard[0] = fps;
					return true;
				}

				public boolean shouldStop() {
					return false;
				}
			});
			assertTrue(heard[0] > 0, "the profile callback hears the frame rate once a second");

			// Down moves to the second menu entry, which opens the credits. Escape then goes back
			// home.
			key(Keyboard.KEY_DOWN);
			key(Keyboard.KEY_RETURN);
			assertTrue(stack.top() instanceof CreditsScreen);
			key(Keyboard.KEY_ESCAPE);
			assertSame(home, stack.top().getClass());

			// Up from the first entry wraps round to Quit
			Cultris.game.keyEvent(Keyboard.KEY_UP, '\0', false);
			Cultris.game.keyEvent(Keyboard.KEY_RETURN, '\0', false);
			// The next frame reports that the loop should end.
			assertFalse(tick(1), "Quit ends the loop");
			Settings.setInt("kept", 5);
			Cultris.shutdown();
			assertFalse(Display.isCreated());
			assertTrue(new String(Files.readAllBytes(FILE.toPath())).contains("kept=5"), "shutdown saves the settings");
		} finally {
			System.clearProperty("srv");
			if (saved != null)
				Files.write(FILE.toPath(), saved);
			else
				FILE.delete();
		}
	}
}
