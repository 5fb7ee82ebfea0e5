/*
 * Handles clicks on one challenge button. A first click selects the challenge: it becomes the
 * screen's selected challenge, the labels show its text and the other buttons are deselected. The
 * table is then cleared behind a wait indicator, and the challenge's scores are requested with a
 * ChallengeResultListener. A second click on the challenge that is already selected starts it
 * instead.
 */
package unnamed;

import java.util.ArrayList;

public final class ChallengeSelectListener implements TextListener {
  public final TextLabel titleLabel;
  
  public final RoomBrowserScreen screen;
  
  public final Indicator indicator;
  public final Table table;
  public final int index;
  public final TextLabel detailsLabel;
  public final Challenge challenge;
  
  /**
   * Clicks that leave the button unselected do nothing.
   */
  public void onClick(Widget widget) {
    if (((ChallengeButton) widget).selected) {
      // Stored in a static field, so the challenges panel can refocus this button when it is
      // activated again.
      RoomBrowserScreen.setLastSelectedIndex(this.index);
      if (RoomBrowserScreen.getSelectedChallenge(this.screen) == this.challenge) {
        RoomBrowserScreen.joinChallenge(this.screen, this.challenge); return;
      }

      RoomBrowserScreen.setSelectedChallenge(this.screen, this.challenge);
      this.titleLabel.setText(this.challenge.title);
      this.detailsLabel.setText(this.challenge.details);
      // Only ChallengeButton children other than the clicked one are deselected, so a single
      // challenge stays selected.
      for (Widget child : (ArrayList<Widget>) RoomBrowserScreen.getChallengeButtons(this.screen).children) {
        Widget other;
        if ((other = child) instanceof ChallengeButton && other != widget) {
          ((ChallengeButton) other).deselect();
        }
      } 
      this.table.clear();
      this.indicator.setAlpha(1.0F);
      if (RoomBrowserScreen.getNameFilterValidator(this.screen) != null) {
        RoomBrowserScreen.getNameFilterValidator(this.screen).setFadeTime(0.1F);
      }
      Network.instance.requestChallengeScores(RoomBrowserScreen.getProfile(this.screen), this.challenge, new ChallengeResultListener(this, widget));
    } 
  }
  
  public ChallengeSelectListener(RoomBrowserScreen screen, int index, Challenge challenge, TextLabel titleLabel, TextLabel detailsLabel, Table table, Indicator indicator) {
    this.screen = screen;
    this.index = index;
    this.challenge = challenge;
    this.titleLabel = titleLabel;
    this.detailsLabel = detailsLabel;
    this.table = table;
    this.indicator = indicator;
  }
}
