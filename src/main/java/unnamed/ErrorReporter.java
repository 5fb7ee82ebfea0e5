package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.swing.JOptionPane;

import org.lwjgl.Sys;

// Reports a fatal error: error_report.txt in the working directory, and a dialog when there is a screen.
public final class ErrorReporter {
	public ErrorReporter(Layer layer, Throwable t) {
		// Overwrites error_report.txt on every report. A failed write throws UncheckedIOException
		// before any dialog is shown.
		try (PrintWriter out = new PrintWriter(new FileWriter("error_report.txt"))) {
			t.printStackTrace(out);
			out.println("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
			out.println("OS " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
					+ System.getProperty("os.arch"));
			out.println("LWJGL " + lwjglVersion());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The dialog is skipped when there is no display, since JOptionPane throws
		// HeadlessException in a headless environment.
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(null, "The game stopped because of an error:\n" + t
					+ "\n\nThe details are in error_report.txt.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void report(Layer layer, Throwable t) {
		try {
			// Prints only the one line, and swallows any throwable from printing so this call
			// cannot throw.
			System.err.println("Fatal error: " + t);
		} catch (Throwable ignored) {
		}
	}

	// Sys loads the native library, which may be what failed
	private static String lwjglVersion() {
		try {
			return Sys.getVersion();
		} catch (Throwable e) {
			return "unknown";
		}
	}
}
