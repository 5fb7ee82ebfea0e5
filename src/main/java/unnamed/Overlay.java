package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * The topmost layer: it fades in once started and shows the frame rate in the top right corner
 * when the setting show_fps is on. It takes no input.
 */
public final class Overlay extends Screen {
	private static Overlay instance;
	/**
	 * -1 means not started; 0..1 is the fade-in progress.
	 */
	private float shown = -1;

	public static Overlay instance() {
		if (instance == null)
			instance = new Overlay();
		return instance;
	}

	public void start() {
		shown = 0;
	}

	@Override
	public boolean takesInput() {
		return false;
	}

	@Override
	public void update() {
		if (shown >= 0)
			shown = Math.min(1, shown + GameLoop.frameDelta / 0.5f);
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass || shown <= 0 || Settings.getInt("show_fps") == 0)
			return;
		String text = Math.round(GameLoop.fps) + " fps";
		GL11.glPushMatrix();
		// Right-aligns the text 0.2 from the edge; the width is scaled by the same 0.3 as glScalef
		// below.
		GL11.glTranslatef(width - 0.2f - TextMesh.getWidth(text) * 0.3f, 0.4f, 0);
		GL11.glScalef(0.3f, 0.3f, 1);
		GL11.glColor4f(1, 1, 1, alpha * shown);
		new TextMesh(text).draw(true);
		GL11.glPopMatrix();
	}
}
