package unnamed;

/**
 * An error from the server or the link, for the online screen.
 */
public final class ErrorMessage implements Message {
	public final JoinResult errorCode;

	/**
	 * The outcome to show; ErrorTexts.messages holds the user text for each value.
	 */
	public ErrorMessage(JoinResult errorCode) {
		this.errorCode = errorCode;
	}
}
