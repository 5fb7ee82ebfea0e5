package unnamed;

/**
 * A chat screen that listens to a session: every message it hears goes to MenuScreen.handleEvent.
 */
public abstract class ControlSet extends MenuScreen implements EventListener {
	public ControlSet(String title) {
		super(title);
	}

	public void onEvent(Message m) {
		handleEvent(m);
	}
}
