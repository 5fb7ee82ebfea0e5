package unnamed;

import java.awt.Toolkit;

// Draws the player's attention; LWJGL 2 cannot flash the taskbar, so it beeps.
public final class Notifications {
	public static void flash() {
		try {
			// Any exception from the toolkit is swallowed, so callers never see a failure.
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception e) {
			// no sound, no matter
		}
	}
}
