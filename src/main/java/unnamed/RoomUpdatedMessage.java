package unnamed;

/**
 * A room's list entry changed, or the room closed.
 */
public final class RoomUpdatedMessage implements Message {
	/**
	 * The room whose entry changed.
	 */
	public final Room room;

	public RoomUpdatedMessage(Room room) {
		this.room = room;
	}
}
