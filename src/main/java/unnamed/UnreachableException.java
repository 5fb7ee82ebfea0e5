package unnamed;

// Thrown where the code should never arrive.
public final class UnreachableException extends RuntimeException {
	public UnreachableException() {
		// A fixed message, so the stack trace alone shows which branch was reached.
		super("unreachable");
	}
}
