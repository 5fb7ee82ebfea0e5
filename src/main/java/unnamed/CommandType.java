package unnamed;

/**
 * What a PieceCommand asks for.
 */
public enum CommandType {
	START_SINGLE_ROUND;
}
