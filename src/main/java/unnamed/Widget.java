package unnamed;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * A component holding children placed by a Layout (or a LayoutCallback). Layout runs lazily: a
 * change marks the tree, and the screen lays it out again before it is drawn.
 */
public class Widget extends Component {
	/**
	 * Holds Components; only the Widget children are re-rooted, packed and laid out.
	 */
	public final ArrayList children = new ArrayList();
	public Layout layout;
	// the screen the widget hangs under, if any
	public Screen rootLayer;
	// focus links set by linkTo; Enter or a double click clicks the action
	public Widget linkUp, linkDown;
	public Button action;
	boolean layoutDirty = true;
	private LayoutCallback callback;
	/**
	 * Shared by all trees: while any layout runs, relayout calls are ignored, so setSize during
	 * layout does not mark the tree again.
	 */
	private static boolean layingOut;
	private static final ArrayDeque<int[]> clips = new ArrayDeque<>();
	private static final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);

	public Widget(Layout layout) {
		this.layout = layout;
	}

	public void add(Component c) {
		children.add(c);
		c.parent = this;
		if (c instanceof Widget)
			((Widget) c).setRoot(rootLayer);
		relayout();
	}

	public void addAligned(Widget w, Alignment a) {
		w.alignment = a;
		add(w);
	}

	public void remove(Component c) {
		if (!children.remove(c))
			return;
		if (c instanceof Widget) {
			Widget w = (Widget) c;
			// The order matters: the screen forgets the widget first, then the subtree hears
			// onRemoved while it still has its root, and only then is it detached.
			if (rootLayer != null)
				rootLayer.forget(w);
			w.onRemoved();
			w.setRoot(null);
		}
		c.parent = null;
		relayout();
	}

	void setRoot(Screen root) {
		rootLayer = root;
		for (Object c : children)
			if (c instanceof Widget)
				((Widget) c).setRoot(root);
	}

	public boolean contains(Component c) {
		return children.contains(c);
	}

	public boolean hasFocus() {
		return rootLayer != null && rootLayer.focused == this;
	}

	// computes the preferred size, children first
	public void pack() {
		for (Object c : children)
			if (c instanceof Widget)
				((Widget) c).pack();
		if (callback != null)
			callback.layoutPanel(this);
		else
			layout.measure(this);
	}

	// places the children inside this widget's rectangle, then lays them out in turn
	public void doLayout() {
		if (callback != null)
			callback.layoutContent(this);
		else
			layout.layout(this);
		for (Object c : children)
			if (c instanceof Widget && ((Widget) c).visible)
				((Widget) c).doLayout();
	}

	void layoutNow() {
		layingOut = true;
		try {
			pack();
			doLayout();
		} finally {
			// Reset even if layout throws, so later changes still mark the tree.
			layingOut = false;
			layoutDirty = false;
		}
	}

	public void relayout() {
		if (layingOut)
			return;
		// Only the top of the tree gets the dirty mark; the flags on inner widgets are not set
		// here.
		Widget top = this;
		while (top.parent != null)
			top = top.parent;
		top.layoutDirty = true;
	}

	public void setLayoutCallback(LayoutCallback cb) {
		callback = cb;
		relayout();
	}

	// moves the whole subtree along
	@Override
	public void setPosition(float x, float y) {
		float dx = x - this.x, dy = y - this.y;
		// The delta is taken before super moves this widget, because afterwards x and y already
		// hold the new position.
		super.setPosition(x, y);
		for (Object c : children) {
			Component k = (Component) c;
			k.setPosition(k.x + dx, k.y + dy);
		}
	}

	@Override
	public void setSize(float width, float height) {
		// An unchanged size returns early, so a layout pass that sets the same size leaves the
		// tree unmarked.
		if (width == this.width && height == this.height)
			return;
		super.setSize(width, height);
		relayout();
	}

	// Clips drawing to a rectangle in local coordinates (infinite edges allowed), inside any clip
	// already set.
	public void setClip(float x0, float y0, float x1, float y1) {
		matrix.clear();
		GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, matrix);
		// Scales from view units to window pixels.
		float sx = Display.getWidth() / Layer.viewWidth(), sy = Display.getHeight() / Layer.viewHeight;
		// Only the modelview translation, entries 12 and 13, is applied, so any rotation or scale
		// is ignored here.
		int[] r = {pixels((x0 + matrix.get(12)) * sx), pixels((y0 + matrix.get(13)) * sy),
				pixels((x1 + matrix.get(12)) * sx), pixels((y1 + matrix.get(13)) * sy)};
		// Intersects with the enclosing clip, so a nested clip can only shrink it.
		int[] outer = clips.peek();
		if (outer != null) {
			r[0] = Math.max(r[0], outer[0]);
			r[1] = Math.max(r[1], outer[1]);
			r[2] = Math.min(r[2], outer[2]);
			r[3] = Math.min(r[3], outer[3]);
		}
		clips.push(r);
		scissor(r);
	}

	public void resetClip() {
		// Each setClip needs one resetClip; once the stack is empty, scissoring is switched off.
		clips.poll();
		if (clips.isEmpty())
			GL11.glDisable(GL11.GL_SCISSOR_TEST);
		else
			scissor(clips.peek());
	}

	private static int pixels(float v) {
		// Clamps to plus or minus 1,000,000 so that infinite edges cast to a usable int; NaN casts
		// to 0.
		return (int) Math.max(-1e6f, Math.min(1e6f, v));
	}

	private static void scissor(int[] r) {
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		// GL measures scissor y from the bottom, so the rectangle is flipped; an empty
		// intersection gives a zero extent, not a negative one.
		GL11.glScissor(r[0], Display.getHeight() - r[3], Math.max(0, r[2] - r[0]), Math.max(0, r[3] - r[1]));
	}

	@Override
	public void update() {
		tick();
		// Iterates over a copy so that children may add or remove widgets during update.
		for (Object c : children.toArray())
			((Component) c).update();
	}

	// the widget's own per-frame work
	public void tick() {
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		for (Object c : children.toArray()) {
			Component k = (Component) c;
			// Hidden children are skipped, and opacity multiplies down the tree.
			if (k.visible)
				k.render(glowPass, alpha * k.getOpacity());
		}
	}

	// called on the widget and its subtree when it is taken out of the tree
	public void onRemoved() {
		for (Object c : children.toArray())
			if (c instanceof Widget)
				((Widget) c).onRemoved();
	}

	public void activate() {
		if (rootLayer != null)
			rootLayer.focus(this);
		onActivate();
	}

	// its tab or card became current, or it was activated
	public void onActivate() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	// delivers a key press to the focused widget inside this one and its parents up to this
	public boolean handleKey(Widget source, int key) {
		// Starts from the focused widget when it lies inside this one, otherwise from this widget
		// itself.
		Widget from = rootLayer != null && rootLayer.focused != null && rootLayer.focused.isInside(this)
				? rootLayer.focused : this;
		// Climbs through the parents and stops after this widget; the first handler that returns
		// true consumes the key.
		for (Widget w = from; w != null; w = w == this ? null : w.parent)
			if (w.onKeyPressed(from, key))
				return true;
		return false;
	}

	boolean isInside(Widget ancestor) {
		for (Widget w = this; w != null; w = w.parent)
			if (w == ancestor)
				return true;
		return false;
	}

	public void linkTo(Widget above) {
		linkUp = above;
		// Sets both directions, and a later link replaces an earlier one on either side.
		above.linkDown = this;
	}

	public void setAction(Button b) {
		action = b;
	}
}
