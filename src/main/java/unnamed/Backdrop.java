package unnamed;

import net.torviria.cultris.Cultris;

import org.lwjgl.opengl.GL11;

/**
 * The background under the menus: a gradient in the configured colour, or a 3D scene that a
 * screen sets through ScreenStack.setScene.
 */
public final class Backdrop extends Screen {
	Scene scene;

	@Override
	public boolean takesInput() {
		return false;
	}

	@Override
	public void update() {
		if (scene != null)
			scene.update();
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// A scene draws in the 3D camera, and the ortho projection must be restored so that
		// widgets drawn on top stay in layout units.
		if (scene != null) {
			Layer.applyCamera();
			scene.background(glowPass, alpha);
			Layer.applyOrtho();
			return;
		}
		// Without a scene there is nothing to glow.
		if (glowPass)
			return;
		float r = Cultris.backgroundcolorRed, g = Cultris.backgroundcolorGreen, b = Cultris.backgroundcolorBlue;
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor4f(r, g, b, alpha);
		GL11.glVertex2f(0, 0);
		GL11.glVertex2f(width, 0);
		// The bottom edge is a fifth of the colour: red 1.0 at the top fades to 0.2.
		GL11.glColor4f(r * 0.2f, g * 0.2f, b * 0.2f, alpha);
		GL11.glVertex2f(width, height);
		GL11.glVertex2f(0, height);
		GL11.glEnd();
	}
}
