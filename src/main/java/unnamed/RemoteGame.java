/*
 * Mirrors a game whose state arrives as packets instead of local input. The constructor passes the
 * reader to readState, which stores it as lastPacket, loads the starting board, queue and
 * counters, and notifies every listener. Each applyUpdate call then reads one int of flag bits
 * from lastPacket and decodes the section for each set bit, always in the same order, since the
 * sections sit back to back in the stream. The newUpdate argument decides whether listeners hear
 * about changes at once; flushUpdates later replays the notifications, including a lock update
 * deferred through needsLockUpdate.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import lombok.SneakyThrows;

public final class RemoteGame extends GameBase {
	/**
	 * Reader that applyUpdate consumes; each call reads the next record from wherever the previous
	 * call stopped.
	 */
	public PacketReader lastPacket;
	/**
	 * Set when a lock count arrives with newUpdate false, so flushUpdates sends onLockUpdated once
	 * and clears it.
	 */
	public boolean needsLockUpdate;
	public float decayRate;
	/**
	 * Elapsed time of the last field update; update() measures speed decay from here.
	 */
	public float formerSpeedTime;
	public float gradientOffset;
	public int speedLevel;
	/**
	 * Board in place before the last field update; handed to listeners by flushUpdates and by
	 * field updates with flag bit 3.
	 */
	public Board lockedBoard;
	
	public RemoteGame(PacketReader reader, Piece currentPiece, ConfigBase config) throws IOException {
		super(currentPiece, config, new LinkedList<Float>());
		readState(reader);
	}
	
	public void resetAll() {
		for (GameListener l : listeners) {
			l.reset();
		}
	}

	@Override
	public boolean update() throws Exception {
		if (state == GameState.PLAYING) {
			speed = (600f * decayRate) 
				/ (600f + (elapsedTime - formerSpeedTime)
					* decayRate);
		} else {
			speed = 0f;
		}
		return false;
	}

	/**
	 * Replays notifications for updates applied with newUpdate false, in a fixed order that starts
	 * with the locked board, if any.
	 */
	public void flushUpdates() {
		if (lockedBoard != null) {
			for (GameListener l : listeners) {
				l.setBoard(lockedBoard);
			}
		}
		for (GameListener l : listeners) {
			l.onQueueChanged();
		}
		for (GameListener l : listeners) {
			l.onModeChanged();
		}
		for (GameListener l : listeners) {
			l.onBoardUpdated();
		}
		if (needsLockUpdate) {
			for (GameListener l : listeners) {
				l.onLockUpdated();
			}
			needsLockUpdate = false;
		}
		for (GameListener l : listeners) {
			l.onPlaceChanged();
		}
	}

	@Override
	public void handleMessage(Message message) {
	}

	
	public void applyUpdate(boolean newUpdate) throws IOException {
		PacketReader reader = lastPacket;
		
		// The clock advances one time step per record, even when the flag word is 0.
		elapsedTime += config.timeStep;
		
		int flag = reader.readInt();

		if ((flag & (1 << 10)) != 0) { // Game over
			// Reads the final place into config.results and the final totals, in wire order,
			// between the two state changes.
			setState(GameState.GAME_OVER_UNRANKED);
			config.results.put(this, reader.readInt());
			score = reader.readFloat();
			maxCombo = reader.readInt();
			linesSent = reader.readInt();
			blockedTotal = reader.readInt();
			blockedCount = reader.readInt();
			this.garbageCount = reader.readInt();
			clearedLines = reader.readInt();
			pieceCount = reader.readInt();
			tetrisCount = reader.readFloat();
			blocks = reader.readInt();
			setState(GameState.GAME_OVER);
		}
		
		if ((flag & (1 << 5)) != 0) { // Mode and mode end time change
			int formerMode = this.mode;
			this.mode = (nextMode = reader.readInt());
			// The packet gives the mode length, which becomes an absolute end time from the new
			// elapsedTime.
			modeEndTime = elapsedTime + reader.readFloat();
			if (formerMode != this.mode) {
				for (GameListener l : listeners) {
					l.onModeChanged();
				}
			}
		}
		if ((flag & (1 << 7)) != 0) { // Stats update
			speedLevel = reader.readInt();
			clearedLines = reader.readInt();
			linesSent = reader.readInt();
			tetrisCount = reader.readFloat();
			for (GameListener l : listeners) {
				l.onStatsChanged();
			}
		}

		if ((flag & (1 << 11)) != 0) { // Field update
			int[][] newCells = reader.readIntMatrix();
			Board newPreviewBoard = Board.read(reader);
			Board b = Board.read(reader);
			int offsetX = reader.readInt();
			int offsetY = reader.readInt();
			// Checked before cells and board are replaced, so it compares the old values.
			if ((flag & 8) != 0 && newUpdate && board.matches(cells)) {
				for (GameListener l : listeners) {
					l.onBoardReset();
				}
			}
			cells = newCells;
			lockedBoard = board;
			previewBoard = newPreviewBoard;
			board = b;
			board.offsetX = offsetX;
			board.offsetY = offsetY;
			decayRate = reader.readFloat();
			// Restarting the decay clock makes update() return decayRate again right away.
			formerSpeedTime = elapsedTime;
			int newLineCount = reader.readInt();
			if (newLineCount < 0) {
				throw new IOException("Invalid line count: " + newLineCount);
			}
			// Starts with at most 16 slots and doubles when full, capped at the count, so a large
			// count from the packet grows the array only as values are read; e.g. 40 lines grow
			// 16, 32, 40.
			int[] newLines = new int[Math.min(newLineCount, 16)];
			for (int i = 0; i < newLineCount; ++i) {
				if (i == newLines.length) {
					newLines = Arrays.copyOf(newLines,
							(int) Math.min(newLineCount, 2L * i));
				}
				newLines[i] = reader.readInt();
			}

			if (newUpdate) {
				if ((flag & 8) != 0) {
					for (GameListener l : listeners) {
						l.setBoard(lockedBoard);
					}
				}
				
				if (newLines.length > 0) {
					for (GameListener l : listeners) {
						l.onNewRows(newLines);
					}
				}
			}
		}
		if ((flag & 1) != 0) { // X-offset
			board.offsetX = reader.readInt();
			if (newUpdate) {
				for (GameListener l : listeners) {
					l.onBoardUpdated();
				}
			}
		}
		if ((flag & 2) != 0) { // Y-offset
			board.offsetY = reader.readInt();
			if (newUpdate) {
				for (GameListener l : listeners) {
					l.onBoardUpdated();
				}
			}
		}
		if ((flag & 4) != 0) { // Field advance
			int appendCount = 0;
			int targetRowCount = reader.readInt();
			// Advances the board one row at a time until its row index equals the target, counting
			// the rows added.
			while (board.rowIndex != targetRowCount) {
				++appendCount;
				board.advanceRow();
			}
			if (newUpdate) {
				// One, two or three added rows fire single, double or triple; other counts notify
				// nothing.
				switch (appendCount) {
					case 3:
						for (GameListener l : listeners) {
							l.onTriple();
						}
						break;
					case 2:
						for (GameListener l : listeners) {
							l.onDouble();
						}
						break;
					case 1:
						for (GameListener l : listeners) {
							l.onSingle();
						}
					default:
						break;
				}
			}
		}
		if ((flag & (1 << 6)) != 0) { // Garbage queue change
			// Resizes pendingLines to the sent count by dropping entries from the end or appending
			// zeros; listeners are told only when it grows.
			int formerSize = pendingLines.size();
			int newSize = reader.readInt();
			if (formerSize > newSize) {
				for (int i = 0; i < formerSize - newSize; ++i) {
					pendingLines.removeLast(); // FIXME: Remove first?
				}
			} else if (newSize > formerSize) {
				for (int i = 0; i < newSize - formerSize; ++i) {
					pendingLines.add(0f);
				}
				for (GameListener l : listeners) {
					l.onQueueChanged();
				}
			}
		}
		if ((flag & (1 << 4)) != 0) { // Garbage to receive
			int newRows = reader.readInt();
			gradientOffset = reader.readFloat();
			garbageCount += newRows;
			if (newUpdate) {
				for (GameListener l : listeners) {
					// The shift is the offset in cells, e.g. 48 over a cellSize of 24 gives 2.
					l.onFieldShift(-1, 7,
							gradientOffset / config.cellSize);
				}
			}
		}
		if ((flag & (1 << 9)) != 0) { // Lock count
			lockCount = reader.readInt();
			if (newUpdate) {
				for (GameListener l : listeners) {
					l.onLockUpdated();
				}
			} else {
				this.needsLockUpdate = true;
			}
		}
		// Each entry gives an index into config.pieces, a count and an int array; counts add up to
		// the total reported once after the loop.
		if ((flag & (1 << 8)) != 0) {
			int totalBlocks = 0;
			int pieceCount = reader.readInt();
			for (int i = 0; i < pieceCount; ++i) {
				Piece p = config.pieces[reader.readInt()];
				int count = reader.readInt();
				int[] newPieces = reader.readIntArray();
				
				// Statistical
				if (newUpdate) {
					config.dispatch(new BoardEvent(piece, p, count, newPieces));
					for (GameListener l : listeners) {
						l.onLinesSent(p, count, newPieces);
					}
				}
				totalBlocks += count;
			}
			if (newUpdate) {
				for (GameListener l : listeners) {
					l.onLinesSentTotal(totalBlocks);
				}
			}
		}
	}

	@SneakyThrows
	public void readState(PacketReader reader) {
		
		this.lastPacket = reader;

		if (reader.readBoolean()) {
			setTheme(Theme.values()[reader.readInt()]);
		}
		
		// The countdown state is set before the snapshot is read.
		setState(GameState.COUNTDOWN);
		
		this.cells = reader.readIntMatrix();
		this.board = Board.read(reader);
		this.board.offsetX = reader.readInt();
		this.board.offsetY = reader.readInt();
		this.previewBoard = Board.read(reader);
		this.lockCount = reader.readInt();
		// Speed state starts at zero, so update() reports 0 until a field update sets decayRate.
		this.formerSpeedTime = 0f;
		this.decayRate = 0f;
		this.speed = 0f;

		int pendingCount = reader.readInt();
		for (int i = 0; i < pendingCount; ++i) {
			pendingLines.add(0f);
		}

		this.speedLevel = reader.readInt();
		
		// Listeners are reset first, then told about every part of the new state in the same order
		// flushUpdates uses, plus stats.
		for (GameListener l : listeners) {
			l.reset();
		}
		for (GameListener l : listeners) {
			l.setBoard(lockedBoard);
		}
		for (GameListener l : listeners) {
			l.onQueueChanged();
		}
		for (GameListener l : listeners) {
			l.onModeChanged();
		}
		for (GameListener l : listeners) {
			l.onStatsChanged();
		}
		for (GameListener l : listeners) {
			l.onBoardUpdated();
		}
		for (GameListener l : listeners) {
			l.onLockUpdated();
		}
		for (GameListener l : listeners) {
			l.onPlaceChanged();
		}
	}
}
