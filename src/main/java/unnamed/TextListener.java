package unnamed;

/**
 * Called when a widget is clicked or its text is entered. Implementers override either method;
 * the toolkit calls onClick.
 */
public interface TextListener {
	/**
	 * Each default calls the other, so an implementer must override at least one.
	 */
	default void onClick(Widget source) {
		handleInput(source);
	}

	default void handleInput(Widget source) {
		onClick(source);
	}
}
