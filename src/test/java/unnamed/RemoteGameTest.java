/*
 * Checks that a RemoteGame rebuilt from a HumanPlayer's written state stays equal to it. advance
 * steps the room, feeds each of the human's BoardUpdates into the remote through lastPacket and
 * applyUpdate, and updates the remote. It then compares both players and the listener callbacks
 * that each side fired. Dynamic proxies record the callback names. The remote's session shares the
 * room's pieces so the two resolve the same players.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RemoteGameTest {
	private final List<BoardUpdate> sent = new ArrayList<>();
	private final List<String> localCalls = new ArrayList<>(), remoteCalls = new ArrayList<>();
	private Game room;
	private HumanPlayer human;
	private RemoteGame remote;

	/**
	 * Every interface method the proxy receives is logged by name and answered with null.
	 */
	static GameListener listener(List<String> calls) {
		return (GameListener) Proxy.newProxyInstance(GameListener.class.getClassLoader(),
				new Class<?>[] {GameListener.class}, (p, m, a) -> {
					calls.add(m.getName());
					return null;
				});
	}

	/**
	 * Snapshots the player with writeState and builds a RemoteGame from those bytes, bound to the
	 * given session.
	 */
	static RemoteGame mirror(GameBase player, ConfigBase session) throws IOException {
		PacketWriter w = new PacketWriter();
		player.writeState(w);
		return new RemoteGame(new PacketReader(w.toByteArray()), player.piece, session);
	}

	// one step of the room; the human's update goes to the remote, and both fire the same calls
	// (including call)
	private void advance(String call) throws Exception {
		localCalls.clear();
		remoteCalls.clear();
		HumanPlayerTest.step(room, 1);
		for (BoardUpdate u : sent)
			if (u.player == human.piece) {
				// Each update must be set as lastPacket before applyUpdate reads it. Updates for
				// other players are skipped.
				remote.lastPacket = new PacketReader(u.data);
				remote.applyUpdate(true);
			}
		sent.clear();
		remote.update();
		HumanPlayerTest.same(human, remote);
		assertEquals(localCalls, remoteCalls);
		assertTrue(localCalls.contains(call), call);
	}

	@Test
	void updatesMirrorTheGame() throws Exception {
		room = HumanPlayerTest.session(sent, 2);
		human = HumanPlayerTest.player(room, 0);
		// Prepares rows 14 to 19. The drops below then clear them 3, 2 and 1 at a time, as the
		// onTriple, onDouble and onSingle calls show.
		for (int r = 14; r < 20; r++)
			HumanPlayerTest.fill(human, r, 0);
		Game far = new Game(2, "far");
		far.pieces = room.pieces;
		remote = mirror(human, far);
		remote.state = GameState.PLAYING; // as the room sets it at PLAYING
		human.listeners.add(listener(localCalls));
		remote.listeners.add(listener(remoteCalls));
		// Updates sent before play are dropped, so the remote sees only updates from the game
		// itself.
		HumanPlayerTest.play(room);
		sent.clear();

		HumanPlayerTest.drop(human, 3, 0);
		advance("onTriple");
		HumanPlayerTest.drop(human, 2, 0);
		advance("onDouble");
		HumanPlayerTest.drop(human, 1, 0);
		advance("onSingle");
		HumanPlayerTest.key(human, "left");
		advance("onBoardUpdated");

		// the garbage queue grows, then empties into the field
		room.dispatch(new BoardEvent(room.pieces[1], human.piece, 2, new int[0]));
		advance("onQueueChanged");
		HumanPlayerTest.drop(human, 1, 5);
		advance("onNewRows");
		assertEquals(2, remote.garbageCount);

		// garbage that pushes the stack out of the field ends the game in the same update
		room.dispatch(new BoardEvent(room.pieces[1], human.piece, 1, new int[0]));
		HumanPlayerTest.fill(human, 0, 9);
		HumanPlayerTest.fill(human, 1, 9);
		HumanPlayerTest.drop(human, 1, 9);
		advance("onFieldShift");
		assertEquals(GameState.GAME_OVER, remote.state);
		assertEquals(2, far.results.get(remote));
		assertArrayEquals(end(human), end(remote));
	}

	private static float[] end(GameBase p) {
		return new float[] {p.score, p.maxCombo, p.blockedTotal, p.blockedCount, p.garbageCount, p.pieceCount, p.blocks};
	}

	@Test
	void negativeLineCountIsRefused() throws IOException {
		Game g = new Game(1, "room");
		RemoteGame r = mirror(new HumanPlayer(new Piece("p", 1, 0), g), g);
		PacketWriter w = new PacketWriter();
		w.writeInt(1 << 11);
		w.writeIntMatrix(new int[0][]);
		new Board().write(w);
		new Board().write(w);
		w.writeInt(0);
		w.writeInt(0);
		w.writeFloat(0);
		w.writeInt(-1);
		r.lastPacket = new PacketReader(w.toByteArray());
		assertThrows(IOException.class, () -> r.applyUpdate(true));
	}
}
