package unnamed;

/**
 * A player's region, as PlayerRecord carries it.
 */
public enum Region {
	/**
	 * Ordinal 0, which RegionCodes also writes for a null region.
	 */
	UNKNOWN;
}
