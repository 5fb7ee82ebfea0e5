package unnamed;

/**
 * Marker for everything that is dispatched to listeners or sent to the server.
 */
public interface Message {
}
