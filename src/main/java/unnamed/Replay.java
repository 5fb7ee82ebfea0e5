/*
 * Rebuilds a Recorder recording as a playable session and replays it at a steady rate. The
 * constructor reads the same layout Recorder writes: a version, the rules id, each player's piece
 * and slot followed by that player's snapshot, and then slot-tagged updates until the data ends.
 * Each player gets a queue of its updates. Each timeStep, update takes one update from every queue
 * and applies it to that player's RemoteGame. When no queue has anything left, the session
 * switches to GAME_OVER and reports each player's place.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Plays back a Recorder recording as a session of RemoteGames, one update per player per timeStep.
 */
public final class Replay extends Game {
	/**
	 * The insertion order is the header order, so within a step the players are always served in
	 * the same sequence.
	 */
	private final Map<RemoteGame, LinkedList<byte[]>> updates = new LinkedHashMap<>();
	private float time;

	public Replay(byte[] data) throws IOException {
		super(-1, "Replay");
		PacketReader in = new PacketReader(data);
		// Recorder writes 1 as its version, so any other value means a layout this reader cannot
		// parse.
		if (in.readInt() != 1)
			throw new IOException("Unknown replay version");
		rules = Level.silent(in.readInt());
		Map<Integer, RemoteGame> bySlot = new HashMap<>();
		for (int n = in.readInt(); n > 0; n--) {
			Piece p = new Piece(in.readString(), in.readInt(), in.readInt());
			int slot = in.readInt();
			if (slot >= pieces.length)
				pieces = Arrays.copyOf(pieces, slot + 1);
			pieces[slot] = p;
			// The RemoteGame constructor reads the snapshot, so it must run right after the slot
			// and before the next piece.
			RemoteGame r = new RemoteGame(in, p, this);
			playersById.put(p, r);
			bySlot.put(slot, r);
			updates.put(r, new LinkedList<>());
		}
		// The updates for an unknown slot are still read in full and then thrown away, which keeps
		// the stream aligned on the next entry.
		while (in.available() > 0) {
			RemoteGame r = bySlot.get(in.readInt());
			byte[] update = new byte[in.readInt()];
			in.readFully(update);
			if (r != null)
				updates.get(r).add(update);
		}
		for (RemoteGame r : updates.keySet())
			r.setState(GameState.PLAYING);
		phase = GamePhase.PLAYING;
	}

	@Override
	public void update() {
		// Time is banked and spent one timeStep at a time. For example, if timeStep is 0.02 and
		// the frame adds 0.05, two steps run and 0.01 carries over to the next frame.
		for (time += GameLoop.frameDelta; phase == GamePhase.PLAYING && time >= timeStep; time -= timeStep) {
			boolean more = false;
			for (Map.Entry<RemoteGame, LinkedList<byte[]>> e : updates.entrySet()) {
				byte[] update = e.getValue().poll();
				if (update == null)
					continue;
				RemoteGame r = e.getKey();
				r.lastPacket = new PacketReader(update);
				try {
					r.applyUpdate(true);
				} catch (IOException ex) {
					// An update that fails to apply ends that player's playback, because the rest
					// of the player's queue is dropped.
					e.getValue().clear();
				}
				more |= !e.getValue().isEmpty();
			}
			if (!more)
				end();
		}
		super.update();
	}

	private void end() {
		phase = GamePhase.GAME_OVER;
		Map<Integer, Integer> scores = new HashMap<>();
		for (Map.Entry<GameBase, Integer> e : results.entrySet())
			scores.put(e.getKey().piece.id, e.getValue());
		dispatch(new PhaseEvent(GamePhase.GAME_OVER, scores));
	}

	// shows this replay in the GameFlow that holds target, else in a GameFlow of its own in place of
	// target's screen
	public void play(MenuScreen target) {
		show(target.rootLayer);
	}

	private void show(Screen s) {
		if (s instanceof GameFlow)
			((GameFlow) s).showReplay(this);
		else if (s != null && s.layer != null)
			s.dialogs.switchTo(s, new GameFlow(Network.instance.getPlayer(PlayerSlot.PLAYER_1), this));
	}

	// plays the run on the selected challenge's leaderboard row at rank in place of the online screen;
	// an error answer shows in its dialogs
	public static void playLeaderboardRun(DialogManager dialogs, int rank) {
		final Screen screen = dialogs.owner;
		// The dialogs' owner must be a RoomBrowserScreen, or this cast throws.
		Challenge c = RoomBrowserScreen.getSelectedChallenge((RoomBrowserScreen) screen);
		Network.instance.loadReplay(c, rank, new RequestCallback() {
			public void onResult(Object value) {
				try {
					new Replay((byte[]) value).show(screen);
				} catch (IOException e) {
					// Data that cannot be parsed is reported the same way a server error is.
					onError(null, JoinResult.UNKNOWN);
				}
			}

			public void onError(Object value, JoinResult result) {
				screen.showDialog(DialogType.ERROR, ErrorTexts.messages.get(result));
			}
		});
	}
}
