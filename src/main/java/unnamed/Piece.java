package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A player profile: registered players have an account id above 0, guests a negative id and a
 * guest number. Equal by id, so the same player matches across lists.
 */
public class Piece {
	public String name;
	public int id;
	public int number;
	public int color;
	// the player's last challenge result
	public int score;
	public String primaryLabel, secondaryLabel;
	public final Set<GameRule> achievements = new HashSet<>();

	public Piece(String name, int id, int color) {
		this.name = name;
		this.id = id;
		this.color = color;
	}

	public boolean isGuest() {
		// Id 0 counts as registered, because only negative ids are guests.
		return id < 0;
	}

	public boolean isRegistered() {
		return !isGuest();
	}

	// the block list keeps registered players by name and guests by number
	public boolean usesName() {
		return isRegistered();
	}

	@Override
	public boolean equals(Object o) {
		// Name, colour and the other fields are ignored, so an outdated copy still equals the
		// current one.
		return o instanceof Piece && ((Piece) o).id == id;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes.
		return id;
	}
}
