package unnamed;

import java.util.ArrayList;

import net.torviria.cultris.Cultris;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/**
 * The window and the root of what is drawn: layers of screens from bottom to top, then the
 * foreground scene. setScene fades the foreground out under the pending transition.
 */
public class Layer {
	// the view is this many layout units high, and as wide as the window's aspect makes it
	public static float viewHeight = 12f;
	private final ArrayList<Screen> layers = new ArrayList<>();
	private Scene foreground, leaving;
	private FadeTransition transition, pendingTransition;
	private float transitionDelay;
	private Screen pendingTop, pendingBelow;
	private float pendingDelay;

	public Layer() {
		// LWJGL's Display is static, so only one window can exist at a time.
		if (Display.isCreated())
			throw new IllegalStateException("The display is already open");
		try {
			Display.setTitle("Falling blocks");
			// An embedded display has a parent, and its mode is left to that parent.
			if (Display.getParent() == null) {
				Display.setDisplayMode(Cultris.fullscreen ? Display.getDesktopDisplayMode() : new DisplayMode(800, 600));
				Display.setFullscreen(Cultris.fullscreen);
			}
			Display.create();
		} catch (LWJGLException e) {
			throw new RuntimeException(e);
		}
		Keyboard.enableRepeatEvents(true);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// With the depth test off, later draws cover earlier ones, so draw order alone decides
		// what is on top.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_CULL_FACE);
	}

	public static int readfpsvalue() {
		return Settings.readInt("graphics_settings.txt", "fps", 60);
	}

	public static int readhzvalue() {
		return Settings.readInt("graphics_settings.txt", "hz", 60);
	}

	public static float readblurtoggle() {
		return Settings.readFloat("graphics_settings.txt", "blur", 0f);
	}

	public static float viewWidth() {
		// An 800x600 window gives 12*800/600 = 16; 16 is also the value used before the window
		// exists.
		return Display.isCreated() && Display.getHeight() > 0 ? viewHeight * Display.getWidth() / Display.getHeight() : 16f;
	}

	public static double currentTime() {
		return (System.currentTimeMillis() - Clock.startMillis) / 1000.0;
	}

	// 3D camera for scenes: vertical field of view 34 degrees, looking down +z, y downward
	public static void applyCamera() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The half-height at near plane 1 is tan 17 degrees, about 0.306, which gives the 34
		// degree view.
		double top = Math.tan(Math.toRadians(17)), right = top * viewWidth() / viewHeight;
		GL11.glFrustum(-right, right, -top, top, 1, 200);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		// Negating y and z turns GL's view down -z into +z, and makes y run down as layout does.
		GL11.glScalef(1, -1, -1);
	}

	// layout units for widgets, origin at the top left
	public static void applyOrtho() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, viewWidth(), viewHeight, 0, -100, 100);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}

	public void dispose() {
		for (Screen s : layers)
			s.onRemoved();
		layers.clear();
		Display.destroy();
		// a stop asked of this window's loop does not carry over to a next one
		GameLoop.stopped = false;
	}

	public void setScreen(Scene s) {
		foreground = s;
		if (s instanceof Screen)
			show((Screen) s);
	}

	public void addLayer(Screen s) {
		layers.add(s);
		show(s);
	}

	private static void show(Screen s) {
		s.create();
		s.onShow();
	}

	// makes sure 'below' is a layer right under 'top'
	public void showScreens(Screen top, Screen below, float delay) {
		pendingTop = top;
		pendingBelow = below;
		pendingDelay = delay;
		if (delay <= 0)
			insertPending();
	}

	private void insertPending() {
		if (!layers.contains(pendingBelow)) {
			// If top is not a layer, indexOf gives -1, so below goes to the bottom.
			layers.add(Math.max(0, layers.indexOf(pendingTop)), pendingBelow);
			show(pendingBelow);
		}
		// A later showScreens call made before the delay runs out replaces the pending pair.
		pendingBelow = null;
	}

	public void setTransition(FadeTransition t, float delay) {
		pendingTransition = t;
		transitionDelay = delay;
	}

	// The foreground fades out; s takes its place unless a stack already hosts it, in which case
	// the layers show it.
	public void setScene(Scene s) {
		leaving = foreground;
		transition = pendingTransition;
		// Each transition serves one setScene only.
		pendingTransition = null;
		if (s instanceof Screen && ((Screen) s).layer != null)
			foreground = null;
		else
			setScreen(s);
	}

	public void update() {
		if (pendingBelow != null && (pendingDelay -= GameLoop.frameDelta) <= 0)
			insertPending();
		if (transition != null && (transitionDelay -= GameLoop.frameDelta) <= 0) {
			transition.update();
			if (transition.done()) {
				transition = null;
				leaving = null;
			}
		}
		if (foreground != null)
			foreground.update();
		// This loops over a copy, so a screen's update may add or remove layers.
		for (Screen s : new ArrayList<>(layers))
			s.update();
	}

	public void render() {
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		float fade = 0;
		if (leaving != null) {
			// As the transition's alpha rises to 1, the layers fade out; with no transition, fade
			// stays 0.
			fade = transition == null ? 0 : transition.alpha();
			draw(leaving, 1);
		}
		for (Screen s : layers)
			draw(s, 1 - fade);
		if (foreground != null)
			draw(foreground, 1);
	}

	private static void draw(Scene s, float alpha) {
		if (alpha <= 0)
			return;
		// The glow pass runs first, with alpha scaled by the blur setting, then the plain pass.
		boolean glow = Cultris.blurtoggle > 0;
		if (s instanceof Component) {
			applyOrtho();
			if (glow)
				((Component) s).render(true, alpha * Cultris.blurtoggle);
			((Component) s).render(false, alpha);
		} else {
			applyCamera();
			if (glow)
				s.background(true, alpha * Cultris.blurtoggle);
			s.background(false, alpha);
		}
	}

	// the screen that takes input: the foreground if it is one, else the topmost layer that takes it
	private Screen inputTarget() {
		if (foreground instanceof Screen)
			return (Screen) foreground;
		for (int i = layers.size() - 1; i >= 0; i--)
			if (layers.get(i).takesInput())
				return layers.get(i).target();
		return null;
	}

	public void keyEvent(int key, char c, boolean repeat) {
		Screen t = inputTarget();
		if (t != null)
			t.keyEvent(key, c, repeat);
	}

	// pixel coordinates as LWJGL gives them (y upward); button -1 = a move, wheel != 0 = a turn
	public void mouseEvent(int px, int py, int button, boolean down, int wheel) {
		Screen t = inputTarget();
		// A height of 0, as in a minimized window, would divide by zero below.
		if (t == null || Display.getHeight() == 0)
			return;
		// Pixels become layout units with y flipped; in 800x600, (400, 150) maps to (8, 9).
		float mx = px * viewWidth() / Display.getWidth(), my = (Display.getHeight() - py) * viewHeight / Display.getHeight();
		if (wheel != 0)
			t.mouseWheel(mx, my, wheel);
		else if (button == 0)
			t.mouseButton(mx, my, down);
		else if (button < 0)
			t.mouseMove(mx, my);
	}
}
