import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the games rest on: sowing and captures in Wari, the computer's choice and game over.
 * Pits 0-5 are the computer's (or the peer's) row, 6-11 the player's, 12 and 13 their stores.
 */
public class WariRulesTest {
	static GameController game;

	@BeforeClass
	public static void startPhone() throws Exception {
		// Images load only while a MIDlet runs.
		game = Phone.start("--rms", "memory");
	}

	static Wari board(int... counts) throws Exception {
		Wari board = new Wari();
		board.loadResources(game.font, game.fontHighlight);
		board.reset();
		byte[] bytes = new byte[14];
		for (int i = 0; i < 14; ++i)
			bytes[i] = (byte) counts[i];
		board.setPitCounts(bytes);
		return board;
	}

	/** Plays a move through the board's own animation. */
	static int[] play(Wari board, int pit, boolean player) {
		assertTrue(board.selectPit(pit, player));
		while (!board.selecting)
			board.update();
		return board.getPitCounts();
	}

	@Test
	public void sowingGoesAroundTheBoard() throws Exception {
		Wari board = board(4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0, 0);
		assertArrayEquals(new int[] { 4, 4, 4, 5, 5, 5, 4, 4, 4, 4, 0, 5, 0, 0 },
				play(board, 4, true));
		assertArrayEquals(new int[] { 5, 0, 4, 5, 5, 5, 5, 5, 5, 4, 0, 5, 0, 0 },
				play(board, 1, false));
	}

	@Test
	public void capturesGoBackwardOnTheOpponentsRowOnly() throws Exception {
		int[] before = { 0, 0, 0, 0, 2, 1, 7, 0, 0, 0, 0, 1, 0, 0 };
		Wari board = board(before);
		// The last seed makes 3 in pit 4 and 2 in pit 5 before it; pit 11 holds 2 but is the
		// player's own.
		int[] after = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 0, 5 };
		assertArrayEquals(after, play(board, 0, true));
		assertArrayEquals(after, board.simulateSow(before, 0, true));
		// Two seeds ending in the computer's own pit 0 take nothing.
		board = board(1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertArrayEquals(new int[] { 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, play(board, 2, false));
		// Four seeds in the last pit take nothing.
		board = board(0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 1, 0, 0);
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0 }, play(board, 5, true));
	}

	@Test
	public void gameIsOverWhenEitherRowIsEmpty() throws Exception {
		Wari board = board(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0);
		assertFalse(board.checkGameOver());
		assertTrue(board.selecting);
		assertFalse(board.selectPit(0, true));
		play(board, 0, false);
		assertTrue(board.checkGameOver());
		assertTrue(board.gameOver);
		assertFalse(board.selecting);
		assertFalse(board.selectPit(5, true));
	}

	@Test
	public void computerLooksFurtherAheadAtHigherLevels() throws Exception {
		int[] state = { 2, 2, 0, 3, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0 };
		MinimaxSearch ai = new MinimaxSearch(board(state));
		// EASY takes the 3 seeds it can capture at once.
		ai.setDifficulty(0);
		ai.chooseMove(state);
		assertEquals(1, ai.bestMove);
		// DIFFICULT sees the 4 it captures after the player's reply.
		ai.setDifficulty(1);
		ai.chooseMove(state);
		assertEquals(3, ai.bestMove);
		ai.setDifficulty(2);
		ai.chooseMove(state);
		assertEquals(3, ai.bestMove);
		// With its row empty it has no move.
		ai.chooseMove(new int[] { 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals(-1, ai.bestMove);
	}
}
