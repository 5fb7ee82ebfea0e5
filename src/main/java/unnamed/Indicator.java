/*
 * Draws a dialog kind's mark: a ring arc, which turns for WAIT, with a centred sign for ERROR,
 * WARNING, QUESTION and INFO. setAlpha sets a target, tick moves the shown opacity toward it each
 * frame, and getOpacity reports the shown value.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * A status icon for a DialogType: a turning arc for WAIT, a sign in a ring for the others. Its
 * opacity follows setAlpha, eased over fadeTime seconds (0 = at once).
 */
public final class Indicator extends Widget {
	private final DialogType kind;
	private float targetAlpha = 1, shown = 1;
	float fadeTime;

	public Indicator(DialogType kind, float w, float h) {
		super(new Layout());
		this.kind = kind;
		preferredWidth = w;
		preferredHeight = h;
	}

	public void setAlpha(float a) {
		targetAlpha = a;
		if (fadeTime <= 0)
			shown = a;
	}

	@Override
	public float getOpacity() {
		return shown;
	}

	@Override
	public void tick() {
		// Each frame the opacity moves by at most frameDelta/fadeTime, so a full 0 to 1 change
		// takes fadeTime seconds; at 0.5 s and 0.016 s frames it moves 0.032 a frame. The clamp
		// stops it on the target without overshoot.
		float step = fadeTime <= 0 ? 1 : GameLoop.frameDelta / fadeTime;
		shown += Math.max(-step, Math.min(step, targetAlpha - shown));
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		float r = Math.min(Math.min(preferredWidth, width), Math.min(preferredHeight, height)) / 2;
		float start = kind == DialogType.WAIT ? (float) (Layer.currentTime() * 6 % (2 * Math.PI)) : 0;
		// The 4.7 radian arc leaves a gap, so the turning shows; 6.3 is just over a full turn, so
		// the ring closes.
		float sweep = kind == DialogType.WAIT ? 4.7f : 6.3f;
		GL11.glPushMatrix();
		GL11.glTranslatef(width / 2, height / 2, 0);
		GL11.glLineWidth(2);
		Widgets.color(kind == DialogType.ERROR ? Widgets.RED : Widgets.ACCENT, alpha);
		GL11.glBegin(GL11.GL_LINE_STRIP);
		for (int i = 0; i <= 32; i++) {
			double a = start + sweep * i / 32;
			GL11.glVertex2f((float) Math.cos(a) * r * 0.9f, (float) Math.sin(a) * r * 0.9f);
		}
		GL11.glEnd();
		GL11.glLineWidth(1);
		String sign = kind == DialogType.ERROR || kind == DialogType.WARNING ? "!" : kind == DialogType.QUESTION ? "?"
				: kind == DialogType.INFO ? "i" : "";
		Widgets.text(sign, -Widgets.textWidth(sign, r) / 2, -r * Widgets.LINE / 2, r, Widgets.WHITE, alpha);
		GL11.glPopMatrix();
	}
}
