package unnamed;

/**
 * A mutable pair: a time (or key) and the data waiting on it.
 */
public final class Pending<A, B> {
	/**
	 * The fields are public and not final, so a holder can update a pair in place.
	 */
	public A time;
	public B data;

	public Pending(A time, B data) {
		this.time = time;
		this.data = data;
	}
}
