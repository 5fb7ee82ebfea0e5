package unnamed;

/**
 * A room appeared in the room list.
 */
public final class RoomJoinedMessage implements Message {
	/**
	 * The room that now appears in the list.
	 */
	public final Room room;

	public RoomJoinedMessage(Room room) {
		this.room = room;
	}
}
