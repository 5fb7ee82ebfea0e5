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
		assertEquals(0, in.available());
		return back;
	}

	static List<Object> fields(PlayerRecord r) {
		return Arrays.asList(r.playerName, r.allowChat, r.allowSpectate, r.title, r.region, r.level, r.seed, r.rank,
				r.ranked, r.score, r.primaryLabel, r.secondaryLabel);
	}

	@Test
	void aRecordReadsBackAsWritten() throws IOException {
		assertEquals(Arrays.asList("Ann", true, false, "Champion", Region.UNKNOWN, 4, 99, 2, true, 12345, "Time", null),
				fields(roundTrip("Champion", 12345)));
	}

	@Test
	void aBlankTitleIsNoneAndTheScoreKeepsOnly16Bits() throws IOException {
		PlayerRecord back = roundTrip(" ", 70000);
		assertNull(back.title);
		assertFalse(back.hasTitle());
		assertEquals((short) 70000, back.score);
	}
}
