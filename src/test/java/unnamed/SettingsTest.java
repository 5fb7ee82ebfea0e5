/*
 * Tests Settings and the preference readers against files in the settings folder: keep() saves and
 * deletes them before the tests, which write files or call save, and restore() puts the saved
 * bytes back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The files live in the real settings/ folder; what was there is put back afterwards.
class SettingsTest {
	private static final File DIR = new File("settings");
	private static final String[] FILES = {"settings.properties", "team_colors.txt", "background_color.txt",
			"graphics_settings.txt"};
	/**
	 * Original bytes by file name; a file absent at the start gets no entry, so restore deletes
	 * it.
	 */
	private static final Map<String, byte[]> kept = new HashMap<>();
	private static boolean dirExisted;

	@BeforeAll
	static void keep() throws IOException {
		// Restore removes the folder only when it did not exist before and is left empty.
		dirExisted = DIR.isDirectory();
		for (String f : FILES) {
			Path p = DIR.toPath().resolve(f);
			if (Files.exists(p)) {
				kept.put(f, Files.readAllBytes(p));
			}
			Files.deleteIfExists(p);
		}
		DIR.mkdirs();
	}

	@AfterAll
	static void restore() throws IOException {
		for (String f : FILES) {
			Path p = DIR.toPath().resolve(f);
			if (kept.containsKey(f)) {
				Files.write(p, kept.get(f));
			} else {
				Files.deleteIfExists(p);
			}
		}
		String[] left = DIR.list();
		if (!dirExisted && left != null && left.length == 0) {
			DIR.delete();
		}
		// Reloads from the restored files so later code sees the original values.
		Settings.load();
	}

	private static void write(String file, String text) throws IOException {
		Files.writeString(DIR.toPath().resolve(file), text);
	}

	@Test
	void valuesSurviveSaveAndLoadAndResetClears() {
		Settings.reset();
		Settings.setInt("rm", 3);
		Settings.putString("lmotd", "hello");
		Settings.save();
		Settings.reset();
		assertEquals(0, Settings.getInt("rm"));
		assertEquals("", Settings.getString("lmotd"));
		Settings.load();
		assertEquals(3, Settings.getInt("rm"));
		assertEquals("hello", Settings.getString("lmotd"));

		// Null reads back as empty, non-numeric j falls back to 59, and unset rmsl gives
		// Integer.MAX_VALUE.
		Settings.putString("lmotd", null);
		assertEquals("", Settings.getString("lmotd"));
		Settings.putString("j", "not a number");
		assertEquals(59, Settings.getInt("j"));
		assertEquals(Integer.MAX_VALUE, Settings.getInt("rmsl"));
	}

	@Test
	void badPreferenceLinesAndValuesGiveDefaults() throws IOException {
		assertEquals(0.1f, ReadBackgroundColor.getGreen());
		// A line without '=' and a non-numeric value are skipped, leaving blue and green at their
		// defaults.
		write("background_color.txt", "red=0.2\nblue\ngreen=green\n");
		assertEquals(0.2f, ReadBackgroundColor.getRed());
		assertEquals(0.1f, ReadBackgroundColor.getGreen());
		assertEquals(0.5f, ReadBackgroundColor.getBlue());

		// Keys and values are trimmed, # lines and an empty name are ignored, and abc leaves red
		// at 1.
		write("team_colors.txt", "just words\nteam0_r=abc\n team1_name = Cyan \nteam1_g=0.25\n# team2_b=0.9\nteam3_name=\n");
		assertEquals(1f, ReadTeamColor.getRed(0));
		assertEquals("Cyan", ReadTeamColor.getTeamName(1));
		assertEquals(0.25f, ReadTeamColor.getGreen(1));
		assertEquals(0.3f, ReadTeamColor.getBlue(2));
		assertEquals("Yellow", ReadTeamColor.getTeamName(3));

		write("graphics_settings.txt", "fps=fast\nhz = 75\n");
		// fast is not a number, so the given default 60 comes back.
		assertEquals(60, Settings.readInt("graphics_settings.txt", "fps", 60));
		assertEquals(75, Settings.readInt("graphics_settings.txt", "hz", 60));
	}

	@Test
	void progressListsHoldEachIdOnce() {
		Settings.reset();
		Settings.putProgress("p1ua", "ab");
		Settings.putProgress("p1ua", "c");
		Settings.putProgress("p1ua", "ab");
		assertEquals("ab,c", Settings.getString("p1ua"));
		assertTrue(Settings.matchesProgress("p1ua", "c"));
		// Duplicates are dropped, and matching is by whole id: a is not found though ab contains
		// it.
		assertFalse(Settings.matchesProgress("p1ua", "a"));
	}
}
