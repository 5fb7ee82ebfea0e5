/*
 * Computes one scoreboard cell value from a game; Statistic entries supply implementations.
 */
package unnamed;

public interface StatGetter {
	public Object getValue(GameBase game);
}
