/*
 * Drives the client's Network singleton against an in-process server, with a second player on a
 * raw socket. All tests share one login and one room, and JUnit's Order annotation keeps them in
 * sequence. pollUntil pumps Network.instance.poll on the test thread until a condition holds or 5
 * s pass. await wraps one request in an Answer and waits for its callback. Lobby and screen
 * messages are collected in lists, and find returns the latest one of a given type. Teardown kicks
 * Bob, waits for the link to close and removes the listeners. The formatting test needs no
 * network.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import server.StandInServer;

/**
 * The client session against the stand-in server, in-process on a free port; a second client
 * speaks the protocol on a raw socket. The tests run in order on one session.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkTest {
	static StandInServer server;
	static Raw other;
	/**
	 * The server-assigned id of the raw client's slot-1 login, which later tests use as the other
	 * player.
	 */
	static int guest;
	/**
	 * Collect every message reaching the lobby and the connection screen, in arrival order, for
	 * find to search.
	 */
	static final List<Message> lobby = new ArrayList<>(), screen = new ArrayList<>();
	static final EventListener lobbyListener = lobby::add;
	static final InputScreen screenListener = screen::add;

	/**
	 * Each frame on the wire is a 4-byte length followed by the bytes Network.frame builds. The
	 * constructor says HELLO with the protocol number before anything else. The 5-second read
	 * timeout makes next fail with a SocketTimeoutException instead of blocking forever.
	 */
	static final class Raw {
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;

		Raw(int port) throws IOException {
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(5000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			send(Network.HELLO, Network.PROTOCOL);
		}

		void send(int type, Object... fields) throws IOException {
			byte[] b = Network.frame(type, fields);
			out.writeInt(b.length);
			out.write(b);
		}

		// the next frame of this type, after its type
		PacketReader next(int type) throws IOException {
			// Frames of any other type are read and skipped. The reader that is returned is
			// already past the type int.
			while (true) {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				PacketReader r = new PacketReader(b);
				if (r.readInt() == type)
					return r;
			}
		}
	}

	/**
	 * Only the first callback matters to the tests. done is set on either a result or an error, so
	 * await returns in both cases.
	 */
	static final class Answer implements RequestCallback {
		Object value;
		JoinResult error;
		boolean done;

		public void onResult(Object v) {
			value = v;
			done = true;
		}

		public void onError(Object v, JoinResult r) {
			error = r;
			done = true;
		}
	}

	/**
	 * Callbacks only run inside poll, so waiting without polling would never see a change. The
	 * assertion fails once 5000 ms have passed.
	 */
	static void pollUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Network.instance.poll();
			Thread.sleep(5);
		}
	}

	static Answer await(Consumer<RequestCallback> request) throws InterruptedException {
		Answer a = new Answer();
		request.accept(a);
		pollUntil(() -> a.done);
		return a;
	}

	static <T> T find(List<Message> list, Class<T> type) {
		// Keeps the last matching message. It returns null when none has arrived, which pollUntil
		// conditions rely on.
		return list.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElse(null);
	}

	static Piece me() {
		return Network.instance.getPlayer(PlayerSlot.PLAYER_1);
	}

	@BeforeAll
	static void start() throws Exception {
		server = new StandInServer("Hello");
		// The client finds the server through the "srv" setting, built from the port the server
		// reports.
		int port = server.start(0);
		Settings.putString("srv", "127.0.0.1:" + port);
		Game.server = new ServerConnection("unreachable.invalid");
		Game.lobby.addListener(lobbyListener, Priority.NORMAL);
		Network.instance.enterScreen(screenListener, ConnectMode.NORMAL);
		other = new Raw(port);
	}

	@AfterAll
	static void stop() throws Exception {
		// the link ends, and what it brought is taken before the next tests
		server.command("kick bob");
		// Waits until the client sees the link closed. The extra poll delivers whatever the
		// closing queued before the listeners go.
		pollUntil(() -> !Game.server.isOpen());
		Network.instance.poll();
		Game.lobby.removeListener(lobbyListener);
		Network.instance.removeListener(screenListener);
		Game.server = null;
		Settings.remove("srv");
		other.socket.close();
	}

	@Test
	@Order(1)
	void logsInAndListsThePlayersOnline() throws Exception {
		// The raw client logs in slot 1 with no name or password. Its first three result ints must
		// be 1, 0, 0, and the fourth is kept as guest. A second login in slot 2 as Carol follows.
		other.send(Network.LOGIN, 1, 0, "", "");
		PacketReader r = other.next(Network.LOGIN_RESULT);
		assertEquals(List.of(1, 0, 0), List.of(r.readInt(), r.readInt(), r.readInt()));
		guest = r.readInt();
		other.send(Network.LOGIN, 2, 1, "Carol", "pw");
		other.next(Network.LOGIN_RESULT);

		// The Piece from Bob's login is the same object getPlayer returns for slot 1. By then the
		// motd and the guest's presence have reached the client.
		Piece bob = (Piece) await(cb -> Network.instance.login(PlayerSlot.PLAYER_1, "Bob", "secret", cb)).value;
		assertSame(bob, me());
		assertEquals("Hello", find(lobby, ServerResponseEvent.class).motd);
		assertNotNull(Network.instance.getPlayerById(guest));
	}

	@Test
	@Order(2)
	void chatReachesTheOtherClientAndIsEchoed() throws Exception {
		// The raw client gets a CHAT_LINE with 0, Bob's id and the text, and the client's lobby
		// also gets Bob's message back.
		Game.lobby.send(new ChatMessage(me(), "hi"));
		PacketReader r = other.next(Network.CHAT_LINE);
		assertEquals(List.of(0, me().id, "hi"), List.of(r.readInt(), r.readInt(), r.readString()));
		pollUntil(() -> find(lobby, ChatMessage.class) != null);
		assertSame(me(), find(lobby, ChatMessage.class).sender);

		other.send(Network.CHAT, 0, guest, "hello");
		// A chat from the guest reaches the lobby with the guest's Piece as sender.
		pollUntil(() -> find(lobby, ChatMessage.class).text.equals("hello"));
		assertSame(Network.instance.getPlayerById(guest), find(lobby, ChatMessage.class).sender);
	}

	@Test
	@Order(3)
	void aCreatedRoomIsListedJoinedAndPlayed() throws Exception {
		// The created Room is registered under its id. Joining it with Bob yields the HumanPlayer
		// stored for Bob in that room.
		Room room = (Room) await(cb -> Network.instance.createGame("Bob's", null, null, false, false, -1, 0, me(), cb)).value;
		assertSame(room, Network.instance.getRooms().get(room.id));
		Object player = await(cb -> room.join(me(), false, null, cb)).value;
		assertTrue(player instanceof HumanPlayer);
		assertSame(player, room.playersById.get(me()));

		// Once the guest joins, pieces lists Bob first and then the guest, in join order.
		other.send(Network.JOIN_ROOM, 3, room.id, guest, false, false);
		pollUntil(() -> room.pieces.length == 2);
		assertArrayEquals(new Piece[] { me(), Network.instance.getPlayerById(guest) }, room.pieces);

		// the start command counts down; the local player's snapshot reaches the other client; a top-out ends the round
		List<Message> seen = new ArrayList<>();
		room.addListener(seen::add, Priority.NORMAL);
		other.send(Network.COMMAND, room.id, guest, 0);
		pollUntil(() -> room.phase == GamePhase.COUNTDOWN);
		assertEquals(2, room.roundPlayers.size());
		// The raw client receives a board frame for this room and Bob, with 0 in the third field.
		PacketReader r = other.next(Network.BOARD_FRAME);
		assertEquals(List.of(room.id, me().id, 0), List.of(r.readInt(), r.readInt(), r.readInt()));
		other.send(Network.BOARD, room.id, guest, 1, new byte[] { 0, 0, 4, 0 }); // flag 1 << 10
		pollUntil(() -> room.phase == GamePhase.GAME_OVER);
		// The guest's board update ends the round, and the PhaseEvent carries place 1 for Bob and
		// place 2 for the guest.
		assertEquals(Map.of(me().id, 1, guest, 2), find(seen, PhaseEvent.class).scores);

		room.removeProfile(me());
		assertTrue(room.playersById.isEmpty());
	}

	@Test
	@Order(4)
	void eachLeaderboardRowPlaysTheRecordingSentWithItsRecord() throws Exception {
		// Bob's record carries replay byte 1 and Carol's carries byte 2, so each leaderboard row
		// can be matched to its recording. Waiting for the raw client's SCORES reply lets the
		// server take Carol's record before the client asks.
		Challenge sprint = ChallengeRegistry.CHALLENGES.get(1);
		me().score = 500;
		Network.instance.sendRecord(new PlayerRecord(me().name, null, Region.UNKNOWN, true, true, sprint.id, 0, 0, me()), new byte[] { 1 });
		Piece carol = new Piece("Carol", 0, 0);
		carol.score = 600;
		PacketWriter w = new PacketWriter();
		new PlayerRecord("Carol", null, Region.UNKNOWN, true, true, sprint.id, 0, 0, carol).write(w);
		other.send(Network.CHALLENGE_RECORD, w.toByteArray(), new byte[] { 2 });
		other.send(Network.CHALLENGE_SCORES, 9, sprint.id, 0);
		other.next(Network.SCORES);

		ChallengeResult result = (ChallengeResult) await(cb -> Network.instance.requestChallengeScores(me(), sprint, cb)).value;
		assertEquals(2, result.entries.size());
		// Every row's replay must be the byte sent with its own record. Rank 3 does not exist
		// among two rows, so loading it gives UNKNOWN.
		for (ChallengeResult row : result.entries)
			assertArrayEquals(new byte[] { (byte) (row.name.equals("Bob") ? 1 : 2) },
					(byte[]) await(cb -> Network.instance.loadReplay(sprint, row.rank, cb)).value);
		assertEquals(JoinResult.UNKNOWN, await(cb -> Network.instance.loadReplay(sprint, 3, cb)).error);
	}

	@Test
	@Order(5)
	void aKickAndTheDroppedLinkAreReported() throws Exception {
		int id = me().id;
		// what the link's reader hands on when the server kicks this player and closes the link
		Network.instance.receiveFrame(new PacketReader(Network.frame(Network.KICK, KickReason.KICKED.ordinal(), id, 0, "", 0)));
		Network.instance.connectionLost();
		Network.instance.poll();
		assertEquals(id, find(screen, KickMessage.class).userId);
		assertEquals(id, find(lobby, PlayerPunishedEvent.class).target.id);
		assertNotNull(find(lobby, DisconnectEvent.class));
		assertEquals(JoinResult.CONNECTION_LOST, find(screen, ErrorMessage.class).errorCode);
		assertNull(me());
	}

	@Test
	void scoresAndPlacesAreFormatted() {
		// NONE formats every score as empty. Times and block counts order smaller first, while
		// LONGEST_TIME and HIGHEST_BPM order larger first.
		assertEquals("42", ScoreType.LEAST_BLOCKS.formatScore(42));
		assertEquals("", ScoreType.NONE.formatScore(7));
		assertTrue(ScoreType.SHORTEST_TIME.compare(1, 2) < 0 && ScoreType.LEAST_BLOCKS.compare(1, 2) < 0);
		assertTrue(ScoreType.LONGEST_TIME.compare(2, 1) < 0 && ScoreType.HIGHEST_BPM.compare(2, 1) < 0);
		// Suffixes follow the last digit except when the last two digits are 11 to 13, so 102
		// gives 102nd and 111 gives 111th.
		assertEquals(List.of("1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "102nd", "111th"),
				Stream.of(1, 2, 3, 4, 11, 12, 13, 21, 102, 111).map(ScoreFormat::rank).toList());
	}
}
