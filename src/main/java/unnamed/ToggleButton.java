package unnamed;

/**
 * A button that stays selected once clicked; selecting it clears the toggles of the same kind beside
 * it (a radio row).
 */
public class ToggleButton extends Button {
	public boolean selected;

	public ToggleButton(String text) {
		super(text);
	}

	ToggleButton(String text, TextListener onClick) {
		super(text, onClick);
	}

	public void select() {
		// Matches exact classes, so a subclass of ToggleButton in the same parent forms a separate
		// row.
		if (parent != null)
			for (Object c : parent.children)
				if (c.getClass() == getClass())
					((ToggleButton) c).selected = false;
		selected = true;
	}

	public void deselect() {
		selected = false;
	}

	public boolean isChecked() {
		return selected;
	}

	@Override
	void press() {
		select();
	}

	@Override
	boolean lit() {
		return selected;
	}
}
