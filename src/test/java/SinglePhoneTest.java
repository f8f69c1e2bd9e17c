import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of one phone, through the real MIDlet on MicroEmulator's headless phone. Every test
 * starts and ends on the main menu.
 */
public class SinglePhoneTest {
	static GameController game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.start("--rms", "memory");
	}

	static void newComputerGame(int level) throws Exception {
		Phone.choose(game, 0); // PLAY NEW GAME
		Phone.choose(game, 1); // CONTINUE
		Phone.choose(game, 0); // SIMPLE GAME
		Phone.choose(game, level);
		Phone.waitFor(() -> game.board.selecting && game.playerTurn, 2000);
	}

	static void quitGame() throws Exception {
		Phone.press(game, 12);
		Phone.waitFor(() -> game.quitPrompt == 1, 2000);
		Phone.press(game, Canvas.FIRE); // YES
		Phone.waitFor(() -> game.menu.screen == 0, 2000);
	}

	@Test
	public void startShowsTheMainMenuAndCreatesTheStore() throws Exception {
		assertEquals(0, game.menu.screen);
		assertEquals("PLAY NEW GAME", game.menu.mainMenuItems[0]);
		assertEquals("EXIT", game.menu.mainMenuItems[4]);
		RecordStore store = RecordStore.openRecordStore("WariStore", false);
		assertEquals(4, store.getNumRecords());
		assertEquals("AAA", new String(store.getRecord(1), 0, 3));
		assertEquals(3, store.getRecord(1)[3]);
		assertEquals("PLA", new String(store.getRecord(2)));
		assertEquals(14, store.getRecord(4).length);
	}

	@Test(timeout = 10000)
	public void fontLayoutLinesMayBeShorterThanThreeDigits() throws Exception {
		BitmapFont font = new BitmapFont();
		font.loadFont("short-lines"); // 0, 9 and 18: two glyphs 9 pixels wide
		assertArrayEquals(new int[] { 9, 9 }, font.charWidths);
	}

	@Test
	public void canvasOutlivesAResumeAndALetterKey() throws Exception {
		Startup midlet = (Startup) MIDletBridge.getCurrentMIDlet();
		GameCanvas canvas = midlet.canvas;
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertSame(canvas, midlet.canvas);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		// A letter key has no game action and no digit.
		canvas.keyPressed('a');
		canvas.keyReleased('a');
	}

	@Test
	public void nameIsEditedLetterByLetter() throws Exception {
		Phone.choose(game, 0); // PLAY NEW GAME
		assertEquals(5, game.menu.screen);
		Phone.choose(game, 0); // start editing the name
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.LEFT); // stays on the first letter
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.RIGHT); // stays on the last letter
		Phone.press(game, Canvas.UP);
		assertEquals(0, game.menu.selection);
		Phone.press(game, Canvas.FIRE); // stop editing
		assertEquals("QLZ", new String(game.menu.playerName)); // from PLA, Z wrapping below A
		assertEquals("NAME: QLZ", game.menu.nameMenuItems[0]);
		Phone.choose(game, 1); // CONTINUE
		assertEquals(1, game.menu.screen);
		assertEquals("QLZ", Wari.player1Name);
		Phone.choose(game, 2); // BACK to the name
		Phone.choose(game, 2); // BACK to the main menu
		assertEquals(0, game.menu.screen);
	}

	@Test
	public void computerAnswersAMoveAtEveryLevel() throws Exception {
		for (int level = 0; level < 3; ++level) {
			newComputerGame(level);
			assertEquals(level, game.menu.difficulty);
			assertEquals("COMPUTER", Wari.player2Name);
			Phone.press(game, Canvas.RIGHT);
			Phone.press(game, Canvas.FIRE); // sows pit 1 of the player's row
			assertFalse(game.board.selecting);
			Phone.waitFor(() -> !game.playerTurn, 10000);
			Phone.waitFor(() -> game.playerTurn && game.board.selecting, 10000);
			// The computer emptied one of its pits; nothing can be captured yet.
			int[] pits = game.board.getPitCounts();
			int emptied = 0, seeds = 0;
			for (int i = 0; i < 12; ++i) {
				seeds += pits[i];
				if (i < 6 && pits[i] == 0)
					++emptied;
			}
			assertEquals(1, emptied);
			assertEquals(48, seeds);
			assertTrue(pits[7] <= 1 && pits[11] >= 5);
			quitGame();
		}
	}

	@Test
	public void winningCaptureEndsTheGameAndEntersTheHighScores() throws Exception {
		newComputerGame(0);
		quitGame();
		// A saved game the computer is about to lose, resumed from the menu.
		game.board.setPitCounts(new byte[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 10, 20 });
		Phone.choose(game, 1); // CONTINUE GAME
		assertEquals(-1, game.menu.screen);
		for (int i = 0; i < 5; ++i)
			Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.FIRE); // the last seed makes 2 in the computer's pit 5
		Phone.waitFor(() -> game.board.gameOver, 10000);
		assertEquals(0, game.board.pits[5].size());
		assertEquals(22, game.board.pits[13].size());
		int step = game.board.step;
		Phone.waitFor(() -> game.board.step != step, 2000); // the winner's message blinks
		Phone.waitFor(() -> game.menu.screen == 0, 10000);
		assertEquals(Wari.player1Name + " - 22", game.menu.scoreItems[0]);
		assertEquals("AAA - 3", game.menu.scoreItems[1]);
		assertEquals("BBB - 2", game.menu.scoreItems[2]);
		Phone.choose(game, 2); // HIGH SCORES
		assertEquals(3, game.menu.screen);
		Phone.press(game, Canvas.FIRE);
		assertEquals(0, game.menu.screen);
		Phone.choose(game, 1); // CONTINUE GAME: the game is over, so the menu stays
		assertEquals(0, game.menu.screen);
		assertEquals(1, game.menu.selection);
	}

	@Test
	public void continueGameAfterTheNetworkMenuStillPlaysTheComputer() throws Exception {
		newComputerGame(0);
		quitGame();
		Phone.choose(game, 0); // PLAY NEW GAME
		Phone.choose(game, 1); // CONTINUE
		Phone.choose(game, 1); // NETWORK GAME
		for (int i = 0; i < 3; ++i)
			Phone.choose(game, 2); // BACK to the game types, the name, the main menu
		Phone.choose(game, 1); // CONTINUE GAME
		Phone.press(game, Canvas.FIRE);
		Phone.waitFor(() -> !game.playerTurn, 10000);
		Phone.waitFor(() -> game.playerTurn && game.board.selecting, 10000);
		quitGame();
	}

	@Test
	public void quitPromptGoesBackToTheBoardOrTheMenu() throws Exception {
		newComputerGame(0);
		Phone.press(game, 12);
		assertEquals(1, game.quitPrompt);
		Phone.press(game, Canvas.LEFT);
		assertEquals(1, game.quitPrompt);
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.RIGHT);
		assertEquals(2, game.quitPrompt);
		Phone.press(game, Canvas.FIRE); // NO
		assertEquals(0, game.quitPrompt);
		assertTrue(game.menu.screen < 0);
		Phone.press(game, Canvas.RIGHT);
		assertEquals(1, game.board.selectedPit);
		quitGame();
	}

	@Test
	public void aboutTurnsFourteenPages() throws Exception {
		Phone.choose(game, 3); // ABOUT
		assertEquals(7, game.menu.screen);
		Phone.press(game, Canvas.UP);
		assertEquals(7, game.menu.screen);
		for (int i = 0; i < 14; ++i)
			Phone.press(game, Canvas.DOWN);
		assertEquals(20, game.menu.screen);
		Phone.press(game, Canvas.UP);
		assertEquals(19, game.menu.screen);
		Phone.press(game, Canvas.FIRE);
		assertEquals(0, game.menu.screen);
		assertEquals(3, game.menu.selection);
	}
}
