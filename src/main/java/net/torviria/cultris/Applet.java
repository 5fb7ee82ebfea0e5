/*
 * Shows the game inside a browser page, or explains why it cannot run there. init checks the
 * page's host, the operating system and the VM architecture; any failing check leaves message
 * lines, which are drawn as centered white-on-black labels, and some of those labels open a page
 * in the browser when clicked. When every check passes, a GameCanvas is sized to the whole applet
 * and added instead. destroy removes that canvas again, if one was created.
 */
package net.torviria.cultris;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import org.lwjgl.LWJGLUtil;

import unnamed.Downloads;

public final class Applet extends java.applet.Applet {
	private static final long serialVersionUID = 1L;
	
	Canvas canvas;
	Thread gameThread;
	
	public String getAppletInfo() {
		return "Cultris II 1.4c by Sample Studios. http://studio.example/";
	}
	
	/**
	 * Lifecycle calls do nothing here; all setup happens in init.
	 */
	public void start() {		
	}
	
	public void stop() {
	}
	
	/**
	 * canvas stays null when init took the error-message path, so there is nothing to remove then.
	 */
	public void destroy() {
		if(canvas != null) remove(canvas);
		super.destroy();
	}
	
	public void paint(Graphics g) {
		g.setColor(Color.BLACK);
		// The fill starts at 0,0 and uses only the clip's width and height, not its x and y,
		// before the children are painted.
		g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
		super.paint(g);
	}
	
	public void init() {
		setLayout(new BorderLayout());
		
		// errors stays null when every check passes; each failing check replaces the array rather
		// than adding to it, so the last failing check decides the text.
		String[] errors = null;
		URL embedLink = null;
		URL downloadLink = null;
		
		{
			String host = getDocumentBase().getHost();
			// Any host not ending in one of the two suffixes gets the embedding hint and a link; a
			// later platform check may replace the text while embedLink stays set.
			if(!host.endsWith("studio.example") && !host.endsWith("partner.example")){
				errors = new String[]{"How to embed Cultris II on your website."};
				try {
					embedLink = new URL("http://studio.example/embed.aspx");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Any platform other than the two listed falls to default and is refused.
		switch(LWJGLUtil.getPlatform()){
		case LWJGLUtil.PLATFORM_MACOSX:
			if(System.getProperty("os.arch").startsWith("ppc")){
				errors = new String[]{"Cultris II is not compatible with PPC-based Macs."};
			}
			break;
		case LWJGLUtil.PLATFORM_WINDOWS:
			// Matches arch names ending in 64, such as "amd64"; only this case fills downloadLink,
			// which adds the extra download label below.
			if(System.getProperty("os.arch").endsWith("64")){
				errors = new String[]{"Cultris II is not yet compatible with 64bit VMs.", "We're working on it."};
				try {
					downloadLink = new URL(Downloads.downloadUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			errors = new String[]{"Cultris II runs only on Windows and OS X."};
			break;
		}
		
		if (errors != null) {
			this.setBackground(Color.BLACK);
			// A null layout lets setBounds place each label exactly, replacing the BorderLayout
			// set above.
			this.setLayout(null);
			int bWidth = getWidth();
			int bHeight = getHeight();
			// Final copy so the anonymous label and mouse listener can capture it; when it is
			// non-null, every message line is underlined and clickable.
			final URL embedTarget = embedLink;
			
			// One centered label per message line
			for(int i = 0 ; i < errors.length; i++){
				Label textLabel = new Label(errors[i], Label.CENTER) {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void paint(Graphics g) {
						super.paint(g);
						if (embedTarget != null) {
							Rectangle clip = g.getClipBounds();
							FontMetrics fm = getFontMetrics(getFont());
							int tWidth = fm.stringWidth(getText());
							// Underline spans the text width centred on the applet width: with
							// bWidth 400 and tWidth 100 it runs from x 150 to 250, 3 pixels above
							// the font descent from the clip's bottom.
							g.drawLine((bWidth - tWidth) / 2, clip.height - fm.getDescent() - 3, (bWidth + tWidth) / 2, clip.height - fm.getDescent() - 3);
						}
					}
				};
				textLabel.setBackground(Color.BLACK);
				textLabel.setForeground(Color.WHITE);
				add(textLabel);
				// Rows are 22 pixels tall and centred as a block: with 2 lines in a 300-high
				// applet the first starts at (300-44)/2 = 128 and the second at 150.
				textLabel.setBounds(0, (bHeight - 22 * errors.length) / 2 + i * 22, bWidth, 22);
				
				if (embedTarget != null) {
					textLabel.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							// "_top" replaces the whole browser window rather than just the
							// applet's frame.
							Applet.this.getAppletContext().showDocument(embedTarget, "_top");
						}
					});
					
					textLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				
				System.out.println(errors[i]);
			}
			
			if (downloadLink != null) {
				Label textLabel = new Label("The downloadable version should work however.", Label.CENTER) {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void paint(Graphics g) {
						super.paint(g);
						Rectangle clip = g.getClipBounds();
						FontMetrics fm = getFontMetrics(getFont());
						int tWidth = fm.stringWidth(getText());
						g.drawLine((bWidth - tWidth) / 2, clip.height - fm.getDescent() - 3, (bWidth + tWidth) / 2, clip.height - fm.getDescent() - 3);
					}
				};
				
				textLabel.setBackground(Color.BLACK);
				textLabel.setForeground(Color.WHITE);
				textLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				add(textLabel);
				// Placed at row errors.length+1: with 2 lines in a 300-high applet that is 128 +
				// 3*22 = 194, leaving one empty row after the messages.
				textLabel.setBounds(0, (bHeight - 22 * errors.length) / 2 + (errors.length+1) * 22, bWidth, 22);
				final URL downloadTarget = downloadLink;
				textLabel.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						Applet.this.getAppletContext().showDocument(downloadTarget, "_top");
					}
				});
			}
			
			validate();
			setVisible(true);
			return;
		}
		
		// Normal path: every check passed, so the game canvas fills the applet.
		try {
			canvas = new GameCanvas(this);
			canvas.setSize(getWidth(), getHeight());
			add(canvas);
			canvas.setFocusable(true);
			canvas.requestFocus();
			// Operating-system paint requests are ignored for the canvas and, below, for the
			// applet, leaving drawing to the canvas's own rendering.
			canvas.setIgnoreRepaint(true);
			
			validate();
			
			setVisible(true);
			setIgnoreRepaint(true);
		} catch (Exception e) {
			System.err.println(e);
			// Only the original exception's text is printed; the thrown one carries a fixed
			// message.
			throw new RuntimeException("Unable to create display");
		}
	}
}
