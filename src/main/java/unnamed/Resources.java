package unnamed;

import net.torviria.cultris.Cultris;

import org.lwjgl.opengl.GL11;

// GL-side resources: the blend state and the text glyphs; release also stops the audio.
public final class Resources {
	public static void load() {
		GL11.glEnable(GL11.GL_BLEND);
		// Alpha blending: each colour is weighted by its alpha over what is drawn below it.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Builds meshes for printable ASCII only, codes 32 to 126.
		for (char c = ' '; c < 127; c++) {
			TextMesh.compile(c);
		}
	}

	// Without the logo animation nothing else closes the splash window
	public static void ready() {
		if (!Cultris.useComposite) {
			Splash.getInstance().close();
		}
	}

	public static void release() {
		// the display lists went with the GL context
		TextMesh.lists.clear();
		Sound.shutdown();
		Music.shutdown();
	}
}
