package unnamed;

/**
 * The rule is over once the player has spent more than threshold time at or above the bpm beat
 * rate.
 */
public final class SpeedLimitMode extends GameRule
{
	public float remaining;
	public float threshold;
	public int bpm;
	public double lastTime;

	public SpeedLimitMode(String saveKey, final String title, String description, final int bpm, float threshold, int points, boolean secret)
	{
		super(saveKey, title, description, "Speedlimit: " + bpm + " BPM", points, secret);
		this.bpm = bpm;
		this.threshold = threshold;
	}
	
	@Override
	public void reset(GameBase player)
	{
		// Clearing lastTime makes the first elapsed value count from zero.
		lastTime = 0d;
		remaining = threshold;
	}
	
	@Override
	public boolean checkCompletion(GameBase player)
	{
		if (player.state != GameState.PLAYING) return false;
		
		// Time only runs down while the player's speed is at least bpm. lastTime is updated on every call
		// either way, so time spent below the rate is never charged.
		if (player.speed >= bpm)
		remaining -= (player.elapsedTime - lastTime);
		lastTime = player.elapsedTime;
		
		if (remaining < 0)
			return true;
		
		return false;
	}
	
	@Override
	public Widget buildInfoPanel()
	{
		FormPanel infoPanel = new FormPanel(new FormLayout());
		
		TextLabel infoLabel = new TextLabel("Speedlimit", LabelStyle.SMALL_LABEL);
		infoPanel.add(infoLabel, FormLayout.LABEL_POSITION);
		
		infoLabel = new TextLabel(this.bpm + " BPM", LabelStyle.BIG_LABEL);
		infoPanel.add(infoLabel);
		
		return infoPanel;
	}	
}
