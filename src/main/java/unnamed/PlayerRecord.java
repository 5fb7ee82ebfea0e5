/*
 * Carries a player's profile and score as a network message. One constructor fills it from
 * arguments and a Piece; the other reads it from a PacketReader. write emits the fields in the
 * same order the reading constructor consumes them, so the two must change together. The region
 * travels as a numeric id from RegionCodes.
 */
package unnamed;

import java.io.IOException;

public final class PlayerRecord implements Message
{
	public String playerName;

	public boolean allowChat;

	public boolean allowSpectate;

	public String title;

	public Region region;

	public int level;

	public int seed;

	public int rank;

	public boolean ranked;
	
	public int score;

	public String primaryLabel;

	public String secondaryLabel;
	
	public boolean hasTitle()
	{
		return (title != null);
	}

	public PlayerRecord(final String playerName, final String title,
			Region region, final boolean allowChat,
			final boolean allowSpectate, int level, int seed, int rank, Piece piece)
	{
		this.playerName = playerName;
		this.allowChat = allowChat;
		this.allowSpectate = allowSpectate;
		this.title = title;
		// A blank title is stored as null, so hasTitle is false and write sends only the absent
		// flag.
		if (this.title != null && this.title.trim().equals("")) this.title = null;
		this.region = region;
		this.level = level;
		this.seed = seed;
		this.rank = rank;
		// The piece must not be null; ranked is not set by this constructor and stays false.
		this.score = piece.score;
		this.primaryLabel = piece.primaryLabel;
		this.secondaryLabel = piece.secondaryLabel;
	}
	
	public PlayerRecord(PacketReader reader) throws IOException
	{
		playerName = reader.readString();
		allowChat = reader.readBoolean();
		allowSpectate = reader.readBoolean();
		title = reader.readOptionalString();
		region = RegionCodes.fromId(reader.readInt());
		level = reader.readInt();
		seed = reader.readInt();
		rank = reader.readInt();
		ranked = reader.readBoolean();
		// The score travels as an unsigned short, so values outside 0 to 65535 do not read back
		// the same.
		score = reader.readUnsignedShort();
		primaryLabel = reader.readOptionalString();
		secondaryLabel = reader.readOptionalString();
	}
	
	public void write(PacketWriter writer) throws IOException
	{
		writer.writeString(playerName);
		writer.writeBoolean(allowChat);
		writer.writeBoolean(allowSpectate);
		// The title goes out as a presence flag, followed by the text only when it is present.
		writer.writeBoolean(hasTitle());
		if (hasTitle()) writer.writeString(title);
		writer.writeInt(RegionCodes.toId(region));
		writer.writeInt(level);
		writer.writeInt(seed);
		writer.writeInt(rank);
		writer.writeBoolean(ranked);
		writer.writeShort(score);
		writer.writeOptionalString(primaryLabel);
		writer.writeOptionalString(secondaryLabel);
	}
}
