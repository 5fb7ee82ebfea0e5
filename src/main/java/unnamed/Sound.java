/*
 * Gives each SoundEffect one preloaded Clip, read from its wav under sounds/ or else a generated
 * tone, kept in a static map that load fills, play reads and shutdown empties. load must run
 * before play has anything to play. After shutdown every play returns early until load runs again.
 * play restarts the clip from its first frame at a gain derived from the volume.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.torviria.cultris.Cultris;

// Sound effects through javax.sound, one Clip each; silent without an audio device or on any failure.
public final class Sound {
	private static final Map<SoundEffect, Clip> clips = new EnumMap<>(SoundEffect.class);

	static void load() {
		for (SoundEffect e : SoundEffect.values()) {
			File f = new File("sounds", e.name().toLowerCase() + ".wav");
			try {
				// With no file, the tone's pitch steps by effect: LINE_RECEIVED (ordinal 0) gets
				// 440 Hz and COUNTDOWN (ordinal 2) gets 880 Hz. A failure leaves no map entry, so
				// play returns early for that effect.
				clips.put(e, open(f.exists() ? AudioSystem.getAudioInputStream(f) : blip(440 + 220 * e.ordinal())));
			} catch (Exception | LinkageError ex) {
				// this effect stays silent
			}
		}
	}

	// volume is clamped to [0,1]; below 1 the sound comes from another player's board
	public static void play(SoundEffect e, float volume) {
		Clip clip = clips.get(e);
		boolean enemyLine = e == SoundEffect.LINE_RECEIVED || e == SoundEffect.LINE_SENT;
		if (clip == null || volume <= 0 || (Cultris.enable_enemy_sounds == 0 && volume < 1 && enemyLine)) {
			return;
		}
		try {
			if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
				// Gain in decibels: volume 1 gives 0 dB and 0.5 gives about -6 dB; the next line
				// clamps it into the control's range, since small volumes go far negative.
				float db = (float) (20 * Math.log10(Math.min(volume, 1)));
				gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
			}
			// Stopping and rewinding first makes a repeated trigger start over even while the clip
			// is still playing.
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		} catch (Exception ex) {
			// silent
		}
	}

	static void shutdown() {
		for (Clip c : clips.values())
			c.close();
		clips.clear();
	}

	static Clip open(AudioInputStream in) throws Exception {
		// The stream is closed once open has returned, and the clip does not need it after that.
		try (in) {
			Clip clip = AudioSystem.getClip();
			clip.open(in);
			return clip;
		}
	}

	// A 0.1 s sine tone that fades out, 16-bit mono
	private static AudioInputStream blip(double hz) {
		// n is 2205 frames, 0.1 s at 22050 Hz, two bytes per frame.
		int rate = 22050, n = rate / 10;
		byte[] data = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			// Peak amplitude 8000 falls linearly: full at i = 0, half at i = n/2, near 0 at the
			// end.
			int v = (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * (n - i) / n);
			// Low byte first, to match the little-endian AudioFormat built below.
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		return new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(rate, 16, 1, true, false), n);
	}
}
