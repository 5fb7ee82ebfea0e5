/*
 * Keeps one PlayerView for each other player of a game session and lays them out in a grid chosen
 * to give the biggest boards. The constructor and setSession register the panel as a session
 * listener and build views from session.playersById. onEvent then drops views whose player is no
 * longer that session's game for the piece, and adds views on joins and status changes. addView
 * skips human players, previewing games and games that already have a view, so repeated events
 * never add duplicates. onRemoved unregisters the panel from the session.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's other players' boards (small PlayerViews) in a grid that fits the panel. It follows
 * the session's joins, status changes and leaves.
 */
public class OpponentPanel extends FormPanel implements EventListener {
	public List<PlayerView> views = new ArrayList<>();
	private Game session;

	public OpponentPanel(Game session, GameMode mode) {
		super(new Layout());
		this.session = session;
		session.addListener(this, Priority.NORMAL);
		addAll();
	}

	@Override
	// a player who left, or whose game was replaced, loses the old view
	public void onEvent(Message m) {
		// A view survives only if playersById still maps its piece to the very same game object,
		// compared by identity. The loop walks a copy because drop removes from views.
		if (m instanceof PlayerJoinedEvent || m instanceof PlayerLeftEvent)
			for (PlayerView v : new ArrayList<>(views))
				if (session.playersById.get(v.player.piece) != v.player)
					drop(v);
		if (m instanceof PlayerJoinedEvent)
			addView(((PlayerJoinedEvent) m).player);
		else if (m instanceof StatusEvent)
			addView(((StatusEvent) m).player);
	}

	/**
	 * Tries an identity match first, then equals, which compares ids, so a Piece taken from
	 * another list still finds its view. Returns null when no view matches.
	 */
	public PlayerView findPlayerView(Piece p) {
		for (PlayerView v : views)
			if (v.player.piece == p)
				return v;
		for (PlayerView v : views)
			if (v.player.piece != null && v.player.piece.equals(p))
				return v;
		return null;
	}

	public PlayerView viewFor(GameBase g) {
		for (PlayerView v : views)
			if (v.player == g)
				return v;
		return null;
	}

	public boolean hasOpponents() {
		return !views.isEmpty();
	}

	public void setSession(Game s) {
		// The old session must stop calling onEvent before the views are rebuilt for the new one.
		session.removeListener(this);
		for (PlayerView v : new ArrayList<>(views))
			drop(v);
		session = s;
		s.addListener(this, Priority.NORMAL);
		addAll();
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		session.removeListener(this);
	}

	private void addAll() {
		for (Piece p : new ArrayList<>(session.playersById.keySet()))
			addView(p);
	}

	private void addView(Piece p) {
		GameBase g = session.playersById.get(p);
		// Adds nothing for an unknown piece, the local HumanPlayer, a game still PREVIEWING, or a
		// game that already has a view.
		if (g == null || g instanceof HumanPlayer || g.state == GameState.PREVIEWING || viewFor(g) != null)
			return;
		PlayerView v = new PlayerView(g, 0.1f);
		views.add(v);
		add(v);
	}

	private void drop(PlayerView v) {
		views.remove(v);
		remove(v);
	}

	// the column count that gives the biggest boards
	@Override
	public void doLayout() {
		// For each column count k, (n+k-1)/k gives the row count rounded up, and the board height
		// is the smaller of height/rows and width/k/ratio. For example, with n=3, width 6, height
		// 4 and ratio 0.5, k=1 gives 1.33, k=2 gives 2 and k=3 gives 4, so cols=3. With n=0 the
		// loop never runs.
		int n = views.size(), cols = 1;
		float best = 0, ratio = PlayerView.scale();
		for (int k = 1; k <= n; k++) {
			float h = Math.min(height / ((n + k - 1) / k), width / k / ratio);
			if (h > best) {
				best = h;
				cols = k;
			}
		}
		// Centres the used columns in the panel; min(n, cols) keeps a single short row centred.
		float w = best * ratio, left = x + (width - Math.min(n, cols) * w) / 2;
		for (int i = 0; i < n; i++) {
			// Places the views row by row: view i goes to column i % cols and row i / cols.
			views.get(i).setPosition(left + i % cols * w, y + i / cols * best);
			views.get(i).setSize(w, best);
		}
		super.doLayout();
	}
}
