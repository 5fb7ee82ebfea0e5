package unnamed;

import java.util.Random;

import org.lwjgl.opengl.GL11;

// Behind the credits: a field of dim points drifting slowly towards the camera.
public final class CreditsBackdrop extends Scene {
	private static final int COUNT = 300;
	private static final float NEAR = 20, DEPTH = 59;
	private final float[] x = new float[COUNT], y = new float[COUNT], z = new float[COUNT];

	public CreditsBackdrop() {
		// A fixed seed gives the same field every run.
		Random random = new Random(7);
		for (int i = 0; i < COUNT; i++) {
			x[i] = random.nextFloat() * 64 - 32;
			y[i] = random.nextFloat() * 48 - 24;
			// Depths start in [20, 79).
			z[i] = NEAR + random.nextFloat() * DEPTH;
		}
	}

	@Override
	public void update() {
		for (int i = 0; i < COUNT; i++) {
			// The points move 1.5 units a second toward the camera. A point passing NEAR goes back
			// by DEPTH, so the field never empties.
			z[i] -= GameLoop.frameDelta * 1.5f;
			if (z[i] < NEAR) {
				z[i] += DEPTH;
			}
		}
	}

	// Drawn in the scene camera, which the caller sets
	@Override
	public void background(boolean glowPass, float alpha) {
		GL11.glPointSize(2);
		GL11.glBegin(GL11.GL_POINTS);
		for (int i = 0; i < COUNT; i++) {
			// dimmer with distance
			float b = 0.5f - 0.4f * (z[i] - NEAR) / DEPTH;
			GL11.glColor4f(0.7f * b, 0.8f * b, b, alpha);
			GL11.glVertex3f(x[i], y[i], z[i]);
		}
		GL11.glEnd();
	}
}
