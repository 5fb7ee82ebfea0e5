/*
 * Tests MatchView against a Game whose send does nothing. Events are fed in with dispatch, and
 * time is driven by setting the static GameLoop.frameDelta before each tick. The view() helper
 * registers the given pieces as HumanPlayers before building the view, so those pieces are the
 * local players the view sees when it is built. Private state such as queued lines, the countdown
 * timer and the best place is read by reflection. JUnit makes a new instance for each test, so
 * every test starts with a fresh session.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

class MatchViewTest {
	/**
	 * Three distinct pieces used as senders and targets. Only the view() helper and the tests
	 * below turn them into players.
	 */
	private final Piece a = new Piece("a", 1, 0), b = new Piece("b", 2, 0), c = new Piece("c", 3, 0);
	/**
	 * send is overridden with an empty body, so this session only takes part through what the
	 * tests dispatch into it.
	 */
	private final Game session = new Game(1, "room") {
		@Override
		public void send(Message m) {
		}
	};

	/**
	 * Pieces must be put into playersById before the MatchView is built. With no pieces there is
	 * no local player, which the layout test relies on to get a zero-width left panel.
	 */
	private MatchView view(GameMode mode, Piece... humans) {
		for (Piece p : humans)
			session.playersById.put(p, new HumanPlayer(p, session));
		return new MatchView(mode, session);
	}

	/**
	 * getDeclaredField looks only at MatchView's own fields, not its superclasses, so the name
	 * must be declared there.
	 */
	private static Object field(MatchView v, String name) throws Exception {
		Field f = MatchView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(v);
	}

	/**
	 * Reads how many items are still waiting for one sender, from the Pending entry's data list.
	 */
	private static int queued(Map<?, ?> pending, Piece from) {
		return ((Pending<?, List<?>>) pending.get(from)).data.size();
	}

	@Test
	void linesQueuePerSenderAndLeaveOverTicks() throws Exception {
		MatchView v = view(GameMode.OFFLINE_VS_ALONE);
		Map<?, ?> pending = (Map<?, ?>) field(v, "pendingLines");
		// Two senders queue lines to b: a sends 3 and c sends 2, each under its own key in
		// pendingLines.
		session.dispatch(new BoardEvent(a, b, 3, new int[] {12}));
		session.dispatch(new BoardEvent(c, b, 2, new int[] {11}));
		// each sender's first line leaves on the next tick, the next ones 20-110 ms apart
		GameLoop.frameDelta = 0.001f;
		// With a 1 ms frame, only each sender's first line goes out: a drops from 3 to 2 and c
		// from 2 to 1.
		v.tick();
		assertEquals(2, queued(pending, a));
		assertEquals(1, queued(pending, c));
		GameLoop.frameDelta = 1f;
		// A one-second frame is longer than any gap between lines, so a's queue drains to 0. The
		// empty entries are gone from the map after the following tick.
		v.tick();
		assertEquals(0, queued(pending, a));
		v.tick();
		assertTrue(pending.isEmpty());

		session.dispatch(new BoardEvent(a, b, 2, new int[] {12}));
		// Entering GAME_OVER leaves nothing queued, even though a line was just dispatched.
		session.dispatch(new PhaseEvent(GamePhase.GAME_OVER, null));
		assertTrue(pending.isEmpty());

		// a line to oneself only sounds, also for a piece with no view
		session.dispatch(new BoardEvent(c, c, 1, new int[] {12}));
		assertTrue(pending.isEmpty());
	}

	@Test
	void aNewSessionTakesTheOldPlayCardAway() {
		MatchView v = view(GameMode.OFFLINE_VS_ALONE, a);
		Game next = new Game(-1, "next");
		next.playersById.put(a, new HumanPlayer(a, next));
		next.playersById.get(a).state = GameState.PLAYING;
		// After setSession the view follows the new game. A StatusEvent from next leaves the first
		// panel with exactly one card, and that card is the view for next's player.
		v.setSession(next);
		next.dispatch(new StatusEvent(a));
		assertEquals(1, panels(v).get(0).count());
		assertSame(v.findViewFor(next.playersById.get(a)), panels(v).get(0).getCurrent());
	}

	@Test
	void countdownResetsTimerAndBeat() throws Exception {
		session.rules = new TimeLimitRule("k", "t", "d", 120f, 10, false);
		MatchView v = view(GameMode.OFFLINE_VS_ALONE, a);
		GameBase player = session.playersById.get(a);
		// Entering COUNTDOWN sets countdownTimer to 2. Two ticks of 0.5 then bring it to 1.
		session.dispatch(new PhaseEvent(GamePhase.COUNTDOWN, null));
		assertEquals(2f, (float) field(v, "countdownTimer"));
		GameLoop.frameDelta = 0.5f;
		v.tick();
		v.tick();
		assertEquals(1f, (float) field(v, "countdownTimer"), 1e-6);

		// the beat follows the best place seen since the countdown, never a worse one
		session.results.put(player, 3);
		// Place 3 gives a beat of 25. A later place 5 is worse, so bestPlace stays 3.
		session.dispatch(new ScoreEvent(a));
		assertEquals(25, v.findViewFor(player).beat);
		session.results.put(player, 5);
		session.dispatch(new ScoreEvent(a));
		assertEquals(3, (int) field(v, "bestPlace"));

		// A second countdown resets both values: the timer goes back to 2 and bestPlace to 28.
		session.dispatch(new PhaseEvent(GamePhase.COUNTDOWN, null));
		assertEquals(2f, (float) field(v, "countdownTimer"));
		assertEquals(28, (int) field(v, "bestPlace"));
	}

	/**
	 * Keeps only the SwitchPanel children, in child order. Index 0 is the left panel and index 1
	 * the right one.
	 */
	private static List<SwitchPanel> panels(MatchView v) {
		List<SwitchPanel> out = new ArrayList<>();
		for (Object o : v.children)
			if (o instanceof SwitchPanel)
				out.add((SwitchPanel) o);
		return out;
	}

	@Test
	void layoutForZeroOneAndTwoLocalPlayers() {
		// The expected width of a local player's column in a view 12 high.
		float column = (12 - 0.32f) * PlayerView.scale();
		MatchView v = view(GameMode.OFFLINE_VS_ALONE);
		v.setSize(16, 12);
		v.layoutChildren(v);
		SwitchPanel left = panels(v).get(0), right = panels(v).get(1);
		// With no local player the left panel is 0 wide and the right panel takes the full width
		// of 16.
		assertEquals(0, left.width);
		assertEquals(16, right.width, 1e-4);

		v = view(GameMode.OFFLINE_VS_ALONE, a);
		v.setSize(16, 12);
		v.layoutChildren(v);
		left = panels(v).get(0);
		right = panels(v).get(1);
		assertEquals(column, left.width, 1e-4);
		// The right panel starts after the column plus a gap of 0.02 × 16 = 0.32 and fills what is
		// left.
		assertEquals(column + 0.02f * 16, right.x, 1e-4);
		assertEquals(16 - column - 0.02f * 16, right.width, 1e-4);

		v = view(GameMode.OFFLINE_SPLIT_SCREEN, b);
		v.setSize(16, 12);
		v.layoutChildren(v);
		// In split screen each panel is one column wide and centred in its half of 16, so it
		// starts (8 - column) / 2 in from its side.
		assertEquals((8 - column) / 2, panels(v).get(0).x, 1e-4);
		assertEquals(16 - column - (8 - column) / 2, panels(v).get(1).x, 1e-4);
		assertEquals(column, panels(v).get(1).width, 1e-4);

		// A third player in the session makes layoutChildren throw.
		session.playersById.put(c, new HumanPlayer(c, session));
		MatchView three = v;
		assertEquals("unsupported layout #1",
				assertThrows(RuntimeException.class, () -> three.layoutChildren(three)).getMessage());
	}

	@Test
	void backFromTheChatTabTheKeysGoToThePlayCardAgain() {
		session.playersById.put(a, new HumanPlayer(a, session));
		GameFlow flow = new GameFlow(a, session);
		MatchView v = (MatchView) flow.children.get(1);
		flow.onShow();
		// F1 moves focus to a TextInput, and a second F1 hands it back to the local player's view
		// inside the MatchView, which is the flow's child at index 1.
		flow.keyEvent(Keyboard.KEY_F1, '\0', false);
		assertTrue(flow.focused instanceof TextInput);
		flow.keyEvent(Keyboard.KEY_F1, '\0', false);
		assertSame(v.findViewFor(session.playersById.get(a)), flow.focused);
		flow.onRemoved();
	}
}
