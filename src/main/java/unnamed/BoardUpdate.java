package unnamed;

/**
 * A player's game frame for the room: kind 0 = snapshot (GameBase.writeState), 1 = one update
 * (RemoteGame.applyUpdate).
 */
public final class BoardUpdate implements Message {
	public final Piece player;
	public final int kind;
	public final byte[] data;

	/**
	 * Only kinds 0 and 1 have a meaning; kind is not checked here.
	 */
	public BoardUpdate(Piece player, int kind, byte[] data) {
		this.player = player;
		this.kind = kind;
		this.data = data;
	}
}
