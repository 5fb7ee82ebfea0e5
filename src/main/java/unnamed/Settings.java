/*
 * Holds the preferences in a static Properties object that load fills from the file and save
 * writes back to it. Integer reads fall back to a per-key default and then to 0 when a value is
 * missing or does not parse as a number. Progress entries are comma-joined lists of ids stored
 * under a single key, and ids are only ever appended. The readX helpers scan a separate settings
 * file for one key=value line on every call and keep nothing in memory.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.lwjgl.input.Keyboard;

/**
 * Stored preferences (settings/settings.properties), and the reader of the small key=value preference
 * files in settings/.
 */
public final class Settings {
	private static final File FILE = new File("settings", "settings.properties");
	private static final Properties values = new Properties();
	/**
	 * Map.of refuses duplicate keys, so every key can appear only once in this table.
	 */
	private static final Map<String, Integer> DEFAULTS = Map.of("rmsl", Integer.MAX_VALUE, "j", Keyboard.KEY_F1,
			"det_sw", 1, "left", Keyboard.KEY_LEFT, "right", Keyboard.KEY_RIGHT, "rotate_cw", Keyboard.KEY_UP,
			"rotate_ccw", Keyboard.KEY_Z, "soft_drop", Keyboard.KEY_DOWN, "hard_drop", Keyboard.KEY_SPACE);

	public static void load() {
		// Clearing first means that a missing or unreadable file leaves every setting at its
		// default.
		values.clear();
		try (InputStream in = new FileInputStream(FILE)) {
			values.load(in);
		} catch (IOException e) {
			// a missing file is an empty one
		}
	}

	public static void save() {
		// The folder is created first, since FileOutputStream does not create parent directories.
		FILE.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(FILE)) {
			values.store(out, null);
		} catch (IOException e) {
			System.err.println("Failed to save settings: " + e.getMessage());
		}
	}

	public static void reset() {
		values.clear();
	}

	public static int getInt(String key) {
		return parse(values.getProperty(key), DEFAULTS.getOrDefault(key, 0));
	}

	public static void setInt(String key, int v) {
		values.setProperty(key, Integer.toString(v));
	}

	public static String getString(String key) {
		return values.getProperty(key, "");
	}

	public static void putString(String key, String v) {
		if (v == null) {
			values.remove(key);
		} else {
			values.setProperty(key, v);
		}
	}

	public static void remove(String key) {
		values.remove(key);
	}

	// The progress lists are comma-separated ids under one key
	public static boolean matchesProgress(String key, String id) {
		return Arrays.asList(getString(key).split(",")).contains(id);
	}

	public static void putProgress(String key, String id) {
		if (!matchesProgress(key, id)) {
			String list = getString(key);
			// An id that is already present is never added twice. The first id is stored without a
			// leading comma.
			putString(key, list.isEmpty() ? id : list + "," + id);
		}
	}

	// The value of key in settings/<file>, or def when the file, the key or its value is missing
	static String readString(String file, String key, String def) {
		try (BufferedReader reader = new BufferedReader(new FileReader(new File("settings", file)))) {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				// Comment lines and lines with no key before '=' are skipped. The first matching
				// line wins, and surrounding spaces are ignored.
				if (!line.startsWith("#") && eq > 0 && line.substring(0, eq).trim().equals(key)) {
					String value = line.substring(eq + 1).trim();
					return value.isEmpty() ? def : value;
				}
			}
		} catch (Exception e) {
			// unreadable files give the default
		}
		return def;
	}

	static int readInt(String file, String key, int def) {
		// Passing null as the default means a missing key makes parse return def.
		return parse(readString(file, key, null), def);
	}

	static float readFloat(String file, String key, float def) {
		try {
			// A missing key gives "", which fails to parse and so returns def. NaN and infinite
			// values also fall back to def.
			float v = Float.parseFloat(readString(file, key, ""));
			return Float.isFinite(v) ? v : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int parse(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
