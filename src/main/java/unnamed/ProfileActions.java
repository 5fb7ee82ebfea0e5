package unnamed;

/**
 * The profile box of a player picked in a list: the name, and Block or Unblock.
 */
public final class ProfileActions {
	public static void openProfile(final DialogManager dialogs, final Piece player, final Runnable onClose) {
		// A null player opens nothing and never runs onClose.
		if (player == null)
			return;
		// Read once when the box opens; the button label and the action both use this value.
		final boolean blocked = MenuScreen.isBlocked(player);
		dialogs.showMessage(DialogType.INFO, player.name + (player.isGuest() ? " (guest)" : ""),
				new String[] {blocked ? "Unblock" : "Block", "OK"}, new TextListener() {
					public void onClick(Widget source) {
						DialogOptions d = (DialogOptions) source;
						dialogs.dismiss(d);
						// Result 0 is the first button (Block or Unblock); OK only closes the box.
						if (d.getResult() == 0 && blocked)
							MenuScreen.unblockPlayer(player);
						else if (d.getResult() == 0)
							MenuScreen.blockPlayer(player);
						if (onClose != null)
							onClose.run();
					}
				});
	}
}
