/*
 * A modal login box. Log in, or a listener on either field, runs login(false), and Play as guest
 * runs login(true). login checks the input, shows a progress text and calls Network.instance.login
 * for this slot. A successful result closes the box with OK. An error leaves the box open and
 * shows the text for the JoinResult. Back and Escape close it with BACK. choose closes the modal
 * through rootLayer before it tells the listener, if one is set.
 */
package unnamed;

import org.lwjgl.input.Keyboard;

/**
 * The log-in box the online screen opens while nobody is logged in: a name, a password shown as
 * '*', and Log in, Play as guest or Back. It closes only once the player is logged in.
 */
public final class PlayerSelectScreen extends Widget {
	private final PlayerSlot slot;
	private final TextInput nameField = new TextInput("", 20, 16f, 0.3f);
	private final TextInput passwordField = new TextInput("", -1, 16f, 0.3f);
	private final TextLabel message = new TextLabel(" ");
	private DialogChoiceListener listener;

	public PlayerSelectScreen(RoomBrowserScreen owner, PlayerSlot slot) {
		super(new SimplePanel());
		this.slot = slot;
		passwordField.password = true;
		// The same listener is attached to both fields and the Log in button, so all three run the
		// same check.
		TextListener login = new TextListener() {
			public void onClick(Widget source) {
				login(false);
			}
		};
		nameField.addListener(login);
		passwordField.addListener(login);
		FormPanel buttons = new FormPanel(new BoxLayout(Axis.X, 0.2f));
		buttons.add(new Button("Log in", login));
		buttons.add(new Button("Play as guest", new TextListener() {
			public void onClick(Widget source) {
				login(true);
			}
		}));
		buttons.add(new Button("Back", new TextListener() {
			public void onClick(Widget source) {
				choose(PlayerSelectAction.BACK);
			}
		}));
		FormPanel box = new FormPanel(new BoxLayout(Axis.Y, 0.15f));
		box.add(new TextLabel("Log in to play online", LabelStyle.CHALLENGE_TITLE), Constraint.ZOOM);
		box.add(new TextLabel("Name"), Constraint.ZOOM);
		box.add(nameField, Constraint.ZOOM);
		box.add(new TextLabel("Password (not needed for guests)"), Constraint.ZOOM);
		box.add(passwordField, Constraint.ZOOM);
		box.add(message, Constraint.ZOOM);
		box.add(buttons);
		add(new PaddedWidget(box, 0.4f));
	}

	public void setListener(DialogChoiceListener l) {
		listener = l;
	}

	private void login(boolean guest) {
		// Only the name is trimmed; the password is sent exactly as typed.
		String name = nameField.getText().trim();
		String password = passwordField.getText();
		// Guest logins skip this check, and they send an empty password whatever was typed.
		if (!guest && (name.isEmpty() || password.isEmpty())) {
			message.setText("Please enter your name and password.");
			return;
		}
		message.setText("Logging in...");
		Network.instance.login(slot, name, guest ? "" : password, new RequestCallback() {
			public void onResult(Object value) {
				// a second answer may come after the box is gone
				if (rootLayer != null)
					choose(PlayerSelectAction.OK);
			}

			public void onError(Object value, JoinResult result) {
				// The box stays open with the error text so the player can try again.
				message.setText(ErrorTexts.messages.get(result));
			}
		});
	}

	private void choose(PlayerSelectAction action) {
		rootLayer.closeModal(this);
		if (listener != null)
			listener.onChoice(action);
	}

	@Override
	public boolean onKeyPressed(Widget source, int key) {
		// Returning false leaves every other key unhandled by this box.
		if (key != Keyboard.KEY_ESCAPE)
			return false;
		choose(PlayerSelectAction.BACK);
		return true;
	}

	@Override
	public void background(boolean glowPass, float alpha) {
		// The panel box is drawn only in the normal pass, before the children.
		if (!glowPass)
			Widgets.box(width, height, Widgets.PANEL, false, alpha);
		super.background(glowPass, alpha);
	}
}
