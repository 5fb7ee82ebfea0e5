/*
 * Handles submitted text: null or blank input is ignored. Other text is offered first to
 * ReplayCommands, which clears the field when it accepts the command; otherwise the input goes to
 * the menu handler. Constructing an instance registers it as the replay command target.
 */
package unnamed;

public class TextInputListener implements TextListener {
    public final MenuInputHandler menuInput;

    public final MenuScreen parent;

    public TextInputListener (final MenuScreen parent) {
        this.parent = parent;
        this.menuInput = new MenuInputHandler(parent);
        ReplayCommands.setTarget(this);
    }

    @Override
	public void handleInput (final Widget source) {
        final TextInput textInput;
        final String text;
        textInput = (TextInput) source;
        text = textInput.getText();
        if ((text != null) && !"".equals(text.trim())) {
            if (ReplayCommands.handleCommand(text))
                textInput.setText("");
            else
                menuInput.handleInput(source);
        }
    }

}
