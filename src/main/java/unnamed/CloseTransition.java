package unnamed;

// The quarter-second fade-out of a closing screen.
public final class CloseTransition extends FadeTransition {
	public CloseTransition() {
		super(0.25f);
	}
}
