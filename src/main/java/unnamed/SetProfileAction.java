package unnamed;

/**
 * Presence: the profile is in the online screen, looking at a challenge or at none (null).
 */
public final class SetProfileAction implements Message {
	public final Piece profile;
	public final Challenge challenge;

	public SetProfileAction(Piece profile, Challenge challenge) {
		this.profile = profile;
		this.challenge = challenge;
	}
}
