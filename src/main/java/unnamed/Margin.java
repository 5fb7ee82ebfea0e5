package unnamed;

/**
 * A stack along an axis with a gap; children added with addAligned keep their alignment across.
 */
public class Margin extends BoxLayout {
	/**
	 * It overrides nothing, so it behaves exactly as BoxLayout.
	 */
	public Margin(Axis axis, float gap) {
		super(axis, gap);
	}
}
