/*
 * Shows a running match: one or two local human players get PlayerView tabs in two SwitchPanels,
 * other players sit in an OpponentPanel, and a BoardLayer can draw lines travelling between
 * boards. The view listens to its Game session. onEvent adds views, resets tabs and the countdown,
 * and queues board lines per sender. tick plays the countdown sounds and releases queued lines one
 * at a time, with random spacing, through sendLine. Key input goes either to the chat panels or to
 * every human player, and the paused flag mutes every sound played here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public final class MatchView extends FormPanel implements EventListener
{
	// ---
	// public
	// ---
	
	public void onEvent(Message packet)
	{
		// Events are told apart by their runtime type; any other message is ignored.
		if (packet instanceof ScoreEvent)
		{
			// Only time-limit rules shrink the countdown. A score event can lower bestPlace
			// but never raise it, so the beat shown is always 28 minus the smallest rank seen
			// since the last COUNTDOWN phase.
			if (session.rules instanceof TimeLimitRule)
			{
				ScoreEvent sp = (ScoreEvent) packet;
				
				// Score events for an id missing from playersById are skipped.
				GameBase player = session.playersById.get(sp.player);
				if (player != null)
				{
					int place = player.getPlace();
					if (place < bestPlace)
					{	
						bestPlace = place;
						
						// The new beat goes to every known player's view, local or opponent;
						// players without a view are passed over.
						for (GameBase player2 : session.playersById.values())
						{
							PlayerView view = findViewFor(player2);
							if (view != null) view.setBeat(28 - bestPlace);
						}
					}
				}
			}
		}
		else if (packet instanceof StatusEvent)
		{
			StatusEvent nc = (StatusEvent)packet;
			// Players in any of the four states below get no view yet; for any other state
			// addPlayer is tried, and it still drops non-humans and players that already have a
			// view.
			GameState state = session.playersById.get(nc.player).state;
			if (state == GameState.SPECTATING_AFK) return;
			if (state == GameState.PREVIEWING) return;
			if (state == GameState.TEAM_SELECTION) return;
			if (state == GameState.WAIT_JOIN) return;
			addPlayer(session.playersById.get(nc.player));
		}
		else if (packet instanceof PhaseEvent)
		{
			PhaseEvent phase = (PhaseEvent)packet;
			switch (phase.phase)
			{
				// A COUNTDOWN phase resets the timer to two seconds, which tick turns into sounds,
				// and resets bestPlace to 28.
				case COUNTDOWN:
					// go back to the first tab unless a text input holds text
					if (leftPanel.getSelected() != 0 && players.size() > 0)
						if (players.get(0).player.state != GameState.SPECTATING_AFK && players.get(0).player.state != GameState.WAIT_JOIN)
						{
							// The reset only happens when a tab other than the first is selected,
							// at least one local view exists, and the first local player is
							// neither spectating nor waiting to join; both panels always move
							// together.
							if (leftPanel.getCurrent() == secondaryTag)
							{
								if ("".equals(secondaryControls.chatInput.getText()))
								{
									leftPanel.select(0);
									rightPanel.select(0);
								}
							}
							else if (leftPanel.getCurrent() == primaryTag)
							{
								if ("".equals(primaryControls.chatInput.getText()))
								{
									leftPanel.select(0);
									rightPanel.select(0);
								}
							}
							else
							{
								leftPanel.select(0);
								rightPanel.select(0);
							}
						}
					countdownTimer = 2.0f;
					bestPlace = 28;
					break;
				
				case PLAYING:
					break;
				
				case GAME_OVER:
					// Lines still queued when the game ends are dropped, so none are drawn
					// afterwards.
					pendingLines.clear();
					break;
			}
		}
		else if (packet instanceof PlayerJoinedEvent)
		{
			PlayerJoinedEvent jc = (PlayerJoinedEvent)packet;
			// Only human joiners get a view, and none in PREVIEW mode, where the opponent panel
			// covers the whole view.
			if (session.playersById.get(jc.player) instanceof HumanPlayer)
			{
				if (mode == GameMode.PREVIEW) return;
				addPlayer(session.playersById.get(jc.player));
			}
		}		
		else if (packet instanceof BoardEvent)
		{
			BoardEvent bp = (BoardEvent)packet;
			// When sender and target are the same piece, nothing is drawn; the received sound
			// plays at half that view's lead, but only while the rules are live.
			if (bp.from == bp.to)
			{
				if (session.rules.isLive() && findPlayerView(bp.to) != null)
					if (!paused) Sound.play(SoundEffect.LINE_RECEIVED, findPlayerView(bp.to).lead * 0.5f);
			}
			else
			{
				// Each sender gets its own queue, with a timer starting at 0, so its first line
				// goes out on the next tick with a positive frameDelta. One entry is appended per
				// counted line, all with the same target and path: the target is kept in the
				// entry's time field and the path in data.
				if (!pendingLines.containsKey(bp.from)) pendingLines.put(bp.from, new Pending<>(0.0f, new LinkedList<>()));
	
				for (int i = 0; i < bp.count; i++)
					pendingLines.get(bp.from).data.add(new Pending<>(bp.to, bp.path));
			}
		}
	}
	
	
	@Override
	public void onRemoved()
	{
		super.onRemoved();
		// Unregistering stops the session from calling onEvent on a view that has been removed.
		if (session != null) session.removeListener(this);
	}
	
	public void setPaused(boolean paused)
	{
		// The flag also mutes every sound this class plays, and both local and opponent views are
		// paused or resumed.
		this.paused = paused;
		if (this.paused)
		{
			for (PlayerView view : players)
				view.pause();
			for (PlayerView view : opponents.views)
				view.pause();
		}
		else
		{
			for (PlayerView view : players)
				view.resume();
			for (PlayerView view : opponents.views)
				view.resume();
		}
	}
	
	/**
	 * The key bound to setting "j" is swallowed here because handleKeyPressed uses it to switch
	 * tabs. While a chat card shows in either panel, that chat is activated and false is returned,
	 * so players get nothing. Otherwise each local player outside team selection gets the key and
	 * the results are ORed. The cast holds because addPlayer only admits HumanPlayer.
	 */
	public boolean handleKeyTyped(Widget sender, int keycode, char character)
	{
		/*
		 * special case
		 */
		if (keycode == Settings.getInt("j")) return true;
		
		/*
		 * input for text fields
		 */
		if (leftPanel.getCurrent() == secondaryTag || rightPanel.getCurrent() == secondaryTag)
		{
			secondaryControls.activate();
			return false;
		}
		// primaryTag stays null outside ONLINE mode, where no primary chat is built.
		if (primaryTag != null && (leftPanel.getCurrent() == primaryTag || rightPanel.getCurrent() == primaryTag))
		{
			primaryControls.activate();
			return false;
		}

		/*
		 * game control buttons
		 */
		boolean res = false;
		for (PlayerView view : players)
		{
			if (view.player.state != GameState.TEAM_SELECTION)
			{
				res |= ((HumanPlayer) view.player).onKeyTyped(keycode);
			}
		}	
		return res;
	}

	/**
	 * Human views are inserted at index 0 of their panel, so the Play tab stays ahead of the cards
	 * added by the mode switch below.
	 */
	public MatchView(GameMode mode, Game session)
	{
		super(new MatchLayout());
		
		this.players = new ArrayList<PlayerView>();
		this.session = session;
		
		this.session.addListener(this, Priority.NORMAL);
		this.mode = mode;
		
		this.boardLayer = new BoardLayer();
		add(boardLayer);
		
		this.countdownTimer = 0.0f;
		
		this.leftPanel = new SwitchPanel();
		this.rightPanel = new SwitchPanel();
		this.paused = false;
		this.opponents = new OpponentPanel(session, mode);
		

		// Humans already in the session are added now; later ones arrive through StatusEvent and
		// PlayerJoinedEvent.
		addHumanPlayers();
			
		/* prepare layout */
		switch (this.mode)
		{
			// OFFLINE_VS_OPPONENTS falls into the next case and gets both Opponents and Stats.
			// ONLINE falls into the challenge cases, so it gets both chats, while the challenge
			// modes get only the lobby chat. Modes that never set overlayAlpha keep it at 0 and
			// get no dark backdrop behind the right panel.
			case OFFLINE_VS_OPPONENTS:
				rightPanel.addCard("Opponents", opponents);
				// fall through
				
			case OFFLINE_VS_ALONE:
				rightPanel.addCard("Stats", new StatsPanel(this.session));
				overlayAlpha = 1.0f;
				break;
			
			case OFFLINE_CHALLENGE_OPPONENTS:
				rightPanel.addCard("Opponents", opponents);
				overlayAlpha = 1.0f;
				break;

			case OFFLINE_SPLIT_SCREEN:
				overlayAlpha = 1.0f;
				break;
				
			case ONLINE:
				primaryControls = new ChatPanel(this.session);
				leftPanel.addCard(primaryControls.getTitleText(), primaryTag = new PaddedWidget(primaryControls, 0.2f));

			case ONLINE_CHALLENGE_ALONE:
			case ONLINE_CHALLENGE_OPPONENTS:
				secondaryControls = new LobbyChat();
				leftPanel.addCard(secondaryControls.getTitleText(), secondaryTag = new PaddedWidget(secondaryControls, 0.2f));
				
				if (this.mode == GameMode.ONLINE)
				{
					rightPanel.addCard("Opponents", opponents);
					rightPanel.addCard("Stats", new StatsPanel(this.session));
					overlayAlpha = 1.0f;
				}
				else if (this.mode == GameMode.ONLINE_CHALLENGE_OPPONENTS)
				{
					rightPanel.addCard("Opponents", opponents);
					overlayAlpha = 1.0f;
				}
				break;
				
			// PREVIEW adds the opponent panel directly to this view, and layoutChildren stretches
			// it over the whole area.
			case PREVIEW:
				add(opponents);
				overlayAlpha = 0.0f;
				break;
				
			default:
				break;
		}
		
		add(leftPanel);
		add(rightPanel);
		attachTo(this);
	}
	
	public void forwardInput(Widget sender, int deviceKeyCode)
	{
		// Device keys reach every local player, even during team selection, unlike keys passed
		// through the two key handlers.
		if (mode == GameMode.PREVIEW) return;
		
		for (PlayerView view : players)
		((HumanPlayer) view.player).onDeviceKey(deviceKeyCode);
	}
	
	/* event: draw this panel */
	@Override
	public void background(boolean focused, float alpha)
	{
		Theme.apply();
		
		// Dark translucent strips are drawn behind the left panel, except in PREVIEW, and behind
		// the right panel scaled by overlayAlpha; subtracting x turns the panels' horizontal
		// positions into local coordinates.
		if (mode != GameMode.PREVIEW)
		{
			GL11.glColor4f(0, 0, 0, alpha * 0.6f);
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glVertex2f(leftPanel.x - x, 0);
				GL11.glVertex2f(leftPanel.x - x, height);
				GL11.glVertex2f(leftPanel.x + leftPanel.width - x, height);
				GL11.glVertex2f(leftPanel.x + leftPanel.width - x, 0);
			GL11.glEnd();
		}
		if (overlayAlpha > 0)
		{
			GL11.glColor4f(0, 0, 0, overlayAlpha * alpha * 0.6f);
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glVertex2f(rightPanel.x - x, 0);
				GL11.glVertex2f(rightPanel.x - x, height);
				GL11.glVertex2f(rightPanel.x + rightPanel.width - x, height);
				GL11.glVertex2f(rightPanel.x + rightPanel.width - x, 0);
			GL11.glEnd();
		}
		
		super.background(focused, alpha);
	}
	
	public PlayerView findPlayerView(Piece piece)
	{
		// Local views are searched first, then the opponent panel, which may return null; both
		// callers here check for that.
		for (PlayerView view : players)
			if (view.player.piece == piece) return view;
		
		return opponents.findPlayerView(piece);
	}
	
	@Override
	public void tick()
	{
		super.tick();
		
		/* update countdown */
		if (countdownTimer > 0.0f)
		{
			// With the timer at 2.0 and frames of 0.016, the first tick drops it to 1.984: the
			// whole part changes from 2 to 1 and a COUNTDOWN sound plays, and crossing 1.0 plays
			// another. On the frame that reaches or passes 0, a small negative value still
			// truncates to 0, so only the DING plays. One long frame can merge two whole-second
			// steps into a single sound.
			int i = (int)countdownTimer;
			countdownTimer -= GameLoop.frameDelta;
			int j = (int)countdownTimer;
			if (countdownTimer <= 0.0f)
				if (!paused) Sound.play(SoundEffect.COUNTDOWN_DING, 1.0f);
			if (j != i)
				if (!paused) Sound.play(SoundEffect.COUNTDOWN, 1.0f);
		}
		
		/* update pending lines */
		for(Iterator<Map.Entry<Piece,Pending<Float,LinkedList<Pending<Piece,int[]>>>>> it = pendingLines.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<Piece, Pending<Float,LinkedList<Pending<Piece,int[]>>>> entry = it.next();
	        // A sender whose queue has run out is removed on the tick after its last line went
	        // out.
	        if (entry.getValue().data.isEmpty())
	        {
				it.remove();
				continue;
	        }
	        entry.getValue().time -= GameLoop.frameDelta;
	        while (entry.getValue().time < 0.0f && !entry.getValue().data.isEmpty())
	        {
				// Each released line pushes the next one 0.020 to 0.110 later. If the timer stands
				// at -0.03 after a long frame and the draw adds 0.02, the timer is still below 0,
				// so a second line goes out in the same tick.
				entry.getValue().time += 0.020f + ((float)Math.random() * 0.090f);
				Pending<Piece,int[]> f = entry.getValue().data.removeFirst();
				sendLine(entry.getKey(), f.time, f.data);
	        }
		}
	}
	
	public void applyDefaults(FormPanel container)
	{
		padding = 16;
		backgroundColor = Theme.BACKGROUND;
	}
	
	public void layoutChildren(FormPanel container)
	{
		// Each player panel is as wide as the container is high, less 0.32 metric units, then
		// scaled by PlayerView.scale().
		float piecePanelWidth =
			container.height - (Metrics.unit() * 0.4f * 0.8f);
		piecePanelWidth *= PlayerView.scale();
		
		// With no local views, the right panel takes the whole area. With one, the left panel sits
		// at the left edge and the right panel follows after a gap of 2% of this panel's width.
		// With two, each panel is centred in its half: for a container 1000 wide and panels 300
		// wide, the left panel starts at 100 and the right one at 600.
		switch (players.size())
		{
			case 0:
				leftPanel.setSize(0,0);
				rightPanel.setPosition(container.x, container.y);
				rightPanel.setSize(container.width, container.height);
			break;
			case 1:
				leftPanel.setPosition(container.x, container.y);
				leftPanel.setSize(piecePanelWidth, container.height);
				rightPanel.setPosition(container.x + piecePanelWidth + (0.02f * width), container.y);
				rightPanel.setSize(container.width - piecePanelWidth - (0.02f * width), container.height);
			break;
			case 2:
				leftPanel.setPosition(container.x + (((container.width / 2) - piecePanelWidth) / 2), container.y);
				leftPanel.setSize(piecePanelWidth, container.height);
				rightPanel.setPosition(container.x - (((container.width / 2) - piecePanelWidth) / 2) + container.width - piecePanelWidth, container.y);
				rightPanel.setSize(piecePanelWidth, container.height);
				// Two local views also need exactly two players in the session; any other count,
				// or more than two local views, throws.
				if (session.playersById.size() != 2) throw new RuntimeException("unsupported layout #1");
			break;
			default:
				throw new RuntimeException("unsupported layout #3");
		}
		
		if (mode == GameMode.PREVIEW)
		{
			opponents.setPosition(container.x, container.y);
			opponents.setSize(container.width, container.height);
		}
		
		boardLayer.setPosition(container.x, container.y);
		boardLayer.setSize(container.width, container.height);
		
		// With opponents, the right panel is brought to the front; otherwise the board layer is,
		// so its lines show above the panels.
		if (opponents.hasOpponents())
		{
			bringToFront(rightPanel);
		}
		else
		{
			bringToFront(boardLayer);
		}
	}
	
	
	/*
	 * Overlays
	 */
	
	@Override
	public boolean isOpaque()
	{
		return true;
	}
	
	public PlayerView findViewFor(GameBase player)
	{
		// This uses the same search order as findPlayerView but matches the player object; the
		// opponent panel answers for anyone not local.
		for (int i = 0; i < players.size(); i++)
		{
			PlayerView view = players.get(i);
			if (view.player == player) return view;
		}
		return opponents.viewFor(player);
	}
	
	public Game session;
	
	
	/* handle key event */
	public boolean handleKeyPressed(Widget sender, int key)
	{
		if (mode == GameMode.PREVIEW) return false;
		
		// Escape always returns false, so this view never consumes it.
		if (key == Keyboard.KEY_ESCAPE)
		{
			return false;
		}
		
		/*
		 * game setup command key
		 */
		if (key == Keyboard.KEY_F2)
		{
			// F2 starts a single round for player one's piece when StartCheck allows it; otherwise
			// the key goes on through the checks below.
			Piece player = Network.instance.getPlayer(PlayerSlot.PLAYER_1);
			if (StartCheck.canStart(player, session))
			{
				session.send(new PieceCommand(player, CommandType.START_SINGLE_ROUND));
				return true;
			}
		}
		
		/*
		 * toggle between the tabs
		 */
		if (key == Settings.getInt("j"))
		{
			// If both panels show their first card, each panel that has a second card switches to
			// it; otherwise both go back to the first. The key counts as handled even when there
			// is nothing to switch.
			if (leftPanel.count() > 1 || rightPanel.count() > 1)
			{
				if (leftPanel.getSelected() == 0 && rightPanel.getSelected() == 0)
				{
					if (leftPanel.count() > 1) leftPanel.select(1);
					if (rightPanel.count() > 1) rightPanel.select(1);
				}
				else
				{
					leftPanel.select(0);
					rightPanel.select(0);
				}
			}
			return true;
		}

		/*
		 * input for text fields
		 */
		if (leftPanel.getCurrent() == secondaryTag || rightPanel.getCurrent() == secondaryTag)
		{
			// While a chat card shows, the key goes only to that chat, and players never see it.
			secondaryControls.handleKey(secondaryControls, key);
			return false;
		}
		if (primaryTag != null && (leftPanel.getCurrent() == primaryTag || rightPanel.getCurrent() == primaryTag))
		{
			primaryControls.handleKey(primaryControls, key);
			return false;
		}

		/*
		 * game control buttons
		 */
		boolean res = false;
		for (PlayerView view : players)
		{
			if (view.player.state != GameState.TEAM_SELECTION)
			{
				res |= ((HumanPlayer) view.player).onKeyPressed(key);
			}
		}	
		return res;
	}
	
	@Override
	public void activate()
	{
		// Focus goes to the first local view, if there is one.
		if (!players.isEmpty()) players.get(0).activate();
	}
	
	
	/*
	 * Internals
	 */
	
	private void addHumanPlayers()
	{
		for (GameBase player : session.playersById.values())
		{
			if (player instanceof HumanPlayer)
				addPlayer(player);
		}
	}

	private void addPlayer(GameBase player)
	{
		// Null players, non-humans and players already shown are ignored, so repeated status
		// events never add duplicate views.
		if (player == null) return;
		if (!(player instanceof HumanPlayer)) return;
		if (findViewFor(player) != null) return;
		
		PlayerView view = new PlayerView(player, player instanceof HumanPlayer ? 1.0f : 0.1f);
		players.add(view);
		// The first view becomes the Play tab of the left panel and a second that of the right; a
		// third would make layoutChildren throw.
		if (players.size() == 1)
		{
			leftPanel.insert("Play", view, 0);
		}
		else
		{
			rightPanel.insert("Play", view, 0);
		}
		relayout();
	}
	
	private void sendLine(Piece from, Piece to, int[] packedCoords)
	{
		// The path is copied with each value lowered by 10; only the first result is used, to find
		// the start height on the sender's board.
		int coords[] = new int[packedCoords.length];
		for (int i = 0; i < packedCoords.length; i++)
		{
			coords[i] = packedCoords[i] - 10;
		}
		
		PlayerView startView = findPlayerView(from);
		PlayerView finishView = findPlayerView(to);
		if (startView == null || finishView == null) return;
		
		if (session.rules.isLive())
		{
			// The sent sound plays at the sender's lead when it leads the target; otherwise the
			// received sound plays at the target's lead.
			if (startView.lead > finishView.lead && !paused)
			{
				Sound.play(SoundEffect.LINE_SENT, startView.lead);
			}
			else
			{
				if (!paused)
					Sound.play(SoundEffect.LINE_RECEIVED, finishView.lead);
			}
		}
		
		// While the left panel is visible, lines touching a human player are not drawn; while the
		// right panel is visible and shows something other than the opponents, only lines between
		// two humans are drawn.
		if (leftPanel.getOpacity() > 0.1f)
		{
			if (session.playersById.get(from) instanceof HumanPlayer || session.playersById.get(to) instanceof HumanPlayer)
			{
				return;
			}
		}
		
		if (rightPanel.getCurrent() != opponents && rightPanel.getOpacity() > 0.1f)
		{
			if (!(session.playersById.get(from) instanceof HumanPlayer) || !(session.playersById.get(to) instanceof HumanPlayer))
			{
				return;
			}
		}
		
		// Human senders start at their drop X instead of the start X; the end point is the target
		// view's end X and top.
		float x1 = startView.getStartX() - x;
		float x2 = finishView.getEndX() - x;
		float y2 = finishView.getY() - y;
		
		if (startView.player instanceof HumanPlayer)
			x1 = startView.getDropX() - x;
		
		// Drawing also needs a non-zero "det_sw" setting and at least one path value.
		if (Settings.getInt("det_sw") != 0)
		{
			if (coords.length > 0)
			{
				boardLayer.drawLine(x1, startView.getLineY(coords[0]) - y, x2, y2, startView.player.color);
			}
		}
	}
	
	
	/*
	 * Fields
	 */
	
	private float overlayAlpha;
	private GameMode mode;
	/**
	 * Switching sessions moves the listener, points the opponent panel at the new session, and
	 * drops every local view and queued line.
	 */
	public void setSession(Game session)
	{
		this.session.removeListener(this);
		
		opponents.setSession(session);
		for (PlayerView view : players)
		{
			leftPanel.remove(view);
			rightPanel.remove(view);
		}
		players.clear();
		pendingLines.clear();
		
		this.session = session;
		this.session.addListener(this, Priority.NORMAL);
	}
	
	private int bestPlace;
    /**
     * Holds local human views only, and layoutChildren accepts at most two.
     */
    private ArrayList<PlayerView> players;
    private SwitchPanel leftPanel;
    private SwitchPanel rightPanel;
    private OpponentPanel opponents;
	private BoardLayer boardLayer;
	private float countdownTimer;
	private boolean paused;
	
	/**
	 * The LinkedHashMap keeps senders in the order they first queued, which is the order tick
	 * serves them in.
	 */
	private LinkedHashMap<Piece,Pending<Float,LinkedList<Pending<Piece,int[]>>>> pendingLines = new LinkedHashMap<Piece,Pending<Float,LinkedList<Pending<Piece,int[]>>>>();
	private MenuScreen primaryControls;
	private MenuScreen secondaryControls;
	private Widget primaryTag;
	private Widget secondaryTag;
}
