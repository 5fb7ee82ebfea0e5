package unnamed;

// Reads settings/sfx_settings.txt: whether the line sounds of other players' boards play (1) or not (0).
public final class SfxSettings {
	public static int readenemySFXtoggle() {
		// On (1) when the file or key is missing.
		return Settings.readInt("sfx_settings.txt", "enemy_sfx", 1);
	}
}
