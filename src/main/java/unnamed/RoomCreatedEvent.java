package unnamed;

/**
 * A room was created; for the lobby chat.
 */
public final class RoomCreatedEvent implements Message {
	/**
	 * The room that was created.
	 */
	public final Room room;

	public RoomCreatedEvent(Room room) {
		this.room = room;
	}
}
