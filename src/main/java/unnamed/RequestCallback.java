package unnamed;

/**
 * The answer to a server request: onResult with the request's value, or onError with a null value
 * and the reason.
 */
public interface RequestCallback {
	/**
	 * Replay's leaderboard request expects a byte[] here.
	 */
	void onResult(Object value);

	void onError(Object value, JoinResult result);
}
