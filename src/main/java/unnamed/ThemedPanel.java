package unnamed;

/**
 * A panel behind its content: a fill for the theme (none for NONE) and a thin frame when framed.
 * The content is shifted by the offset and inset by `inset` pixels of a 600-pixel-high view.
 */
public final class ThemedPanel extends Widget {
	private final Widget content;
	private final float offsetX, offsetY, inset;
	private final ThemeChoice theme;
	private final boolean framed;

	public ThemedPanel(Widget content, float offsetX, float offsetY, ThemeChoice theme, boolean framed, int inset) {
		super(new Layout());
		this.content = content;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.theme = theme;
		this.framed = framed;
		// Scales the inset from a 600-high view to the current view height; for example, an inset
		// of 10 at viewHeight 900 gives 15.
		this.inset = inset * Layer.viewHeight / 600;
		add(content);
	}

	@Override
	public void pack() {
		super.pack();
		preferredWidth = content.preferredWidth + 2 * inset;
		preferredHeight = content.preferredHeight + 2 * inset;
	}

	@Override
	public void doLayout() {
		content.setPosition(x + offsetX + inset, y + offsetY + inset);
		// Clamped at zero so that a panel smaller than twice its inset never gives the content a
		// negative size.
		content.setSize(Math.max(0, width - 2 * inset), Math.max(0, height - 2 * inset));
		super.doLayout();
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		if (!glowPass && theme != ThemeChoice.NONE) {
			// The fill uses half the given alpha, while the frame below uses the full alpha; both
			// are skipped in the glow pass.
			Widgets.color(theme == ThemeChoice.LIGHT ? Widgets.LIGHT : Widgets.PANEL, alpha * 0.5f);
			Widgets.fill(0, 0, width, height);
		}
		if (!glowPass && framed) {
			Widgets.color(Widgets.LIGHT, alpha);
			Widgets.frame(0, 0, width, height);
		}
		super.background(glowPass, alpha);
	}
}
