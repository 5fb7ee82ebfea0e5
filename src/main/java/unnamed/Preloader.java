package unnamed;

import java.awt.GraphicsEnvironment;

import net.torviria.cultris.Cultris;

// Start-up work before the display exists: the splash window (not in an applet) and the text font.
public final class Preloader {
	public static void preload() {
		if (!GraphicsEnvironment.isHeadless() && !Cultris.started) {
			Splash.getInstance().show();
		}
		// Measuring text here makes the font load before the display exists.
		TextMesh.getWidth("");
	}
}
