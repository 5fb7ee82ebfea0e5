package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A session: the lobby (room 0), an online room, a challenge run, a replay or a preview. It holds
 * the players, rules and phase, and dispatches messages to its players and listeners.
 */
public class Game extends ConfigBase {
	public static ServerConnection server;
	/**
	 * The shared lobby session, room id 0.
	 */
	public static final Game lobby = new Game(0, "Lobby");

	public final int id;
	public String name;
	public boolean isTeamGame;
	public Level rules = new Level();
	public GamePhase phase;
	public Recorder recorder;
	/**
	 * Insertion order, so players update and receive messages in the order they were added.
	 */
	public final Map<Piece, GameBase> playersById = new LinkedHashMap<>();
	// the players taking part in the running round
	public final List<Piece> roundPlayers = new ArrayList<>();
	private final List<EventListener> listeners = new ArrayList<>();
	// the local profiles that joined (playing or previewing), from the join request on
	final Set<Piece> members = new HashSet<>();

	public Game(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Listeners hear messages in the order they were added. A listener added twice is called
	 * twice.
	 */
	public void addListener(EventListener l, Priority p) {
		listeners.add(l);
	}

	public void removeListener(EventListener l) {
		listeners.remove(l);
	}

	// players first, then listeners, over copies, since handlers may add or remove themselves
	@Override
	public void dispatch(Message m) {
		for (GameBase p : new ArrayList<>(playersById.values()))
			p.handleMessage(m);
		for (EventListener l : new ArrayList<>(listeners))
			l.onEvent(m);
	}

	// to the server for this room; dropped when not connected, and for local sessions (id -1)
	public void send(Message m) {
		if (id >= 0)
			Network.instance.send(m, id);
	}

	// cb.onResult gets the profile's GameBase, or null for a preview
	public void join(Piece profile, boolean preview, String password, RequestCallback cb) {
		Network.instance.join(this, profile, preview, password, cb);
	}

	public void removeProfile(Piece profile) {
		// Only a profile that joined sends a leave, so a second call does nothing.
		if (profile != null && members.remove(profile))
			Network.instance.leave(this, profile);
	}

	// a match frame from the server for player 'from' (kind 0 = snapshot, 1 = update)
	protected void receive(Piece from, int kind, PacketReader in) throws IOException {
	}

	// per frame: each player's step
	public void update() {
		// An exception from one player is printed, and the remaining players still step.
		for (GameBase p : new ArrayList<>(playersById.values()))
			try {
				p.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
