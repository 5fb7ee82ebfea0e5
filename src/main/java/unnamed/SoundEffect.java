package unnamed;

// The sound effects; each plays sounds/<name in lower case>.wav or a generated blip.
public enum SoundEffect {
	/**
	 * The order sets each blip's pitch: 440 Hz plus 220 Hz per place.
	 */
	LINE_RECEIVED, LINE_SENT, COUNTDOWN, COUNTDOWN_DING
}
