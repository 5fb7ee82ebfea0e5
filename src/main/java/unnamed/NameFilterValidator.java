package unnamed;

/**
 * Eases a target's opacity changes over a time (the channels ONLY_ALPHA and EVERYTHING). Only an
 * Indicator's opacity can be driven; with any other target, or none, it does nothing.
 */
public final class NameFilterValidator {
	private final Indicator target;

	public NameFilterValidator(NameFilter channels, Widget target) {
		// The target is fixed here; ONLY_POSITION_SIZE never touches opacity, so that channel gets
		// no target.
		this.target = channels != NameFilter.ONLY_POSITION_SIZE && target instanceof Indicator ? (Indicator) target : null;
	}

	public void setFadeTime(float seconds) {
		if (target != null)
			target.fadeTime = seconds;
	}
}
