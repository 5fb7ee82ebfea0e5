package unnamed;

/**
 * A room was closed; for the lobby chat.
 */
public final class RoomClosedEvent implements Message {
	/**
	 * The room that was closed.
	 */
	public final Room room;

	public RoomClosedEvent(Room room) {
		this.room = room;
	}
}
