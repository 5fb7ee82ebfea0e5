package unnamed;

// Easing, and the layer that receives input (null until the intro ends: input is ignored).
public final class Engine {
	static Layer activeLayer;

	// smoothstep of t clamped to [0,1]
	public static float ease(float t) {
		t = Math.max(0, Math.min(1, t));
		// t = 0.5 gives 0.5 and t = 0.25 gives 0.15625; the slope is 0 at both ends.
		return t * t * (3 - 2 * t);
	}

	public static void setActiveLayer(Layer l) {
		activeLayer = l;
	}
}
