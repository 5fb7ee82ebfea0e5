/*
 * Collects a payload in memory through DataOutputStream; toByteArray returns everything written so
 * far. Each write method has a matching read in PacketReader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes one frame's payload, big-endian; the mirror of PacketReader.
 */
public final class PacketWriter extends DataOutputStream {
	public PacketWriter() {
		super(new ByteArrayOutputStream());
	}

	public byte[] toByteArray() {
		// out is the ByteArrayOutputStream handed to the superclass constructor.
		return ((ByteArrayOutputStream) out).toByteArray();
	}

	public void writeString(String s) throws IOException {
		writeUTF(s);
	}

	public void writeOptionalString(String s) throws IOException {
		// The flag tells the reader whether a string follows. A null string writes only false.
		writeBoolean(s != null);
		if (s != null)
			writeUTF(s);
	}

	public void writeIntArray(int[] a) throws IOException {
		writeInt(a.length);
		for (int v : a)
			writeInt(v);
	}

	public void writeIntMatrix(int[][] m) throws IOException {
		// Each row writes its own length, so ragged rows round-trip.
		writeInt(m.length);
		for (int[] row : m)
			writeIntArray(row);
	}
}
