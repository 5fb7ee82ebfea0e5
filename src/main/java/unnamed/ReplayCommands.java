/*
 * Handles the replay feature: it parses "/cmd replay" commands, attaches recorders to games, saves
 * recordings to dated files, tags copies and plays files back. handleCommand passes the text after
 * "replay" to handleReplayArgument, which turns recording on or off, tags, or loads a file.
 * saveRecording stores the path and bytes of the last save, and the "last" and "tag" commands
 * reuse them. All state is static and shared, including the two message targets from setTarget and
 * the switches read by loadSettings.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplayCommands {
	@SuppressWarnings("FieldCanBeLocal")
	private static MenuScreen chatTarget;
	/**
	 * Receives game-side messages and is the screen that loaded replays play on.
	 */
	private static MenuScreen gameTarget;
	private static boolean recordingEnabled = true;
	@SuppressWarnings("FieldCanBeLocal")
	private static String lastReplayPath;
	@SuppressWarnings("FieldCanBeLocal")
	private static byte[] lastReplayData;
	@SuppressWarnings("FieldCanBeLocal")
	private static boolean lastRecordingWasChallenge;
	/**
	 * A value of 0 silences all messages, and save notices appear only above 1.
	 */
	private static int verbosity = 1;

	private static void messageChat(String message) {
		if (verbosity == 0) return;
		if (chatTarget != null) {
			chatTarget.addSystemMessage(message);
		}
	}

	private static void messageGame(String message) {
		if (verbosity == 0) return;
		if (gameTarget != null) {
			gameTarget.addSystemMessage(message);
		}
	}

	/**
	 * A ChatPanel parent becomes the chat target and any other parent the game target, and each
	 * call replaces the earlier target of its kind.
	 */
	public static void setTarget(TextInputListener listener) {
		if (listener.parent instanceof ChatPanel) {
			chatTarget = listener.parent;
		} else {
			gameTarget = listener.parent;
		}
	}

	public static boolean handleCommand(String command) {
		boolean result = false;
		String[] arguments = command.split(" ");
		if (arguments[0].equals("/cmd") && arguments.length > 1 && arguments[1].equals("replay")) {
			// The rest of the command is cut from the raw string, so "/cmd replay tag foo" skips
			// 4+6+2 = 12 characters and leaves "tag foo". Because the split is on single spaces,
			// "/cmd  replay" gives an empty second token and is not handled.
			String arg = arguments.length > 2 ? command.substring(arguments[0].length() + arguments[1].length() + 2).trim() : "";
			handleReplayArgument(arg);
			result = true;
		}
		return result;
	}

	private static void handleReplayArgument(String arg) {
		if (arg.equals("on")) {
			recordingEnabled = true;
			messageGame("Replay recordings enabled");
		} else if (arg.equals("off")) {
			recordingEnabled = false;
			messageGame("Replay recordings disabled");
		} else if (arg.equals("last")) {
			// Before any save lastReplayPath is null, so this prints the usage message.
			loadReplayFile(lastReplayPath);
		} else if (arg.equals("tag") || arg.startsWith("tag ")) {
			// Dropping the three letters of "tag" turns a bare "tag" into an empty name, which
			// tagRecording rejects.
			tagRecording(arg.substring(3).trim());
		} else {
			loadReplayFile(arg);
		}
	}

	private static void loadReplayFile(String filename) {
		if (filename == null || filename.trim().equals("")) {
			messageGame("Usage /cmd replay <filename | on | off | last>");
		} else {
			try {
				File file = new File(filename);
				if (!file.exists() || file.isDirectory()) {
					messageGame("Replay \"" + filename + "\" not found.");
					return;
				}
				// The buffer is sized from the file length cast to int and filled by a single read
				// call.
				byte[] bytes = new byte[(int) file.length()];
				FileInputStream fis = new FileInputStream(file);
				//noinspection ResultOfMethodCallIgnored
				fis.read(bytes);
				fis.close();

				new Replay(bytes).play(gameTarget);
				messageGame("Playing replay \"" + filename + "\"");
			} catch (IOException e) {
				messageGame("Replay \"" + filename + "\" could not be read.");
			}
		}
	}

	public static void onGameStart(Game game) {
		// A recorder is created only for a Room in the PLAYING phase that has none yet and only
		// while recording is on. A constructor failure leaves the game unrecorded.
		if (game instanceof Room && game.phase == GamePhase.PLAYING) {
			if (game.recorder == null && recordingEnabled) {
				try {
					game.recorder = new Recorder(game);
				} catch (Exception ignore) {
				}
			}
		}
	}

	public static void saveRecording(Recorder recorder) {
		if (!recordingEnabled) return;
		try {
			byte[] bytes = recorder.getData();
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sfolder = sdf.format(d);
			sdf = new SimpleDateFormat("HH_mm_ss");
			String sfile = sdf.format(d);
			// Anything that is not a Room counts as a challenge: it gets a "challenge-" file
			// prefix and reports to the game target instead of chat.
			lastRecordingWasChallenge = !(recorder.game instanceof Room);
			String special = "";
			if (lastRecordingWasChallenge) {
				special = "challenge-";
			}
			String folderPath = "replays/" + sfolder;
			// Gives a path of the form replays/<yyyy-MM-dd>/[challenge-]HH_mm_ss.rec.
			String path = folderPath + "/" + special + sfile + ".rec";
			// The bytes are kept before the write, so tagging still works if writing the file
			// fails.
			lastReplayData = bytes;

			File folder = new File(folderPath);
			if (!folder.exists()) {
				//noinspection ResultOfMethodCallIgnored
				folder.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(path);
			fos.write(bytes);
			fos.close();
			// "last" plays only a file that was written
			lastReplayPath = path;
			if (lastRecordingWasChallenge && gameTarget != null) {
				if (verbosity > 1) {
					messageGame("Replay saved to \"" + lastReplayPath + "\"");
				}
			} else if (!lastRecordingWasChallenge && chatTarget != null) {
				if (verbosity > 1) {
					messageChat("Replay saved to \"" + lastReplayPath + "\"");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a failed save. A Room's recorder is cleared so the next onGameStart
		// can attach a new one, while a challenge keeps its recorder.
		if (!lastRecordingWasChallenge) {
			recorder.game.recorder = null;
		}
	}

	private static void tagRecording(String tagname) {
		if (tagname == null || tagname.trim().equals("")) {
			messageGame("Usage /cmd replay tag <name>");
			return;
		}
		if (lastReplayData == null) {
			messageGame("No replay to tag yet.");
			return;
		}
		try {
			byte[] bytes = lastReplayData;
			String folderName = "replays/tags";
			String basePath = folderName + "/" + tagname + ".rec";

			File folder = new File(folderName);
			if (!folder.exists()) {
				//noinspection ResultOfMethodCallIgnored
				folder.mkdirs();
			}

			String filePath = basePath;
			int i = 1;
			while (new File(filePath).exists()) {
				// The counter rises until an unused name is found.
				filePath = basePath.replace(".rec", "_(" + i + ").rec");  // Change filename to make it unique (test.rec, test_(1).rec, test_(2).rec, etc.)
				i++;
			}

			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(bytes);
			fos.close();
			// A Room recording is reported in chat when a chat target exists, and any other case
			// goes to the game target.
			if (chatTarget != null && !lastRecordingWasChallenge) {
				messageChat("Replay tagged to \"" + filePath + "\"");
			} else {
				messageGame("Replay tagged to \"" + filePath + "\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadSettings() {
		String filePath = "settings/replay_settings.txt";

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}

				// The line splits only at the first "=". Lines without one are skipped, and the
				// values must parse as integers or the line is ignored.
				String[] parts = line.split("=", 2);
				if (parts.length != 2) {
					continue;
				}

				String key = parts[0].trim();
				String valueStr = parts[1].trim();

				try {

					int value = Integer.parseInt(valueStr);

					switch (key) {
						case "replay_activated":
							recordingEnabled = value != 0;
							break;
						case "replay_verbosity":
							verbosity = value;
							break;
					}
				} catch (NumberFormatException ignored) {
				}
			}
		} catch (IOException e) {
			// A missing or unreadable file keeps the defaults.
			System.err.println("Failed to read settings file: " + e.getMessage());
		}
	}
}
