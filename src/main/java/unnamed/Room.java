package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * An online room's session. Its participants sit in room slots (pieces, the same order on every
 * client); the local profile plays a HumanPlayer, the others are RemoteGames built from the
 * server's board frames.
 */
public class Room extends Game {
	// players in the room, from the room list
	public int playerCount;

	public Room(int id, String name) {
		super(id, name);
	}

	// a player's own status while its game is being built is not told: views look it up in playersById
	@Override
	public void dispatch(Message m) {
		// Only status events for players that already have a game get through.
		if (m instanceof StatusEvent && !playersById.containsKey(((StatusEvent) m).player))
			return;
		super.dispatch(m);
	}

	// forgets the players and the round
	void clear() {
		playersById.clear();
		roundPlayers.clear();
		results.clear();
		pieces = new Piece[0];
		// Null: no round is known.
		phase = null;
	}

	// a remote player's game comes with its first snapshot
	void addPlayer(Piece p, int slot) {
		// pieces grows to the slot; any slots it skips stay null.
		if (slot >= pieces.length)
			pieces = Arrays.copyOf(pieces, slot + 1);
		pieces[slot] = p;
		// A remote player is announced as waiting; its game only exists once receive gets its
		// snapshot. The local player gets a HumanPlayer once.
		if (!Network.instance.isLocal(p))
			dispatch(new PlayerJoinedEvent(p, GameState.WAIT_JOIN));
		else if (!playersById.containsKey(p))
			add(p, new HumanPlayer(p, this));
	}

	void removePlayer(Piece p) {
		// Frees every slot that holds p.
		for (int i = 0; i < pieces.length; i++)
			if (p.equals(pieces[i]))
				pieces[i] = null;
		playersById.remove(p);
		roundPlayers.remove(p);
		dispatch(new PlayerLeftEvent(p));
	}

	private void add(Piece p, GameBase g) {
		if (isTeamGame)
			g.team = new Team(Arrays.asList(pieces).indexOf(p) % 2);
		playersById.put(p, g);
		dispatch(new PlayerJoinedEvent(p, g.state));
	}

	// scores: player id -> place (GAME_OVER), or the round's players (COUNTDOWN)
	void setPhase(GamePhase p, Map<Integer, Integer> scores) {
		phase = p;
		if (p == GamePhase.COUNTDOWN) {
			// a recording still waiting for a last update that never came
			if (recorder != null)
				ReplayCommands.saveRecording(recorder);
			results.clear();
			roundPlayers.clear();
			// COUNTDOWN keys are player ids; ids unknown to Network are left out of the round.
			for (int id : scores.keySet())
				if (Network.instance.getPlayerById(id) != null)
					roundPlayers.add(Network.instance.getPlayerById(id));
		} else if (p == GamePhase.PLAYING) {
			for (GameBase g : playersById.values())
				if (g instanceof RemoteGame && g.state == GameState.COUNTDOWN)
					g.setState(GameState.PLAYING);
			ReplayCommands.onGameStart(this);
		} else {
			roundPlayers.clear();
			// Results are keyed by game; ids that have no game here are skipped.
			for (Map.Entry<Integer, Integer> e : scores.entrySet()) {
				GameBase g = playersById.get(Network.instance.getPlayerById(e.getKey()));
				if (g != null)
					results.put(g, e.getValue());
			}
		}
		dispatch(new PhaseEvent(p, scores));
		// Runs after results are set, so a round that just ended can be saved.
		if (recorder != null)
			recorder.saveWhenComplete();
	}

	// kind 0 = a snapshot, 1 = one update; the local player's own frames do not come back; the
	// views drop a replaced game's view when its PlayerJoinedEvent arrives
	@Override
	protected void receive(Piece from, int kind, PacketReader in) throws IOException {
		GameBase g = playersById.get(from);
		// A snapshot is never applied to the local HumanPlayer.
		if (kind == 0 && !(g instanceof HumanPlayer)) {
			// a new game for each snapshot, so a new round starts from scratch
			RemoteGame r = new RemoteGame(in, from, this);
			add(from, r);
			// A snapshot that arrives mid-round joins the round already playing.
			if (phase == GamePhase.PLAYING)
				r.setState(GameState.PLAYING);
		} else if (kind == 1 && g instanceof RemoteGame) {
			RemoteGame r = (RemoteGame) g;
			byte[] update = in.readAllBytes();
			// The raw update is recorded before it is applied.
			if (recorder != null)
				recorder.record(r, update);
			// applyUpdate reads from lastPacket.
			r.lastPacket = new PacketReader(update);
			r.applyUpdate(true);
		}
	}
}
