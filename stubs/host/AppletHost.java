/*
 * Hosts the game's applet in an AWT frame as its stub and context, with the first argument as
 * document base; closing the window stops, destroys and exits.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for the browser plug-in that hosts an applet, which no registry serves: it gives the
 * applet a document base from the first argument, puts it in a frame and calls init and start.
 * showDocument prints the address instead of opening a page.
 * Usage: AppletHost http://some.host/page.html
 */
public final class AppletHost implements AppletStub, AppletContext {
	private final URL base;
	private final Applet applet;

	public AppletHost(URL base, Applet applet) {
		this.base = base;
		this.applet = applet;
		applet.setStub(this);
	}

	public static void main(String[] args) throws Exception {
		Applet applet = new net.torviria.cultris.Applet();
		new AppletHost(new URL(args.length > 0 ? args[0] : "http://localhost/"), applet);
		Frame frame = new Frame("Applet");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.add(applet);
		frame.setSize(640, 480);
		frame.setVisible(true);
		applet.setSize(frame.getSize().width - frame.getInsets().left - frame.getInsets().right,
				frame.getSize().height - frame.getInsets().top - frame.getInsets().bottom);
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	/**
	 * Always null, where a browser gives the value of the applet's named parameter.
	 */
	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
