/*
 * Starts the game and holds its settings in static fields. main copies the user's stored settings
 * into those fields, calls initialize, optionally runs a timed profile pass, then loops until
 * GameLoop.tick returns false. initialize loads the settings store, prepares LWJGL, builds the
 * root Layer in game, picks a main screen by date, stacks the layers and connects to the server.
 * Any Throwable destroys the display and is reported, and shutdown runs in every case. The
 * applet's thread calls initialize and runLoop directly, so there the setting fields keep their
 * defaults.
 */
package net.torviria.cultris;

import java.awt.Toolkit;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.lwjgl.Sys;
import org.lwjgl.opengl.Display;

import unnamed.Assets;
import unnamed.Backdrop;
import unnamed.ChristmasScreen;
import unnamed.Clock;
import unnamed.ErrorReporter;
import unnamed.GameLoop;
import unnamed.Game;
import unnamed.Layer;
import unnamed.LogoAnimation;
import unnamed.MainScreen;
import unnamed.Overlay;
import unnamed.Preloader;
import unnamed.ProfileCallback;
import unnamed.ReadBackgroundColor;
import unnamed.ReadTeamColor;
import unnamed.ReplayCommands;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.ScreenStack;
import unnamed.ServerConnection;
import unnamed.Settings;
import unnamed.SfxSettings;
import unnamed.SummerScreen;
import unnamed.readanimtoggle;

public final class Cultris {
	/**
	 * Root layer; it stays null until initialize builds it, and shutdown and error reporting check
	 * for that.
	 */
	public static Layer game;
	/**
	 * Set only by the applet's game thread.
	 */
	public static boolean started = false;
	/**
	 * True shows a logo animation over a screen stack; false shows the main screen directly with
	 * just the backdrop layer.
	 */
	public static boolean useComposite = true;
	
	// All the config stuff
	public static boolean fullscreen = false;
	public static int framerate = 60;
	public static int refreshrate = 60;
	public static float blurtoggle = 0f;
	public static float backgroundcolorRed = 0.5f;
	public static float backgroundcolorGreen = 0.1f;
	public static float backgroundcolorBlue = 0.5f;
	public static String teamRedName = "Red";
	public static String teamBlueName = "Blue";
	public static String teamGreenName = "Green";
	public static String teamYellowName = "Yellow";
	public static float teamRedR = 1f;
	public static float teamRedG = 0.45f;
	public static float teamRedB = 0.35f;
	public static float teamBlueR = 0.40f;
	public static float teamBlueG = 0.6f;
	public static float teamBlueB = 1f;
	public static float teamGreenR = 0.3f;
	public static float teamGreenG = 1f;
	public static float teamGreenB = 0.3f;
	public static float teamYellowR = 1f;
	public static float teamYellowG = 1f;
	public static float teamYellowB = 0.5f;
	public static int animtoggle = 1;
	public static int enable_enemy_sounds = 1;
	
	// LWJGL properties and locale defaults, set before anything else loads
	static {
		System.setProperty("org.lwjgl.util.NoCheck", "true");
		System.setProperty("org.lwjgl.opengl.Display.allowSoftwareOpenGL", "true");
		Toolkit.getDefaultToolkit();
		Locale.setDefault(Locale.ROOT);
	}
	
	static void runLoop() {
		GameLoop.init();
		while(GameLoop.tick());
	}
	
	/**
	 * Each step has its own try so a failure in one still lets the later ones run; settings are
	 * saved last.
	 */
	static void shutdown() {
		try {
			if (game != null) {
				game.dispose();
			}
		} catch (Throwable t) {
		}
		
		try {
			Resources.release();
		} catch (Throwable t) {
		}
		
		try {
			Settings.save();
		} catch (Throwable t) {
		}
	}

	// Save the framerate value onto a field to read it later from FE
	public static void main(String[] argv) {
		// All stored preferences are read before initialize, so everything built there can use
		// them.
		try {
			framerate = Layer.readfpsvalue();
			refreshrate = Layer.readhzvalue();
			blurtoggle = Layer.readblurtoggle();
			animtoggle = readanimtoggle.returnvalue();
			backgroundcolorRed = ReadBackgroundColor.getRed();
			backgroundcolorGreen = ReadBackgroundColor.getGreen();
			backgroundcolorBlue = ReadBackgroundColor.getBlue();
			teamRedName = ReadTeamColor.getTeamName(0);
			teamBlueName = ReadTeamColor.getTeamName(1);
			teamGreenName = ReadTeamColor.getTeamName(2);
			teamYellowName = ReadTeamColor.getTeamName(3);
			teamRedR = ReadTeamColor.getRed(0);
			teamRedG = ReadTeamColor.getGreen(0);
			teamRedB = ReadTeamColor.getBlue(0);
			teamBlueR = ReadTeamColor.getRed(1);
			teamBlueG = ReadTeamColor.getGreen(1);
			teamBlueB = ReadTeamColor.getBlue(1);
			teamGreenR = ReadTeamColor.getRed(2);
			teamGreenG = ReadTeamColor.getGreen(2);
			teamGreenB = ReadTeamColor.getBlue(2);
			teamYellowR = ReadTeamColor.getRed(3);
			teamYellowG = ReadTeamColor.getGreen(3);
			teamYellowB = ReadTeamColor.getBlue(3);
			enable_enemy_sounds = SfxSettings.readenemySFXtoggle();
			ReplayCommands.loadSettings();

			initialize();
			
			// The single argument "profile_run" runs a timed pass first; the normal loop still
			// runs afterwards.
			if(argv.length == 1 && "profile_run".equals(argv[0])) {
				GameLoop.run(new ProfileCallback() {
					double elapsed = 0d;
					
					public boolean fpsfoundhere(float fps) throws Exception {
						return false;
					}
					
					public boolean shouldStop() throws Exception {
						// Adds each frame's delta and stops once the running total exceeds 10.
						elapsed += GameLoop.frameDelta;
						if(elapsed > 10d) return true;
						return false;
					}
				});
			}

			runLoop();
		} catch (Throwable e) {
			// The display goes first so no half-working window remains while the error is
			// reported.
			try {
				Display.destroy();
			} catch (Throwable t) {
			}
			
			e.printStackTrace();
			
			try {
				// If building the reporter itself throws, the static report call is tried instead.
				new ErrorReporter(game, e);
			} catch (Throwable t) {
				t.printStackTrace();
				ErrorReporter.report(game, e);
			}
		} finally {
			shutdown();
		}
		
		// Reached after the catch and finally, so the exit happens even when startup or the loop
		// failed.
		GameLoop.exit();
	}

	static void initialize() {
		System.out.println("Cultris II 1.4c, Network 29");

		Clock.startMillis = System.currentTimeMillis();

		Settings.load();

		// the previous start did not finish loading
		if(Settings.getInt("load_successful") == 0) {
			Settings.reset();
		}
		
		// upftr holds a file path; if delete fails, the file is queued for removal when the VM
		// exits, and the key is removed either way.
		if (!"".equals(Settings.getString("upftr"))) {
			System.out.println("Removing update package " + Settings.getString("upftr"));

			try {
				File f = new File(Settings.getString("upftr"));
				if (!f.delete())
					f.deleteOnExit();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Settings.remove("upftr");
		}

		// Cleared here and set to 1 only at the end of initialize, so a crash anywhere in between
		// makes the next start reset the settings.
		Settings.setInt("load_successful", 0);

		Settings.save();


		Sys.initialize();
		System.out.println("LWJGL " + Sys.getVersion());
		Preloader.preload();

		try {
			game = new Layer();
		} catch (IllegalStateException e) {
			// A Layer that cannot be built ends the process with status 0 and nothing reported.
			System.exit(0);
		}
		
		Resources.load();
		Assets.load(); 
		Screen mainScreen;
		Calendar cal = Calendar.getInstance();
		// The day and month choose one of two seasonal main screens; any other day uses the
		// regular one.
		if (cal.get(Calendar.DAY_OF_MONTH) == 1 && cal.get(Calendar.MONTH) == Calendar.AUGUST) {
			mainScreen = new SummerScreen();
		}else if(cal.get(Calendar.DAY_OF_MONTH) > 22 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
			mainScreen = new ChristmasScreen();
		}else{
			mainScreen = new MainScreen();
		}
		
		Game.server = new ServerConnection("server1.studio.example");
		
		Backdrop backdrop;
		// backdrop is assigned inline so the non-composite branch can add the same instance as a
		// layer.
		ScreenStack screenStack = new ScreenStack(backdrop = new Backdrop(), mainScreen);
		
		if(useComposite){
			game.setScreen(new LogoAnimation(game, screenStack, backdrop, mainScreen));
			game.addLayer(screenStack); 
			// The overlay is started only in the composite branch, but is added as the top layer
			// in both.
			Overlay.instance().start(); 
		}else{
			game.setScreen(mainScreen);
			game.addLayer(backdrop);
		}
		
		game.addLayer(Overlay.instance());
		
		Resources.ready();
		
		Settings.setInt("load_successful", 1);
		Settings.save();
		// Connecting happens after load_successful is saved, so a connection failure does not
		// reset settings at the next start.
		Game.server.connect();
	}
}
