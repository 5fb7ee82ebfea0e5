package unnamed;

// Reads settings/anim_settings.txt: 1 animates transitions, 0 makes them instant.
public final class readanimtoggle {
	public static int returnvalue() {
		// 1 is the value used when no setting is found.
		return Settings.readInt("anim_settings.txt", "animtoggle", 1);
	}
}
