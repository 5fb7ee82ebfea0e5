package unnamed;

import java.util.Map;

import org.lwjgl.input.Keyboard;

import lombok.SneakyThrows;

/**
 * The screen of a joined room, a started challenge or a replay: a MatchView over the session,
 * stepped every frame, with the local player's achievements checked as it plays. A challenge is a
 * local session whose rounds this screen runs itself; each finished run is recorded, and its result
 * is shown and submitted with the recording. A replay can show in place of the session's view while
 * the session goes on, until the session's next countdown.
 */
public final class GameFlow extends Screen {
	private final Piece profile;
	private final Challenge challenge;
	// the room, challenge or replay session
	private final Game session;
	private final MatchView view;
	// made first, so that the chat commands go to the session's view
	private final MatchView replayView;
	// the local player's state at the last achievement check
	private GameState seen;
	// seconds until a challenge run's countdown ends
	private float startIn;

	public GameFlow(Piece profile, Game room) {
		this(profile, null, room, GameMode.ONLINE);
	}

	public GameFlow(Piece profile, Challenge c) {
		this(profile, c, challengeSession(profile, c), GameMode.ONLINE_CHALLENGE_ALONE);
		// Only a challenge starts its own countdown here.
		start();
	}

	private GameFlow(Piece profile, Challenge c, Game session, GameMode mode) {
		this.profile = profile;
		this.challenge = c;
		this.session = session;
		add(replayView = new MatchView(GameMode.ONLINE, new Game(-1, "Replay")));
		replayView.visible = false;
		add(view = new MatchView(mode, session));
	}

	// a run nobody else sees: Game.send keeps a session with id -1 off the server
	private static Game challengeSession(Piece profile, Challenge c) {
		Game s = new Game(-1, c.title);
		// A challenge's own rule takes precedence over its level.
		s.rules = c.rule != null ? c.rule : c.level;
		s.pieces = new Piece[] {profile};
		// The profile is the only player, so sendLines finds no target.
		s.playersById.put(profile, new HumanPlayer(profile, s));
		return s;
	}

	private void start() {
		phase(GamePhase.COUNTDOWN, null);
		// Two seconds of countdown before runChallenge switches the phase to PLAYING.
		startIn = 2;
	}

	private void phase(GamePhase p, Map<Integer, Integer> scores) {
		session.phase = p;
		// The phase is set before dispatching, so handlers already read the new phase.
		session.dispatch(new PhaseEvent(p, scores));
	}

	// shows r in place of the session's view, or the session's view again (null)
	public void showReplay(Replay r) {
		// null keeps the last replay session loaded but hidden.
		if (r != null)
			replayView.setSession(r);
		replayView.visible = r != null;
		view.visible = r == null;
		relayout();
	}

	@Override
	public void update() {
		super.update();
		session.update();
		// A hidden replay does not advance.
		if (replayView.visible)
			replayView.session.update();
		if (challenge != null)
			runChallenge();
		GameBase g = session.playersById.get(profile);
		// A preview has no HumanPlayer for the profile, so no achievements are checked.
		if (!(g instanceof HumanPlayer))
			return;
		// a round counts down: the session's view shows again and the achievements reset
		boolean fresh = g.state == GameState.COUNTDOWN && seen != GameState.COUNTDOWN;
		seen = g.state;
		if (fresh)
			showReplay(null);
		checkAchievements(g, fresh);
	}

	@SneakyThrows
	private void runChallenge() {
		// Counts down only while startIn is positive. The frame on which it crosses zero starts
		// play with a fresh recorder.
		if (startIn > 0 && (startIn -= GameLoop.frameDelta) <= 0) {
			phase(GamePhase.PLAYING, null);
			session.recorder = new Recorder(session);
		}
		HumanPlayer h = (HumanPlayer) session.playersById.get(profile);
		// Runs once per run: the phase becomes GAME_OVER below, so later frames return here until
		// start.
		if (session.phase != GamePhase.PLAYING || h.state.phase != GamePhase.GAME_OVER)
			return;
		// The local player is the only one and is ranked first.
		phase(GamePhase.GAME_OVER, Map.of(profile.id, 1));
		// The recording is saved before its data is submitted.
		ReplayCommands.saveRecording(session.recorder);
		int primary = value(challenge.primaryScore, h), secondary = value(challenge.secondaryScore, h);
		profile.score = primary;
		profile.primaryLabel = challenge.primaryScore.formatScore(primary);
		profile.secondaryLabel = challenge.secondaryScore.formatScore(secondary);
		String result = profile.primaryLabel + (challenge.secondaryScore != ScoreType.NONE ? " / " + profile.secondaryLabel : "");
		// LONGEST_TIME runs are submitted whether completed or not.
		if (h.completed || challenge.primaryScore == ScoreType.LONGEST_TIME) {
			// the leaderboard row: level = the challenge, seed = the secondary score
			Network.instance.sendRecord(new PlayerRecord(profile.name, null, Region.UNKNOWN, true, true, challenge.id,
					secondary, 0, profile), session.recorder.getData());
			result = "Challenge done: " + result + ".";
		} else
			result = "Challenge not done (" + result + ").";
		Game.lobby.dispatch(new ChatMessage(null, result + " Press Enter to play again."));
	}

	private static int value(ScoreType type, GameBase h) {
		switch (type) {
		case SHORTEST_TIME:
		case LONGEST_TIME:
			// In tenths of a second: 12.34 s gives 123.
			return Math.round(h.elapsedTime * 10);
		case LEAST_BLOCKS:
			return h.blocks;
		case MOST_TETRII:
			return (int) h.tetrisCount;
		case MOST_LINES_CLEARED:
			return h.clearedLines;
		case MOST_LINES_SENT:
			return h.linesSent;
		case HIGHEST_BPM:
			// Example: 50 blocks in 30 s give 100. A time of zero gives 0 rather than dividing by
			// zero.
			return h.elapsedTime > 0 ? Math.round(h.blocks * 60 / h.elapsedTime) : 0;
		default:
			return 0;
		}
	}

	// the achievements not unlocked yet, reset when a round counts down (fresh)
	private void checkAchievements(GameBase h, boolean fresh) {
		for (GameRule rule : GameRules.ALL) {
			// Rules already saved for PLAYER_1 are skipped for good.
			if (rule.loadProgress(PlayerSlot.PLAYER_1))
				continue;
			if (fresh)
				rule.reset(h);
			// A rule unlocks on completion or when its time is up.
			if (rule.checkCompletion(h) || rule.isTimeUp(h)) {
				rule.saveProgress(PlayerSlot.PLAYER_1);
				profile.achievements.add(rule);
				Message m = new AchievementUnlockedEvent(profile, rule);
				// Both the lobby and the session hear of the unlock.
				Game.lobby.dispatch(m);
				session.dispatch(m);
			}
		}
	}

	@Override
	public void onShow() {
		view.activate();
	}

	// Enter sends a chat line's text, else it plays a challenge again
	@Override
	public boolean onKeyPressed(Widget source, int key) {
		// Enter restarts only after a challenge has ended, and from a text field only while it is
		// empty, so a typed chat line is still sent.
		if (challenge != null && key == Keyboard.KEY_RETURN && session.phase == GamePhase.GAME_OVER
				&& (!(source instanceof TextInput) || "".equals(((TextInput) source).getText()))) {
			start();
			return true;
		}
		return view.handleKeyPressed(source, key);
	}

	@Override
	public boolean onKeyTyped(Widget source, int key, char c) {
		return view.handleKeyTyped(source, key, c);
	}

	@Override
	public void onEscape() {
		// Leaves the room before switching screens.
		session.removeProfile(profile);
		dialogs.switchTo(this, new RoomBrowserScreen());
	}
}
