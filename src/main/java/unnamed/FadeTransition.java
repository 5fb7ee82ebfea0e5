package unnamed;

import net.torviria.cultris.Cultris;

// A fade-out over a fixed time, driven by GameLoop.frameDelta; instant when animations are off.
public class FadeTransition {
	private final float seconds;
	private float elapsed;

	public FadeTransition(float seconds) {
		// With animations off, seconds is 0, so done() holds at once and alpha() never divides by
		// zero.
		this.seconds = Cultris.animtoggle == 0 ? 0 : seconds;
	}

	void update() {
		elapsed += GameLoop.frameDelta;
	}

	// the opacity of what is fading out: 1 down to 0
	float alpha() {
		return done() ? 0 : 1 - elapsed / seconds;
	}

	boolean done() {
		return elapsed >= seconds;
	}
}
