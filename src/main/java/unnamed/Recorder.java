package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Records a session for Replay: a header with every player's snapshot, then each update with the
 * player's slot.
 */
public final class Recorder {
	public final Game game;
	private final PacketWriter out = new PacketWriter();

	public Recorder(Game game) throws IOException {
		this.game = game;
		List<GameBase> players = new ArrayList<>();
		for (GameBase p : game.playersById.values())
			if (slot(p) >= 0)
				players.add(p);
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
	}

	public byte[] getData() {
		return out.toByteArray();
	}

	private int slot(GameBase player) {
		return Arrays.asList(game.pieces).indexOf(player.piece);
	}
}
