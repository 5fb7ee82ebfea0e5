package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * Block skin of a board, sent as its index in snapshots; drawn with plain GL quads.
 */
public enum Theme {
	CLASSIC;

	public static final float[] BACKGROUND = {0, 0, 0, 0.6f};
	// RGB per cell value: empty, the seven pieces, garbage
	private static final float[][] COLORS = {{0, 0, 0}, {0, 0.9f, 0.9f}, {0.9f, 0.9f, 0}, {0.7f, 0, 0.9f},
			{0, 0.85f, 0}, {0.9f, 0, 0}, {0.1f, 0.3f, 1}, {1, 0.55f, 0}, {0.5f, 0.5f, 0.5f}};

	public static void apply() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Standard alpha blending, so colours such as the 0.6 alpha of BACKGROUND let the scene
		// behind show through.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static float[] color(int cell) {
		// Out-of-range cell values fall back to the Board.GARBAGE entry instead of throwing.
		return COLORS[cell >= 0 && cell < COLORS.length ? cell : Board.GARBAGE];
	}
}
