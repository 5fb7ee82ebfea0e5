package unnamed;

/**
 * The server link was lost; dispatched to the lobby.
 */
public final class DisconnectEvent implements Message {
}
