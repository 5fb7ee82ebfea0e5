package unnamed;

/**
 * Lays out a widget instead of its Layout: first its preferred size, then its children.
 */
public interface LayoutCallback {
	void layoutPanel(Widget panel);

	/**
	 * Called after layoutPanel, once the panel's size is settled.
	 */
	void layoutContent(Widget panel);
}
