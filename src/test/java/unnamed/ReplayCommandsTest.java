/*
 * The keep method records the settings file, whether its folder existed, and the replays tree. It
 * then logs in a local player 7 "Me" and an online player 8 "Other" by feeding frames to Network
 * and polling. restore puts all of these back. Before each test, settings() writes the file and
 * reloads ReplayCommands. say() types a line into a fresh LobbyChat and returns the last reply
 * from the shared history. started() sets a game to PLAYING and returns what onGameStart recorded.
 * Private static state is read by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

// The /cmd replay commands typed into a lobby chat line (that LobbyChat gets the replies), the
// replay settings file, and saving and tagging a room's recording. settings/ and replays/ are left
// as they were found.
class ReplayCommandsTest {
	/**
	 * Both paths are relative to the working directory, which is where the code under test reads
	 * and writes them.
	 */
	static final Path SETTINGS = Path.of("settings", "replay_settings.txt"), REPLAYS = Path.of("replays");
	static byte[] kept;
	static boolean settingsDir;
	static Set<Path> keptReplays;
	LobbyChat chat;

	@BeforeAll
	static void keep() throws IOException {
		settingsDir = Files.isDirectory(SETTINGS.getParent());
		kept = Files.exists(SETTINGS) ? Files.readAllBytes(SETTINGS) : null;
		keptReplays = replays();
		// a local player, so lines that are no command go out as chat
		Network.instance.receiveFrame(new PacketReader(Network.frame(Network.LOGIN_RESULT, 0,
				PlayerSlot.PLAYER_1.ordinal(), JoinResult.OK.ordinal(), 7, "Me", 0, 0xff0000, false)));
		// Player 8 is the second piece of the room in the last test.
		Network.instance.receiveFrame(new PacketReader(Network.frame(Network.PLAYER_ONLINE, 8, "Other", 0, 0xff)));
		Network.instance.poll();
	}

	@AfterAll
	static void restore() throws IOException {
		// Loads the default settings into memory before the saved file contents are written back.
		settings("replay_activated=1\nreplay_verbosity=1\n");
		if (kept != null)
			Files.write(SETTINGS, kept);
		else
			Files.delete(SETTINGS);
		if (!settingsDir)
			SETTINGS.getParent().toFile().delete();
		// Sorting in reverse puts files before their folders, so each folder is already empty when
		// File.delete reaches it.
		replays().stream().filter(p -> !keptReplays.contains(p)).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	static Set<Path> replays() throws IOException {
		// The walk includes REPLAYS itself, so the set compares whole trees, folders included.
		if (!Files.exists(REPLAYS))
			return Set.of();
		try (Stream<Path> s = Files.walk(REPLAYS)) {
			return s.collect(Collectors.toSet());
		}
	}

	static void settings(String text) throws IOException {
		Files.createDirectories(SETTINGS.getParent());
		Files.writeString(SETTINGS, text);
		ReplayCommands.loadSettings();
	}

	static Field state(String name) throws ReflectiveOperationException {
		Field f = ReplayCommands.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@BeforeEach
	void open() throws IOException {
		settings("replay_activated=1\nreplay_verbosity=1\n");
		chat = new LobbyChat();
	}

	@AfterEach
	void close() {
		chat.onRemoved();
		// The history is static and shared by every LobbyChat, so it is cleared between tests.
		LobbyChat.getSharedHistory().clear();
	}

	// types line into the chat: the reply it got, or null
	String say(String line) {
		LinkedList<ChatMessage> history = LobbyChat.getSharedHistory();
		history.clear();
		chat.chatInput.setText(line);
		chat.chatInput.onKeyTyped(chat.chatInput, Keyboard.KEY_RETURN, '\r');
		// The input is emptied after Return, whether or not the line was a command.
		assertEquals("", chat.chatInput.getText());
		return history.isEmpty() ? null : history.getLast().text;
	}

	static Recorder started(Game game) {
		game.phase = GamePhase.PLAYING;
		ReplayCommands.onGameStart(game);
		return game.recorder;
	}

	@Test
	void eachCommandRepliesInTheChat() throws Exception {
		// With no last recording, "last" answers with the usage line.
		state("lastReplayPath").set(null, null);
		assertEquals("Replay recordings disabled", say("/cmd replay off"));
		assertNull(started(new Room(90, "r")));
		// Extra spaces around the argument are accepted.
		assertEquals("Replay recordings enabled", say("/cmd replay  on "));
		assertNotNull(started(new Room(90, "r")));
		String usage = "Usage /cmd replay <filename | on | off | last>";
		assertEquals(usage, say("/cmd replay last"));
		assertEquals(usage, say("/cmd replay"));
		assertEquals("Replay \"no such.rec\" not found.", say("/cmd replay no such.rec"));
		// lines that are no replay command go out as chat, unanswered
		assertNull(say("/cmd replays on"));
		assertNull(say("/cmd"));
		// handleCommand returns false when "/cmd" is not at the start of the line.
		assertFalse(ReplayCommands.handleCommand("hi /cmd replay on"));
	}

	@Test
	void tagWithoutANameRepliesWithTheTagUsage() {
		assertEquals("Usage /cmd replay tag <name>", say("/cmd replay tag"));
	}

	@Test
	void theSettingsFileSetsRecordingAndVerbosity() throws Exception {
		// trimmed; comments, lines without '=', bad numbers and a second '=' in the value are skipped
		settings("# replay_verbosity=3\n replay_activated = 0 \nreplay_verbosity=loud\nreplay_verbosity\nreplay_verbosity=2=\n");
		// Only " replay_activated = 0 " is valid, so recording is off and verbosity keeps the 1
		// from open.
		assertEquals(List.of(false, 1), List.of(state("recordingEnabled").get(null), state("verbosity").get(null)));
		// Any non-zero activation value turns recording on.
		settings("replay_activated=7\nreplay_verbosity=2\n");
		assertEquals(List.of(true, 2), List.of(state("recordingEnabled").get(null), state("verbosity").get(null)));
		// verbosity 0 silences every reply
		settings("replay_verbosity=0\n");
		assertNull(say("/cmd replay off"));
		assertNull(started(new Room(90, "r")));
		assertNull(say("/cmd replay no such.rec"));
	}

	@Test
	void aRoomRecordingIsSavedByDateAndTaggedUnderFreeNames() throws Exception {
		Room room = new Room(91, "r");
		ChatPanel roomChat = new ChatPanel(room);
		// A Game that is not a Room gets no recorder, and neither does a Room still in COUNTDOWN.
		assertNull(started(new Game(92, "not a room")));
		room.phase = GamePhase.COUNTDOWN;
		ReplayCommands.onGameStart(room);
		assertNull(room.recorder);
		Recorder recorder = started(room);
		// A second start while recording returns the running recorder instead of a new one.
		assertSame(recorder, started(room));
		// off keeps a running recording from being saved
		Set<Path> before = replays();
		say("/cmd replay off");
		ReplayCommands.saveRecording(recorder);
		assertEquals(before, replays());

		say("/cmd replay on");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		byte[] data = recorder.getData();
		// A save writes the recorder's data under a folder for today's date and clears
		// room.recorder. "last" then names that file.
		ReplayCommands.saveRecording(recorder);
		assertNull(room.recorder);
		List<Path> saved = replays().stream().filter(p -> !before.contains(p) && Files.isRegularFile(p)).toList();
		assertEquals(1, saved.size());
		// The file name is hours, minutes and seconds joined with underscores.
		assertTrue(saved.get(0).toString().matches("replays/" + day + "/\\d\\d_\\d\\d_\\d\\d\\.rec"), saved.toString());
		assertArrayEquals(data, Files.readAllBytes(saved.get(0)));
		assertEquals("Playing replay \"" + saved.get(0) + "\"", say("/cmd replay last"));

		// Each tag takes the first free name: the bare name, then _(1), then _(2).
		say("/cmd replay tag replay-test");
		say("/cmd replay tag replay-test");
		settings("replay_verbosity=0\n");
		say("/cmd replay tag replay-test");
		for (String name : List.of("replay-test", "replay-test_(1)", "replay-test_(2)"))
			assertArrayEquals(data, Files.readAllBytes(REPLAYS.resolve("tags/" + name + ".rec")));
		// a room's recording reports to the room chat, unless verbosity is 0
		assertEquals(List.of("Replay tagged to \"replays/tags/replay-test.rec\"", "Replay tagged to \"replays/tags/replay-test_(1).rec\""),
				((List<ChatMessage>) roomChat.getChatHistory()).stream().map(m -> m.text).toList());
		roomChat.onRemoved();
	}

	@Test
	void aRoundIsSavedWithTheLastUpdatesAndItsReplayShowsWhileTheRoomGoesOn() throws Exception {
		Room room = new Room(93, "r");
		// The local player 7 and the online player 8 from keep.
		room.pieces = new Piece[] { Network.instance.getPlayer(PlayerSlot.PLAYER_1), Network.instance.getPlayerById(8) };
		for (Piece p : room.pieces)
			room.playersById.put(p, new HumanPlayer(p, room));
		room.setPhase(GamePhase.COUNTDOWN, Map.of());
		room.setPhase(GamePhase.PLAYING, Map.of());
		Recorder recorder = room.recorder;
		// the players' game-over updates go out on their next step, after the phase
		room.setPhase(GamePhase.GAME_OVER, Map.of(7, 1, 8, 2));
		assertSame(recorder, room.recorder);
		// One room step of timeStep sends the game-over updates and saves the recording, which
		// clears room.recorder.
		GameLoop.frameDelta = room.timeStep;
		room.update();
		assertNull(room.recorder);
		Replay replay = new Replay(recorder.getData());
		// A 100-second frame runs the replay through to its results.
		GameLoop.frameDelta = 100;
		replay.update();
		assertEquals(List.of(1, 1), new ArrayList<>(replay.results.values()));

		// typed in the room's view, the replay shows in its place while the room is stepped, until
		// the room's next countdown
		GameFlow flow = new GameFlow(room.pieces[0], room);
		Widget view = (Widget) flow.children.get(1);
		say("/cmd replay last");
		// Playing the last replay hides the room's view, which is the flow's child at index 1. It
		// shows again after the next countdown and a flow update.
		assertFalse(view.visible);
		room.setPhase(GamePhase.COUNTDOWN, Map.of());
		flow.update();
		assertTrue(view.visible);
		flow.onRemoved();
	}
}
