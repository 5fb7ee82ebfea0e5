package unnamed;

import java.util.Map;

import org.lwjgl.input.Keyboard;

public final class CreditsScreen extends Screen implements LayoutCallback {
	
	// Constants, scroll speed
	private static final float SQRT_10 = (float)Math.sqrt(10);
	private static final double SCROLL_SPEED = 0.6;
	private static final float SLOWDOWN = 10.0f;
	private float scrollStart = -1;
	
	// The scroller containing all other Components
	public Widget scroller;
	
	// Scrolling time and Flags
	public double startTime;
	public boolean ended;
	public boolean finished;
	
	@Override
	public boolean isSkippable() {
		return true;
	  }

	// Plain text line
	private void addName(String name) {
		addLinkLine(name, null);
	}
	
	// Dismisses the Credits
	private void finish() {
		// Both Escape and the end of scrolling reach here; the flag makes the music restore and
		// close happen once.
		if (this.finished) {
			return;
		}
		Music.restore();
		this.finished = true;
		layer.closeScreen(this, new CloseTransition());
	}
	
	// Small gap between lines
	private void addGap(float gap) {
		scroller.add(new Spacer(0, gap));	
	}

	// Spacer before sections
	private void addSpacer() {
		addGap(1.0F);
	  }
	
	// Section heading
	private void addHeader(String header) {
		addSpacer();
	    scroller.addAligned(new TextLabel(header, LabelStyle.CREDITS_HEADER), Alignment.CENTER);
	  }
	
	// Text line, optionally linked
	private void addLinkLine(String text, String link) {
		    TextLabel lbl = new TextLabel(text, LabelStyle.CREDITS_TEXT);
		    scroller.addAligned(lbl, Alignment.CENTER);
		    if (link != null) {
		    	lbl.setLink(text, link);
		    }
	}
	
	// Preferred size of this screen's content
	public void layoutPanel(Widget panel) {
		  panel.preferredWidth = 16;
		  panel.preferredHeight = Layer.viewHeight;
		}

	// Builds the scrolling credits
	@Override
	public void onCreate() {
		// This screen lays out its own children
		setLayoutCallback(this);
	  layer.setScene(new CreditsBackdrop());
	  
		 
	  scroller = new Widget(new Margin(Axis.Y, 0.1F));
	  addGap(2.0F);
	  
	  // Title => Cultris II
	  scroller.addAligned(new TextLabel("Cultris II", LabelStyle.CREDITS_TITLE), Alignment.CENTER);
	  
	  // Name the people involved
	  addHeader("This game was brought to you by");
	  addLinkLine("Example Studio", null);
	  addHeader("Code");
	  addName("Adam Muster");
	  addName("Bruno Beispiel");
	  addName("Carl Platzhalter");
	  addHeader("Webdesign");
	  addName("Daniel Probe");
	  addHeader("Music");
	  for (Map.Entry<String, String> music : Music.getCredits().entrySet()) {
	      addLinkLine(music.getKey(), music.getValue());
	    }
	  addHeader("Community herding");
	  addName("Erik Sample (ex1)");
	  addName("Finn Example (fx)");
	  addName("Gregor Test (gt)");
	  addName("Hugo Dummy (hd42)");
	  addName("Ivan Mock (mockery)");
	  addHeader("Beta testing");
	  addName("Jan Fiktiv (ghost)");
	  addName("Karl Fake (kf)");
	  addName("Lena Stub (stubby)");
	  addName("Mia Demo (demo7)");
	  addName("Nora Foo (Fooz)");
	  addName("Otto (Bar)");
	  addName("Paul Baz (left-right)");
	  addHeader("Marketing kudos to");
	  addLinkLine("HardDrop", "http://harddrop.com/");
	  addHeader("Special thanks to");
	  addName("Quinn Tester");
	  addName("Rita Sampleton");
	  addName("Sven Exemplar");
	  addName("Tara Mockup");
	  addName("Uwe Pseudo");
	  addName("Vera Dummyson");
	  addName("Walt Nobody");
	  addName("Xena Anon");
	  addSpacer();
	  addLinkLine("Excelsior", "http://www.excelsiorjet.com/");
	  addLinkLine("Smardec", "http://www.allatori.com/");
	  addLinkLine("un4seen developments", "http://www.un4seen.com/");
	  addLinkLine("LWJGL", "http://www.lwjgl.org/");
	  addLinkLine("id Software", "http://www.idsoftware.com/");
	  addLinkLine("Epic Games", "http://www.epicgames.com/");
	  addGap(3.5F);
	  addName("Thank you for playing!");
	  
	  // Company logo
	  addSpacer();
	  scroller.addAligned(new LogoImage(DialogType.TORVIRIA_ENTERTAINMENT, 4.0F, 2.0F), Alignment.CENTER);
	  addGap(0.2F);
	  
	  // Some small Gap and the Copyright Mark Text
	  scroller.addAligned(new TextLabel("Copyright ©2013 Example Studio. All rights reserved.", LabelStyle.CREDITS_HEADER), Alignment.CENTER);
	  
	  // Extra line unless player 1 passes the progress check
	  if (!Progress.current.isComplete(PlayerSlot.PLAYER_1)) {
		    addGap(0.4F);
		    addName("Almost there...");
		    addGap(2.1F);
		  } else {
		    addGap(2.5F);
		  }
	  
	  // Add the scroller and start scrolling
	  Music.playTrack(0);
	  add(scroller);
	  // Elapsed scroll time in background is measured from here, after the scroller is added.
	  this.startTime = Layer.currentTime();
	}
	
	@Override
	public void background(boolean glowPass, float alpha) {	
		if (this.scrollStart < 0) {
			// Computed on the first frame, once the scroller has a height. It is the raw value
			// that the easing below maps to exactly that height: it solves s - √10 + 10/(s+√10) =
			// h. h = 0 gives 0.
			this.scrollStart = 0.5f * (this.scroller.height + (float)Math.sqrt(this.scroller.height * this.scroller.height + 4 * this.scroller.height * CreditsScreen.SQRT_10));
		}
		
		float offset;
		// The raw offset drops 0.6 per second from scrollStart. Once it falls below -9.6, the next
		// update closes the screen.
		if ((offset = this.scrollStart - (float) (CreditsScreen.SCROLL_SPEED * (Layer.currentTime() - this.startTime))) < -9.6) {
			this.ended = true;
		}
		
		// The factor is 1 at -4.2 and 0 at -8.4, so the screen fades out over seven seconds at 0.6
		// per second.
		if (offset < -4.2) {
			alpha *= (offset / CreditsScreen.SCROLL_SPEED + 14) / 7;
		}
		// Eases into rest. f(0) = -√10 + 10/√10 = 0, and the slope 1 - 10/(s+√10)² is also 0
		// there, so the scroller stops without a jump. Negative raw values stay at 0.
		offset = (offset < 0.0f) ? 0.0f : (offset - CreditsScreen.SQRT_10 + CreditsScreen.SLOWDOWN / (offset + CreditsScreen.SQRT_10));
		
		this.scroller.setPosition(this.x, this.y - this.scroller.height + Layer.viewHeight + offset);
	    // The glow pass is drawn at half opacity.
	    super.background(glowPass, alpha * (glowPass ? 0.5f : 1.0f));
	}

	// Leave once scrolling has ended
	@Override
	public void update() {
		super.update();
		if (this.ended) {
			finish();
		}
	}
	
	// Lays out the scroller over this screen
	public void layoutContent(Widget panel) {
		// scroller is null until onCreate runs.
		if (this.scroller != null) {
	      this.scroller.setPosition(panel.x, panel.y);
	      this.scroller.setSize(panel.width, this.scroller.preferredHeight);
	    }
	}

	// Dismiss the credits
	@Override
	public boolean onKeyPress(Component component, int key) {
		  // Escape
		  if (key == Keyboard.KEY_ESCAPE) {
		    finish();
		    return true;
		  }
		  return false;
		}
}
