package unnamed;

/**
 * Wire codes of Region: the ordinal; unknown codes read as UNKNOWN.
 */
public final class RegionCodes {
	public static Region fromId(int id) {
		// Negative or too-large codes read as UNKNOWN instead of failing.
		return id >= 0 && id < Region.values().length ? Region.values()[id] : Region.UNKNOWN;
	}

	public static int toId(Region region) {
		return region == null ? 0 : region.ordinal();
	}
}
