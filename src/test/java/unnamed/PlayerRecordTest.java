/*
 * roundTrip builds a record from a piece with a score and primary label, writes it and reads it
 * back. fields lists the read-back values in a fixed order so a whole record compares in one
 * assertion.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

// A PlayerRecord written with PacketWriter reads back through PacketReader, field for field.
class PlayerRecordTest {
	static PlayerRecord roundTrip(String title, int score) throws IOException {
		Piece piece = new Piece("Ann", 3, 0);
		piece.score = score;
		piece.primaryLabel = "Time";
		PlayerRecord record = new PlayerRecord("Ann", title, Region.UNKNOWN, true, false, 4, 99, 2, piece);
		record.ranked = true;
		PacketWriter out = new PacketWriter();
		record.write(out);
		PacketReader in = new PacketReader(out.toByteArray());
		PlayerRecord back = new PlayerRecord(in);
		// No bytes may be left over, so the reader must consume exactly what write produced.
		assertEquals(0, in.available());
		return back;
	}

	static List<Object> fields(PlayerRecord r) {
		return Arrays.asList(r.playerName, r.allowChat, r.allowSpectate, r.title, r.region, r.level, r.seed, r.rank,
				r.ranked, r.score, r.primaryLabel, r.secondaryLabel);
	}

	@Test
	void aRecordOfAnHourLongRunReadsBackAsWritten() throws IOException {
		// time scores are tenths of a second
		assertEquals(Arrays.asList("Ann", true, false, "Champion", Region.UNKNOWN, 4, 99, 2, true, 36000, "Time", null),
				fields(roundTrip("Champion", 36000)));
		// 36000 tenths of a second is 3600 s, which formats as 60 minutes.
		assertEquals("60:00.0", ScoreType.LONGEST_TIME.formatScore(36000));
	}

	@Test
	void aBlankTitleIsNone() throws IOException {
		// A title of only whitespace reads back as null, and hasTitle is false.
		PlayerRecord back = roundTrip(" ", 1);
		assertNull(back.title);
		assertFalse(back.hasTitle());
	}
}
