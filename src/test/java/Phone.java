import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet on MicroEmulator's headless phone and presses its keys.
 * Run as a program, it is one phone in a JVM of its own, driven by lines on standard input: a
 * game action code presses that key, "board" and fourteen counts lay out the board, anything
 * else only asks; every line is answered by one line of the phone's state.
 */
public final class Phone {
	static GameController game;

	/** Starts the MIDlet once in this JVM and waits for its main menu. */
	static synchronized GameController start(String... options) throws Exception {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			String[] args = Arrays.copyOf(options, options.length + 3);
			args[options.length] = "--appclassloader";
			args[options.length + 1] = "system";
			args[options.length + 2] = "Startup";
			Headless.main(args);
			final Startup midlet = (Startup) MIDletBridge.getCurrentMIDlet();
			waitFor(() -> midlet.canvas.state == 1, 20000);
			game = midlet.canvas.game;
		}
		return game;
	}

	/** Holds a key until the game takes it, at most half a second. */
	static void press(GameController game, int action) throws InterruptedException {
		game.keys.keyDown[action] = true;
		for (int i = 0; i < 50 && game.keys.keyDown[action]; ++i)
			Thread.sleep(10);
		game.keys.keyDown[action] = false;
		Thread.sleep(70);
	}

	/** Moves the menu selection to an item and picks it. */
	static void choose(GameController game, int item) throws InterruptedException {
		for (int i = 0; i < 5 && game.menu.selection != item; ++i)
			press(game, game.menu.selection < item ? Canvas.DOWN : Canvas.UP);
		press(game, Canvas.FIRE);
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static String state(GameController game) throws Exception {
		return "tick=" + game.tick + " screen=" + game.menu.screen + " sel=" + game.menu.selection
			+ " state=" + game.screenState + " prompt=" + game.quitPrompt
			+ " turn=" + game.playerTurn + " selecting=" + game.board.selecting
			+ " over=" + game.board.gameOver + " p1=" + Wari.player1Name + " p2=" + Wari.player2Name
			+ " pits=" + Arrays.toString(game.board.getPitCounts()).replace(" ", "")
			+ " scores=" + String.join(",", game.menu.scoreItems).replace(" ", "")
			+ " items=" + String.join(",", game.menu.deviceItems).replace(" ", "")
			+ " radio=" + (game.bluetooth == null ? "off" :
				game.bluetooth.localDevice.getFriendlyName().replace(" ", ""));
	}

	public static void main(String[] options) throws Exception {
		GameController game = start(options);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split(" ");
			if (words[0].equals("board")) {
				byte[] counts = new byte[14];
				for (int i = 0; i < 14; ++i)
					counts[i] = Byte.parseByte(words[i + 1]);
				game.board.setPitCounts(counts);
			}
			else if (words[0].matches("[0-9]+"))
				press(game, Integer.parseInt(words[0]));
			System.out.println("STATE " + state(game));
		}
		System.exit(0);
	}
}
