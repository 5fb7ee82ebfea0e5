/*
 * Callback that receives the action picked in a dialog, used here with player selection.
 */
package unnamed;

public interface DialogChoiceListener {
  void onChoice(PlayerSelectAction act);
}
