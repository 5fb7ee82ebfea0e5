package unnamed;

// Drives GameLoop.run: told the frame rate once a second, asked every frame whether to stop.
public interface ProfileCallback {
	boolean fpsfoundhere(float fps) throws Exception;

	/**
	 * Polled every frame; returning true makes GameLoop.run stop.
	 */
	boolean shouldStop() throws Exception;
}
