package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * A rectangle of the widget tree. x, y, width and height are absolute layout units (y grows
 * downward); render translates so that background draws in local coordinates.
 */
public abstract class Component extends Scene {
	public float x, y, width, height;
	public float preferredWidth, preferredHeight;
	public Widget parent;
	public boolean visible = true;
	// read by the parent's layout: a FormLayout region, a grid span or Constraint.ZOOM
	public int constraint;
	public Alignment alignment = Alignment.LEFT_TOP;

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getOpacity() {
		return 1f;
	}

	public void render(boolean glowPass, float alpha) {
		GL11.glPushMatrix();
		// The parent's render has already moved to the parent's origin, so the child moves by its
		// offset from the parent. A root uses its absolute position.
		GL11.glTranslatef(parent == null ? x : x - parent.x, parent == null ? y : y - parent.y, 0);
		background(glowPass, alpha);
		GL11.glPopMatrix();
	}

	// focus navigation passes over it
	public boolean isSkippable() {
		return false;
	}

	public boolean isFocusable() {
		return false;
	}

	// nothing behind it needs to be drawn
	public boolean isOpaque() {
		return false;
	}

	// Key hooks: true when the key was used. The screen offers each key to the focused widget and
	// then to its parents, first as a press (not for auto-repeats), then as typed.
	public boolean onKeyPressed(Widget source, int key) {
		// By default this forwards to onKeyPress, so a subclass may override either one.
		return onKeyPress(source, key);
	}

	public boolean onKeyPress(Component source, int key) {
		return false;
	}

	public boolean onKeyTyped(Widget source, int key, char c) {
		return onKey(source, key, c);
	}

	public boolean onKey(Component source, int key, char c) {
		return false;
	}

	public void onChildFocus(Component child) {
		// Passes the notice up to the root, so every SliderPanel on the way can scroll.
		if (parent != null)
			parent.onChildFocus(this);
	}

	public void onScroll(int wheelDelta) {
	}

	// Mouse hooks in absolute layout units; a press is offered to the widget under the pointer and
	// then to its parents, drags and the release go to the one that took the press.
	public boolean onMouseDown(float mx, float my) {
		return false;
	}

	public void onMouseDrag(float mx, float my) {
	}

	public void onMouseUp(float mx, float my) {
	}

	public boolean hit(float px, float py) {
		// Half-open: the right and bottom edges are outside, so two neighbours sharing an edge
		// never both hit. An invisible component never hits.
		return visible && px >= x && py >= y && px < x + width && py < y + height;
	}
}
