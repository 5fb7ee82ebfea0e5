package server;

import static unnamed.GamePhase.*;
import static unnamed.JoinResult.*;
import static unnamed.KickReason.*;
import static unnamed.Network.*;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import unnamed.Challenge;
import unnamed.ChallengeRegistry;
import unnamed.GamePhase;
import unnamed.JoinResult;
import unnamed.KickReason;
import unnamed.PacketReader;
import unnamed.PlayerRecord;

/**
 * A plain stand-in for the real game server, which is not reachable and is not rebuilt. It speaks
 * the client's protocol (frame types in unnamed.Network) on 127.0.0.1: logins (guests, and
 * in-memory accounts whose first password sticks), the message of the day, online players, lobby
 * and room chat (echoed to the sender too), rooms with previews, matches (countdown, play, places)
 * and challenge leaderboards, kept in memory. A challenge result arrives as a PlayerRecord with
 * level = challenge id, score = primary score, seed = secondary score, playerName = the player,
 * followed by the run's recording, which a leaderboard row's replay request gets back.
 * Console on standard input: motd TEXT, kick NAME, warn NAME TEXT, ban NAME.
 * One reader thread per client; all state is guarded by this server's lock.
 */
public final class StandInServer {
	private String motd;
	private final List<Client> clients = new ArrayList<>();
	private final Map<Integer, Player> players = new LinkedHashMap<>();
	// registered names, lower case
	private final Map<String, Account> accounts = new HashMap<>();
	private final Set<String> banned = new HashSet<>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Entry>> leaderboards = new HashMap<>();
	private int guests, roomIds;

	private static final class Client {
		final Socket socket;
		final DataOutputStream out;
		final Map<Integer, Player> slots = new HashMap<>();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}
	}

	private static final class Player {
		final int id, number, color;
		final String name;
		final Client client;
		Room room;

		Player(int id, String name, int number, Client client) {
			this.id = id;
			this.name = name;
			this.number = number;
			this.client = client;
			color = Color.HSBtoRGB(id * 0.13f, 0.5f, 1f) & 0xffffff;
		}
	}

	private static final class Room {
		final int id, level;
		final String name;
		final boolean team;
		// players by room slot; a leaver's slot is null until someone takes it
		final List<Player> slots = new ArrayList<>();
		final Set<Player> previews = new HashSet<>();
		GamePhase phase;
		// the round's players: place, 0 while playing
		final Map<Integer, Integer> places = new LinkedHashMap<>();
		final Set<Player> alive = new HashSet<>();
		final Map<Integer, byte[]> snapshots = new HashMap<>();
		int round;

		Room(int id, String name, int level, boolean team) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.team = team;
		}
	}

	private record Account(int id, String password) {
	}

	private record Entry(int id, String name, int color, int score, int secondary, byte[] replay) {
	}

	// arguments: [port] [--motd TEXT]
	public static void main(String[] args) throws Exception {
		int port = 4029;
		String motd = "Welcome! This is a stand-in server on this machine.";
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("--motd") && i + 1 < args.length)
				motd = args[++i];
			else
				port = Integer.parseInt(args[i]);
		StandInServer server = new StandInServer(motd);
		System.out.println("Listening on 127.0.0.1:" + server.start(port));
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;)
			server.command(line);
		// standard input closed: keep serving
		Thread.currentThread().join();
	}

	public StandInServer(String motd) {
		this.motd = motd;
	}

	// listens on 127.0.0.1, port 0 = a free one; returns the port
	public int start(int port) throws IOException {
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Client c = new Client(listener.accept());
					synchronized (this) {
						clients.add(c);
					}
					daemon(() -> serve(c));
				}
			} catch (IOException e) {
				System.out.println("Stopped: " + e.getMessage());
			}
		});
		return listener.getLocalPort();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Client c) {
		try (Socket s = c.socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				synchronized (this) {
					handle(c, new PacketReader(payload));
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client left or sent something unreadable: drop it
		} finally {
			synchronized (this) {
				drop(c);
			}
		}
	}

	private void handle(Client c, PacketReader in) throws IOException {
		switch (in.readInt()) {
		case HELLO -> hello(c);
		case LOGIN -> login(c, in.readInt(), in.readInt(), in.readString(), in.readString());
		case CHAT -> chat(c, in.readInt(), player(c, in.readInt()), in.readString());
		case CREATE_ROOM -> create(c, in);
		case JOIN_ROOM -> join(c, in.readInt(), rooms.get(in.readInt()), player(c, in.readInt()), in.readBoolean());
		case LEAVE_ROOM -> {
			Room r = rooms.get(in.readInt());
			Player p = player(c, in.readInt());
			if (p != null && r != null && p.room == r)
				leave(p);
		}
		// the only command is START_SINGLE_ROUND
		case COMMAND -> start(c, rooms.get(in.readInt()), player(c, in.readInt()));
		case BOARD -> board(c, rooms.get(in.readInt()), player(c, in.readInt()), in.readInt(), in.readAllBytes());
		case CHALLENGE_SCORES -> scores(c, in.readInt(), ChallengeRegistry.CHALLENGES.get(in.readInt()), player(c, in.readInt()));
		case CHALLENGE_RECORD -> record(c, new PlayerRecord(in), in.readAllBytes());
		case CHALLENGE_REPLAY -> replay(c, in.readInt(), ChallengeRegistry.CHALLENGES.get(in.readInt()), in.readInt());
		default -> {
			// presence (SET_PROFILE) and renames (NAME_CHANGE) are not kept
		}
		}
	}

	private void hello(Client c) {
		send(c, frame(WELCOME, true, motd));
		for (Player p : players.values())
			send(c, frame(PLAYER_ONLINE, p.id, p.name, p.number, p.color));
		for (Room r : rooms.values())
			send(c, roomInfo(r, false));
	}

	private void login(Client c, int req, int slot, String name, String password) {
		String key = name.toLowerCase(Locale.ROOT);
		Account account = password.isEmpty() ? null : accounts.computeIfAbsent(key, k -> new Account(accounts.size() + 1, password));
		JoinResult result = OK;
		if (banned.contains(key))
			result = PLAYER_IS_BANNED_FOREVER_REMAINING;
		else if (account != null && !account.password.equals(password))
			result = PASSWORD_OR_USER_WRONG;
		else if (byName(name) != null)
			result = ALREADY_LOGGED_IN;
		if (result != OK) {
			send(c, frame(LOGIN_RESULT, req, slot, result.ordinal()));
			return;
		}
		if (c.slots.containsKey(slot))
			logout(c.slots.get(slot));
		if (account == null)
			guests++;
		Player p = account != null ? new Player(account.id, name, 0, c) : new Player(-guests, name.isEmpty() ? "Guest" + guests : name, guests, c);
		c.slots.put(slot, p);
		players.put(p.id, p);
		send(c, frame(LOGIN_RESULT, req, slot, OK.ordinal(), p.id, p.name, p.number, p.color, true, motd));
		toAll(frame(PLAYER_ONLINE, p.id, p.name, p.number, p.color));
	}

	private void logout(Player p) {
		leave(p);
		players.remove(p.id);
		p.client.slots.values().remove(p);
		toAll(frame(PLAYER_OFFLINE, p.id));
	}

	private void drop(Client c) {
		clients.remove(c);
		for (Player p : new ArrayList<>(c.slots.values()))
			logout(p);
	}

	private void chat(Client c, int room, Player p, String text) {
		if (p == null)
			return;
		byte[] f = frame(CHAT_LINE, room, p.id, text);
		if (room == 0)
			toAll(f);
		else if (rooms.containsKey(room))
			toRoom(rooms.get(room), f, null);
		else
			send(c, frame(ERROR, ROOM_DELETED.ordinal()));
	}

	private void create(Client c, PacketReader in) throws IOException {
		int req = in.readInt();
		String name = in.readString();
		// room passwords, spectators, score limit and speed limit are not used here
		in.readOptionalString();
		int level = in.readInt();
		boolean team = in.readBoolean();
		in.readBoolean();
		in.readInt();
		in.readInt();
		if (player(c, in.readInt()) == null) {
			send(c, frame(REQUEST_RESULT, req, UNKNOWN.ordinal(), 0));
			return;
		}
		Room r = new Room(++roomIds, name, level, team);
		rooms.put(r.id, r);
		toAll(roomInfo(r, true));
		send(c, frame(REQUEST_RESULT, req, OK.ordinal(), r.id));
	}

	private byte[] roomInfo(Room r, boolean created) {
		return frame(ROOM_INFO, r.id, r.name, r.level, r.team, count(r), created);
	}

	private static int count(Room r) {
		return (int) r.slots.stream().filter(Objects::nonNull).count();
	}

	// a joiner gets the room's state, then each player's last snapshot, then the answer
	private void join(Client c, int req, Room r, Player p, boolean preview) {
		JoinResult result = r == null ? ROOM_DELETED : p == null ? UNKNOWN : OK;
		if (result == OK)
			leave(p);
		if (result == OK && !rooms.containsValue(r))
			result = ROOM_DELETED;
		if (result != OK) {
			send(c, frame(REQUEST_RESULT, req, result.ordinal(), 0));
			return;
		}
		p.room = r;
		if (preview)
			r.previews.add(p);
		else {
			int slot = r.slots.indexOf(null);
			if (slot < 0)
				r.slots.add(p);
			else
				r.slots.set(slot, p);
			toRoom(r, frame(ROOM_PLAYER, r.id, p.id, r.slots.indexOf(p), true), c);
			toAll(roomInfo(r, false));
		}
		boolean running = r.phase == COUNTDOWN || r.phase == PLAYING;
		List<Object> f = new ArrayList<>(List.of(r.id, r.phase == null ? -1 : r.phase.ordinal(), count(r)));
		for (int i = 0; i < r.slots.size(); i++)
			if (r.slots.get(i) != null)
				f.addAll(List.of(r.slots.get(i).id, i));
		f.add(running ? r.places.size() : 0);
		if (running)
			f.addAll(r.places.keySet());
		send(c, frame(ROOM_STATE, f.toArray()));
		for (Map.Entry<Integer, byte[]> e : r.snapshots.entrySet())
			send(c, frame(BOARD_FRAME, r.id, e.getKey(), 0, e.getValue()));
		send(c, frame(REQUEST_RESULT, req, OK.ordinal(), r.id));
	}

	private void leave(Player p) {
		Room r = p.room;
		if (r == null)
			return;
		p.room = null;
		if (r.previews.remove(p))
			return;
		int slot = r.slots.indexOf(p);
		r.slots.set(slot, null);
		r.snapshots.remove(p.id);
		toRoom(r, frame(ROOM_PLAYER, r.id, p.id, slot, false), null);
		topOut(r, p);
		if (count(r) > 0) {
			toAll(roomInfo(r, false));
			return;
		}
		rooms.remove(r.id);
		for (Player q : r.previews)
			q.room = null;
		toAll(frame(ROOM_CLOSED, r.id));
	}

	// COUNTDOWN now, PLAYING two seconds later
	private void start(Client c, Room r, Player p) {
		if (r == null)
			send(c, frame(ERROR, ROOM_DELETED.ordinal()));
		if (r == null || p == null || !r.slots.contains(p) || r.phase == COUNTDOWN || r.phase == PLAYING)
			return;
		r.places.clear();
		r.alive.clear();
		r.snapshots.clear();
		for (Player q : r.slots)
			if (q != null) {
				r.places.put(q.id, 0);
				r.alive.add(q);
			}
		phase(r, COUNTDOWN);
		int round = ++r.round;
		daemon(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (r.round == round && r.phase == COUNTDOWN && rooms.containsValue(r))
					phase(r, PLAYING);
			}
		});
	}

	private void phase(Room r, GamePhase phase) {
		r.phase = phase;
		List<Object> f = new ArrayList<>(List.of(r.id, phase.ordinal(), r.places.size()));
		r.places.forEach((id, place) -> f.addAll(List.of(id, place)));
		toRoom(r, frame(PHASE, f.toArray()), null);
	}

	// relayed to the room's other clients; an update whose flag has bit 10 is a top-out
	private void board(Client c, Room r, Player p, int kind, byte[] data) {
		if (r == null || p == null || !r.slots.contains(p))
			return;
		if (kind == 0)
			r.snapshots.put(p.id, data);
		toRoom(r, frame(BOARD_FRAME, r.id, p.id, kind, data), c);
		if (kind == 1 && data.length >= 4 && (ByteBuffer.wrap(data).getInt() & 1 << 10) != 0)
			topOut(r, p);
	}

	// p is out of the round; with at most one left the round is over and the survivor wins
	private void topOut(Room r, Player p) {
		if (!r.alive.remove(p))
			return;
		r.places.put(p.id, r.alive.size() + 1);
		if (r.alive.size() > 1)
			return;
		for (Player q : r.alive)
			r.places.put(q.id, 1);
		r.alive.clear();
		phase(r, GAME_OVER);
	}

	// rank = the asker's place, 0 without a record
	private void scores(Client c, int req, Challenge ch, Player p) {
		if (ch == null) {
			send(c, frame(SCORES, req, UNKNOWN.ordinal()));
			return;
		}
		List<Entry> rows = rows(ch);
		int rank = 0, score = 0;
		for (int i = 0; i < rows.size(); i++)
			if (p != null && rows.get(i).name().equals(p.name)) {
				rank = i + 1;
				score = rows.get(i).score();
			}
		List<Object> f = new ArrayList<>(List.of(req, OK.ordinal(), score, rank, rows.size()));
		for (Entry e : rows)
			f.addAll(List.of(e.id(), e.name(), e.color(), e.score(), e.secondary(), rows.indexOf(e) + 1));
		send(c, frame(SCORES, f.toArray()));
	}

	private List<Entry> rows(Challenge ch) {
		List<Entry> rows = new ArrayList<>(leaderboards.getOrDefault(ch.id, Map.of()).values());
		rows.sort((a, b) -> compare(ch, a, b));
		return rows;
	}

	// the recording of the run on a leaderboard's row; an error when there is none
	private void replay(Client c, int req, Challenge ch, int rank) {
		List<Entry> rows = ch == null ? List.of() : rows(ch);
		byte[] data = rank < 1 || rank > rows.size() ? new byte[0] : rows.get(rank - 1).replay();
		send(c, data.length == 0 ? frame(REPLAY, req, UNKNOWN.ordinal()) : frame(REPLAY, req, OK.ordinal(), data));
	}

	private static int compare(Challenge ch, Entry a, Entry b) {
		int d = ch.primaryScore.compare(a.score(), b.score());
		return d != 0 ? d : ch.secondaryScore.compare(a.secondary(), b.secondary());
	}

	// one record per registered player, the better one kept with its recording; guests' results are
	// not saved
	private void record(Client c, PlayerRecord rec, byte[] replay) {
		Player p = c.slots.values().stream().filter(q -> q.name.equals(rec.playerName)).findFirst().orElse(null);
		Challenge ch = ChallengeRegistry.CHALLENGES.get(rec.level);
		if (p == null || p.id < 0 || ch == null)
			return;
		leaderboards.computeIfAbsent(ch.id, k -> new HashMap<>()).merge(p.name, new Entry(p.id, p.name, p.color, rec.score, rec.seed, replay),
				(old, now) -> compare(ch, now, old) < 0 ? now : old);
	}

	// the operator's console
	public synchronized void command(String line) {
		String[] a = line.trim().split(" +", 3);
		Player p = a.length > 1 ? byName(a[1]) : null;
		if (a[0].equals("motd") && a.length > 1) {
			motd = line.trim().substring(4).trim();
			toAll(frame(WELCOME, true, motd));
		} else if (p != null && List.of("kick", "warn", "ban").contains(a[0])) {
			KickReason reason = a[0].equals("kick") ? KICKED : a[0].equals("ban") ? BANNED_FOREVER : WARNING;
			toAll(frame(KICK, reason.ordinal(), p.id, 0, a.length > 2 ? a[2] : "", 0));
			if (reason == BANNED_FOREVER)
				banned.add(p.name.toLowerCase(Locale.ROOT));
			if (reason != WARNING) {
				// log out at once, and end the stream after the KICK frame
				drop(p.client);
				try {
					p.client.socket.shutdownOutput();
				} catch (IOException e) {
					// already gone
				}
			}
		} else
			System.out.println("Commands: motd TEXT, kick NAME, warn NAME TEXT, ban NAME (NAME online)");
	}

	private Player player(Client c, int id) {
		return c.slots.values().stream().filter(p -> p.id == id).findFirst().orElse(null);
	}

	private Player byName(String name) {
		return players.values().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private static void send(Client c, byte[] payload) {
		try {
			c.out.writeInt(payload.length);
			c.out.write(payload);
			c.out.flush();
		} catch (IOException e) {
			// the client's reader thread drops it
		}
	}

	private void toAll(byte[] f) {
		for (Client c : clients)
			send(c, f);
	}

	// every client in the room, players and previewers, but one
	private static void toRoom(Room r, byte[] f, Client except) {
		Set<Client> to = new LinkedHashSet<>();
		for (Player p : r.slots)
			if (p != null)
				to.add(p.client);
		for (Player p : r.previews)
			to.add(p.client);
		to.remove(except);
		for (Client c : to)
			send(c, f);
	}
}
