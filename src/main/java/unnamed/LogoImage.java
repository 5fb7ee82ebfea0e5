package unnamed;

/**
 * The studio's logo: its name drawn as text fitted into the given size.
 */
public final class LogoImage extends Widget {
	private static final String NAME = "Example Studio";

	public LogoImage(DialogType kind, float w, float h) {
		super(new Layout());
		preferredWidth = w;
		preferredHeight = h;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (glowPass)
			return;
		// The largest size at which the name fits both the height and the width.
		float size = Math.min(height / Widgets.LINE, width / TextMesh.getWidth(NAME));
		Widgets.text(NAME, (width - Widgets.textWidth(NAME, size)) / 2, (height - size * Widgets.LINE) / 2, size, Widgets.WHITE, alpha);
	}
}
