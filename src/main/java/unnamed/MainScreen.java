package unnamed;

/**
 * The main menu: it reaches the screens nothing else starts. Up, Down and Tab move between the
 * entries, Enter picks one.
 */
public class MainScreen extends Screen {
	private final String greeting;
	private Button first;

	public MainScreen() {
		this(null);
	}

	// a seasonal line shown above the entries
	protected MainScreen(String greeting) {
		this.greeting = greeting;
	}

	@Override
	public void onCreate() {
		Widget menu = new Widget(new BoxLayout(Axis.Y, 0.25f));
		if (greeting != null)
			menu.addAligned(new TextLabel(greeting, LabelStyle.BIG_LABEL), Alignment.CENTER);
		menu.addAligned(first = new Button("Play online", 0, new Runnable() {
			public void run() {
				// replace swaps the menu out, while Credits below pushes a screen over it.
				layer.replace(MainScreen.this, new RoomBrowserScreen());
			}
		}), Alignment.CENTER);
		menu.addAligned(new Button("Credits", 0, new Runnable() {
			public void run() {
				layer.push(new CreditsScreen());
			}
		}), Alignment.CENTER);
		menu.addAligned(new Button("Quit", 0, new Runnable() {
			public void run() {
				GameLoop.stop();
			}
		}), Alignment.CENTER);
		addAligned(menu, Alignment.CENTER);
	}

	@Override
	public void onShow() {
		// This runs on every show, so the keyboard always starts on Play online.
		focus(first);
	}
}
