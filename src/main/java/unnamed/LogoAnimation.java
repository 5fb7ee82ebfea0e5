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
	private Screen menuScreen;
	private Screen previousScreen;
	private Scene nextScreen;

	// Checks and fields for background rendering(intro animation)
	private boolean charsDrawn = false;
	private float elapsed = 0;
	
	// Logo lines collapsing to the left while fading out
	private void drawShatter(float effect) {
		effect *= effect;
		final float n = 1.0f - effect * 0.67f;
		GL11.glBegin(1);
		for (int i = 0; i < this.lines.length; ++i) {
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GL11.glVertex2f(this.lines[i][0] * n - effect * 5.8f, this.lines[i][1] * n - effect * 0.6f);
			GL11.glVertex2f(this.lines[i][2] * n - effect * 5.8f, this.lines[i][3] * n - effect * 0.6f);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][1] * 0.1f * (1.0f - effect));
			GL11.glVertex2f(this.lines[i][0] * n - effect * 5.8f, -this.lines[i][1] * n + 2.8f + effect * 0.6f);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][3] * 0.1f * (1.0f - effect));
			float f = this.lines[i][2] * n - effect * 5.8f;
			GL11.glVertex2f(f, -this.lines[i][3] * n + 2.8f + effect * 0.6f);
		}
		
		GL11.glEnd();
	}
	
	// Draws every character from 0 to 255 once, in both modes
	private void drawCharacterSet() {
		if (this.charsDrawn) {
			return;
		}
		this.charsDrawn = true;
		String str = "";
		char c2;
		char c = c2 = '\0';
		while (c2 <= '\u00ff') {
			str = new StringBuilder().insert(0, str).append(c).toString();
			c = (char) (c2 + '\u0001');
			c2 = c;
		}
		GL11.glPushMatrix();
		new TextMesh(str).draw(true);
		new TextMesh(str).draw(false);
		GL11.glPopMatrix();
	}
	
	// Logo lines flying in from random offsets (fixed seed)
	private void drawWobble(float wobble) {
		Random random = new Random(1337L);
		GL11.glBegin(1);
		for (int i = 0; i < this.lines.length; ++i) {
			
			float t;
			if ((t = 2.5f * wobble - 1.5f * ((float) i / (this.lines.length - 1))) > 1.0f) {
				t = 1.0f;
			}
			if (t < 0.0f) {
				t = 0.0f;
			}
			final float t2 = 1.0f - t;
			final float n = t2 * t2 * t2;
			float angle;
			float n2 = (float)Math.sin(angle = random.nextFloat() * 2.0f * 3.1415927f + (n + 0.5f) * (n + 0.5f) * (n + 0.5f)) * 16.0f * n;
			float n3 = (float)Math.cos(angle) * 10.0f * n;
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GL11.glVertex2f(this.lines[i][0] + n2, this.lines[i][1] + n3);
			GL11.glVertex2f(this.lines[i][2] + n2, this.lines[i][3] + n3);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][1] * 0.1f);
			GL11.glVertex2f(this.lines[i][0] + n2, -this.lines[i][1] - n3 + 2.8f);
			GL11.glColor4f(1.0f, 1.0f, 1.0f, this.lines[i][3] * 0.1f);
			float f = this.lines[i][2] + n2;
			GL11.glVertex2f(f, -this.lines[i][3] - n3 + 2.8f);
		}
		GL11.glEnd();
	}
	
	@Override
	public void update() {
		this.elapsed += GameLoop.frameDelta;
		// 1 delay + 4 wobble + 1.5 hold + 0.25 shatter
		if (this.elapsed >= 6.75f) {
			Splash.getInstance().close();
			this.stage.showScreens(this.menuScreen, this.previousScreen, 0.0f);
			this.stage.setTransition(new FadeTransition(0.25f), 0.0f);
			this.stage.setScene(this.nextScreen);
			Engine.setActiveLayer(this.stage);	
		}
	}
	
	@Override
	public void background(boolean b, float f) {
		
		// Background brightness rises with the elapsed time
		final float n = (float)Engine.ease(this.elapsed / 1.0f * 0.5f);
		if (!b) {
			GL11.glBegin(7);
			GL11.glColor4f(0.1f * n, 0.35f * n, 0.5f * n, 1.0f);
			GL11.glVertex3f(-32.0f, 24.0f, 79.0f);
			GL11.glVertex3f(32.0f, 24.0f, 79.0f);
			GL11.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			GL11.glVertex3f(32.0f, -24.0f, 79.0f);
			GL11.glVertex3f(-32.0f, -24.0f, 79.0f);
			GL11.glEnd();
		}
		
		// Draw the animated "Cultris II" logo
		Layer.applyCamera();
		GL11.glTranslatef(0.0f, 0.0f, 20.0f);
		float n2 = this.elapsed - 1.0f;
		if (n2 >= 0.0f && n2 <= 4) {
			this.drawWobble(n2 / 4);
		}
		if ((n2 -= 4) >= 0.0f && n2 <= 1.5f) {
			this.drawWobble(1.0f);
			this.drawCharacterSet();
		}
		if ((n2 -= 1.5f) >= 0.0f && n2 <= 0.25f) {
			this.drawShatter(n2 / 0.25f);
		}
		GL11.glTranslatef(0.0f, 0.0f, -20.0f);
	}
	
	public LogoAnimation(Layer stage, Screen menuScreen, Screen previousScreen, Scene nextScreen) {
		super();
		
		this.stage = stage;
		this.menuScreen = menuScreen;
		this.previousScreen = previousScreen;
		this.nextScreen = nextScreen;
		
		this.lines = TextMesh.getLines("Cultris II");
		
		float width = TextMesh.getWidth("Cultris II") * 0.5f;
		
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
		final float n2 = (maxY - minY) * 0.5f;
		int j = 0;
		while (j < this.lines.length) {
			final float[][] lines = this.lines;
			final int n3 = j;
			final float[][] lines2 = this.lines;
			final int n4 = j;
			lines[n3][0] = (lines2[n4][0] - width) * 3.0f;
			this.lines[j][1] = (this.lines[j][1] + n2) * 3.0f;
			this.lines[j][2] = (this.lines[j][2] - width) * 3.0f;
			final float[][] lines3 = this.lines;
			final int n5 = j++;
			lines3[n5][3] = (this.lines[n5][3] + n2) * 3.0f;
		}
	}
}
