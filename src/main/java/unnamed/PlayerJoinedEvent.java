package unnamed;

/**
 * A player entered a session in the given state.
 */
public final class PlayerJoinedEvent implements Message {
	public final Piece player;
	/**
	 * The player's state at the moment of joining, as carried by the event.
	 */
	public final GameState state;

	public PlayerJoinedEvent(Piece player, GameState state) {
		this.player = player;
		this.state = state;
	}
}
