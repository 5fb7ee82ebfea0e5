/*
 * Fills the challenge leaderboard once a score request answers. ChallengeSelectListener creates
 * one of these per request, passing itself and the clicked button. Success arrives through
 * onResult and failure through onError. Both paths first check that the button is still selected,
 * so an answer for a challenge the user has since left is dropped. Both also end by hiding the
 * wait indicator and starting the validator's fade. On success the table is rebuilt with five or
 * six columns, depending on whether the challenge has a secondary score.
 */
package unnamed;

import java.util.Iterator;

public final class ChallengeResultListener implements RequestCallback {
  public final Widget selectedButton;
  public final ChallengeSelectListener parent;
  
  public void onError(Object value, JoinResult result) {
    onLoadFailed((ChallengeResult) value, result);
  }

  public ChallengeResultListener(ChallengeSelectListener parent, Widget selectedButton) {
    this.parent = parent;
    this.selectedButton = selectedButton;
  }
  
  public void onLoaded(ChallengeResult result) {
    // The answer is ignored once the user has picked another challenge, because that click
    // deselected this button and started its own request.
    if (!((ChallengeButton) this.selectedButton).selected) {
      return;
    }
    // A rank of 0 leaves the details label showing only the challenge details. Any other rank
    // appends a blank line and a sentence with the formatted rank and personal record.
    if (result.rank != 0) {
      this.parent.detailsLabel.setText(new StringBuilder().insert(0, this.parent.challenge.details)
                                       .append("\n").append("\n").append("You're ranked ").append(ScoreFormat.rank(result.rank))
                                       .append(" in this challenge ").append("with a personal record of ")
                                       .append(this.parent.challenge.primaryScore.formatScore(result.score)).append(".").toString());
    } 

    // Headers are set again on each load because they depend on this challenge's score types. The
    // last column holds the replay button.
    this.parent.table.clear();
    if (this.parent.challenge.secondaryScore == ScoreType.NONE) {
      this.parent.table.setColumns(new String[] {
            "", "", "Player", RoomBrowserScreen.scoreLabelOf(this.parent.screen, this.parent.challenge.primaryScore), ""
          }, new ColumnAlign[] {
            ColumnAlign.RIGHT, ColumnAlign.MIN, ColumnAlign.LEFT, ColumnAlign.RIGHT, ColumnAlign.RIGHT
          });
    } else {
      this.parent.table.setColumns(new String[] {
            "", "", "Player", RoomBrowserScreen.scoreLabelOf(this.parent.screen, this.parent.challenge.primaryScore),
            RoomBrowserScreen.scoreLabelOf(this.parent.screen, this.parent.challenge.secondaryScore), ""
          }, new ColumnAlign[] {
            ColumnAlign.RIGHT, ColumnAlign.MIN, ColumnAlign.LEFT, ColumnAlign.RIGHT, ColumnAlign.RIGHT, ColumnAlign.RIGHT
          });
    } 
    // Rows are numbered from 1 in the order the entries arrive, giving labels "1. ", "2. " and so
    // on.
    int i = 1;
    for (ChallengeResult entry : result.entries) {
      // Searches the network's known pieces for one with the entry's id. The piece stays null
      // unless a match is found.
      Piece found, piece = null;
      Iterator iterator = Network.instance.getPieces().iterator();
      while (true) {
        if (!iterator.hasNext()) {
          found = piece;
          break;
        }
        Piece candidate;
        if ((candidate = (Piece) iterator.next()).id == entry.id) {
          found = piece = candidate;
          break;
        } 
      }
      // An unknown player gets a new Piece built from the entry's name, id and color. This gives
      // every row a Piece key that the table's select listener can open a profile for.
      if (found == null) {
        piece = new Piece(entry.name, entry.id, entry.color);
      }
      if (this.parent.challenge.secondaryScore == ScoreType.NONE) {
        Table table = this.parent.table;
        Object[] cells = new Object[5];
        String s = new StringBuilder().insert(0, Integer.toString(i)).append(". ").toString(); i++;
        cells[0] = s;
        cells[1] = new Icon(entry.color, 0.29F, 0.29F);
        cells[2] = entry.name;
        cells[3] = new StringBuilder().insert(0, " ")
          .append(this.parent.challenge.primaryScore.formatScore(entry.score)).toString();
        // createReplayButton returns null for rank 0, so such rows get no replay button.
        cells[4] = RoomBrowserScreen.createReplayButton(this.parent.screen, entry.rank);
        table.addRow(piece, cells);
        continue;
      } 
      Table table = this.parent.table;
      Object[] cells = new Object[6];
      String s = new StringBuilder().insert(0, Integer.toString(i)).append(". ").toString(); i++;
      cells[0] = s;
      cells[1] = new Icon(entry.color, 0.29F, 0.29F);
      cells[2] = entry.name;
      cells[3] = new StringBuilder().insert(0, " ")
        .append(this.parent.challenge.primaryScore.formatScore(entry.score)).toString();
      cells[4] = new StringBuilder().insert(0, " ")
        .append(this.parent.challenge.secondaryScore.formatScore(entry.secondary)).toString();
      cells[5] = RoomBrowserScreen.createReplayButton(this.parent.screen, entry.rank);
      table.addRow(piece, cells);
    } 
    // Undoes the waiting state set up by ChallengeSelectListener. The fade time is only set when a
    // validator exists.
    this.parent.indicator.setAlpha(0.0F);
    if (RoomBrowserScreen.getNameFilterValidator(this.parent.screen) != null) {
      RoomBrowserScreen.getNameFilterValidator(this.parent.screen).setFadeTime(0.2F);
    }
  }

  public void onResult(Object value) {
    onLoaded((ChallengeResult) value);
  }
  
  /**
   * On failure the table stays as ChallengeSelectListener cleared it; only the waiting state is
   * undone.
   */
  public void onLoadFailed(ChallengeResult result, JoinResult error) {
    if (!((ChallengeButton) this.selectedButton).selected) {
      return;
    }
    this.parent.indicator.setAlpha(0.0F);
    if (RoomBrowserScreen.getNameFilterValidator(this.parent.screen) != null) {
      RoomBrowserScreen.getNameFilterValidator(this.parent.screen).setFadeTime(0.2F);
    }
  }
}
