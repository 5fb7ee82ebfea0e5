package unnamed;

/**
 * A player was kicked, banned or warned, for the lobby chat.
 */
public final class PlayerPunishedEvent implements Message {
	public final KickReason type;
	public final Piece target;
	/**
	 * The one who issued the punishment, kept apart from its target.
	 */
	public final Piece issuer;

	public PlayerPunishedEvent(KickReason type, Piece target, Piece issuer) {
		this.type = type;
		this.target = target;
		this.issuer = issuer;
	}
}
