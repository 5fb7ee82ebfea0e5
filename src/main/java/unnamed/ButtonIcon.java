/*
 * Draws a white triangle pointing right inside its preferred box, and draws nothing in the glow
 * pass.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * The picture of an icon button: a "play" triangle.
 */
public class ButtonIcon extends Widget {
	public ButtonIcon(float w, float h) {
		super(new Layout());
		preferredWidth = w;
		preferredHeight = h;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		Widgets.color(Widgets.WHITE, alpha);
		// The vertices are top at a fifth of the width, middle-right, and bottom at a fifth, so
		// the tip sits at half height.
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glVertex2f(width * 0.2f, 0);
		GL11.glVertex2f(width, height / 2);
		GL11.glVertex2f(width * 0.2f, height);
		GL11.glEnd();
	}
}
