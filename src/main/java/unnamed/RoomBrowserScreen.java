/*
 * Runs the online lobby as a set of tabs: rooms, challenges with their leaderboards, the lobby
 * chat with a player list, room creation, and achievements for registered profiles. onShow builds
 * the tabs and then enters the network with the first player's profile, asking the user to pick
 * one if none exists. Network messages then reach onMessage, which updates the room list, the
 * player table and the error dialogs. Selecting a room previews it and enables the join button;
 * selecting the same room again joins it. The static accessors let the listener classes reach
 * private fields, and onHide saves the New room choices to Settings under "rm", "rmte" and "rmsl".
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public final class RoomBrowserScreen extends BaseScreen implements InputScreen {
  private TextLabel roomInfoLabel;
  private TextInput roomNameField;
  private FormPanel lobbyTab;
  private FormPanel indicatorFrame;
  private RoomList roomList;
  private Piece profile;
  private MatchView previewPanel;
  private SpeedSlider speedLimitSlider;
  private CheckBox teamPlayCheckBox;
  /**
   * The room previewed last. Selecting it again while the join button is enabled joins it.
   */
  private Game lastSelectedRoom;
  /**
   * Index of the last chosen challenge button. It is static, so it is shared by all instances of
   * this screen.
   */
  private static int selectedIndex;
  private Table playerTable;
  private Button joinButton;
  /**
   * Maps each level key from Levels.LEVELS to its toggle button in the New room form.
   */
  private HashMap roomSettingsMap;
  /**
   * Set by leave, so network errors that arrive afterwards no longer raise dialogs.
   */
  private boolean leaving;
  private FormPanel challengeButtons;
  private Button createRoomButton;
  private MenuScreen lobbyChat;
  private Challenge selectedChallenge;
  private NameFilterValidator nameFilterValidator;

  /**
   * Lets listener classes start a challenge through the private startChallenge.
   */
  public static void joinChallenge(RoomBrowserScreen screen, Challenge challenge) {
    screen.startChallenge(challenge);
  }

  public static DialogManager getDialogs(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * Registered players go straight to the game. Guests are first warned that results are not
   * saved: choice 0 opens the registration page in a browser, choice 1 plays anyway, and any other
   * choice only dismisses the dialog. Both play paths send the challenge in a SetProfileAction
   * before switching to a GameFlow.
   */
  private void startChallenge(final Challenge challenge) {
    cleanupRoomState();
    if (this.profile.isGuest()) {
      this.dialogs.showMessage(DialogType.INFO, "If you play without a Blockhall.example account your result will\nnot be saved. Creating an account is free, easy and quick.\n\nWould you like to create an account now?", DialogOptions.ACCOUNT_CHOICES, new TextListener() {
        public void onClick(Widget choice) {
          RoomBrowserScreen.getDialogsForRejoin(RoomBrowserScreen.this).dismiss((DialogOptions) choice);
          switch (((DialogOptions) choice).getResult()) {
            case 0:
              // In fullscreen, close is called on the dialog manager before the browser page
              // opens.
              if (Display.isFullscreen()) {
                RoomBrowserScreen.getDialogsForLeave(RoomBrowserScreen.this).close();
              }
              Sys.openURL("http://blockhall.example/dl.aspx?v=reg"); return;
            case 1:
              Network.instance.send(new SetProfileAction(RoomBrowserScreen.getProfile(RoomBrowserScreen.this), challenge));
              RoomBrowserScreen.getDialogsForChallengeStart(RoomBrowserScreen.this).switchTo(RoomBrowserScreen.this, new GameFlow(RoomBrowserScreen.getProfile(RoomBrowserScreen.this), challenge));
              return;
          }
        }
      });
      return;
    } 
    Network.instance.send(new SetProfileAction(this.profile, challenge));
    this.dialogs.switchTo(this, new GameFlow(this.profile, challenge));
  }

  public static DialogManager getDialogsForRejoin(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * Joins the game with the second argument true (joinRoom passes false), behind a "Joining..."
   * wait dialog. On success the preview shows the game, the join button is enabled and the info
   * label reflects the player count. Failures reported by the callback and exceptions thrown by
   * join both dismiss the wait dialog and show an error without leaving the screen.
   */
  public void previewRoom(final Game game) {
    // Clears the previous preview and disables joining until this join succeeds.
    cleanupRoomState();
    final DialogOptions waitDialog = this.dialogs.showDialogWithResult(DialogType.WAIT, "Joining...", DialogOptions.NONE);
    try {
      game.join(this.profile, true, null, new RequestCallback() {
        public void onError(Object value, JoinResult result) {
          onJoinFailed((GameBase) value, result);
        }

        public void onJoinFailed(GameBase gameBase, JoinResult result) {
          RoomBrowserScreen.getDialogsForCreated(RoomBrowserScreen.this).dismiss(waitDialog);
          RoomBrowserScreen.this.showError((String) ErrorTexts.messages.get(result), false);
        }

        public void onJoined(GameBase gameBase) {
          RoomBrowserScreen.getDialogsForJoined(RoomBrowserScreen.this).dismiss(waitDialog);
          RoomBrowserScreen.getPreviewPanel(RoomBrowserScreen.this).setSession(game);
          RoomBrowserScreen.getJoinButton(RoomBrowserScreen.this).setEnabled(true);
          RoomBrowserScreen.this.updateRoomInfo(game.roundPlayers.size());
        }

        public void onResult(Object value) {
          onJoined((GameBase) value);
        }
      });
      return;
    } catch (Exception e) {
      e.printStackTrace();
      this.dialogs.dismiss(waitDialog);
      // An exception thrown by join itself is reported as JoinResult.UNKNOWN.
      showError((String) ErrorTexts.messages.get(JoinResult.UNKNOWN), false);
      return;
    } 
  }

  public static TextInput getRoomNameField(RoomBrowserScreen screen) {
    return screen.roomNameField;
  }

  public static DialogManager getDialogsForRetry(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public void onMessage(Message message) {
    Message received;
    if (message instanceof RoomJoinedMessage) {
      received = (RoomJoinedMessage) message;
      // Joined and updated rooms are both passed to addRoom.
      this.roomList.addRoom(((RoomJoinedMessage) received).room);
      return;
    } 
    if (message instanceof RoomUpdatedMessage) {
      received = (RoomUpdatedMessage) message;
      this.roomList.addRoom(((RoomUpdatedMessage) received).room);
      return;
    } 
    if (message instanceof RoomSelectedMessage) {
      received = (RoomSelectedMessage) message;
      this.roomList.selectRoom(((RoomSelectedMessage) received).room);
      return;
    } 
    if (message instanceof ErrorMessage) {
      received = (ErrorMessage) message;
      // An error closes every open dialog. If the screen is not leaving, it shows the mapped text
      // with leave set, so confirming the message exits to the main screen.
      this.dialogs.clearAll();
      if (!this.leaving) {
        showError((String) ErrorTexts.messages.get(((ErrorMessage) received).errorCode), true);
        return;
      } 
    } else if (message instanceof KickMessage) {
      KickMessage kick = (KickMessage) message;
      received = kick;
      // Shows the kick notice only for a warning to a local user. Other kicks are ignored here.
      if (kick.reason == KickReason.WARNING && Network.instance.isLocalUser(((KickMessage) received).userId)) {
        this.dialogs.showDialog(new KickNoticeDialog(((KickMessage) received).message, ((KickMessage) received).duration));
        return;
      } 
    } else {
      // Any change to the player list rebuilds the lobby player table.
      if (message instanceof PlayersChangedMessage) {
        refreshPlayerTable();
        return;
      } 
      if (message instanceof RefreshMessage) {
        refreshPlayerTable();
      } 
    } 
  }

  /**
   * Builds the New room form on a seven-column grid. The form holds the title field, one toggle
   * per level, the speed slider and its label, the team play box and the create button, and it
   * restores saved values from Settings. It also links these widgets for focus movement and wraps
   * the form in an outer panel anchored to the top.
   */
  private FormPanel buildCreateRoomPanel() {
    int gridWidth = 7;
    float labelX = 0.1f;
    float fieldX = 0.4f;
    FormPanel panel = new FormPanel(new GridLayout(gridWidth, labelX, fieldX));

    panel.add(new TextLabel("Title"));
    this.roomNameField = new TextInput("");
    this.roomNameField.setFontSize(5.0F);
    // Prefills the title with the first player's name followed by "'s room".
    updateRoomTitle();
    panel.add(this.roomNameField, 6);

    panel.add(new TextLabel("Game mode", Alignment.LEFT_TOP));
    FormPanel modePanel = new FormPanel(new GridLayout(1, 0.0F, 0.2F));
    this.roomSettingsMap = new HashMap();

    // One toggle is created per level, keyed by the level's key, so CreateRoomListener and onHide
    // can map the checked toggle back to a level id.
    Object iter = Levels.LEVELS.entrySet().iterator();
    Object entry;
    for (Object it = iter; ((Iterator) it).hasNext(); it = iter) {
      entry = (Map.Entry) ((Iterator) iter).next();
      
      this.roomSettingsMap.put(((Map.Entry) entry).getKey(), new ToggleButton((String) ((Map.Entry) entry).getValue()));
      modePanel.add((Widget) this.roomSettingsMap.get(((Map.Entry) entry).getKey()));
    }
    FormPanel result;
    try {
      ((ToggleButton) this.roomSettingsMap.get(Integer.valueOf(Settings.getInt("rm")))).select();
      result = panel;
    } catch (NullPointerException e) {
      ((ToggleButton) this.roomSettingsMap.values().iterator().next()).select();
      result = panel;
    }
    result.add(modePanel, 6);
    

    panel.add(new TextLabel("Speed limit", Alignment.LEFT_TOP));
    this.speedLimitSlider = new SpeedSlider(11);
    iter = new TextLabel();
    final Object speedLabel = iter;
    // The label beside the slider shows "Unlimited" at the top position and otherwise the limit
    // value; for example, position 2 shows 70.
    this.speedLimitSlider.setListener(new TextListener() {
        public void onClick(Widget widget) {
          if (RoomBrowserScreen.getSpeedSlider(RoomBrowserScreen.this).getValue() == RoomBrowserScreen.getSpeedSlider(RoomBrowserScreen.this).getMax()) {
            ((TextLabel) speedLabel).setText("Unlimited");
            return;
          }
          ((TextLabel) speedLabel).setText(new StringBuilder().insert(0, "")
                                           .append(RoomBrowserScreen.getSpeedSlider(RoomBrowserScreen.this).getValue() * 10 + 50).toString());
        }
      });
    this.speedLimitSlider.setValue(0);
    this.speedLimitSlider.setValue(1);
    FormPanel panel1;
    // The saved "rmsl" value is inverted with (rmsl - 50) / 10, so 80 restores position 3.
    // Integer.MAX_VALUE restores the top position.
    if (Settings.getInt("rmsl") == Integer.MAX_VALUE) {
      panel1 = panel;
      this.speedLimitSlider.setValue(this.speedLimitSlider.getMax());
    } else {
      this.speedLimitSlider.setValue((Settings.getInt("rmsl") - 50) / 10);
      panel1 = panel;
    }
    panel1.add(this.speedLimitSlider, 3);
    panel.add(new PaddedWidget((Widget) iter, 0.2F, 0.0F, 0.0F, 0.0F), 3);

    // Team play starts checked when the saved "rmte" value is nonzero.
    this.teamPlayCheckBox = new CheckBox("Team play", Settings.getInt("rmte") != 0, LabelStyle.DEFAULT);
    panel.add(new Spacer(), 1);
    panel.add(this.teamPlayCheckBox);

    panel.add(new Spacer(), 5);
    panel.add(new Spacer(), 6);

    this.createRoomButton = new Button("Create room", new CreateRoomListener(this));
    panel.add(this.createRoomButton);
    
    // Builds the focus grid with one widget per row: the name field, each toggle, the slider, the
    // check box, the create button and the name field again. That gives 5 + n rows for n levels.
    entry = new Widget[5 + this.roomSettingsMap.size()][1];
    ((Widget[][]) entry)[0][0] = this.roomNameField;
    int row = 0;
    Object cursor = iter = this.roomSettingsMap.values().iterator();
    while (((Iterator) cursor).hasNext()) {
      ToggleButton toggle = (ToggleButton) ((Iterator) iter).next();
      cursor = iter;
      Widget[] cells = ((Widget[][]) entry)[(1 + row)];row++;cells[0] = toggle;
    } 
    ((Widget[][]) entry)[(1 + this.roomSettingsMap.size())][0] = this.speedLimitSlider;
    ((Widget[][]) entry)[(2 + this.roomSettingsMap.size())][0] = this.teamPlayCheckBox;
    ((Widget[][]) entry)[(3 + this.roomSettingsMap.size())][0] = this.createRoomButton;
    ((Widget[][]) entry)[(4 + this.roomSettingsMap.size())][0] = this.roomNameField;
    FocusGrid.link((Widget[][]) entry);
    
    iter = new FormPanel(new FormLayout());
    ((FormPanel) iter).add(new PaddedWidget(panel, 0.15F), FormLayout.NORTH);
    return (FormPanel) iter;
  }

  public static DialogManager getDialogsForLevel(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * Rebuilds the lobby table from the network's current pieces. As rows are added, registered
   * players found in the block list by name, and guests found by number, are passed to
   * MenuScreen.blockPlayer.
   */
  private void refreshPlayerTable() {
    Object selected = this.playerTable.getSelected();
    this.playerTable.clear();
    Iterator iter;
    for (Iterator iterator = iter = Network.instance.getPieces().iterator(); iterator.hasNext(); iterator = iter) {
      Piece piece = (Piece) iter.next();
      Table table = this.playerTable;
      Object[] cells = new Object[2];

      cells[0] = new Icon(piece.name, 0.29f, 0.29f);
      if (piece.isRegistered() && BlockListManager.containsName(piece.name)) {
        MenuScreen.blockPlayer(piece);
      } else if (!piece.isRegistered() && BlockListManager.containsNumber(piece.number)) {
        MenuScreen.blockPlayer(piece);
      } 
      cells[1] = piece.name;
      table.addRow(piece, cells);
    } 
    // Restores the selection saved before clearing, so a refresh keeps the chosen player selected.
    this.playerTable.setSelected(selected);
    this.playerTable.refresh();
  }

  public static DialogManager getDialogsForProfile(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static RoomList getRoomList(RoomBrowserScreen screen) {
    return screen.roomList;
  }

  public static DialogManager getDialogsForError(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static DialogManager getDialogsForJoined(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static MenuScreen getLobbyChat(RoomBrowserScreen screen) {
    return screen.lobbyChat;
  }

  public static int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Releases the preview session, stops receiving network messages and saves the New room form.
   * Each form field is checked for null because it is only created while onShow builds the panels.
   */
  @Override
  public void onHide() {
    cleanupRoomState();
    super.onHide();
    Network.instance.removeListener(this);
    if (this.roomSettingsMap != null) {
      Iterator iter = this.roomSettingsMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry;
        // Saves the key of the checked level toggle. If several are checked, the last one iterated
        // wins.
        if (((ToggleButton) (entry = (Map.Entry) iter.next()).getValue()).isChecked()) {
          Settings.setInt("rm", ((Integer) entry.getKey()).intValue());
        }
      } 
    } 
    if (this.teamPlayCheckBox != null) {
      Settings.setInt("rmte", this.teamPlayCheckBox.isChecked() ? 1 : 0);
    } 
    if (this.speedLimitSlider != null) {
      int speed;
      // Stores the limit itself rather than the slider position; for example, position 3 becomes
      // 80, and the top position becomes Integer.MAX_VALUE. buildCreateRoomPanel inverts this.
      if ((speed = this.speedLimitSlider.getValue()) == this.speedLimitSlider.getMax()) {
        speed = Integer.MAX_VALUE;
      } else {
        speed = (speed * 10) + 50;
      } 
      Settings.setInt("rmsl", speed);
    } 
  }

  public static Button createReplayButton(RoomBrowserScreen screen, int index) {
    return screen.buildReplayButton(index);
  }

  /**
   * Builds the Rooms tab: the room list on the left, and on the right a framed preview with its
   * info label and a join button at the bottom. Choosing a room in the list calls selectRoom. The
   * join button starts disabled, and when clicked it joins the list's current selection.
   */
  private FormPanel buildRoomsPanel() {
    this.previewPanel = new MatchView(GameMode.PREVIEW, new PreviewScene(new EmptyBoard()));

    this.roomList = new RoomList();
    this.roomList.setSelectListener(new TextListener() {
        public void onClick(Widget widget) {
          RoomBrowserScreen.this.selectRoom(((RoomList) widget).getSelected());
        }
      });
    FormPanel infoPanel = new FormPanel(new FormLayout());
    this.roomInfoLabel = new TextLabel("");
    this.roomInfoLabel.setFontSize(0.24f);
    FormPanel panel;
    (panel = new FormPanel(new SimplePanel())).add(this.roomInfoLabel);
    panel.add(this.previewPanel);
    float marginX = 0.15f;
    float marginY = 0.1f;
    float panelBorderX = 0.15f;
    float panelBorderY = 0.15f;
    infoPanel.add(new PaddedWidget(new ThemedPanel(panel, 0.0f, 0.0f, ThemeChoice.NONE, true, 0),
        marginX, marginY, panelBorderX, panelBorderY), FormLayout.CENTER);
    // Shows the prompt to pick a room, since the list has no selection yet.
    updateRoomInfo(0);
    this.joinButton = new Button("Join room");
    this.joinButton.setOnClick(new TextListener() {
        public void onClick(Widget widget) {
          if (RoomBrowserScreen.getRoomList(RoomBrowserScreen.this).getSelected() != null) {
            RoomBrowserScreen.this.joinRoom(RoomBrowserScreen.getRoomList(RoomBrowserScreen.this).getSelected());
          }
        }
      });
    this.joinButton.setEnabled(false);
    panel = new FormPanel(new FormLayout());
    panel.add(new PaddedWidget(this.joinButton, 0.0F), FormLayout.SOUTH);
    infoPanel.add(new PaddedWidget(panel, 0.0F, 0.15F, 0.0F, 0.0F), FormLayout.EAST);

    this.roomList.setAction(this.joinButton);

    panel = new FormPanel(new FormLayout());
    float listMarginX = 0.15f;
    float listMarginY = 0.15f;
    float listMarginW = 0.3f;
    float listMarginH = 0.15f;
    panel.add(new PaddedWidget(this.roomList, listMarginX, listMarginY, listMarginW, listMarginH), FormLayout.WEST);

    panel.add(new PaddedWidget(infoPanel, 0.15f, 0.15f, 0.15f, 0.15f), FormLayout.CENTER);
    return panel;
  }

  /**
   * Returns the challenge it stores.
   */
  public static Challenge setSelectedChallenge(RoomBrowserScreen screen, Challenge challenge) {
    screen.selectedChallenge = challenge; return challenge;
  }

  public static SpeedSlider getSpeedSlider(RoomBrowserScreen screen) {
    return screen.speedLimitSlider;
  }

  public static DialogManager getDialogsForLevelSelect(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static FormPanel getChallengeButtons(RoomBrowserScreen screen) {
    return screen.challengeButtons;
  }

  /**
   * A null selection clears the preview and shows the prompt again. Selecting the room that is
   * already previewed joins it, but only once its preview has succeeded and enabled the join
   * button. Any other selection starts a preview.
   */
  public void selectRoom(Game game) {
    if (game == null) {
      cleanupRoomState();
      updateRoomInfo(0);
      return;
    } 
    if (this.lastSelectedRoom == game && this.joinButton.isEnabled()) {
      joinRoom(game);
    } else {
      this.lastSelectedRoom = game;
      previewRoom(game);
    } 
  }

  /**
   * Stores the profile and adds the Achievements tab only for registered profiles. It then fills
   * the room list with the rooms the network already knows and scrolls the challenge list to the
   * last chosen button. Finally it tells the server that no challenge is selected. It uses
   * roomList and challengeButtons, so it runs after onShow has built the panels.
   */
  private void onProfileLoaded(Piece piece) {
    this.profile = piece;
    
    if (!this.profile.isGuest()) {
      addTab("Achievements", buildAchievementsPanel());
    }
    updateRoomTitle();
    Iterator iterator;
    Iterator iterator1 = iterator = Network.instance.getRooms().values().iterator();
    while (iterator1.hasNext()) {
       Room room = (Room)iterator.next();
       iterator1 = iterator;
       this.roomList.addRoom(room);
    } 
    this.roomList.onActivate();
    ((ChallengeButton) this.challengeButtons.children.get(selectedIndex)).scrollTo(0.0F, 0.0F);
    Network.instance.send(new SetProfileAction(this.profile, null));
  }

  @Override
  public void onResize(float width, float height) {
    super.onResize(width, height);
  }

  public static void onProfileSet(RoomBrowserScreen screen, Piece piece) {
    screen.onProfileLoaded(piece);
  }

  /**
   * A zero index gets no button. The icon's background is drawn 0.08 higher, and the translation
   * is undone right after so later drawing is not shifted. Clicking the button plays the
   * leaderboard run for this index.
   */
  private Button buildReplayButton(final int index) {
    if (index == 0) return null;
    float levelW = 0.18f;
    float levelH = 0.27f;
    Button button = new Button(new ButtonIcon(0.15f, 0.15f) {
        @Override
        public void background(boolean selected, float alpha) {
          GL11.glTranslatef(0.0F, 0.08F, 0.0F);
          super.background(selected, alpha);
          GL11.glTranslatef(0.0F, -0.08F, 0.0F);
        }
      }, levelW, levelH, false);
    button.setOnClick(new TextListener() {
        public void onClick(Widget widget) {
          Replay.playLeaderboardRun(RoomBrowserScreen.getDialogsForLevelSelect(RoomBrowserScreen.this), index);
        }
      });
    button.setSize(0.25f, 0.25f);
    return button;
  }

  public static DialogManager getDialogsForChallengeStart(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static DialogManager getDialogsForJoinDismiss(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * A name that is blank after trimming gets an error, and confirming it refocuses the title
   * field. Team play is refused for guests, who are offered registration instead. Otherwise the
   * game is created for player 1 behind a "Creating..." dialog; success joins the new room through
   * joinRoom, and failure shows an error naming the room without leaving the screen.
   */
  public void createRoom(final String name, Level level, final boolean teamPlay, boolean spectators, int scoreLimit, int speedLimit) {
    if (name == null || "".equals(name.trim())) {
      this.dialogs.showMessage(DialogType.ERROR, "Please enter a name for the room.", DialogOptions.OK, new TextListener() {
        public void onClick(Widget widget) {
          RoomBrowserScreen.getDialogsForProfile(RoomBrowserScreen.this).dismiss((DialogOptions) widget);
          RoomBrowserScreen.this.focus(RoomBrowserScreen.getRoomNameField(RoomBrowserScreen.this));
        }
      }); return;
    } 
    if (teamPlay && this.profile.isGuest()) {
      this.dialogs.showMessage(DialogType.INFO, "If you play without a Blockhall.example account you cannot\ncreate team play rooms.\n\nWould you like to create an account now?", DialogOptions.ACCOUNT_CHOICES_TEAM, new TextListener() {
        public void onClick(Widget widget) {
          RoomBrowserScreen.getDialogsForCreate(RoomBrowserScreen.this).dismiss((DialogOptions) widget);
          switch (((DialogOptions) widget).getResult()) {
            case 0:
              if (Display.isFullscreen()) {
                RoomBrowserScreen.getDialogs(RoomBrowserScreen.this).close();
              }
              Sys.openURL("http://blockhall.example/dl.aspx?v=reg"); return;
          } 
        }
      }); return;
    } 
    final DialogOptions waitDialog = this.dialogs.showDialogWithResult(DialogType.WAIT, "Creating...", DialogOptions.NONE);
    
    Network.instance.createGame(name, null, level, teamPlay, spectators, scoreLimit, speedLimit, Network.instance.getPlayer(PlayerSlot.PLAYER_1), new RequestCallback() {
      public void onCreateFailed(Room room, JoinResult result) {
        RoomBrowserScreen.getDialogsForLevel(RoomBrowserScreen.this).dismiss(waitDialog);
        RoomBrowserScreen.this.showError(new StringBuilder().insert(0, "Room ").append(name)
                                         .append(" could not be created").toString(), false);
      }

      public void onResult(Object value) {
        onCreated((Room) value);
      }

      public void onCreated(Room room) {
        RoomBrowserScreen.getDialogsForError(RoomBrowserScreen.this).dismiss(waitDialog);
        RoomBrowserScreen.this.joinRoom(room);
      }

      public void onError(Object value, JoinResult result) {
        onCreateFailed((Room) value, result);
      }
    });
  }

  public static NameFilterValidator getNameFilterValidator(RoomBrowserScreen screen) {
    return screen.nameFilterValidator;
  }

  /**
   * Returns the column header for a score type. Both time types share "Time" and both line types
   * share "Lines". Any other type, NONE included, throws, so ChallengeResultListener passes
   * secondaryScore only after checking it is not NONE.
   */
  private String getScoreLabel(ScoreType type) {
    switch (type) {
      case LEAST_BLOCKS:
        return "Blocks";
      case SHORTEST_TIME:
      case LONGEST_TIME:
        return "Time";
      case MOST_TETRII:
        return "Tetrises";
      case MOST_LINES_CLEARED:
      case MOST_LINES_SENT:
        return "Lines";
      case HIGHEST_BPM:
        return "BPM";
    } 
    throw new RuntimeException();
  }

  /**
   * Builds the tabs in the order Rooms, Challenges, lobby chat and New room. If no first player
   * exists, it selects tab 0 and opens player selection: BACK leaves the screen, and any other
   * choice enters the network and loads that player's profile. If a player already exists, it
   * enters the network and loads the profile at once.
   */
  @Override
  public void onShow() {
    super.setTitle("Play online");
    addTab("Rooms", buildRoomsPanel());
    addTab("Challenges", buildChallengesPanel());
    this.lobbyChat = new LobbyChat();
    this.playerTable = new Table(new String[] {
          "", "Player"
        }, new ColumnAlign[] {
          ColumnAlign.MIN, ColumnAlign.LEFT
        }, 0.25F, 10);
    this.playerTable.addSelectListener(new TextListener() {
        public void onClick(Widget widget) {
          ProfileActions.openProfile(RoomBrowserScreen.getDialogsForProfileSelect(RoomBrowserScreen.this), (Piece) RoomBrowserScreen.getPlayerTable(RoomBrowserScreen.this).getSelected(), null);
        }
      });
    refreshPlayerTable();
    this.lobbyTab = new FormPanel(new FormLayout()) {
        @Override
        public void onActivate() {
          RoomBrowserScreen.getLobbyChat(RoomBrowserScreen.this).onActivate();
        }
      };
    this.lobbyTab.add(this.lobbyChat, FormLayout.CENTER);
    this.lobbyTab.add(new PaddedWidget(this.playerTable, 0.3F, 0.15F, 0.15F, 0.15F), FormLayout.SOUTH);
    addTab(this.lobbyChat.getTitleText(), this.lobbyTab);
    addTab("New room", buildCreateRoomPanel());
    if (Network.instance.getPlayer(PlayerSlot.PLAYER_1) == null) {
      setSelectedIndex(0);
      PlayerSelectScreen playerSelect = new PlayerSelectScreen(this, PlayerSlot.PLAYER_1);
      
      playerSelect.setListener(new DialogChoiceListener() {
          public void onChoice(PlayerSelectAction action) {
            if (action == PlayerSelectAction.BACK) {
              RoomBrowserScreen.this.leave(); return;
            } 
            Network.instance.enterScreen(RoomBrowserScreen.this, ConnectMode.NORMAL);
            RoomBrowserScreen.onProfileSet(RoomBrowserScreen.this, Network.instance.getPlayer(PlayerSlot.PLAYER_1));
          }
        });
      this.dialogs.showDialog(playerSelect);
      return;
    } 
    Network.instance.enterScreen(this, ConnectMode.NORMAL);
    onProfileLoaded(Network.instance.getPlayer(PlayerSlot.PLAYER_1));
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // indicatorFrame is only set when the challenges panel is built in onShow. If onCreate runs
    // first, this gets null.
    this.nameFilterValidator = new NameFilterValidator(NameFilter.ONLY_ALPHA, this.indicatorFrame);
  }

  public static CheckBox getTeamPlayCheckBox(RoomBrowserScreen screen) {
    return screen.teamPlayCheckBox;
  }

  public static Table getPlayerTable(RoomBrowserScreen screen) {
    return screen.playerTable;
  }

  public static DialogManager getDialogsForCreated(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static Piece getProfile(RoomBrowserScreen screen) {
    return screen.profile;
  }

  /**
   * Builds the Challenges tab. It holds a scrolling column with one button per registered
   * challenge, the selected challenge's title and details with a play button, and below them the
   * leaderboard table with a wait indicator. Each button gets a ChallengeSelectListener that
   * carries its position and fills the shared labels and table.
   */
  private FormPanel buildChallengesPanel() {
    final TextLabel titleLabel = new TextLabel("", LabelStyle.CHALLENGE_TITLE);
    final TextLabel detailsLabel = new TextLabel("", LabelStyle.CHALLENGE_DETAIL);
    
    // These are only the initial headers; ChallengeResultListener replaces them with the
    // challenge's own score columns on every load.
    final Table table = new Table(new String[] {
          "", "", "Player", "Time", ""
        }, new ColumnAlign[] {
          ColumnAlign.RIGHT, ColumnAlign.MIN, ColumnAlign.LEFT, ColumnAlign.RIGHT, ColumnAlign.RIGHT
        }, 0.25F, 10);
    
    final Indicator indicator = new Indicator(DialogType.WAIT, 1.0F, 1.0F);
    FormPanel sidePanel;
    (sidePanel = new FormPanel(new FormLayout())).add(this.indicatorFrame = Widgets.wrapWithFrame(indicator));
    sidePanel.add(table);
    // Rows are keyed by Piece, so selecting one opens that player's profile.
    table.addSelectListener(new TextListener() {
        public void onClick(Widget widget) {
          Piece piece;
          if ((piece = (Piece) table.getSelected()) != null) {
            ProfileActions.openProfile(RoomBrowserScreen.getDialogsForChallenge(RoomBrowserScreen.this), piece, null);
          }
        } });
    Button playButton = new Button("Play challenge", new TextListener() {
        public void onClick(Widget widget) {
          RoomBrowserScreen.joinChallenge(RoomBrowserScreen.this, RoomBrowserScreen.getSelectedChallenge(RoomBrowserScreen.this));
        }
      });
    
    this.challengeButtons = new FormPanel(new BoxLayout(Axis.Y, 0.1F));
    int index = 0;
    Object holder = ChallengeRegistry.CHALLENGES.values().iterator(); Object cursor = holder; while (((Iterator)cursor).hasNext()) { Challenge next = (Challenge)((Iterator)holder).next(); Object current = next; Challenge challenge = next;
      int buttonIndex = index;
      cursor = holder;
      index++; this.challengeButtons.add(new ChallengeButton(((Challenge)current).title, new ChallengeSelectListener(this, buttonIndex, challenge, titleLabel, detailsLabel, table, indicator)), Constraint.ZOOM); }
    // Links each button after the first to the one above it, and gives every button the play
    // button as its action.
    for (int i = index = 0; i < this.challengeButtons.children.size(); i = index) {
      if (index > 0) {
        ((Widget) this.challengeButtons.children.get(index)).linkTo((Widget) this.challengeButtons.children.get(index - 1));
      }
      Object child = this.challengeButtons.children.get(index); index++;
      ((Widget) child).setAction(playButton);
    } 
    FormPanel textPanel = new FormPanel(new BoxLayout(Axis.Y, 0.1F));
    textPanel.add(titleLabel, Constraint.ZOOM);
    textPanel.add(detailsLabel, Constraint.ZOOM);
    
    holder = new FormPanel(new FormLayout());
    ((FormPanel) holder).add(textPanel, FormLayout.CENTER);
    ((FormPanel) holder).add(Widgets.buttonBar(null, null, playButton), FormLayout.EAST);
    
    // Activating the tab focuses the button at the static last selected index.
    FormPanel panel = new FormPanel(new FormLayout()) {
        @Override
        public void onActivate() {
          RoomBrowserScreen.this.focus((Widget) RoomBrowserScreen.getChallengeButtons(RoomBrowserScreen.this).children.get(RoomBrowserScreen.getSelectedIndex()));
        } };
    Object outer = panel;
    ((FormPanel) outer).add(new PaddedWidget(new SliderPanel(this.challengeButtons), 0.15F, 0.15F, 0.3F, 0.15F), FormLayout.WEST);
    panel.add(new PaddedWidget((Widget) holder, 0.15F, 0.15F, 0.15F, 0.15F), FormLayout.CENTER);
    ((FormPanel) outer).add(new PaddedWidget(sidePanel, 0.15F, 0.15F, 0.15F, 0.15F), FormLayout.SOUTH); return panel;
  }

  @Override
  public boolean onKeyPressed(Widget widget, int key) {
    // The configured "j" key opens the lobby tab, or goes back to the first tab if it is
    // already open.
    if (key == Settings.getInt("j")) {
      if (getCurrentTab() != this.lobbyTab) {
        selectTab(this.lobbyTab);
        return true;
      } 
      // Selecting tab 0 also resumes the room preview through the setSelectedIndex override.
      setSelectedIndex(0);
      return true;
    } 
    return false;
  }
  
  public static HashMap getRoomSettings(RoomBrowserScreen screen) {
    return screen.roomSettingsMap;
  }

  public static Button getJoinButton(RoomBrowserScreen screen) {
    return screen.joinButton;
  }

  /**
   * Joins the game with the second argument false, behind a "Joining..." dialog. Success switches
   * to a GameFlow for this profile and game, and failure shows the mapped error while staying on
   * the screen. An exception thrown by join is reported as JoinResult.UNKNOWN.
   */
  public void joinRoom(final Game game) {
    cleanupRoomState();
    final DialogOptions waitDialog = this.dialogs.showDialogWithResult(DialogType.WAIT, "Joining...", DialogOptions.NONE);
    try {
      game.join(this.profile, false, null, new RequestCallback() {
        public void onJoined(GameBase gameBase) {
          RoomBrowserScreen.getDialogsForJoinDismiss(RoomBrowserScreen.this).dismiss(waitDialog);
          RoomBrowserScreen.getDialogsForJoinRoom(RoomBrowserScreen.this).switchTo(RoomBrowserScreen.this, new GameFlow(RoomBrowserScreen.getProfile(RoomBrowserScreen.this), game));
        }

        public void onResult(Object value) {
          onJoined((GameBase) value);
        }

        public void onError(Object value, JoinResult result) {
          onJoinFailed((GameBase) value, result);
        }

        public void onJoinFailed(GameBase gameBase, JoinResult result) {
          RoomBrowserScreen.getDialogsForRetry(RoomBrowserScreen.this).dismiss(waitDialog);
          RoomBrowserScreen.this.showError((String) ErrorTexts.messages.get(result), false);
        }
      });
      return;
    } catch (Exception e) {
      e.printStackTrace();
      this.dialogs.dismiss(waitDialog);
      showError((String) ErrorTexts.messages.get(JoinResult.UNKNOWN), false);
      return;
    } 
  }

  public static DialogManager getDialogsForProfileSelect(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  @Override
  public boolean onKeyTyped(Widget widget, int key, char c) {
    // Returns true for the configured "j" key, as onKeyPressed does; every other key ends with
    // false.
    if (key == Settings.getInt("j")) {
      return true;
    }
    if (getCurrentTab() == this.lobbyTab) {
      switch (key) {
        // Escape, tab, enter, space and the arrow keys only move around. Any other key wakes the
        // lobby chat.
        case Keyboard.KEY_ESCAPE:
        case Keyboard.KEY_TAB:
        case Keyboard.KEY_RETURN:
        case Keyboard.KEY_SPACE:
        case Keyboard.KEY_UP:
        case Keyboard.KEY_LEFT:
        case Keyboard.KEY_RIGHT:
        case Keyboard.KEY_DOWN:
          break;
        default:
          this.lobbyChat.onActivate();
          break;
      } 
    }
    return false;
  }

  /**
   * The room preview runs only while index 0 is selected and is paused for any other index.
   * previewPanel is null until the Rooms tab is built.
   */
  @Override
  public void setSelectedIndex(int index) {
    super.setSelectedIndex(index);
    
    if (this.previewPanel != null) {
      this.previewPanel.setPaused(index != 0);
    }
  }

  public static DialogManager getDialogsForStart(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static Challenge getSelectedChallenge(RoomBrowserScreen screen) {
    return screen.selectedChallenge;
  }

  public static DialogManager getDialogsForCreate(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static String scoreLabelOf(RoomBrowserScreen screen, ScoreType type) {
    return screen.getScoreLabel(type);
  }

  public static DialogManager getDialogsForChallenge(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * With no room selected, the label asks for a choice. Otherwise an id of 0 shows "No players are
   * playing here." and any other value clears the label. previewRoom passes the game's
   * roundPlayers count as the id.
   */
  public void updateRoomInfo(int id) {
    if (this.roomList.getSelected() == null) {
      this.roomInfoLabel.setText("Please select a room to join on the left side.");
      return;
    } 
    this.roomInfoLabel.setText((id == 0) ? "No players are playing here." : "");
  }

  private void updateRoomTitle() {
    this.roomNameField.setText(new StringBuilder().insert(0, Network.instance.getPlayerName(PlayerSlot.PLAYER_1)).append("'s room").toString());
  }

  /**
   * Lists the profile's unlocked achievements plus every locked one that is not secret. Unlocked
   * achievements come first, ordered by points descending and then by title; locked ones are
   * ordered by title only. For example, unlocked at 50 and 10 points plus a locked "Alpha" sort as
   * 50, 10, Alpha. Each row shows the points for unlocked entries and "-- " for locked ones.
   */
  private Widget buildAchievementsPanel() {
    FormPanel list = new FormPanel(new BoxLayout(Axis.Y, 0.35F));

    // Works on a new list, so adding locked rules leaves the profile's own list unchanged.
    Object holder = new ArrayList<>(this.profile.achievements);
    Iterator iter = GameRules.ALL.iterator();
    GameRule rule;
    while (iter.hasNext()) {
      rule = (GameRule)iter.next();
      if (!this.profile.achievements.contains(rule) && !rule.secret) {
        ((List) holder).add(rule);
      }
    }
    Collections.sort((List) holder, new Comparator() {
        public int compareAchievements(GameRule first, GameRule second) {
          boolean firstUnlocked = RoomBrowserScreen.getProfile(RoomBrowserScreen.this).achievements.contains(first);
          boolean secondUnlocked = RoomBrowserScreen.getProfile(RoomBrowserScreen.this).achievements.contains(second);
          
          if (firstUnlocked != secondUnlocked) {
            if (firstUnlocked) {
              return -1;
            }
            return 1;
          } 
          
          if (firstUnlocked && secondUnlocked && first.points != second.points) {
            return second.points - first.points;
          }
          return first.title.compareTo(second.title);
        }
        
        public int compare(Object left, Object right) {
          return compareAchievements((GameRule) left, (GameRule) right);
        }
      });
    Iterator iterator = iter = ((List) holder).iterator();
    while (iterator.hasNext()) {
      rule = (GameRule)iter.next();
      
      holder = new FormPanel(new FormLayout());
      ((FormPanel) holder).add(new TextLabel(rule.title, LabelStyle.ACHIEVEMENT_TITLE), FormLayout.NORTH);
      ((FormPanel) holder).add(new TextLabel(rule.description, LabelStyle.ACHIEVEMENT_DESCRIPTION), FormLayout.CENTER);
      FormPanel pointsPanel = new FormPanel(new FormLayout());
      pointsPanel.add(new TextLabel(this.profile.achievements.contains(rule) ? (rule.points + "") : "-- ", LabelStyle.ACHIEVEMENT_POINTS), FormLayout.CENTER);
      pointsPanel.add(new Spacer(2.4f, 0.0F), FormLayout.NORTH);
      pointsPanel.add(new Spacer(0.2f, 0.0F), FormLayout.SOUTH);
      FormPanel row = new FormPanel(new FormLayout());
      iterator = iter;
      row.add(pointsPanel, FormLayout.WEST);
      row.add((Widget) holder, FormLayout.CENTER);
      list.add(row, Constraint.ZOOM);
    } 
    return new SliderPanel(list);
  }

  /**
   * Shows an error with an OK button. When leave is true, confirming the error also leaves the
   * screen.
   */
  public void showError(String message, final boolean leave) {
    this.dialogs.showMessage(DialogType.ERROR, message, DialogOptions.OK, new TextListener() {
        public void onClick(Widget widget) {
          RoomBrowserScreen.getDialogsForStart(RoomBrowserScreen.this).dismiss((DialogOptions) widget);
          if (leave) {
            RoomBrowserScreen.this.leave();
          }
        }
      });
  }

  public static DialogManager getDialogsForJoinRoom(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  /**
   * Sets leaving first, so errors that arrive during the switch raise no dialogs. It then clears
   * the preview, tells the server that no challenge is selected if a profile is loaded, and
   * switches to the main screen.
   */
  @Override
  public void leave() {
    this.leaving = true;
    cleanupRoomState();
    if (this.profile != null) {
      Network.instance.send(new SetProfileAction(this.profile, null));
    }
    this.dialogs.switchTo(this, new MainScreen());
  }

  public static DialogManager getDialogsForLeave(RoomBrowserScreen screen) {
    return screen.dialogs;
  }

  public static MatchView getPreviewPanel(RoomBrowserScreen screen) {
    return screen.previewPanel;
  }

  public RoomBrowserScreen() {
    super(RoomBrowserScreen.class);
  }
  
  /**
   * Removes this profile from the preview's session, replaces it with an empty preview scene and
   * disables joining. Both fields are checked for null because the Rooms tab may not be built yet.
   */
  public void cleanupRoomState() {
    if (this.previewPanel != null) {
      this.previewPanel.session.removeProfile(this.profile);
      this.previewPanel.setSession(new PreviewScene(new EmptyBoard()));
    } 
    if (this.joinButton != null) {
      this.joinButton.setEnabled(false);
    }
  }

  /**
   * Sets the static challenge button index that is read when the challenges panel activates and
   * when the profile loads. This is not the tab index, which setSelectedIndex controls.
   */
  public static int setLastSelectedIndex(int index) {
    selectedIndex = index; return index;
  }
}
