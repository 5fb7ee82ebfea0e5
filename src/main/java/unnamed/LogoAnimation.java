/*
 * Intro scene that draws a text logo as GL line segments and, after a fixed running time, hands
 * control to a stage layer. update sums frame time into elapsed and, once it reaches 6.75, closes
 * the splash, shows the two stored screens, sets a 0.25 fade, installs the next scene and makes
 * the stage the active layer. background draws a gradient quad, then picks the logo phase from
 * elapsed: a one second delay, a four second fly-in, a 1.5 second hold that also draws the
 * character set once, and a 0.25 second collapse. Every segment is drawn with a fainter mirrored
 * copy below it. The constructor centres and triples the segment coordinates once, so the drawing
 * methods use them directly.
 */
package unnamed;

import java.util.Random;

import org.lwjgl.opengl.GL11;

public final class LogoAnimation extends Scene {
	// Line segments of the logo text (x1, y1, x2, y2)
	private float[][] lines;
	
	// Constants, the stage and the screens shown afterwards
	private static final float SHATTER_DURATION = 0.25f;
	private static final float WOBBLE_DURATION = 4;
	private static final float WOBBLE_PHASE = 1.5f;
	private static final float UNIT_TIME = 1;
	private Layer stage;
	private Screen topScreen;
	private Screen belowScreen;
	private Scene nextScene;

	// Checks and fields for background rendering(intro animation)
	private boolean charsDrawn = false;
	/**
	 * Seconds since the scene began; every phase and the handover are timed from it.
	 */
	private float elapsed = 0;
	
	// Logo lines collapsing to the left while fading out
	private void drawShatter(float effect) {
		// Squaring makes the collapse start slowly and speed up; an input of 0.5 gives effect 0.25
		// and scale 0.8325.
		effect *= effect;
		// Scale falls from 1 to 0.33 as effect reaches 1.
		final float scale = 1.0f - effect * 0.67f;
		GL11.glBegin(GL11.GL_LINES);
		for (int i = 0; i < this.lines.length; ++i) {
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GL11.glVertex2f(this.lines[i][0] * scale - effect * 5.8f, this.lines[i][1] * scale - effect * 0.6f);
			GL11.glVertex2f(this.lines[i][2] * scale - effect * 5.8f, this.lines[i][3] * scale - effect * 0.6f);
			// The mirror copy reflects y about 1.4 via -y + 2.8; alpha is 0.1 times the original y
			// and fades with 1 - effect, so y = 3 starts at 0.3.
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][1] * 0.1f * (1.0f - effect));
			GL11.glVertex2f(this.lines[i][0] * scale - effect * 5.8f, -this.lines[i][1] * scale + 2.8f + effect * 0.6f);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][3] * 0.1f * (1.0f - effect));
			float f = this.lines[i][2] * scale - effect * 5.8f;
			GL11.glVertex2f(f, -this.lines[i][3] * scale + 2.8f + effect * 0.6f);
		}
		
		GL11.glEnd();
	}
	
	// Draws every character from 0 to 255 once, in both modes
	private void drawCharacterSet() {
		// Stops the 256-character string being drawn more than once per scene instance.
		if (this.charsDrawn) {
			return;
		}
		this.charsDrawn = true;
		String str = "";
		for (char c = '\0'; c <= '\u00ff'; ++c) {
			str = str + c;
		}
		GL11.glPushMatrix();
		// The same string is drawn in both modes of TextMesh.draw inside a pushed matrix, so no
		// transform change leaks out.
		new TextMesh(str).draw(true);
		new TextMesh(str).draw(false);
		GL11.glPopMatrix();
	}
	
	// Logo lines flying in from random offsets (fixed seed)
	private void drawWobble(float wobble) {
		// A fresh Random with the same seed on every call gives each line the same angle every
		// frame, so the fly-in paths stay steady.
		Random random = new Random(1337L);
		GL11.glBegin(GL11.GL_LINES);
		for (int i = 0; i < this.lines.length; ++i) {
			
			float t;
			// Per-line progress is staggered and clamped to 0..1: the first line settles at wobble
			// 0.4, the last at wobble 1.0.
			if ((t = 2.5f * wobble - 1.5f * ((float) i / (this.lines.length - 1))) > 1.0f) {
				t = 1.0f;
			}
			if (t < 0.0f) {
				t = 0.0f;
			}
			final float t2 = 1.0f - t;
			// Spread is (1 - t) cubed, so offsets shrink from full to zero; at t = 0.5 it is
			// 0.125.
			final float spread = t2 * t2 * t2;
			float angle;
			// The angle mixes the random value with a twist that grows with spread; offsets reach
			// 16 on x and 10 on y.
			float offsetX = (float)Math.sin(angle = random.nextFloat() * 2.0f * (float) Math.PI + (spread + 0.5f) * (spread + 0.5f) * (spread + 0.5f)) * 16.0f * spread;
			float offsetY = (float)Math.cos(angle) * 10.0f * spread;
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GL11.glVertex2f(this.lines[i][0] + offsetX, this.lines[i][1] + offsetY);
			GL11.glVertex2f(this.lines[i][2] + offsetX, this.lines[i][3] + offsetY);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][1] * 0.1f);
			// offsetY is subtracted in the mirror copy, so the reflection moves opposite to the
			// line.
			GL11.glVertex2f(this.lines[i][0] + offsetX, -this.lines[i][1] - offsetY + 2.8f);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][3] * 0.1f);
			float f = this.lines[i][2] + offsetX;
			GL11.glVertex2f(f, -this.lines[i][3] - offsetY + 2.8f);
		}
		GL11.glEnd();
	}
	
	@Override
	public void update() {
		this.elapsed += GameLoop.frameDelta;
		// 1 delay + 4 wobble + 1.5 hold + 0.25 shatter
		if (this.elapsed >= 6.75f) {
			// Shows the screens and sets the fade before the scene switches and the stage becomes
			// the active layer.
			Splash.getInstance().close();
			this.stage.showScreens(this.topScreen, this.belowScreen, 0.0f);
			this.stage.setTransition(new FadeTransition(0.25f), 0.0f);
			this.stage.setScene(this.nextScene);
			Engine.setActiveLayer(this.stage);	
		}
	}
	
	@Override
	public void background(boolean glowPass, float alpha) {
		
		// Background brightness rises with the elapsed time
		final float brightness = Engine.ease(this.elapsed * 0.5f);
		// The gradient, bright on top and black at the bottom, is drawn only in the normal pass,
		// far back at z = 79.
		if (!glowPass) {
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glColor4f(0.1f * brightness, 0.35f * brightness, 0.5f * brightness, 1.0f);
			GL11.glVertex3f(-32.0f, 24.0f, 79.0f);
			GL11.glVertex3f(32.0f, 24.0f, 79.0f);
			GL11.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			GL11.glVertex3f(32.0f, -24.0f, 79.0f);
			GL11.glVertex3f(-32.0f, -24.0f, 79.0f);
			GL11.glEnd();
		}
		
		// Draw the animated "Cultris II" logo
		Layer.applyCamera();
		// Moves the logo forward by 20; reversed at the end of this method rather than with a
		// matrix push.
		GL11.glTranslatef(0.0f, 0.0f, 20.0f);
		// Each later check subtracts the prior phase's length, so t becomes time within that
		// phase; at elapsed 5.5 the fly-in is skipped, the hold is at 0.5 and the collapse check
		// sees -1.
		float t = this.elapsed - 1.0f;
		if (t >= 0.0f && t <= WOBBLE_DURATION) {
			this.drawWobble(t / WOBBLE_DURATION);
		}
		// The hold draws the lines at rest and the character set.
		if ((t -= WOBBLE_DURATION) >= 0.0f && t <= 1.5f) {
			this.drawWobble(1.0f);
			this.drawCharacterSet();
		}
		if ((t -= 1.5f) >= 0.0f && t <= SHATTER_DURATION) {
			this.drawShatter(t / SHATTER_DURATION);
		}
		GL11.glTranslatef(0.0f, 0.0f, -20.0f);
	}
	
	public LogoAnimation(Layer stage, Screen topScreen, Screen belowScreen, Scene nextScene) {
		super();
		
		this.stage = stage;
		this.topScreen = topScreen;
		this.belowScreen = belowScreen;
		this.nextScene = nextScene;
		
		// The segment array is modified in place below.
		this.lines = TextMesh.getLines("Cultris II");
		
		float halfWidth = TextMesh.getWidth("Cultris II") * 0.5f;
		
		// Bounds span both endpoints of every segment.
		float minY = Float.POSITIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		int i = 0;
		while (i < this.lines.length) {
			if (this.lines[i][1] < minY) {
				minY = this.lines[i][1];
			}
			if (this.lines[i][3] < minY) {
				minY = this.lines[i][3];
			}
			if (this.lines[i][1] > maxY) {
				maxY = this.lines[i][1];
			}
			if (this.lines[i][3] > maxY) {
				maxY = this.lines[i][3];
			}
			++i;
		}
		final float halfHeight = (maxY - minY) * 0.5f;
		int j = 0;
		while (j < this.lines.length) {
			// x is shifted left by half the text width, y is raised by half the text height, and
			// both are tripled; with width 10, x = 0 becomes -15.
			this.lines[j][0] = (this.lines[j][0] - halfWidth) * 3.0f;
			this.lines[j][1] = (this.lines[j][1] + halfHeight) * 3.0f;
			this.lines[j][2] = (this.lines[j][2] - halfWidth) * 3.0f;
			this.lines[j][3] = (this.lines[j][3] + halfHeight) * 3.0f;
			++j;
		}
	}
}
