/*
 * Base panel for a menu tab with a chat log and an input box. It turns network events into chat
 * lines and tracks unread activity in the tab title. handleEvent dispatches on the event class:
 * chat goes through handleIncomingChat; joins, leaves, punishments, rooms and round phases become
 * system messages; and a message of the day is shown as a banner. Subclasses supply the history,
 * session, player entries and sending. The blocked-player set and the last message of the day are
 * static, so every screen shares them.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.Display;

public abstract class MenuScreen extends FormPanel {

	public ChatLog chatLog;
	
	public TextInput chatInput;

	/**
	 * Counts events since the tab was last viewed. onActivate resets it, and setUnreadCount forces
	 * it to zero while the tab is showing.
	 */
	public int unreadCount = 0;

	public Widget motdBanner;

	/**
	 * Name of the round winner found at GAME_OVER, kept until the next COUNTDOWN announces it.
	 */
	private String lastWinner;

	public String title;
	
	public Set players;
	
	/**
	 * Holds Piece objects, so lookups depend on Piece equality. blockPlayer and unblockPlayer
	 * update BlockListManager in step with this set.
	 */
	public static Set blockedPlayers = new HashSet();
	
	public static String motd;
	
	public MenuScreen(String title) {
		super(new FormLayout());
		
		this.title = title;

		players = new HashSet();
		
		chatLog = new ChatLog();
		chatInput = new TextInput("", -1, 40f, 0.25f);
		
		chatInput.addListener(new TextInputListener(this));
		
		add(new PaddedWidget(chatLog, 0.15f), FormLayout.CHAT_LOG);
		add(new PaddedWidget(chatInput, 0.15f, 0f, 0.15f, 0.15f), FormLayout.CHAT_INPUT);
	}
	
	public void addSystemMessage(String message) {
		chatLog.addMessage(null, null, null, message);
	}
	
	public abstract LinkedList getChatHistory();

	public void handleIncomingChat(Piece player, String text) {
		// Blocked senders are dropped before any notification or log entry.
		if (blockedPlayers.contains(player))
			return;
		
		// Flash the window when the local player is addressed while it is inactive
		boolean notify = false;
		// Matches text that opens with the local player's name, case-insensitively and optionally
		// after '@', followed by ':', ',', a space or '?'. With the name Ann, "ann, hi" and "@ANN:
		// hi" match but "anna hi" does not.
		notify |= text.toLowerCase().startsWith(Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + ":");
		notify |= text.toLowerCase().startsWith("@" + Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + ":");
		notify |= text.toLowerCase().startsWith(Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + ",");
		notify |= text.toLowerCase().startsWith("@" + Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + ",");
		notify |= text.toLowerCase().startsWith(Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + " ");
		notify |= text.toLowerCase().startsWith("@" + Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + " ");
		notify |= text.toLowerCase().startsWith(Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + "?");
		notify |= text.toLowerCase().startsWith("@" + Network.instance.getPlayerName(PlayerSlot.PLAYER_1).toLowerCase() + "?");
		
		if (notify && !Display.isActive())
			Notifications.flash();
		
		chatLog.addMessage(player, getSession(), getPlayerEntry(player), text);
	}
	
	public abstract void sendMessage(Piece player, String text);
	
	public abstract Game getSession();

	@Override
	public void onActivate() {
		if (rootLayer != null)
			rootLayer.focus(chatInput);
		
		// Viewing the screen clears the unread marker in the tab title.
		if (unreadCount > 0)
			setUnreadCount(0);
	}
	
	public static void blockPlayer(Piece player) {
		// Players without a name are recorded by number, all others by name.
		if (!player.usesName())
			BlockListManager.addNumber(player.number);
		else
			BlockListManager.addName(player.name);

		blockedPlayers.add(player);
	}
	
	public abstract GameBase getPlayerEntry(Piece player);
	
	public void showMotd(String text) {
		motd = text;
		
		// Only one banner exists at a time, so the previous one is removed before the new one is
		// added.
		if (motdBanner != null)
			remove(motdBanner);

		TextLabel label = new TextLabel(text, LabelStyle.CHAT_STATUS);
		label.setWrapping(true);
		
		Piece player = Network.instance.getPlayer(PlayerSlot.PLAYER_1);
		
		// The Change... button is offered only when the local player is connected.
		if (Utils.isConnected(player))
			label.setButton(new Button("Change...", 0, new Runnable() {
				public void run() {
					rootLayer.sendPacket(new NameChangeRequest(player, text));
				}
			}));

		motdBanner = new PaddedWidget(label, 0.15f);
		add(motdBanner, FormLayout.MOTD_BANNER);
	}
	
	public String getTitleText() {
		if (unreadCount == 0)
			return title;
		else
			return title + (char) (10121 + Math.min(unreadCount, 10));
	}
	
	public void setUnreadCount(int count) {
		Widget parent = this.parent;
		
		// Finds the nearest tab container above this screen. If there is none, tab stays null, and
		// the count is stored but no title is updated.
		while ((parent != null) && !(parent instanceof SwitchPanel) && !(parent instanceof ScrollPanel)) {
			parent = parent.parent;
		}
		
		Widget tab = null;
		
		if (parent instanceof SwitchPanel)
			tab = ((SwitchPanel) parent).getCurrent();
		else if (parent instanceof ScrollPanel)
			tab = ((ScrollPanel) parent).getContent();
		else if (parent != null)
			throw new UnreachableException();

		Widget ptr = this;
		// If this screen is inside the currently shown tab, the user can already see it, so any
		// requested count becomes zero.
		while (ptr != null)
			if (ptr == tab) {
				count = 0; // We're active, no point in keeping track
				break;
			} else
				ptr = ptr.parent;
		
		// Returning on no change avoids rewriting the tab title for every event.
		if (unreadCount == count)
			return;
		
		unreadCount = count;
		
		if (parent instanceof SwitchPanel)
			((SwitchPanel) parent).setTabTitle(this, getTitleText());
		else if (parent instanceof ScrollPanel)
			((ScrollPanel) parent).setTabTitle(this, getTitleText());
	}
	
	public static boolean isBlocked(Piece player) {
		return blockedPlayers.contains(player);
	}
	
	public static void unblockPlayer(Piece player) {
		if (!player.usesName())
			BlockListManager.removeNumber(player.number);
		else
			BlockListManager.removeName(player.name);

		blockedPlayers.remove(player);
	}

	public void handleEvent(Message event) {
		if (event instanceof AchievementUnlockedEvent) {
			AchievementUnlockedEvent _event = (AchievementUnlockedEvent) event;
			
			addSystemMessage(_event.player.name + " unlocked achievement " + _event.achievement.title + " (" + _event.achievement.points + "G).");
			
			return;
		}
		
		if (event instanceof PhaseEvent) {
			PhaseEvent gse = (PhaseEvent) event;
			
			switch (gse.phase) {
			case COUNTDOWN:
				// COUNTDOWN reports the previous winner once and then clears it, so the next round
				// does not repeat it.
				if (lastWinner == null) {
					addSystemMessage("A new round starts.");
				} else {
					addSystemMessage("A new round starts. " + lastWinner + " won the previous round.");
					lastWinner = null;
				}
				
				break;
				
			case GAME_OVER:
				lastWinner = null;
				
				// Scores map player ids to values, and an entry whose value is 1 supplies the
				// winner, shown as a team name in team games. If several entries hold 1, the last
				// one iterated wins. A failed lookup skips only that entry.
				for (Iterator iter = gse.scores.entrySet().iterator(); iter.hasNext(); ) {
					Object player = iter.next();

					if (((Integer) ((Map.Entry) player).getValue()).intValue() == 1)
						try {
							Game grid = getSession();
							player = Network.instance.getPlayerById((Integer) ((Map.Entry) player).getKey());
							
							if (grid.isTeamGame)
								lastWinner = "Team " + grid.playersById.get(player).team.name;
							else
								lastWinner = ((Piece) player).name;
						} catch (Exception e) {
							/* Nothing worth displaying */
						}
				}
				
				break;
			}
			
		} else if (event instanceof PlayerJoinedEvent) {
			PlayerJoinedEvent joined = (PlayerJoinedEvent) event;
			
			// Announces a join only outside PREVIEWING, only the first time the player enters the
			// set, and never for the local player. During PREVIEWING the player is not added to
			// the set at all.
			if ((joined.state != GameState.PREVIEWING) && players.add(joined.player) && !Network.instance.isLocal(joined.player))
				addSystemMessage(joined.player.name + " joined");
		} else if (event instanceof PlayerLeftEvent) {
			PlayerLeftEvent ple = (PlayerLeftEvent) event;
			
			if (players.remove(ple.player))
				addSystemMessage(ple.player.name + " left");
		} else if (event instanceof PlayerPunishedEvent) {
			PlayerPunishedEvent _event = (PlayerPunishedEvent) event;
			
			switch (_event.type) {
			case BANNED_DAY:
			case BANNED_FOREVER:
			case BANNED_HOUR:
			case BANNED_MONTH:
			case BANNED_WEEK:
			case BANNED_HOST_DAY:
			case BANNED_HOST_FOREVER:
			case BANNED_HOST_HOUR:
			case BANNED_HOST_MONTH:
			case BANNED_HOST_WEEK:
				addSystemMessage(_event.target.name + " was banned by " + _event.issuer.name);
				
				break;
			
			case KICKED:
				addSystemMessage(_event.target.name + " was kicked by " + _event.issuer.name);
				
				break;
				
			case WARNING:
				addSystemMessage(_event.target.name + " was warned by " + _event.issuer.name);
				
				break;
			}	
		} else if (event instanceof MotdEvent) {
			MotdEvent me = (MotdEvent) event;
			
			showMotd(me.motd);

			// A message of the day counts as unread only when it differs from the one stored under
			// lmotd. The stored value is then overwritten, so the same text is not counted again.
			if (!me.motd.equals(Settings.getString("lmotd")))
				setUnreadCount(unreadCount + 1);
			
			Settings.putString("lmotd", me.motd);
		} else if (event instanceof ServerResponseEvent) {
			ServerResponseEvent sre = (ServerResponseEvent) event;
			
			// Only a successful join that carries a message of the day updates the banner; other
			// results end the method with no effect.
			if (sre.result == JoinResult.OK) {
				if (sre.motd != null) {
					showMotd(sre.motd);

					if (!sre.motd.equals(Settings.getString("lmotd")))
						setUnreadCount(unreadCount + 1);
					Settings.putString("lmotd", sre.motd);
				}
				
				return;
			}
		} else if (event instanceof ChatMessage) {
			ChatMessage chme = (ChatMessage) event;
			

			handleIncomingChat(chme.sender, chme.text);
			
			// Keeps blocked senders and the local player's own messages from raising the unread
			// count. A message with a null sender still counts.
			if (((chme.sender != null) && Network.instance.isLocal(chme.sender)) || blockedPlayers.contains(chme.sender))
				return;
			
			setUnreadCount(unreadCount + 1);
		} else if (event instanceof RoomCreatedEvent) {
			RoomCreatedEvent re = (RoomCreatedEvent) event;
			
			addSystemMessage("Created room " + re.room.name);
		} else if (event instanceof RoomClosedEvent) {
			RoomClosedEvent re = (RoomClosedEvent) event;
			
			addSystemMessage("Closed room " + re.room.name);
		}
	}
	
}
