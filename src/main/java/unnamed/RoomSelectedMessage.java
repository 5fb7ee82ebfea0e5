package unnamed;

/**
 * The room the list should highlight.
 */
public final class RoomSelectedMessage implements Message {
	/**
	 * The room to highlight.
	 */
	public final Room room;

	public RoomSelectedMessage(Room room) {
		this.room = room;
	}
}
