package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What a player's game needs from its session: results, timing, the players by slot and dispatch.
 */
public abstract class ConfigBase {
	// player -> final place
	public Map<GameBase, Integer> results = new HashMap<>();
	// seconds of game time per update
	public float timeStep = 0.05f;
	public float cellSize = 1f;
	// the participants by room slot
	public Piece[] pieces = new Piece[0];

	/**
	 * All game messages of the session go through here.
	 */
	public abstract void dispatch(Message m);
}
