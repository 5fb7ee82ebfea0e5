/*
 * Builds a fixed map from every JoinResult to the sentence shown to the user, filled once when the
 * class loads.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * The user text for every JoinResult.
 */
public final class ErrorTexts {
	public static final Map<JoinResult, String> messages = new EnumMap<>(JoinResult.class);

	static {
		String[] texts = { "Done.", "Something went wrong. Please try again.", "Wrong user name or password.",
				"This player is already logged in.", "No more players are allowed in this room.",
				"The connection to the server was lost.", "Only registered players are allowed here.",
				"You were kicked from the server.", "You are banned for an hour.", "You are banned for a day.",
				"You are banned for a week.", "You are banned for a month.", "You are banned from the server.",
				"The server did not answer in time.", "This room no longer exists." };
		// Texts are matched by ordinal, so the array must follow JoinResult's declaration order
		// and hold an entry for each constant, or class loading fails.
		for (JoinResult r : JoinResult.values())
			messages.put(r, texts[r.ordinal()]);
	}
}
