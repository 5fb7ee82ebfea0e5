/*
 * Keeps the client's view of the online session and turns it into frames and back. Outgoing calls
 * build a frame with frame() and hand it to Game.server, and register a RequestCallback under a
 * fresh id when a reply is expected. The reader thread only adds items to inbox. poll(), on the GL
 * thread, decodes them: it updates the local, online and rooms maps, settles callbacks by id, and
 * passes events to Game.lobby and messages to the current InputScreen. A lost link clears the maps
 * and fails every stored callback.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client session: the local players by slot, the online players (one Piece per id), the rooms,
 * the pending requests and the online screen. The link's reader thread only queues frames; poll()
 * decodes and delivers them on the GL thread, so all session state lives on that thread.
 * Frames are an int type plus fields; the frame types below are the protocol.
 */
public final class Network {
	public static final Network instance = new Network();

	public static final int PROTOCOL = 29;
	// client to server
	public static final int HELLO = 1, LOGIN = 2, CHAT = 4, SET_PROFILE = 5, NAME_CHANGE = 6, CREATE_ROOM = 7,
			JOIN_ROOM = 8, LEAVE_ROOM = 9, CHALLENGE_SCORES = 10, CHALLENGE_RECORD = 11, COMMAND = 12, BOARD = 13,
			CHALLENGE_REPLAY = 14;
	// server to client
	public static final int WELCOME = 101, LOGIN_RESULT = 102, PLAYER_ONLINE = 103, CHAT_LINE = 104,
			PLAYER_OFFLINE = 105, REQUEST_RESULT = 107, ROOM_INFO = 108, ROOM_CLOSED = 109, ROOM_STATE = 110,
			SCORES = 111, ROOM_PLAYER = 112, PHASE = 113, BOARD_FRAME = 115, ERROR = 116, KICK = 117, REPLAY = 118;

	/**
	 * This queue is shared with the reader thread, hence the concurrent type. It holds
	 * PacketReaders to decode and Runnables to run, and poll takes both in arrival order.
	 */
	private final Queue<Object> inbox = new ConcurrentLinkedQueue<>();
	private final Map<PlayerSlot, Piece> local = new EnumMap<>(PlayerSlot.class);
	/**
	 * There is one Piece per player id, and readPlayer reuses it across frames, so references held
	 * by rooms and events stay current.
	 */
	private final Map<Integer, Piece> online = new LinkedHashMap<>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	/**
	 * Callbacks wait here for their reply, by request id. A reply removes its callback and a lost
	 * link clears them all.
	 */
	private final Map<Integer, RequestCallback> requests = new HashMap<>();
	/**
	 * Ids start at 1 and grow even for requests that fail at once, so they do not repeat until the
	 * int wraps.
	 */
	private int nextRequest = 1;
	/**
	 * This is the one screen that gets messages; enterScreen replaces it, and toScreen drops
	 * messages while it is null.
	 */
	private InputScreen screen;

	public Piece getPlayer(PlayerSlot slot) {
		return local.get(slot);
	}

	public String getPlayerName(PlayerSlot slot) {
		Piece p = local.get(slot);
		// Empty string, not null, when the slot has no logged-in player.
		return p == null ? "" : p.name;
	}

	public Piece getPlayerById(int id) {
		return online.get(id);
	}

	public boolean isLocal(Piece p) {
		return local.containsValue(p);
	}

	// the user is one of ours, so a warning to it concerns this client
	public boolean isLocalUser(int userId) {
		for (Piece p : local.values())
			if (p.id == userId)
				return true;
		return false;
	}

	public Collection<Piece> getPieces() {
		// A live view that changes as PLAYER_ONLINE and PLAYER_OFFLINE frames are decoded on the
		// GL thread.
		return online.values();
	}

	public Map<Integer, Room> getRooms() {
		// The map itself, not a copy, so callers see the session's current rooms.
		return rooms;
	}

	public void enterScreen(InputScreen s, ConnectMode mode) {
		connect();
		screen = s;
	}

	public void removeListener(InputScreen s) {
		if (screen == s)
			screen = null;
	}

	// an empty password logs in a guest; cb.onResult gets the player's Piece
	public void login(PlayerSlot slot, String name, String password, RequestCallback cb) {
		connect();
		// The slot goes out as its ordinal and comes back in LOGIN_RESULT, which stores the Piece
		// under that slot.
		write(LOGIN, request(cb), slot.ordinal(), name, password);
	}

	// cb.onResult gets the new Room
	public void createGame(String name, String password, Level level, boolean teamPlay, boolean spectators, int scoreLimit,
			int speedLimit, Piece owner, RequestCallback cb) {
		// Without a level, the first key of Levels.LEVELS is sent; that map keeps insertion order,
		// so this is id 0.
		int mode = level != null ? level.id : Levels.LEVELS.keySet().iterator().next();
		// The boolean says whether a password follows; a null password then adds no string,
		// because frame skips nulls.
		write(CREATE_ROOM, request(cb), name, password != null, password, mode, teamPlay, spectators, scoreLimit, speedLimit, owner.id);
	}

	// cb.onResult gets the challenge's ChallengeResult
	public void requestChallengeScores(Piece profile, Challenge c, RequestCallback cb) {
		write(CHALLENGE_SCORES, request(cb), c.id, profile.id);
	}

	// cb.onResult gets the recording (byte[]) of the run on the challenge leaderboard's row at rank
	public void loadReplay(Challenge c, int rank, RequestCallback cb) {
		write(CHALLENGE_REPLAY, request(cb), c.id, rank);
	}

	void join(Game g, Piece profile, boolean preview, String password, RequestCallback cb) {
		// The profile is added before the reply, so joined() already accepts this room's frames
		// while the join is pending; onError takes it back out.
		g.members.add(profile);
		write(JOIN_ROOM, request(new RequestCallback() {
			public void onResult(Object value) {
				// The reply's value is not passed on. The caller gets the player the room holds
				// for the profile, or null for a preview.
				cb.onResult(preview ? null : g.playersById.get(profile));
			}

			public void onError(Object value, JoinResult result) {
				g.members.remove(profile);
				cb.onError(null, result);
			}
		}), g.id, profile.id, preview, password != null, password);
	}

	void leave(Game g, Piece profile) {
		write(LEAVE_ROOM, g.id, profile.id);
		// Once the last member has left, a Room drops its state and joined() stops accepting its
		// frames.
		if (g instanceof Room && g.members.isEmpty())
			((Room) g).clear();
	}

	public void send(Message m) {
		send(m, 0);
	}

	// room: the room the message is for, 0 = the lobby
	void send(Message m, int room) {
		// Messages of types other than the five below send nothing.
		if (m instanceof ChatMessage)
			write(CHAT, room, ((ChatMessage) m).sender.id, ((ChatMessage) m).text);
		else if (m instanceof SetProfileAction) {
			Challenge c = ((SetProfileAction) m).challenge;
			write(SET_PROFILE, ((SetProfileAction) m).profile.id, c == null ? -1 : c.id);
		} else if (m instanceof NameChangeRequest)
			write(NAME_CHANGE, ((NameChangeRequest) m).player.id, ((NameChangeRequest) m).text);
		else if (m instanceof PieceCommand)
			write(COMMAND, room, ((PieceCommand) m).piece.id, ((PieceCommand) m).type.ordinal());
		else if (m instanceof BoardUpdate) {
			BoardUpdate b = (BoardUpdate) m;
			// A board update without a room goes to the first room where its player is a
			// HumanPlayer, or to the lobby (0).
			write(BOARD, room != 0 ? room : roomOf(b.player), b.player.id, b.kind, b.data);
		}
	}

	// a challenge result, with the run's recording after it
	public void sendRecord(PlayerRecord r, byte[] replay) {
		PacketWriter w = new PacketWriter();
		try {
			r.write(w);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The record's bytes and the recording are written raw and back to back, with no length
		// between them.
		write(CHALLENGE_RECORD, w.toByteArray(), replay);
	}

	private int roomOf(Piece p) {
		for (Room r : rooms.values())
			if (r.playersById.get(p) instanceof HumanPlayer)
				return r.id;
		return 0;
	}

	// one payload: Integer, Boolean, String (UTF) and byte[] (raw) fields in order; null writes nothing
	public static byte[] frame(int type, Object... fields) {
		try {
			PacketWriter w = new PacketWriter();
			w.writeInt(type);
			for (Object f : fields)
				if (f instanceof Integer)
					w.writeInt((Integer) f);
				else if (f instanceof Boolean)
					w.writeBoolean((Boolean) f);
				else if (f instanceof String)
					w.writeString((String) f);
				else if (f instanceof byte[])
					w.write((byte[]) f);
			return w.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(int type, Object... fields) {
		transmit(frame(type, fields));
	}

	private void transmit(byte[] payload) {
		// Without a server link the frame is dropped.
		if (Game.server != null)
			Game.server.send(payload);
	}

	private void connect() {
		if (Game.server != null)
			Game.server.connect();
	}

	// without a link the request fails on the next poll
	private int request(final RequestCallback cb) {
		int id = nextRequest++;
		// A request made without an open link is not stored. Its failure is queued instead, so the
		// callback still runs, later and on the GL thread, not inside the caller's own call.
		if (Game.server != null && Game.server.isOpen())
			requests.put(id, cb);
		else
			inbox.add(new Runnable() {
				public void run() {
					cb.onError(null, JoinResult.CONNECTION_LOST);
				}
			});
		return id;
	}

	// reader thread
	void receiveFrame(PacketReader in) {
		inbox.add(in);
	}

	// reader thread, once the link failed or dropped
	void connectionLost() {
		inbox.add(new Runnable() {
			public void run() {
				disconnected();
			}
		});
	}

	// GL thread, every frame
	public void poll() {
		// Drains until the queue is empty, so items added during the drain, such as failures
		// queued by callbacks, run in the same poll.
		for (Object o; (o = inbox.poll()) != null;)
			try {
				if (o instanceof Runnable)
					((Runnable) o).run();
				else
					decode((PacketReader) o);
			} catch (IOException e) {
				// a malformed frame is skipped
			}
	}

	private void disconnected() {
		local.clear();
		online.clear();
		rooms.clear();
		// Callbacks are copied and the map cleared before any of them runs, so a callback that
		// makes a new request does not disturb this loop.
		List<RequestCallback> failed = new ArrayList<>(requests.values());
		requests.clear();
		for (RequestCallback cb : failed)
			cb.onError(null, JoinResult.CONNECTION_LOST);
		// Callbacks fail first, then the lobby hears of the disconnect, then the screen gets a
		// CONNECTION_LOST error.
		Game.lobby.dispatch(new DisconnectEvent());
		toScreen(new ErrorMessage(JoinResult.CONNECTION_LOST));
	}

	private void toScreen(Message m) {
		if (screen != null)
			screen.onMessage(m);
	}

	// a room this client joined or previews, else null
	private Room joined(int id) {
		Room r = rooms.get(id);
		// A known room with no members here is only listed, and its room frames are ignored.
		return r != null && !r.members.isEmpty() ? r : null;
	}

	private void decode(PacketReader in) throws IOException {
		// Each branch reads its fields in the server's order; reading one too few or too many
		// would shift every field after it.
		int type = in.readInt();
		if (type == WELCOME) {
			String motd = in.readOptionalString();
			if (motd != null)
				Game.lobby.dispatch(new MotdEvent(motd));
		} else if (type == LOGIN_RESULT) {
			loginResult(in);
		} else if (type == PLAYER_ONLINE) {
			Piece p = readPlayer(in);
			// the players online when this client connects come before its log-in, and are no news
			if (!local.isEmpty())
				Game.lobby.dispatch(new PlayerJoinedEvent(p, null));
			toScreen(new PlayersChangedMessage());
		} else if (type == PLAYER_OFFLINE) {
			Piece p = online.remove(in.readInt());
			if (p != null) {
				Game.lobby.dispatch(new PlayerLeftEvent(p));
				toScreen(new PlayersChangedMessage());
			}
		} else if (type == CHAT_LINE) {
			int room = in.readInt();
			// Room 0 is the lobby. Chat for a room that is not joined is dropped, and the sender
			// is null if its id is unknown.
			Game g = room == 0 ? Game.lobby : joined(room);
			Piece from = online.get(in.readInt());
			if (g != null)
				g.dispatch(new ChatMessage(from, in.readString()));
		} else if (type == REQUEST_RESULT || type == REPLAY) {
			RequestCallback cb = requests.remove(in.readInt());
			// A REPLAY carries the rest of the frame as the recording. A REQUEST_RESULT carries a
			// room id, which is looked up among known rooms, so it gives null for a room ROOM_INFO
			// has not announced.
			JoinResult r = JoinResult.values()[in.readInt()];
			// a room, or a recording
			Object value = type == REPLAY ? in.readAllBytes() : rooms.get(in.readInt());
			// Only OK delivers the value; any other result goes to onError, and a reply with no
			// stored callback is dropped.
			if (cb != null && r == JoinResult.OK)
				cb.onResult(value);
			else if (cb != null)
				cb.onError(null, r);
		} else if (type == ROOM_INFO) {
			roomInfo(in);
		} else if (type == ROOM_CLOSED) {
			Room r = rooms.remove(in.readInt());
			if (r != null) {
				Game.lobby.dispatch(new RoomClosedEvent(r));
				toScreen(new RoomUpdatedMessage(r));
			}
		} else if (type == SCORES) {
			scores(in);
		} else if (type == ERROR) {
			toScreen(new ErrorMessage(JoinResult.values()[in.readInt()]));
		} else if (type == KICK) {
			kick(in);
		} else {
			// Every other type starts with a room id, and roomFrame ignores the frame unless that
			// room is joined.
			roomFrame(type, joined(in.readInt()), in);
		}
	}

	private void loginResult(PacketReader in) throws IOException {
		RequestCallback cb = requests.remove(in.readInt());
		PlayerSlot slot = PlayerSlot.values()[in.readInt()];
		JoinResult r = JoinResult.values()[in.readInt()];
		if (r != JoinResult.OK) {
			if (cb != null)
				cb.onError(null, r);
			return;
		}
		Piece p = readPlayer(in);
		// A repeat log-in for a slot replaces its Piece. Achievements are loaded from each rule's
		// saved progress for the slot, before the lobby event, the screen refresh and the
		// callback.
		local.put(slot, p);
		for (GameRule rule : GameRules.ALL)
			if (rule.loadProgress(slot))
				p.achievements.add(rule);
		Game.lobby.dispatch(new ServerResponseEvent(r, in.readOptionalString()));
		toScreen(new RefreshMessage());
		if (cb != null)
			cb.onResult(p);
	}

	// PlayerInfo: id, name, number, color
	private Piece readPlayer(PacketReader in) throws IOException {
		int id = in.readInt();
		Piece p = online.get(id);
		// An unknown id gets a new Piece whose fields are filled below; a known one is updated in
		// place.
		if (p == null)
			online.put(id, p = new Piece(null, id, 0));
		p.name = in.readString();
		p.number = in.readInt();
		p.color = in.readInt();
		return p;
	}

	private void roomInfo(PacketReader in) throws IOException {
		int id = in.readInt();
		Room r = rooms.get(id);
		boolean known = r != null;
		if (!known)
			rooms.put(id, r = new Room(id, null));
		r.name = in.readString();
		// An unknown mode id keeps the room's current rules.
		Level mode = Levels.getLevel(in.readInt());
		if (mode != null)
			r.rules = mode;
		r.isTeamGame = in.readBoolean();
		r.playerCount = in.readInt();
		// The trailing flag marks a newly created room, which is announced to the lobby.
		if (in.readBoolean())
			Game.lobby.dispatch(new RoomCreatedEvent(r));
		// The screen is told whether the room is new to this client or an update of one it already
		// knew.
		toScreen(known ? new RoomUpdatedMessage(r) : new RoomJoinedMessage(r));
	}

	// the frames of a joined room; frames of other rooms are ignored
	private void roomFrame(int type, Room r, PacketReader in) throws IOException {
		if (r == null)
			return;
		if (type == ROOM_STATE) {
			// ROOM_STATE is a full snapshot: the room is cleared, then refilled from id and slot
			// pairs and then from the round list.
			r.clear();
			int phase = in.readInt();
			// A negative phase means there is none.
			r.phase = phase < 0 ? null : GamePhase.values()[phase];
			for (int n = in.readInt(); n > 0; n--) {
				Piece p = online.get(in.readInt());
				// The slot is read even for an unknown player, so the next pair stays aligned.
				int slot = in.readInt();
				if (p != null)
					r.addPlayer(p, slot);
			}
			for (int n = in.readInt(); n > 0; n--) {
				Piece p = online.get(in.readInt());
				if (p != null)
					r.roundPlayers.add(p);
			}
		} else if (type == ROOM_PLAYER) {
			Piece p = online.get(in.readInt());
			int slot = in.readInt();
			// True adds the player at the slot, false removes them.
			if (p != null && in.readBoolean())
				r.addPlayer(p, slot);
			else if (p != null)
				r.removePlayer(p);
		} else if (type == PHASE) {
			GamePhase phase = GamePhase.values()[in.readInt()];
			Map<Integer, Integer> scores = new LinkedHashMap<>();
			// The frame holds a count, then id and score pairs in the order sent; a count of 2 is
			// followed by four ints.
			for (int n = in.readInt(); n > 0; n--)
				scores.put(in.readInt(), in.readInt());
			r.setPhase(phase, scores);
		} else if (type == BOARD_FRAME) {
			Piece p = online.get(in.readInt());
			int kind = in.readInt();
			if (p != null)
				r.receive(p, kind, in);
		}
	}

	private void scores(PacketReader in) throws IOException {
		RequestCallback cb = requests.remove(in.readInt());
		JoinResult r = JoinResult.values()[in.readInt()];
		if (cb != null && r != JoinResult.OK)
			cb.onError(null, r);
		// A failed reply, or one with no stored callback, returns before the rows, which are left
		// unread.
		if (cb == null || r != JoinResult.OK)
			return;
		// my record (score) and place (rank), then the rows
		ChallengeResult result = new ChallengeResult(0, null, 0, in.readInt(), 0, in.readInt());
		for (int n = in.readInt(); n > 0; n--)
			result.entries.add(new ChallengeResult(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
		cb.onResult(result);
	}

	private void kick(PacketReader in) throws IOException {
		KickReason reason = KickReason.values()[in.readInt()];
		int target = in.readInt(), issuer = in.readInt();
		// The screen gets the kick even when the target is not a known player; the lobby event
		// needs a known target.
		toScreen(new KickMessage(reason, target, in.readString(), in.readInt()));
		Piece p = online.get(target), by = online.get(issuer);
		// An unknown issuer is reported as a Piece named Server with id 0.
		if (p != null)
			Game.lobby.dispatch(new PlayerPunishedEvent(reason, p, by != null ? by : new Piece("Server", 0, 0xffffff)));
	}
}
