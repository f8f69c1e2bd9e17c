import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs that need phones of their own: EXIT and a new start, and games between two phones over
 * BlueCove's emulated radio, whose server runs in this JVM. Each phone is a JVM running
 * {@link Phone}'s main.
 */
public class TwoPhonesTest {
	static int radioPort;
	static Handset host, joiner;

	static final class Handset {
		final Process process;
		final PrintWriter keys;
		final BufferedReader replies;
		String state;

		Handset(File home, String... options) throws Exception {
			String classPath = System.getProperty("surefire.test.class.path",
					System.getProperty("java.class.path"));
			List<String> command = new ArrayList<>(Arrays.asList(
					System.getProperty("java.home") + "/bin/java", "-cp", classPath,
					"-Duser.home=" + home, "-Djava.rmi.server.hostname=localhost",
					"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
					"-Dbluecove.emu.rmiRegistryPort=" + radioPort, "Phone"));
			command.addAll(Arrays.asList(options));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			keys = new PrintWriter(process.getOutputStream(), true);
			replies = new BufferedReader(new InputStreamReader(process.getInputStream()));
			send("?");
		}

		String send(String line) throws Exception {
			keys.println(line);
			for (String reply; (reply = replies.readLine()) != null; )
				if (reply.startsWith("STATE "))
					return state = reply.substring(6);
			return state = null;
		}

		String press(int... actions) throws Exception {
			for (int action : actions)
				send(Integer.toString(action));
			return state;
		}

		String choose(int item) throws Exception {
			for (int i = 0; i < 5 && value("sel") != item; ++i)
				press(value("sel") < item ? Canvas.DOWN : Canvas.UP);
			return press(Canvas.FIRE);
		}

		int value(String name) {
			Matcher number = Pattern.compile(name + "=(-?\\d+)").matcher(state);
			assertTrue(state, number.find());
			return Integer.parseInt(number.group(1));
		}

		String waitFor(String part) throws Exception {
			for (int i = 0; i < 300 && !send("?").contains(part); ++i)
				Thread.sleep(100);
			assertTrue(state, state.contains(part));
			return state;
		}

		/** From the main menu to the network menu, through the name's CONTINUE. */
		void openNetworkMenu() throws Exception {
			choose(0);
			choose(1);
			choose(1);
			assertTrue(state, state.contains("screen=4 "));
		}

		void quit() throws Exception {
			press(12);
			waitFor("prompt=1");
			press(Canvas.FIRE);
			waitFor("screen=0 ");
		}
	}

	@BeforeClass
	public static void startRadio() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			radioPort = free.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "localhost");
		com.intel.bluetooth.rmi.Server.start(Integer.toString(radioPort));
		File home = Files.createTempDirectory("wari").toFile();
		host = new Handset(home, "--rms", "memory");
		joiner = new Handset(home, "--rms", "memory");
	}

	@AfterClass
	public static void stopPhones() {
		host.process.destroy();
		joiner.process.destroy();
	}

	/**
	 * A joining phone that has never connected: the game keeps its connections open, and the
	 * radio refuses a second one to the same channel.
	 */
	static void newJoiner() throws Exception {
		joiner.process.destroy();
		joiner.process.waitFor();
		joiner = new Handset(Files.createTempDirectory("wari").toFile(), "--rms", "memory");
	}

	/** Hosts on the first phone, then joins it from the second; both end on the board. */
	static void connect() throws Exception {
		host.openNetworkMenu();
		host.choose(0);
		joiner.openNetworkMenu();
		joiner.choose(1);
		joiner.waitFor("screen=6 ");
		joiner.press(Canvas.FIRE);
		// The joiner's game loop waits for the names; two more ticks show it is through.
		int tick = joiner.value("tick");
		while (joiner.value("tick") < tick + 2)
			joiner.send("?");
		host.waitFor("screen=-5 sel=0 state=0");
		Thread.sleep(200); // the host's listener thread then only resets the board
		host.send("?");
	}

	@Test
	public void exitSavesAndANewStartContinues() throws Exception {
		File home = Files.createTempDirectory("wari").toFile();
		Handset phone = new Handset(home, "--rms", "file", "--quit");
		assertTrue(phone.choose(1).contains("screen=0 sel=1")); // CONTINUE GAME: none yet
		phone.choose(0);
		phone.choose(0);
		phone.press(Canvas.DOWN, Canvas.FIRE); // the name is QLA
		phone.choose(1);
		phone.choose(0);
		phone.choose(1); // DIFFICULT
		phone.press(Canvas.FIRE);
		String board = phone.waitFor("turn=true selecting=true");
		board = board.substring(board.indexOf("pits="), board.indexOf(" scores"));
		phone.quit();
		phone.choose(4); // EXIT
		assertTrue(phone.process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, phone.process.exitValue());

		phone = new Handset(home, "--rms", "file", "--quit");
		try {
			assertTrue(phone.state.contains("p1=QLA"));
			String resumed = phone.choose(1);
			assertTrue(resumed, resumed.contains("screen=-1 "));
			assertTrue(resumed, resumed.contains("turn=true selecting=true"));
			assertTrue(resumed, resumed.contains("p2=COMPUTER " + board));
		}
		finally {
			phone.process.destroy();
		}
	}

	@Test
	public void hostWaitsUntilCancelled() throws Exception {
		host.openNetworkMenu();
		assertTrue(host.choose(0).contains("screen=-5 sel=0 state=2")); // WAITING...
		assertTrue(host.state.contains("radio=EmuDevice"));
		host.press(Canvas.FIRE);
		host.waitFor("screen=4 sel=0 state=0");
		// A simple game now shows its board.
		host.choose(2);
		host.choose(0);
		host.choose(0);
		assertTrue(host.state, host.state.contains("screen=-4 sel=0 state=0"));
		host.quit();
	}

	@Test
	public void joinListsTheHostsFound() throws Exception {
		host.openNetworkMenu();
		host.choose(0);
		String name = host.state.replaceAll(".* radio=", "");
		joiner.openNetworkMenu();
		assertTrue(joiner.choose(1).contains("screen=-3 sel=1 state=1")); // SEARCHING...
		joiner.waitFor("screen=6 sel=0 state=0");
		assertTrue(joiner.state, joiner.state.contains("items=1." + name + ",BACK "));
		joiner.choose(1);
		assertTrue(joiner.state.contains("screen=4 sel=1 state=0"));
		// A simple game now shows its board instead of searching again.
		joiner.choose(2);
		joiner.choose(0);
		joiner.choose(0);
		assertTrue(joiner.state, joiner.state.contains("screen=-4 sel=0 state=0"));
		joiner.quit();
		host.press(Canvas.FIRE);
		host.waitFor("screen=4 ");
		host.choose(2);
		host.choose(2);
		host.choose(2);
		assertTrue(host.state.contains("screen=0 "));
	}

	@Test
	public void gameIsPlayedOnBothPhones() throws Exception {
		newJoiner();
		joiner.choose(0);
		joiner.choose(0);
		joiner.press(Canvas.DOWN, Canvas.FIRE); // the joiner's name is QLA
		joiner.choose(2);
		connect();
		assertTrue(host.state.contains("turn=true selecting=true over=false p1=PLA p2=QLA"));
		assertTrue(joiner.state.contains("turn=false selecting=true over=false p1=QLA p2=PLA"));
		// A last position, each phone seeing its own row below: the host's six seeds from its
		// last pit make twos of all the joiner's pits.
		host.send("board 1 1 1 1 1 1 1 0 0 0 0 6 10 20");
		joiner.send("board 6 0 0 0 0 1 1 1 1 1 1 1 20 10");
		host.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
		host.waitFor("over=true");
		joiner.waitFor("over=true");
		assertTrue(host.state, host.state.contains("pits=[0,0,0,0,0,0,1,0,0,0,0,0,10,32]"));
		assertTrue(joiner.state, joiner.state.contains("pits=[0,0,0,0,0,1,0,0,0,0,0,0,32,10]"));
		assertTrue(host.waitFor("screen=0 ").contains("scores=PLA-32,AAA-3,BBB-2,BACK "));
		assertTrue(joiner.waitFor("screen=0 ").contains("scores=AAA-3,BBB-2,CCC-1,BACK "));
	}

	@Test
	public void quitPingsThePeer() throws Exception {
		newJoiner();
		connect();
		host.quit();
		assertTrue(host.state.contains("radio=off"));
		joiner.waitFor("over=true");
		joiner.waitFor("screen=0 ");
	}
}
