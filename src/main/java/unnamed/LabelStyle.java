/*
 * Holds the fixed text styles. Each one built from a size and RGB also carries a link variant with
 * the same size in a fixed light blue.
 */
package unnamed;

/**
 * How a label draws its text: font size, RGBA colour, and the variant its links use.
 */
public final class LabelStyle {
	public final float fontSize;
	public final float[] color;
	public final LabelStyle linkStyle;

	public static final LabelStyle DEFAULT = new LabelStyle(0.25f, 1, 1, 1), CHAT_STATUS = new LabelStyle(0.22f, 0.7f, 0.75f, 0.85f),
			CHALLENGE_TITLE = new LabelStyle(0.45f, 1, 0.85f, 0.4f), CHALLENGE_DETAIL = new LabelStyle(0.25f, 0.9f, 0.9f, 0.9f),
			ACHIEVEMENT_TITLE = new LabelStyle(0.3f, 1, 0.85f, 0.4f), ACHIEVEMENT_DESCRIPTION = new LabelStyle(0.22f, 0.85f, 0.85f, 0.85f),
			ACHIEVEMENT_POINTS = new LabelStyle(0.4f, 1, 1, 1), SMALL_LABEL = new LabelStyle(0.2f, 0.75f, 0.78f, 0.85f),
			BIG_LABEL = new LabelStyle(0.5f, 1, 1, 1), CREDITS_TITLE = new LabelStyle(0.8f, 1, 0.85f, 0.4f),
			CREDITS_HEADER = new LabelStyle(0.25f, 0.7f, 0.75f, 0.85f), CREDITS_TEXT = new LabelStyle(0.35f, 1, 1, 1);

	/**
	 * The link variant comes from the other constructor, which makes no variant of its own, so
	 * construction stops after one level.
	 */
	private LabelStyle(float size, float r, float g, float b) {
		fontSize = size;
		color = new float[] {r, g, b, 1};
		linkStyle = new LabelStyle(size, new float[] {0.45f, 0.7f, 1, 1});
	}

	/**
	 * A link style is its own linkStyle, so following linkStyle from any style ends after at most
	 * one step.
	 */
	private LabelStyle(float size, float[] color) {
		fontSize = size;
		this.color = color;
		linkStyle = this;
	}
}
