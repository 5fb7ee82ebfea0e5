package unnamed;

/**
 * The room the list should highlight.
 */
public final class RoomSelectedMessage implements Message {
	public final Room game;

	public RoomSelectedMessage(Room game) {
		this.game = game;
	}
}
