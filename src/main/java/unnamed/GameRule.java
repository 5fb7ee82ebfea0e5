/*
 * Base for rules that unlock during play. Each rule holds a save key, display text, a point value
 * and a secret flag, and is enabled on construction. Subclasses override the unlock test, and
 * progress is stored per player slot through Settings.
 */
package unnamed;

public abstract class GameRule extends Level {

	public String saveKey;
	
	public String title, description;
	
	public String requirement;
	
	public int points;
	
	public boolean secret;
	
	public boolean enabled;
	
	public GameRule() {
		this(null, null, null, null, 0, false);
	}
	
	public GameRule(String saveKey, String title, String description, String requirement, int points, boolean secret) {
		this.saveKey = saveKey;
		this.title = title;
		this.description = description;
		this.requirement = requirement;
		this.points = points;
		this.secret = secret;
		
		enabled = true;
	}
	
	public Widget getIcon() {
		return null;
	}
	
	public boolean isUnlocked(GameBase grid) {
		return false;
	}
	
	/**
	 * Ignores the grids, starting board and bag and falls back to isUnlocked, so a subclass that
	 * needs only the game state overrides that method instead.
	 */
	public boolean checkUnlock(GameBase grid, int[][] grids, Board startOfGame, int[] sevenBag) {
		return isUnlocked(grid);
	}
	
	public void onRoundEnd(GameBase grid) {
		
	}
	
	public boolean loadProgress(PlayerSlot slot) {
		// Checks this rule's saveKey against the entry named by the slot prefix plus "ua";
		// saveProgress writes to the same entry.
		return Settings.matchesProgress(slot.prefix + "ua", saveKey);
	}
	
	public void saveProgress(PlayerSlot slot) {
		Settings.putProgress(slot.prefix + "ua", saveKey);
	}
	
}
