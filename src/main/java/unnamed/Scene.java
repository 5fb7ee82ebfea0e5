package unnamed;

/**
 * Something the Layer draws: a 3D scene (drawn with Layer.applyCamera) or, through Component, a
 * widget tree.
 */
public abstract class Scene {
	// per-frame logic
	public void update() {
	}

	// draws the scene; glowPass is the optional blur pass drawn before the normal one
	public void background(boolean glowPass, float alpha) {
	}
}
