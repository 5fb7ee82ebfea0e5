package unnamed;

/**
 * The online players changed.
 */
public final class PlayersChangedMessage implements Message {
}
