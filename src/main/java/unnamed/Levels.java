package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The room modes a room can be created with, by id.
 */
public final class Levels {
	public static final int CHEESE = 1;
	/**
	 * Insertion order makes Classic, id 0, the first key; createGame uses it when given no level.
	 */
	public static final Map<Integer, String> LEVELS = new LinkedHashMap<>();

	static {
		LEVELS.put(0, "Classic");
		LEVELS.put(CHEESE, "Cheese");
	}

	public static Level getLevel(int id) {
		return LEVELS.containsKey(id) ? new Level(id) : null;
	}
}
