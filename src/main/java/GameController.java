import java.io.IOException;

import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Controls the game logic and rendering.
 */
public final class GameController {
	public Wari board;
	public BitmapFont font;
	public BitmapFont fontHighlight;
	public MinimaxSearch ai;
	public MenuScreen menu;
	public BluetoothManager bluetooth;
	public ConnectionStreams connection;
	public ConnectionReader reader;
	public int screenState;
	/**
	 * 32 hex digits, parsed as a 128-bit UUID because BluetoothManager passes false for the short
	 * form.
	 */
	public static String serviceUuidText = "F0E0D0C0B0A010908070605040302010";
	/**
	 * The host sets this attribute to its service name, and clients request it in service
	 * searches.
	 */
	public static int serviceAttributeId = 0x4449;
	/** Key state information. */
	public KeyState keys;
	/**
	 * 0 hides the quit prompt; 1 highlights YES, 2 highlights NO.
	 */
	public int quitPrompt;
	public boolean playerTurn;
	public boolean computerGameRunning;
	/** Save data record store. */
	public RecordStore recordStore;
	/**
	 * Menu keys are handled on even ticks and the board updates every fourth tick.
	 */
	public int tick;
	
	/**
	 * Creates the fonts and the menu screen and loads menu resources.
	 * @throws IOException If menu resources cannot be loaded.
	 */
	public GameController(KeyState ks) throws IOException {
		keys = ks;
		// Create fonts.
		font = new BitmapFont();
		fontHighlight = new BitmapFont();
		// Create menu GUI.
		menu = new MenuScreen(font, fontHighlight);
		menu.loadResources();
		// 0 is the menu or play, 1 runs client discovery, 2 waits for a client while hosting.
		screenState = 0;
		computerGameRunning = false;
	}
	
	/**
	 * Open or create a save data record store with default settings
	 * and load fonts.
	 * @throws Exception If fonts, resources or records cannot be loaded.
	 */
	public final void openStore() throws Exception {
		byte[] data;
		
		// Create game objects.
		board = new Wari();
		ai = new MinimaxSearch(board);
		// Load fonts.
		font.loadFont("font");
		fontHighlight.loadFont("font-hi");
		// Load game resources.
		board.loadResources(font, fontHighlight);
		// Open save data record store.
		recordStore = RecordStore.openRecordStore("WariStore", true);
		// Record IDs follow addRecord order from 1, so the else branch must add them in the order
		// read here: scores, name, computerGameRunning flag, board.
		if (recordStore.getNumRecords() > 0) {
			// Get high scores.
			data = recordStore.getRecord(1);
			for (int i = 0; i < 3; ++i) {
				// Each score slot is 3 name bytes then a signed score byte; the third slot starts
				// at byte 8. Scores above 127 read back negative.
				menu.scoreNames[i] = new String(data, i * 4, 3);
				menu.scoreValues[i] = data[i * 4 + 3];
			}
			menu.updateScoreItems();
			// Get player name.
			menu.playerName = recordStore.getRecord(2);
			Wari.player1Name = new String(menu.playerName);
			menu.updateNameItem();
			// Get saved computerGameRunning flag.
			data = recordStore.getRecord(3);
			computerGameRunning = data[0] != 0;
			// Get board state.
			data = recordStore.getRecord(4);
			board.reset();
			board.setPitCounts(data);
		}
		else {
			// Create high score record.
			data = encodeScores();
			recordStore.addRecord(data, 0, data.length);
			// Create player name record.
			recordStore.addRecord(menu.playerName, 0, 3);
			// Create computerGameRunning flag record.
			data = new byte[1];
			data[0] = (byte)(computerGameRunning ? 1 : 0);
			recordStore.addRecord(data, 0, data.length);
			// Create board state record.
			data = board.getPitCountsBytes();
			recordStore.addRecord(data, 0, data.length);
		}
	}
	
	/**
	 * Resets the board and quit prompt.
	 */
	public final void resetBoard() {
		board.reset();
		quitPrompt = 0;
	}
	
	/**
	 * Handles menu input, or the game while no menu is shown.
	 * @throws Exception If records or Bluetooth operations fail.
	 */
	public final void update() throws Exception {
		boolean result;
		byte[] data;
		
		// A non-negative screen is a visible menu; select() leaves negative codes: -1 continue, -2
		// save, -3 join, -4 new computer game, -5 host, -6 to -8 pick device 1-3.
		if (menu.screen >= 0) {
			// Clearing each flag after use makes one press act once.
			if (tick % 2 == 0) {
				// Process menu command key presses.
				if (keys.keyDown[Canvas.UP]) {
					menu.up();
					keys.keyDown[Canvas.UP] = false;
				}
				else if (keys.keyDown[Canvas.DOWN]) {
					menu.down();
					keys.keyDown[Canvas.DOWN] = false;
				}
				else if (keys.keyDown[Canvas.LEFT]) {
					menu.left();
					keys.keyDown[Canvas.LEFT] = false;
				}
				else if (keys.keyDown[Canvas.RIGHT]) {
					menu.right();
					keys.keyDown[Canvas.RIGHT] = false;
				}
				// FIRE is tested apart from the direction chain, so a direction and a select can
				// both run in one pass.
				if (keys.keyDown[Canvas.FIRE]) {
					menu.select();
					keys.keyDown[Canvas.FIRE] = false;
					// Process menu item selection.
					if (menu.screen == -2) {
						// Save game.
						data = encodeScores();
						// The store is closed after these writes, so any later record access needs
						// it reopened.
						recordStore.setRecord(1, data, 0, data.length);
						recordStore.setRecord(2, menu.playerName, 0, 3);
						data = new byte[1];
						data[0] = (byte)(computerGameRunning ? 1 : 0);
						recordStore.setRecord(3, data, 0, data.length);
						data = board.getPitCountsBytes();
						recordStore.setRecord(4, data, 0, data.length);
						// Close record store.
						recordStore.closeRecordStore();
					}
					else if (menu.screen == -1) {
						// computerGameRunning is set by a new computer game and cleared at game over
						// or when a host quits, so true here means a computer game can be continued.
						if (!computerGameRunning) {
							// Show the first menu screen.
							menu.screen = 0;
							menu.selection = 1;
							menu.showCurrentScreen();
						}
						else {
							// Continue against the computer without resetting the board.
							board.deselect();
							Wari.player2Name = "COMPUTER";
							ai.setDifficulty(menu.difficulty);
							menu.hostGame = false;
							playerTurn = true;
							quitPrompt = 0;
							board.selectedPit = 0;
						}
					}
					else if (menu.screen == -3) {
						// Bluetooth join game.
						screenState = 1;
					}
					else if (menu.screen == -4) {
						// Start a new game against the computer.
						resetBoard();
						Wari.player2Name = "COMPUTER";
						ai.setDifficulty(menu.difficulty);
						playerTurn = true;
						board.selectedPit = 0;
						computerGameRunning = true;
					}
					else if (menu.screen == -5) {
						// Bluetooth host game.
						screenState = 2;
						// Open bluetooth connection.
						if (bluetooth == null)
							bluetooth = new BluetoothManager(serviceUuidText);
						bluetooth.startServer("Wari", serviceAttributeId, this);
					}
					else if (menu.screen <= -6 && menu.screen >= -8) {
						// -6 maps to 0 and -8 to 2.
						int index = -6 - menu.screen;
						if (bluetooth.serviceRecords.size() <= index)
							// No device.
							menu.screen = 4;
						else {
							// Select device.
							connection = bluetooth.openConnection(index);
							// Send player name.
							result = Protocol.sendStringOnRequest(connection, Wari.player1Name);
							if (result) {
								// Get opponent name.
								Wari.player2Name = Protocol.readString(connection); 
								// Start play loop.
								screenState = 0;
								// Start reading input stream.
								reader = new ConnectionReader(connection);
								// Reset game.
								resetBoard();
								// Set player2 as initial player.
								playerTurn = false;
								// The client waits, so the host, which sets playerTurn true,
								// moves first.
								board.selectedPit = -1;
							}
							else {
								// The ping tells the peer the session ended.
								Protocol.sendPing(connection);
								bluetooth.stop();
								bluetooth = null;
								connection = null;
								menu.showMainMenu();
							}
						}
					}
				}
			}
		}
		else
			updateGame();
		++tick;
	}
	
	/**
	 * Handles input, game logic, etc. while playing a game.
	 * @throws Exception If records or Bluetooth operations fail.
	 */
	public final void updateGame() throws Exception {
		int moveIndex;
		
		if (screenState > 0) {
			// Process multiplayer on/off screens.
			if (screenState == 1) {
				// Client.
				// Discover bluetooth services.
				bluetooth = null;
				// Discovery runs on the game loop and blocks it until the inquiry and service
				// searches finish.
				try {
					bluetooth = new BluetoothManager(serviceUuidText);
				}
				catch (Exception error) {
					screenState = 0;
					menu.showMainMenu();
					return;
				}
				// Discovery failures are ignored; the list shows whatever was found, possibly only
				// BACK.
				try {
					bluetooth.discoverServices(serviceAttributeId);
				}
				catch (Exception error) {}
				// Display device list.
				int count = bluetooth.serviceRecords.size();
				// At most 3 devices, matching command codes -6 to -8.
				if (count > 3)
					count = 3;
				menu.deviceItems = new String[count + 1];
				for (int i = 0; i < count; ++i)
					menu.deviceItems[i] = Integer.toString(i + 1) + ". " +
						((ServiceRecord)bluetooth.serviceRecords.elementAt(i)).
							getHostDevice().getFriendlyName(false);
				menu.deviceItems[count] = "BACK";
				menu.screen = 6;
				menu.selection = 0;
				menu.showCurrentScreen();
				screenState = 0;
			}
			else {
				if (keys.keyDown[Canvas.FIRE]) {
					// Cancel.
					keys.keyDown[Canvas.FIRE] = false;
					// true waits for the listener thread to exit before screen 4 shows.
					bluetooth.stopServer(true);
					menu.screen = 4;
					menu.selection = 0;
					menu.showCurrentScreen();
					screenState = 0;
				}
			}
			return;
		}
		else if (quitPrompt > 0) {
			if (keys.keyDown[Canvas.LEFT]) {
				// LEFT moves to YES (1), RIGHT to NO (2); neither wraps.
				if (quitPrompt == 2)
					quitPrompt = 1;
				keys.keyDown[Canvas.LEFT] = false;
			}
			else if (keys.keyDown[Canvas.RIGHT]) {
				if (quitPrompt == 1)
					quitPrompt = 2;
				keys.keyDown[Canvas.RIGHT] = false;
			}
			else if (keys.keyDown[Canvas.FIRE]) {
				keys.keyDown[Canvas.FIRE] = false;
				if (quitPrompt == 1) {
					// Only a hosted game pings the peer and shuts Bluetooth down here.
					if (menu.hostGame) {
						computerGameRunning = false;
						Protocol.sendPing(connection);
						bluetooth.stop();
						bluetooth = null;
						connection = null;
					}
					menu.showMainMenu();
				}
				else {
					board.deselect();
					quitPrompt = 0;
				}
			}
			return;
		}
		else {
			// Check for user input.
			if (board.selecting) {
				// True lets the local keys move; false lets the computer or the remote peer move.
				if (playerTurn) {
					// Start animation if a player has no pits with seeds.
					if (board.checkGameOver())
						return;
					// Respond to direction key and fire button presses.
					if (keys.keyDown[Canvas.GAME_D]) {
						// Open the quit prompt.
						quitPrompt = 1;
					}
					else if (keys.keyDown[Canvas.LEFT]) {
						// The cursor stays within pits 0-5.
						if (board.selectedPit > 0)
							--board.selectedPit;
						keys.keyDown[Canvas.LEFT] = false;
					}
					else if (keys.keyDown[Canvas.RIGHT]) {
						if (board.selectedPit < 5)
							++board.selectedPit;
						keys.keyDown[Canvas.RIGHT] = false;
					}
					else if (keys.keyDown[Canvas.FIRE]) {
						keys.keyDown[Canvas.FIRE] = false;
						// Select highlighted pit.
						if (board.selectPit(board.selectedPit, playerTurn)) {
							if (menu.hostGame)
								Protocol.sendMove(connection, board.selectedPit);
							// Set computer as next player.
							playerTurn = false;
							board.selectedPit = -1;
						}
					}
				}
				else {
					if (!menu.hostGame) {
						// The search runs on the game loop, to a depth of up to 5.
						ai.chooseMove(board.getPitCounts());
						moveIndex = ai.bestMove;
						if (moveIndex == -1) {
							// No move available for the computer.
							board.checkSideEmpty(playerTurn);
						}
						else {
							// Computer takes all seeds from a pit.
							board.selectPit(moveIndex, playerTurn);
							// Set the player as next player.
							playerTurn = true;
							board.selectedPit = 0;
						}
					}
					else {
						// The reader thread sleeps while dataPending is true; clearing it below on
						// every pass lets it read the next byte.
						if (reader.dataPending) {
							// A peer sends a ping when quitting or when the name exchange fails.
							if (reader.lastByte == Protocol.pingCode) {
								for (int i = 0; i < 6; ++i)
									board.pits[i].removeAllElements();
								board.pits[12].removeAllElements();
								board.addFullRegion();
								board.checkGameOver();
							}
							else if (reader.lastByte == Protocol.replyCode) {
								// Nothing to do.
							}
							else if (reader.lastByte == Protocol.moveCode) {
								// Read selected pit.
								moveIndex = connection.input.read();
								// -1 at end of stream and indices past 5 are ignored.
								if (moveIndex >= 0 && moveIndex < 6) {
									board.selectPit(moveIndex, playerTurn);
									// Set the player as next player.
									playerTurn = true;
									board.selectedPit = 0;
								}
							}
						}
						else
							board.checkGameOver();
						reader.dataPending = false;
					}
				}
			}
		}
		if (tick % 4 == 0) {
			// Update board animation.
			board.update();
			// Check for game over.
			if (board.gameOver && board.step > 32) {
				computerGameRunning = false;
				if (menu.hostGame) {
					bluetooth.stop();
					bluetooth = null;
					connection = null;
				}
				// Only when pits[13] holds more than pits[12]; the size of pits[13] is the
				// recorded score.
				if (board.pits[13].size() >
							board.pits[12].size()) {
					// Check for high score.
					for (moveIndex = 0; moveIndex < 3; ++moveIndex)
						if (menu.scoreValues[moveIndex] <= board.pits[13].size())
							break;
					if (moveIndex < 3) {
						// Shift lower scores down.
						for (int i = 2; i > moveIndex; --i) {
							menu.scoreValues[i] = menu.scoreValues[i - 1];
							menu.scoreNames[i] = menu.scoreNames[i - 1];
						}
						// encodeScores later stores this in one byte.
						menu.scoreValues[moveIndex] = board.pits[13].size();
						menu.scoreNames[moveIndex] = Wari.player1Name;
					}
					// Update score menu items.
					menu.updateScoreItems();
				}
				board.gameOver = false;
				menu.showMainMenu();
			}
		}
	}
	
	/**
	 * Draws the menu, or the board and the quit prompt.
	 * @param g The graphics object.
	 */
	public final void paint(Graphics g) {
		// Bluetooth screens draw through the menu even while menu.screen is negative.
		if (menu.screen >= 0 || screenState > 0)
			menu.drawScreen(g);
		else {
			board.paintBoard(g);
			if (quitPrompt > 0) {
				font.drawTextCentered(g, Layout.centerX,
						Layout.rowY, "QUIT GAME?");
				if (quitPrompt == 1) {
					fontHighlight.drawTextCentered(g, Layout.leftColumnX,
							Layout.rowY + Layout.rowStep, "YES");
					font.drawTextCentered(g, Layout.rightColumnX,
							Layout.rowY + Layout.rowStep, "NO");
				}
				else {
					font.drawTextCentered(g, Layout.leftColumnX,
							Layout.rowY + Layout.rowStep, "YES");
					fontHighlight.drawTextCentered(g, Layout.rightColumnX,
							Layout.rowY + Layout.rowStep, "NO");
				}
			}
		}
	}
	
	/**
	 * Called when a bluetooth connection is made while hosting a server.
	 */
	public final boolean selectConnection(int index) {
		boolean result;
		
		// Use the accepted bluetooth connection.
		connection = (ConnectionStreams)bluetooth.connections.elementAt(index);
		try {
			// false, because waiting for the listener to exit from the listener itself would never
			// return.
			bluetooth.stopServer(false);
			// Get opponent name.
			Wari.player2Name = Protocol.readString(connection); 
			// Send player name.
			result = Protocol.sendStringOnRequest(connection, Wari.player1Name);
			// Leave the waiting screen.
			screenState = 0;
			if (result) {
				// Start reading input stream.
				reader = new ConnectionReader(connection);
				// Reset game.
				resetBoard();
				playerTurn = true;
				board.selectedPit = 0;
			}
			else {
				Protocol.sendPing(connection);
				bluetooth.stop();
				bluetooth = null;
				menu.showMainMenu();
			}
		}
		catch (Exception error) {
			screenState = 0;
			menu.showMainMenu();
		}
		return true;
	}
	
	/**
	 * @return Data record containing the high score names and values.
	 */
	public final byte[] encodeScores() {
		// 3 slots of 3 name bytes plus one score byte; each name must encode to at least 3 bytes,
		// and extra bytes are dropped.
		byte[] data = new byte[12];
		byte[] stringData;
		
		for (int i = 0; i < 3; ++i) {
			stringData = menu.scoreNames[i].getBytes();
			for (int j = 0; j < 3; ++j)
				data[i * 4 + j] = stringData[j];
			data[i * 4 + 3] = (byte)menu.scoreValues[i];
		}
		return data;
	}
}
