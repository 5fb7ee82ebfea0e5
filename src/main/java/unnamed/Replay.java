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
	private final Map<RemoteGame, LinkedList<byte[]>> updates = new LinkedHashMap<>();
	private float time;

	public Replay(byte[] data) throws IOException {
		super(-1, "Replay");
		PacketReader in = new PacketReader(data);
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
			RemoteGame r = new RemoteGame(in, p, this);
			playersById.put(p, r);
			bySlot.put(slot, r);
			updates.put(r, new LinkedList<>());
		}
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

	// shows this replay in the MatchView that holds target
	public void play(MenuScreen target) {
		for (Widget w = target; w != null; w = w.parent)
			if (w instanceof MatchView) {
				((MatchView) w).setSession(this);
				return;
			}
	}

	// the stand-in server keeps no leaderboard replays
	public static void startLevel(DialogManager dialogs, int rank) {
		dialogs.showMessage(DialogType.INFO, "Replay not available.", DialogOptions.OK, new TextListener() {
			@Override
			public void onClick(Widget source) {
				dialogs.dismiss((DialogOptions) source);
			}
		});
	}
}
