package unnamed;

/**
 * Achievement progress of the local player slots.
 */
public final class Progress {
	public static final Progress current = new Progress();

	public boolean isComplete(PlayerSlot slot) {
		// Complete only when every rule reports its progress; an empty ALL counts as complete.
		for (GameRule rule : GameRules.ALL)
			if (!rule.loadProgress(slot))
				return false;
		return true;
	}
}
