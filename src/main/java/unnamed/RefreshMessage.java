package unnamed;

/**
 * A login completed: the profile and its achievements are known.
 */
public final class RefreshMessage implements Message {
}
