package unnamed;

public class TextInputListener implements TextListener {
    public final MenuInputHandler menuInput;

    public final MenuScreen parent;

    public TextInputListener (final MenuScreen parent2) {
        this.parent = parent2;
        this.menuInput = new MenuInputHandler(parent);
        ReplayCommands.setTarget(this);
    }

    @Override
	public void handleInput (final Widget pane) {
        final TextInput textInput;
        final String text;
        textInput = (TextInput) pane;
        text = textInput.getText();
        if ((text != null) && !"".equals(text.trim())) {
            if (ReplayCommands.handleCommand(text))
                textInput.setText("");
            else
                menuInput.handleInput(pane);
        }
    }

}
