/*
 * Decodes a byte array payload through DataInputStream, reading fields in the order PacketWriter
 * wrote them. Optional strings start with a boolean flag, and arrays and matrices start with an
 * int count.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one frame's payload, big-endian.
 */
public final class PacketReader extends DataInputStream {
	public PacketReader(byte[] payload) {
		super(new ByteArrayInputStream(payload));
	}

	public String readString() throws IOException {
		return readUTF();
	}

	public String readOptionalString() throws IOException {
		return readBoolean() ? readUTF() : null;
	}

	public int[] readIntArray() throws IOException {
		// The count comes first. A negative count throws NegativeArraySizeException, and a payload
		// that is too short throws EOFException.
		int[] a = new int[readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = readInt();
		return a;
	}

	public int[][] readIntMatrix() throws IOException {
		int[][] m = new int[readInt()][];
		for (int i = 0; i < m.length; i++)
			m[i] = readIntArray();
		return m;
	}
}
