package unnamed;

/**
 * The rules a session runs under. id is the room mode (see Levels), -1 for rules that are no room
 * mode.
 */
public class Level {
	public int id = -1;

	public Level() {
	}

	public Level(int id) {
		this.id = id;
	}

	/**
	 * By default a level is live, never times out, never completes and has no panels.
	 */
	public boolean isLive() {
		return true;
	}

	public boolean isTimeUp(GameBase game) {
		return false;
	}

	public boolean checkCompletion(GameBase game) {
		return false;
	}

	public void reset(GameBase game) {
	}

	public Widget createPanel() {
		return null;
	}

	public Widget buildInfoPanel() {
		return null;
	}

	// rules of a session that only shows games (replay, preview): no line sounds
	static Level silent(int id) {
		// Each call makes a new anonymous Level that differs only in isLive.
		return new Level(id) {
			@Override
			public boolean isLive() {
				return false;
			}
		};
	}
}
