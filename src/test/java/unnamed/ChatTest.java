/*
 * Tests the chat through network frames and events. receive builds a frame for a message type,
 * hands it to Network and polls, and logIn replays the server's log-in answer. A single LobbyChat,
 * shown once, serves every test, so each test starts with reset settings, an empty shared history
 * and no unread lines.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

// The chat screens' rules (MenuScreen, LobbyChat, MenuInputHandler) through a LobbyChat and a
// ChatPanel, with no display and no server.
class ChatTest {
	static final String TITLE = "\u270eLobby";
	static Piece me, bob = new Piece("Bob", 8, 0x00ff00);
	static LobbyChat chat;

	static void receive(int type, Object... fields) {
		Network.instance.receiveFrame(new PacketReader(Network.frame(type, fields)));
		Network.instance.poll();
	}

	// the answer a server gives to a log-in, so "Me" is the local player
	static void logIn() {
		receive(Network.LOGIN_RESULT, 0, PlayerSlot.PLAYER_1.ordinal(), JoinResult.OK.ordinal(), 7, "Me", 0, 0xff0000, false);
	}

	@BeforeAll
	static void start() {
		logIn();
		me = Network.instance.getPlayer(PlayerSlot.PLAYER_1);
		chat = new LobbyChat();
		// shown, as in the Lobby tab, it still hears the lobby
		chat.onShow();
	}

	@BeforeEach
	void clear() {
		Settings.reset();
		LobbyChat.getSharedHistory().clear();
		chat.setUnreadCount(0);
	}

	static List<ChatMessage> history(MenuScreen screen) {
		// The cast lets the tests read the history by position.
		return (LinkedList<ChatMessage>) screen.getChatHistory();
	}

	@Test
	void historyKeepsTheLast300LinesAndDropsBlockedPlayers() {
		for (int i = 0; i < 305; i++)
			chat.onEvent(new ChatMessage(bob, "line " + i));
		assertEquals(300, history(chat).size());
		assertEquals("line 5", history(chat).get(0).text);

		MenuScreen.blockPlayer(bob);
		// After blocking, the block list finds Bob under the lower-case name.
		assertTrue(BlockListManager.containsName("bob"));
		chat.onEvent(new ChatMessage(bob, "hidden"));
		assertEquals("line 304", history(chat).get(299).text);
		// The blocked line is neither stored nor counted, so the 305 unread come from the earlier
		// lines alone.
		assertEquals(305, chat.unreadCount);
		MenuScreen.unblockPlayer(bob);
		assertFalse(BlockListManager.containsName("bob"));
	}

	@Test
	void othersLinesRaiseTheUnreadCountAndMarkTheTitle() {
		chat.onEvent(new ChatMessage(bob, "hi"));
		chat.onEvent(new ChatMessage(null, "a system line"));
		chat.onEvent(new ChatMessage(me, "my own line"));
		assertEquals(2, chat.unreadCount);
		// Lines from Bob and from the system count; my own line does not. The title gains a marker
		// character of 10121 plus the count, here 2.
		assertEquals(TITLE + (char) (10121 + 2), chat.getTitleText());
		for (int i = 0; i < 20; i++)
			chat.onEvent(new ChatMessage(bob, "more"));
		// 22 unread lines still show the marker for 10, so the marker stops at 10.
		assertEquals(TITLE + (char) (10121 + 10), chat.getTitleText());
		chat.setUnreadCount(0);
		assertEquals(TITLE, chat.getTitleText());
	}

	@Test
	void theWinnerIsNamedWhenTheNextRoundStarts() {
		Game room = new Game(3, "Room");
		ChatPanel panel = new ChatPanel(room);
		// The scores map player ids to places: me first, and an unknown id 99 second.
		room.dispatch(new PhaseEvent(GamePhase.GAME_OVER, Map.of(me.id, 1, 99, 2)));
		room.dispatch(new PhaseEvent(GamePhase.COUNTDOWN, null));
		room.dispatch(new PhaseEvent(GamePhase.COUNTDOWN, null));
		// The first countdown names the winner of the finished round. The second has no finished
		// round to report.
		assertEquals(List.of("A new round starts. Me won the previous round.", "A new round starts."),
				history(panel).stream().map(m -> m.text).toList());

		panel.onRemoved();
		room.dispatch(new ChatMessage(bob, "after leaving"));
		// After onRemoved the panel no longer hears the room.
		assertEquals(2, history(panel).size());
	}

	@Test
	void aMessageOfTheDayRaisesTheUnreadCountOnlyWhenNew() {
		chat.onEvent(new MotdEvent("Welcome"));
		assertEquals(1, chat.unreadCount);
		// The same message of the day a second time is not new, because the last one is kept under
		// lmotd.
		chat.onEvent(new MotdEvent("Welcome"));
		assertEquals(1, chat.unreadCount);
		assertEquals("Welcome", Settings.getString("lmotd"));
	}

	@Test
	void saveWritesTheHistoryToTheHomeFolder() throws Exception {
		String home = System.getProperty("user.home");
		File dir = Files.createTempDirectory("chat").toFile();
		System.setProperty("user.home", dir.getPath());
		try {
			chat.onEvent(new ChatMessage(bob, "hello"));
			chat.addSystemMessage("Bob joined");
			chat.chatInput.setText("/save");
			// Enter on /save writes the history to a file under user.home. That folder is an empty
			// temporary one here, so the single new file is easy to find.
			chat.chatInput.onKeyTyped(chat.chatInput, Keyboard.KEY_RETURN, '\r');
			File[] saved = dir.listFiles();
			assertEquals(1, saved.length);
			// Player lines are written as name: text, and system lines between dashes.
			assertEquals(List.of("Bob: hello", "- Bob joined -"), Files.readAllLines(saved[0].toPath()));
			assertEquals("", chat.chatInput.getText());
			saved[0].delete();
		} finally {
			System.setProperty("user.home", home);
			// The saved file was deleted first, so the folder is empty and can be removed.
			dir.delete();
		}
	}

	@Test
	void thePlayersOnlineAtAReconnectAreNoNewsButTheirLeavingIs() {
		Network.instance.connectionLost();
		// Ann is online before the log-in completes, as in the list a reconnect brings, so she is
		// not announced. Cid comes online after the log-in, so he is.
		Network.instance.poll();
		receive(Network.PLAYER_ONLINE, 20, "Ann", 0, 0);
		logIn();
		receive(Network.PLAYER_ONLINE, 21, "Cid", 0, 0);
		receive(Network.PLAYER_OFFLINE, 20);
		assertEquals(List.of("Cid joined", "Ann left"), history(chat).stream().map(m -> m.text).toList());
	}
}
