/*
 * Unchecked exception for game failures, built either from a message or by wrapping a cause.
 */
package unnamed;

public final class GameRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GameRuntimeException(Throwable root) {
		super(root);
	}

	public GameRuntimeException(String message) {
		super(message);
	}
	
}
