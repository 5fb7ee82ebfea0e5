package unnamed;

/**
 * The inert session the room browser's preview shows until a room is selected.
 */
public final class PreviewScene extends Game {
	public PreviewScene(Board board) {
		super(-1, "Preview");
		rules = Level.silent(-1);
	}

	@Override
	public void removeProfile(Piece profile) {
	}
}
