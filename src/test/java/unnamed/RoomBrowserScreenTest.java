package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.RoomBrowserScreen.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

// The online screen's rules through the screen itself: a local player logged in by a LOGIN_RESULT
// frame, no server (a request fails on the next poll), no drawing.
class RoomBrowserScreenTest {
	private final List<RoomBrowserScreen> shown = new ArrayList<>();

	@BeforeEach
	@AfterEach
	void clear() {
		// Runs before and after each test. Shown screens are hidden and their chats removed, and
		// Settings is reset so a saved form does not reach the next test.
		for (RoomBrowserScreen s : shown) {
			s.onHide();
			getLobbyChat(s).onRemoved();
		}
		shown.clear();
		Settings.reset();
	}

	static Piece logIn(int id, String name) {
		// Logs in PLAYER_1 with this id and name without a server; the poll hands on the frame.
		Network.instance.receiveFrame(new PacketReader(Network.frame(Network.LOGIN_RESULT, 0,
				PlayerSlot.PLAYER_1.ordinal(), JoinResult.OK.ordinal(), id, name, 0, 0xff0000, false)));
		Network.instance.poll();
		return Network.instance.getPlayer(PlayerSlot.PLAYER_1);
	}

	RoomBrowserScreen show() {
		RoomBrowserScreen s = new RoomBrowserScreen();
		s.onShow();
		shown.add(s);
		return s;
	}

	// a private field, declared by o's class or a superclass
	static <T> T field(Object o, String name) throws Exception {
		// Walks up the class chain. A name found nowhere ends in a NullPointerException past
		// Object.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
	}

	// the texts of the labels and buttons under w, in tree order
	static List<String> texts(Widget w) throws Exception {
		// Depth first; buttons with empty text are left out.
		List<String> out = new ArrayList<>();
		if (w instanceof TextLabel)
			out.add(field(w, "text"));
		else if (w instanceof Button && !((Button) w).text.isEmpty())
			out.add(((Button) w).text);
		for (Object c : w.children)
			if (c instanceof Widget)
				out.addAll(texts((Widget) c));
		return out;
	}

	static DialogOptions onlyDialog(Screen s) {
		List<?> open = s.children.stream().filter(DialogOptions.class::isInstance).toList();
		assertEquals(1, open.size());
		return (DialogOptions) open.get(0);
	}

	// the slider's position, the label beside it, the mode, team play
	static List<Object> form(RoomBrowserScreen s) throws Exception {
		SpeedSlider slider = getSpeedSlider(s);
		// The label showing the speed is the slider's next sibling.
		Widget label = (Widget) slider.parent.children.get(slider.parent.children.indexOf(slider) + 1);
		Object mode = ((Map<Integer, ToggleButton>) getRoomSettings(s)).entrySet().stream()
				.filter(e -> e.getValue().isChecked()).map(Map.Entry::getKey).toList();
		return List.of(slider.getValue(), texts(label).get(0), mode, getTeamPlayCheckBox(s).isChecked());
	}

	@Test
	void theNewRoomFormIsSavedOnHideAndRestoredByTheNextScreen() throws Exception {
		logIn(70, "Ann");
		// nothing saved: unlimited at the top; a mode that is gone gives the first one
		Settings.setInt("rm", 99);
		// 99 names no mode, so the first mode (key 0) is checked.
		RoomBrowserScreen s = show();
		assertEquals(List.of(10, "Unlimited", List.of(0), false), form(s));
		getSpeedSlider(s).setValue(3);
		((ToggleButton) getRoomSettings(s).get(Levels.CHEESE)).select();
		getTeamPlayCheckBox(s).click();
		s.onHide();
		// Slider position 3 is saved as 80, and team play as 1.
		assertEquals(List.of(80, Levels.CHEESE, 1), List.of(Settings.getInt("rmsl"), Settings.getInt("rm"), Settings.getInt("rmte")));

		s = show();
		assertEquals(List.of(3, "80", List.of(Levels.CHEESE), true), form(s));
		getSpeedSlider(s).setValue(0);
		s.onHide();
		assertEquals(50, Settings.getInt("rmsl"));
		// position 0 restored still fills the label
		s = show();
		assertEquals(List.of(0, "50", List.of(Levels.CHEESE), true), form(s));
		getSpeedSlider(s).setValue(10);
		s.onHide();
		// Position 10, unlimited, is saved as Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, Settings.getInt("rmsl"));
	}

	@Test
	void aRoomNeedsATitleAndAGuestGetsNoTeamRoom() throws Exception {
		// A negative id logs in a guest. The title starts as the player's name with "'s room".
		logIn(-5, "Guest5");
		RoomBrowserScreen s = show();
		TextInput title = getRoomNameField(s);
		assertEquals("Guest5's room", title.getText());
		// A title of only spaces counts as none. Confirming the dialog sends focus back to the
		// title field, away from the check box.
		title.setText("  ");
		s.focus(getTeamPlayCheckBox(s));
		new CreateRoomListener(s).onClick(null);
		DialogOptions d = onlyDialog(s);
		assertEquals(List.of("Please enter a name for the room.", "OK"), texts(d));
		d.onKeyPressed(d, Keyboard.KEY_RETURN);
		assertSame(title, s.focused);

		// team play: an account is offered and no room is asked for
		title.setText("Mine");
		getTeamPlayCheckBox(s).click();
		new CreateRoomListener(s).onClick(null);
		// The account dialog opens only on the poll after the click.
		Network.instance.poll();
		d = onlyDialog(s);
		// Past the dialog's message, its two buttons.
		assertEquals(List.of("Create account", "Cancel"), texts(d).subList(1, 3));
		d.onKeyPressed(d, Keyboard.KEY_ESCAPE);
		// without it the request goes out and, with no link, fails on the next poll
		getTeamPlayCheckBox(s).click();
		new CreateRoomListener(s).onClick(null);
		assertEquals(List.of("Creating..."), texts(onlyDialog(s)));
		Network.instance.poll();
		assertEquals(List.of("Room Mine could not be created", "OK"), texts(onlyDialog(s)));
	}

	static List<Object> row(Table t, int i) throws Exception {
		// Widget cells are shown by class name; other cells are kept as they are.
		Object[] cells = ((List<Object[]>) field(t, "rows")).get(i);
		return Arrays.stream(cells).map(c -> c instanceof Widget ? c.getClass().getSimpleName() : c).toList();
	}

	@Test
	void theRememberedChallengeIsPickedAndTheLeaderboardFollowsTheScoreTypes() throws Exception {
		logIn(70, "Ann");
		// Button 0 is CHALLENGES.get(1), and button 3 is CHALLENGES.get(4).
		setLastSelectedIndex(0);
		RoomBrowserScreen s = show();
		ChallengeButton sprint = (ChallengeButton) getChallengeButtons(s).children.get(0);
		ChallengeButton cheese = (ChallengeButton) getChallengeButtons(s).children.get(3);
		ChallengeSelectListener sprintSel = field(sprint, "listener");
		Table table = sprintSel.table;
		// the challenge last picked is picked again as the screen opens, so Play challenge has one
		assertTrue(sprint.selected);
		assertSame(ChallengeRegistry.CHALLENGES.get(1), getSelectedChallenge(s));
		ChallengeResult answer = new ChallengeResult(0, null, 0, 678, 0, 2);
		answer.entries.add(new ChallengeResult(70, "Ann", 0, 678, 0, 1));
		answer.entries.add(new ChallengeResult(4242, "Zoe", 0, 700, 0, 0));
		new ChallengeResultListener(sprintSel, sprint).onLoaded(answer);
		// 678 tenths read as 1:07.8 and 700 as 1:10.0. Only the player's own row (id 70) has a
		// Button.
		assertEquals("Clear 40 lines as fast as you can.\n\nYou're ranked 2nd in this challenge with a personal record of 1:07.8.",
				field(sprintSel.detailsLabel, "text"));
		assertArrayEquals(new String[] {"", "", "Player", "Time", ""}, field(table, "headers"));
		assertEquals(Arrays.asList("1. ", "Icon", "Ann", " 1:07.8", "Button"), row(table, 0));
		assertEquals(Arrays.asList("2. ", "Icon", "Zoe", " 1:10.0", null), row(table, 1));

		// two score types give six columns; rank 0 leaves the details alone
		cheese.click();
		ChallengeSelectListener cheeseSel = field(cheese, "listener");
		ChallengeResult unranked = new ChallengeResult(0, null, 0, 0, 0, 0);
		unranked.entries.add(new ChallengeResult(4242, "Zoe", 0, 25, 678, 0));
		new ChallengeResultListener(cheeseSel, cheese).onLoaded(unranked);
		assertEquals(ChallengeRegistry.CHALLENGES.get(4).details, field(cheeseSel.detailsLabel, "text"));
		assertArrayEquals(new String[] {"", "", "Player", "Blocks", "Time", ""}, field(table, "headers"));
		assertEquals(Arrays.asList("1. ", "Icon", "Zoe", " 25", " 1:07.8", null), row(table, 0));

		// the sprint's answer, coming late, is dropped
		new ChallengeResultListener(sprintSel, sprint).onLoaded(answer);
		// Cheese is selected now, so the late sprint answer leaves its row alone.
		assertEquals(Arrays.asList("1. ", "Icon", "Zoe", " 25", " 1:07.8", null), row(table, 0));
	}

	static GameRule rule(String title, int points) {
		// A made-up rule with the given points and its title in lowercase as the second text.
		return new GameRule(null, title, title.toLowerCase(), null, points, false) {};
	}

	static GameRule known(String title) {
		return GameRules.ALL.stream().filter(r -> r.title.equals(title)).findFirst().get();
	}

	@Test
	void achievementsShowUnlockedByPointsThenTitleThenVisibleLockedOnes() throws Exception {
		Piece me = logIn(71, "Bea");
		me.achievements.clear();
		me.achievements.addAll(List.of(known("Warmed up"), known("Survivor"), rule("Zed", 30), rule("Able", 20)));
		RoomBrowserScreen s = show();
		SwitchPanel tabs = field(s, "tabs");
		List<?> titles = field(tabs, "titles");
		// the secret "Speed demon" is locked, so it is left out
		assertEquals(List.of("30", "Zed", "zed", "20", "Able", "able", "20", "Survivor", "Last 5 minutes",
				"10", "Warmed up", "Last 2 minutes", "-- ", "Quick hands", "20 s at 100 BPM"),
				texts((Widget) tabs.children.get(titles.indexOf("Achievements"))));
		// Cleared so the shared player keeps no made-up rules for later tests.
		me.achievements.clear();
	}
}
