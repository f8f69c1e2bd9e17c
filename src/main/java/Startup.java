import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Creates the {@link GameCanvas} and handles application lifecycle.
 */
public class Startup extends MIDlet {
	public GameCanvas canvas;
	
	/**
	 * Creates the canvas and makes it the current display.
	 */
	public final void startApp() throws MIDletStateChangeException {
		Display display;
		
		display = Display.getDisplay(this);
		// startApp also runs when the MIDlet resumes after pauseApp, which shows the same canvas
		// again.
		if (canvas == null)
			canvas = new GameCanvas(this);
		display.setCurrent(canvas);
	}
	
	/**
	 * Handles suspending/reviving the application.
	 */
	public final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
	}
	
	/**
	 * Handles suspending/reviving the application.
	 */
	public final void pauseApp() {
	}
	
	/**
	 * Calls {@link MIDlet#notifyDestroyed()}.
	 */
	public void exitMIDlet() {
		// Exceptions from notifyDestroyed are only printed, so callers of exitMIDlet never see
		// them.
		try {
			notifyDestroyed();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}
}
