package unnamed;

/**
 * Told when a component's value changes.
 */
public interface ClickListener {
	void onClick(Component source);
}
