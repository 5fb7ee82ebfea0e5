/*
 * Keeps two block sets in Settings as comma-joined strings: names lowercased and numbers as
 * decimal text. Each add or remove reads the string, edits it as a list and writes it back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The persistent block list: registered players by name (case-insensitive), guests by number, as
 * two comma lists in Settings.
 */
public final class BlockListManager {
	private static final String NAMES = "blocked_names", NUMBERS = "blocked_numbers";

	public static void addName(String name) {
		edit(NAMES, key(name), true);
	}

	public static void removeName(String name) {
		edit(NAMES, key(name), false);
	}

	public static boolean containsName(String name) {
		return list(NAMES).contains(key(name));
	}

	public static void addNumber(int number) {
		edit(NUMBERS, Integer.toString(number), true);
	}

	public static void removeNumber(int number) {
		edit(NUMBERS, Integer.toString(number), false);
	}

	public static boolean containsNumber(int number) {
		return list(NUMBERS).contains(Integer.toString(number));
	}

	/**
	 * Lowercasing with Locale.ROOT makes "Bob" and "BOB" one entry whatever the default locale.
	 */
	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	private static List<String> list(String setting) {
		String s = Settings.getString(setting);
		// An empty setting must give an empty list, because splitting "" yields one empty entry.
		return new ArrayList<>(s.isEmpty() ? List.of() : Arrays.asList(s.split(",")));
	}

	private static void edit(String setting, String value, boolean add) {
		List<String> l = list(setting);
		// Removing first keeps each value at most once: adding "bob" twice stores it once, at the
		// end.
		l.remove(value);
		if (add)
			l.add(value);
		Settings.putString(setting, String.join(",", l));
	}
}
