/*
 * Runs the game's title menus as a state machine held in screen, selection and editPosition. The
 * up, down, left, right and select handlers change that state, and drawScreen paints whichever
 * screen it names. Non-negative screen values are visible menus: 0 main, 1 game type, 2
 * difficulty, 3 high scores, 4 network, 5 name entry, 6 device list, 7 to 20 help pages. Negative
 * values end the menu with a choice, such as -2 exit, -4 start, -3 searching, -5 waiting, or -6
 * and below for a device. Each screen change calls addFullRegion. loadResources must run before
 * name editing or score updates, because it creates playerName and the score arrays.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Stage {
	public BitmapFont normalFont;
	public BitmapFont selectedFont;
	public String[] mainMenuItems;
	public String[] nameMenuItems;
	public String[] gameTypeItems;
	public String[] difficultyItems;
	public String[] scoreItems;
	public String[] networkItems;
	public String[] deviceItems;
	public String[] searchingItems;
	public String[] waitingItems;
	public String[] helpLines;
	/**
	 * Current screen code, using the numbering above; -1 shows only the title background.
	 */
	public int screen;
	/**
	 * Index of the highlighted row in the current list.
	 */
	public int selection;
	/**
	 * Letter of playerName being edited, 0 to 2, or -1 when no letter is being edited.
	 */
	public int editPosition;
	/**
	 * Set to true by the network branch of the game-type menu and to false by the simple-game
	 * branch.
	 */
	public boolean hostGame;
	/**
	 * Difficulty chosen on screen 2: 0 easy, 1 difficult, 2 hardcore.
	 */
	public int difficulty;

	public static int animationSpeed;
	
	public MenuScreen(BitmapFont normalFont, BitmapFont selectedFont) {
		this.normalFont= normalFont;
		this.selectedFont= selectedFont;
		
		mainMenuItems= new String[] {
			"PLAY NEW GAME",
			"CONTINUE GAME",
			"HIGH SCORES",
			"ABOUT",
			"EXIT"
		};
		// Row 0 must begin with the six characters "NAME: ", because drawScreen offsets the edited
		// letter by 6.
		nameMenuItems= new String[] {
			"NAME: PLA",
			"CONTINUE",
			"BACK"
		};
		gameTypeItems= new String[] {
			"SIMPLE GAME",
			"NETWORK GAME",
			"BACK"
		};
		difficultyItems= new String[] {
			"EASY",
			"DIFFICULT",
			"HARDCORE",
			"BACK"
		};
		// Placeholder rows; updateScoreItems rewrites the first three, and BACK stays at index 3.
		scoreItems= new String[] {
			"AAA - 3",
			"BBB - 2",
			"CCC - 1",
			"BACK"
		};
		
		networkItems= new String[] {
			"CREATE GAME",
			"SEARCH GAME",
			"BACK"
		};

		// The last entry must stay BACK, because screen 6 treats the last index as the way back.
		deviceItems= new String[] {
			"BACK"
		};

		searchingItems= new String[] {
			"SEARCHING..."
		};
		
		waitingItems= new String[] {
			"WAITING..."
		};


		// 57 lines: help pages 7 to 20 show four lines each, covering indices 0 to 55, and index
		// 56 is the BACK row drawn on every page.
		helpLines= new String[] {
				"ON THE GAME BOARD ",
				"EVERY PLAYER HAS 6",
				"HOLES AND A BIGGER",
				"STORING HOLE. THE ",
				"  PLAYER WHO HAS  ",
				"MORE BALLS IN HIS/",
				"HER STORING HOLE  ",
				"WINS THE GAME. THE",
				"GAME ENDS UP WHEN ",
				"ONE OF THE PLAYERS",
				"CAN NOT MOVE ANY- ",
				"MORE (THERE ARE NO",
				"MORE BALLS IN HIS/",
				"  HER OWN HOLES.  ",
				" BALLS CAN NOT BE ",
				"  MOVED INTO THE  ",
				"  STORING HOLES.  ",
				"SACK:IF THE PLAYER",
				"PUTS DOWN THE LAST",
				"BALL ON THE OPPO- ",
				"NENT'S SIDE AND AS",
				" A RESULT OF THIS ",
				"THERE WILL BE 2 OR",
				" 3 BALLS IN THAT  ",
				"HOLE THEN THE PLA-",
				" YER CAN SACK THE ",
				"CONTENT OF THE HO-",
				"LE.HE/SHE CAN EVEN",
				"  SACK THE BALLS  ",
				"FROM THE PREVIOUS ",
				" HOLES UNTIL THE  ",
				"CONTENT OF THE HO-",
				"LE REMAINS 2 OR 3.",
				" THE SACKED BALLS ",
				"WILL BE PLACED IN ",
				"THE PLAYER'S STO- ",
				"   RING HOLE.     ",
				"    CONTROLS:     ",
				"LEFT/RIGHT OR 4/6:",
				"MOVE BETWEEN HOLES",
				" FIRE OR 5: MOVE  ",
				"THE SELECTED BALLS",
				"    FEATURES:     ",
				"  YOU CAN CHOOSE  ",
				"  BETWEEN THREE   ",
				" DIFFERENT DIFFI- ",
				"CULTY LEVELS WHEN ",
				"YOU PLAY AGAINST  ",
				"  THE COMPUTER.   ",
				"YOU CAN PLAY VIA  ",
				"BLUETOOTH CONNEC- ",
				" TION IF YOU HAVE ",
				"   A COMPATIBLE   ",
				"DEVICE. GOOD LUCK!",
				"       ***        ",
				"       ***        ",
				"       BACK       ",
			};
		
		animationSpeed= 3;
		// Starts on the bare background until showMainMenu is called.
		screen= -1;
		editPosition= -1;
	}

	public final void loadResources() throws IOException {
		super.loadBackground("/wari-title.png");

		// Default high-score table and a three-letter player name that the arrow keys edit in
		// place.
		scoreNames= new String[] { "AAA", "BBB", "CCC" };
		scoreValues= new int[] { 3, 2, 1 };
		playerName= "PLA".getBytes();
	}

	public final void drawScreen(Graphics g) {
		// Screen -1 paints only the background, with no menu text.
		if(screen == -1)
			drawBackground(g);
		else {
			drawRegions(g);

			if(screen >= 0) {
				if(screen == 0) {
					for(int i= 0; i < mainMenuItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, mainMenuItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, mainMenuItems[i]);
					}
				}
				else if(screen == 1) {
					for(int i= 0; i < gameTypeItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, gameTypeItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, gameTypeItems[i]);
					}
				}
				else if(screen == 2) {
					for(int i= 0; i < difficultyItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, difficultyItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, difficultyItems[i]);
					}
				}
				else if(screen == 3) {
					for(int i= 0; i < scoreItems.length; ++i) {
						// The high-score rows cannot be chosen, so BACK is always drawn
						// highlighted, whatever the selection is.
						if(i == scoreItems.length-1)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, scoreItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, scoreItems[i]);
					}
				}
				else if(screen == 4) {
					for(int i= 0; i < networkItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, networkItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, networkItems[i]);
					}
				}
				else if(screen == 5) {
					for(int i= 0; i < nameMenuItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, nameMenuItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, nameMenuItems[i]);
					}
					
					// redraw the letter being edited in the normal font
					if(editPosition >= 0) {
						// Redraws the edited letter over the highlighted row, starting from the
						// row's left edge. With editPosition 1, x is centerX minus half the width
						// of "NAME: PLA", plus the width of "NAME: P", and the letter drawn is
						// "L".
						normalFont.drawText(g, Layout.centerX - normalFont.textWidth(nameMenuItems[0])/2
								+ normalFont.textWidth(nameMenuItems[0].substring(0, 6+editPosition)),
								Layout.rowY, nameMenuItems[0].substring(6 + editPosition, 6 + editPosition + 1));
					}
				}
				else if(screen == 6) {
					for(int i= 0; i < deviceItems.length; ++i) {
						if(i == selection)
							selectedFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, deviceItems[i]);
						else normalFont.drawTextCentered(g, Layout.centerX,
								Layout.rowY + i * Layout.rowStep, deviceItems[i]);
					}
				}
				else if(screen >= 7 && screen <= 20) {
					int i= 0;
					while(i < 4) {
						normalFont.drawTextCentered(g, Layout.centerX, Layout.rowY + i * Layout.rowStep,
								helpLines[(screen - 7)*4 + i]);
						++i;
					}
					selectedFont.drawTextCentered(g, Layout.centerX, Layout.rowY + i * Layout.rowStep,
							helpLines[56]);
				}
			}
			else {
				// Of the negative codes, only -3 and -5 show a status line; the others show the
				// regions alone.
				if(screen == -3) {
					normalFont.drawTextCentered(g, Layout.centerX, Layout.rowY,
						searchingItems[0]);
				}
				else if(screen == -5) {
					normalFont.drawTextCentered(g, Layout.centerX, Layout.rowY,
							waitingItems[0]);
				}
			}
		}
	}

	public final void up() {
		if(editPosition >= 0) {
			// Steps the letter back one place and wraps from A to Z.
			if(playerName[editPosition] > 'A')
				--playerName[editPosition];
			else playerName[editPosition]= 'Z';
			
			updateNameItem();
		}
		else if(selection > 0)
			--selection;

		// Pages back through the help text and stops at the first page, screen 7.
		if(screen >= 8 && screen <= 20) {
			--screen;
			addFullRegion();
		}
	}

	public final void down() {
		// Each bound is the last row index of that screen's list.
		if(screen == 0 && selection < 4)
			++selection;
		if(screen == 1 && selection < 2)
			++selection;
		if(screen == 2 && selection < 3)
			++selection;
		if(screen == 3 && selection < 3)
			++selection;
		if(screen == 4 && selection < 2)
			++selection;
		if(screen == 5 && editPosition == -1 && selection < 2)
			++selection;
		// Steps the letter forward one place and wraps from Z to A.
		if(screen == 5 && editPosition >= 0) {
			if(playerName[editPosition] < 'Z')
				++playerName[editPosition];
			else playerName[editPosition]= 'A';
			
			updateNameItem();
		}
		if(screen == 6 && selection < deviceItems.length - 1)
			++selection;
		// Pages forward and stops at the last page, screen 20.
		if(screen >= 7 && screen <= 19) {
			++screen;
			addFullRegion();
		}
	}

	public final void left() {
		// Moves the cursor only while a letter is being edited, and never below 0.
		if(screen == 5 && editPosition > 0)
			--editPosition;
	}

	public final void right() {
		// Keeps the cursor within the three letters, 0 to 2.
		if(screen == 5 && editPosition > -1 && editPosition < 2)
			++editPosition;
	}

	public final void select() {
		if(screen == 0) {
			if(selection == 0) {
				// PLAY NEW GAME opens name entry with CONTINUE already highlighted.
				screen= 5;
				selection= 1;
				editPosition= -1;
				addFullRegion();
			}
			else if(selection == 1)
					screen= -1;
			else if(selection == 2) {
					screen= 3;
					selection= 0;
					addFullRegion();
			}
			else if(selection == 3) {
					screen= 7;
					selection= 0;
					addFullRegion();
			}
			else if(selection == 4)
					screen= -2;
		}
		else if(screen == 1) {
			if(selection == 0) {
				hostGame= false;
				
				screen= 2;
				selection= 0;
				addFullRegion();
			}
			else if(selection == 1) {
				hostGame= true;
				
				screen= 4;
				selection= 0;
				addFullRegion();
			}
			else if(selection == 2) {
				screen= 5;
				selection= 1;
				addFullRegion();
			}
		}
		else if(screen == 2) {
			if(selection == 0) {
				difficulty= 0;
				// Every difficulty choice ends the menu with code -4; only the stored difficulty
				// differs.
				screen= -4;
			}
			else if(selection == 1) {
				difficulty= 1;
				screen= -4;
			}
			else if(selection == 2) {
				difficulty= 2;
				screen= -4;
			}
			else {
				screen= 1;
				selection= 0;
				addFullRegion();
			}
		}
		else if(screen == 3) {
			screen= 0;
			// Returns to the main menu with HIGH SCORES highlighted.
			selection= 2;
			addFullRegion();
		}
		else if(screen == 4) {
			if(selection == 0) {
				// CREATE GAME waits for a peer (-5); SEARCH GAME shows the searching status (-3).
				screen= -5;
				addFullRegion();
			}
			else if(selection == 1) {
				screen= -3;
				addFullRegion();
			}
			else {
				screen= 1;
				selection= 1;
				addFullRegion();
			}
		}
		else if(screen == 5) {
			if(selection == 0) {
				// Selecting the name row turns editing on; selecting it again turns editing off
				// and rebuilds the row text.
				if(editPosition == -1)
					editPosition= 0;
				else {
					editPosition= -1;
					updateNameItem();
				}
			}
			else if(selection == 1) {
				screen= 1;
				selection= 0;
				addFullRegion();
				
				// The edited name is copied to the game only when CONTINUE is chosen.
				Wari.player1Name= new String(playerName);
			}
			else {
				screen= 0;
				selection= 0;
				addFullRegion();
			}
		}
		else if(screen ==6) {
			if(selection == deviceItems.length - 1) {
				screen= 4;
				selection= 1;
				addFullRegion();
			}
			else {
				// Encodes the chosen device in the screen code: device 0 gives -6 and device 2
				// gives -8, so the index is -6 - screen.
				screen= -6 - selection;
				addFullRegion();
			}
		}
		else if(screen >= 7 && screen <= 20) {
			// Returns from any help page to the main menu with ABOUT highlighted.
			screen= 0;
			selection= 3;
			addFullRegion();
		}
	}
	
	public final void showMainMenu() {
		screen= 0;
		selection= 0;
		addFullRegion();
	}

	public final void showCurrentScreen() {
		addFullRegion();
	}

	public final void updateScoreItems() {
		// Formats rows such as "AAA - 3"; scoreNames and scoreValues need at least three entries.
		for(int i= 0; i < 3; ++i) {
			scoreItems[i]= scoreNames[i] + " - " + scoreValues[i];
		}
	}

	public final void updateNameItem() {
		// Keeps the "NAME: " prefix that the edit-letter offset in drawScreen depends on.
		nameMenuItems[0]= "NAME: " + new String(playerName);
		addFullRegion();
	}

	public int[] scoreValues;
	public String[] scoreNames;
	
	public byte[] playerName;
}
