package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Streaks of lines sent between boards, over the whole match view; each fades out in LIFE seconds.
 * The pointer passes through it.
 */
public class BoardLayer extends Widget {
	private static final float LIFE = 0.3f;
	// x1, y1, x2, y2, r, g, b, age
	private final List<float[]> streaks = new ArrayList<>();

	public BoardLayer() {
		super(new Layout());
	}

	// local coordinates; color is 0xRRGGBB
	public void drawLine(float x1, float y1, float x2, float y2, int color) {
		// Channels are scaled to 0..1; 0xFF8000 gives 1.0, about 0.5, 0.0. Age starts at 0.
		streaks.add(new float[] {x1, y1, x2, y2, (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
				(color & 255) / 255f, 0});
	}

	@Override
	public void tick() {
		for (Iterator<float[]> it = streaks.iterator(); it.hasNext();) {
			float[] s = it.next();
			// A streak goes in the tick its age reaches LIFE, so the drawing fade never turns
			// negative.
			s[7] += GameLoop.frameDelta;
			if (s[7] >= LIFE)
				it.remove();
		}
	}

	@Override
	public boolean hit(float px, float py) {
		return false;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass || streaks.isEmpty())
			return;
		GL11.glLineWidth(3);
		GL11.glBegin(GL11.GL_LINES);
		for (float[] s : streaks) {
			// Linear fade: at age 0.15 of 0.3 a streak draws at half alpha. Its start end always
			// draws at 30% of its far end.
			float fade = alpha * (1 - s[7] / LIFE);
			GL11.glColor4f(s[4], s[5], s[6], 0.3f * fade);
			GL11.glVertex2f(s[0], s[1]);
			GL11.glColor4f(s[4], s[5], s[6], fade);
			GL11.glVertex2f(s[2], s[3]);
		}
		GL11.glEnd();
		// Back to the default width for later line drawing.
		GL11.glLineWidth(1);
	}
}
