/*
 * Reads a team's display name and RGB colour from the global settings once, at construction, into
 * final fields. A later change to those settings does not reach a Team already made.
 */
package unnamed;

import net.torviria.cultris.Cultris;

/**
 * One of the four teams of a team game: 0 red, 1 blue, 2 green, 3 yellow.
 */
public final class Team {
	public final int index;
	public final String name;
	public final float[] color;

	public Team(int index) {
		this.index = index;
		switch (index) {
		case 0:
			name = Cultris.teamRedName;
			color = new float[] {Cultris.teamRedR, Cultris.teamRedG, Cultris.teamRedB};
			break;
		case 1:
			name = Cultris.teamBlueName;
			color = new float[] {Cultris.teamBlueR, Cultris.teamBlueG, Cultris.teamBlueB};
			break;
		case 2:
			name = Cultris.teamGreenName;
			color = new float[] {Cultris.teamGreenR, Cultris.teamGreenG, Cultris.teamGreenB};
			break;
		// Any index other than 0, 1 or 2, negative ones included, gets yellow's name and colour.
		default:
			name = Cultris.teamYellowName;
			color = new float[] {Cultris.teamYellowR, Cultris.teamYellowG, Cultris.teamYellowB};
		}
	}
}
