package unnamed;

// The time base of Layer.currentTime(), set once at start-up.
public final class Clock {
	public static long startMillis;
}
