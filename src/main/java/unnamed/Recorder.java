package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Records a session for Replay: a header with every player's snapshot, then each update with the
 * player's slot. A room's round is saved once it is over and holds every placed player's last
 * update (the one with flag bit 10).
 */
public final class Recorder {
	public final Game game;
	private final PacketWriter out = new PacketWriter();
	// the players whose last update is recorded
	private final Set<GameBase> finished = new HashSet<>();

	public Recorder(Game game) throws IOException {
		this.game = game;
		List<GameBase> players = new ArrayList<>();
		for (GameBase p : game.playersById.values())
			if (slot(p) >= 0)
				players.add(p);
		// Format version; Replay refuses any recording whose first int is not 1.
		out.writeInt(1);
		out.writeInt(game.rules.id);
		out.writeInt(players.size());
		for (GameBase p : players) {
			out.writeString(p.piece.name);
			out.writeInt(p.piece.id);
			out.writeInt(p.piece.color);
			out.writeInt(slot(p));
			p.writeState(out);
		}
	}

	@SneakyThrows
	public void record(GameBase player, byte[] update) {
		out.writeInt(slot(player));
		out.writeInt(update.length);
		out.write(update);
		// The first four bytes of an update, read big-endian, hold its flags. Bit 10 marks the
		// player's last update of the round.
		if ((ByteBuffer.wrap(update).getInt() & 1 << 10) != 0)
			finished.add(player);
		saveWhenComplete();
	}

	// saves a room's recording once the round is over and all of it is in
	void saveWhenComplete() {
		if (game instanceof Room && game.phase == GamePhase.GAME_OVER && finished.containsAll(game.results.keySet()))
			ReplayCommands.saveRecording(this);
	}

	public byte[] getData() {
		return out.toByteArray();
	}

	private int slot(GameBase player) {
		// Gives -1 for a piece that has no seat. Such players are left out of the header, and
		// Replay drops updates under slots it does not know.
		return Arrays.asList(game.pieces).indexOf(player.piece);
	}
}
