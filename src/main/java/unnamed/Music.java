package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

// Background music: music/track<N>.wav played in a loop when present, otherwise silence.
public final class Music {
	private static Clip clip;
	private static int current = -1, previous = -1;

	// One entry per track file, by its file name; no track has a link
	public static Map<String, String> getCredits() {
		Map<String, String> credits = new LinkedHashMap<>();
		File[] files = new File("music").listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// At most nine digits, so number() always fits an int.
				return name.matches("track\\d{1,9}\\.wav");
			}
		});
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Integer.compare(number(a), number(b));
				}
			});
			for (File f : files) {
				credits.put(f.getName(), null);
			}
		}
		return credits;
	}

	// the track number in a file name
	private static int number(File f) {
		return Integer.parseInt(f.getName().replaceAll("\\D", ""));
	}

	public static void playTrack(int index) {
		// Remembers the track that was playing so restore can return to it; a second playTrack
		// overwrites that.
		previous = current;
		start(index);
	}

	public static void restore() {
		start(previous);
	}

	static void shutdown() {
		if (clip != null) {
			clip.close();
			clip = null;
		}
	}

	private static void start(int index) {
		// The old clip is closed first, so at most one clip plays.
		shutdown();
		current = index;
		File f = new File("music", "track" + index + ".wav");
		if (f.exists()) {
			try {
				clip = Sound.open(AudioSystem.getAudioInputStream(f));
				clip.loop(Clip.LOOP_CONTINUOUSLY);
			} catch (Exception | LinkageError e) {
				// no music
			}
		}
	}
}
