package unnamed;

/**
 * A label that tells its listener when it is clicked, or entered while focused.
 */
public final class Hyperlink extends TextLabel {
	private final TextListener listener;

	public Hyperlink(String text, LabelStyle style, boolean underline, TextListener onClick) {
		super(text, style);
		// onClick must not be null; follow calls it without a check.
		listener = onClick;
		linked = true;
		this.underline = underline;
	}

	@Override
	void follow() {
		listener.onClick(this);
	}
}
