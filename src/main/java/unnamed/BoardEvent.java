package unnamed;

/**
 * Lines sent from one player to another; path holds the cleared rows + 10.
 */
public final class BoardEvent implements Message {
	public final Piece from, to;
	public final int count;
	public final int[] path;

	/**
	 * The path array is stored as given, not copied.
	 */
	public BoardEvent(Piece from, Piece to, int count, int[] path) {
		this.from = from;
		this.to = to;
		this.count = count;
		this.path = path;
	}
}
