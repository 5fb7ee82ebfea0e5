package unnamed;

/**
 * Told about every visible change of a player's game, for drawing and sound.
 */
public interface GameListener {
	void reset();
	void onQueueChanged();
	void onModeChanged();
	void onBoardUpdated();
	void onLockUpdated();
	void onPlaceChanged();
	void onStatsChanged();
	void onBoardReset();
	void onTriple();
	void onDouble();
	void onSingle();
	/**
	 * Gets the board of the piece that just locked.
	 */
	void setBoard(Board lockedPiece);
	void onNewRows(int[] rows);
	/**
	 * HumanPlayer passes -1 and 7 for a and b, and the number of rows pushed in as cells.
	 */
	void onFieldShift(int a, int b, float cells);
	void onLinesSent(Piece target, int count, int[] path);
	void onLinesSentTotal(int total);
}
