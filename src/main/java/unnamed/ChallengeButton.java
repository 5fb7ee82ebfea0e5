package unnamed;

/**
 * A challenge in the list: a click toggles it, then tells the listener.
 */
public final class ChallengeButton extends ToggleButton {
	public ChallengeButton(String title, TextListener onClick) {
		super(title, onClick);
	}

	@Override
	void press() {
		// Flips on each click, so a second click deselects it.
		selected = !selected;
	}

	// Picks it again, as a click does (the challenge remembered when the screen opens); the
	// SliderPanels around it scroll it into view, as for a focus, but the key focus stays where it
	// is (its tab may be hidden).
	public void scrollTo(float dx, float dy) {
		// The parents scroll first, then the click runs. dx and dy are not used.
		if (parent != null)
			parent.onChildFocus(this);
		click();
	}
}
