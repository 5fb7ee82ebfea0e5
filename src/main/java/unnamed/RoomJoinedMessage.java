package unnamed;

/**
 * A room appeared in the room list.
 */
public final class RoomJoinedMessage implements Message {
	public final Room game;

	public RoomJoinedMessage(Room game) {
		this.game = game;
	}
}
