package unnamed;

/**
 * A room's list entry changed, or the room closed.
 */
public final class RoomUpdatedMessage implements Message {
	public final Room game;

	public RoomUpdatedMessage(Room game) {
		this.game = game;
	}
}
