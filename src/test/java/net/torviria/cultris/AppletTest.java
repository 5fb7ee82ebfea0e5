/*
 * Checks what the applet shows on Linux for three page hosts: init leaves no canvas and adds a
 * single centred label with the Linux message, and only the host outside the studio's sites gets a
 * click listener. Standard output is captured so the test can check both the printed messages and
 * the page a click asks the host to open.
 */
package net.torviria.cultris;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.lwjgl.LWJGLUtil;

import host.AppletHost;

// Needs a display (AWT components): runs under the README's xvfb-run test command.
class AppletTest {
	// the Linux message, after the product's name
	private static final String LINUX = ".* runs only on Windows and OS X\\.";

	@Test
	void linuxShowsOneCentredLineLinkedOnlyOffTheStudioSites() throws Exception {
		assumeTrue(LWJGLUtil.getPlatform() == LWJGLUtil.PLATFORM_LINUX);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for (String host : new String[] {"some.other.example", "studio.example", "www.partner.example"}) {
				Applet applet = new Applet();
				new AppletHost(new URL("http://" + host + "/page.html"), applet);
				applet.setSize(640, 480);
				applet.init();
				assertNull(applet.canvas);
				assertEquals(1, applet.getComponentCount());
				Label line = (Label) applet.getComponent(0);
				assertTrue(line.getText().matches(LINUX), line.getText());
				assertEquals(Label.CENTER, line.getAlignment());
				// A 22-pixel line centred in the 640x480 applet: full width, top at (480 - 22) / 2
				// = 229.
				assertEquals(new Rectangle(0, (480 - 22) / 2, 640, 22), line.getBounds());
				MouseListener[] link = line.getMouseListeners();
				assertEquals(host.startsWith("some.") ? 1 : 0, link.length, host);
				for (MouseListener l : link)
					l.mouseClicked(null);
			}
		} finally {
			System.setOut(out);
		}
		// Each init prints the message once. Clicking the first host's label opens the studio's
		// embed page in the top frame, so its showDocument line falls between the first message
		// and the other two.
		assertTrue(printed.toString().matches(LINUX + "\nshowDocument http://studio\\.example/embed\\.aspx _top\n(" + LINUX + "\n){2}"),
				printed.toString());
	}
}
