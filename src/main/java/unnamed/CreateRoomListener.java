/*
 * Reads the New room form and asks the screen to create a room with the checked level, the team
 * play flag and the speed limit. The score limit is always -1 and spectators are always off.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class CreateRoomListener implements TextListener {
  public final RoomBrowserScreen screen;
  
  public CreateRoomListener(RoomBrowserScreen screen) {
    this.screen = screen;
  }
  
  public void onClick(Widget widget) {
    Level level = null;
    // If several toggles are checked, the last one in map iteration order wins. With none checked,
    // level stays null.
    for (Map.Entry entry : (Set<Map.Entry>) RoomBrowserScreen.getRoomSettings(this.screen).entrySet()) {
      Map.Entry current;
      if (((ToggleButton) (current = entry).getValue()).isChecked()) {
        level = Levels.getLevel(((Integer) current.getKey()).intValue());
      }
    } 
    int scoreLimit = -1, speed;
    int speedLimit;
    CreateRoomListener target;
    // The slider's top position means no limit. Other positions map linearly; for example, value 3
    // gives 3 * 10 + 50 = 80.
    if ((speed = RoomBrowserScreen.getSpeedSlider(this.screen).getValue()) == RoomBrowserScreen.getSpeedSlider(this.screen).getMax()) {
      speedLimit = Integer.MAX_VALUE;
      target = this;
    } else {
      speedLimit = (speed * 10) + 50;
      target = this;
    } 
    target.screen.createRoom(RoomBrowserScreen.getRoomNameField(this.screen).getText(), level, RoomBrowserScreen.getTeamPlayCheckBox(this.screen).isChecked(), false, scoreLimit, speedLimit);
  }
}
