import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas that handles all rendering and user input.
 * This class is responsible for drawing all game states including:
 * <ul>
 * <li>Menu screens (main menu, character selection, options)</li>
 * <li>Match rendering with wrestler animations</li>
 * <li>Loading screen with progress bar</li>
 * </ul>
 * 
 * <p>The class implements {@link CommandListener} to handle soft key presses
 * and {@link Runnable} to provide a main game loop.</p>
 * 
 * @see GameMidlet
 * @see PlayerState
 * @see ImageBank
 */
final class GameCanvas extends Canvas implements CommandListener, Runnable {
	/** Set until the canvas is shown; while clear, showing the canvas during a match returns to the menu */
	static boolean paused = true;
	/** Direction code of the key currently held, -1 if none */
	static int lastKey = -1;
	/** Tick counter while a wrestler is in state 40 */
	static long holdTicks;
	/** Screen shake effect intensity */
	static byte shakeAmount;
	/** Alternating flag for screen shake effect */
	static boolean shakeDirection = true;
	/** Selected value index for each entry of the options screen */
	static byte[] selections = new byte[2];

	/** Shared image bank for loading and caching game images */
	public static ImageBank images = new ImageBank();

	/** Wrestler indices of the two contestants */
	static byte leftIndex, rightIndex;

	/** Camera position coordinates for rendering the arena */
	public int cameraX, cameraY;

	/** Flag indicating whether the screen needs to be refreshed */
	static boolean needsRepaint = true;
	/** Y position of the scrolling result text, -100 when idle */
	static int textY = -100;
	/** Status message displayed during gameplay */
	static String message = "";

	/** Loading splash screen image displayed during resource load */
	public static Image splashImage;

	/** Sprite resource names used when loading wrestler graphics */
	final static String[] dwayne = {"Kurt","Kurt","Kurt","Kurt"};
	/** Names for the four selectable wrestlers */
	final static String[] wrestlerNames = {"Angle","Booker T","Lesnar","Edge"};

	/**
	 * Menu system containing all menu text for each screen.
	 * Each sub-array contains the menu items for a specific screen.
	 */
	public static String[][] menuItems = {
		{"", "", "", "", ""},
		{"", "", ""},
		{"", ""},
		{"", "", "", ""},
		{"", ""},
		{"", ""},
		{"", ""},
		{"", ""},
	};

	/** Selectable values for each entry of the options screen */
	public static String[][] selectionOptions = {
		{"", ""},
		{"", ""},
		{"", ""},
	};

	/**
	 * Constructor that initializes the game canvas.
	 * Sets up the command listener and adds the EXIT command.
	 * 
	 * @param midlet reference to the main game midlet
	 */
	GameCanvas(GameMidlet midlet) {
		setCommandListener(this);
		// cmdExit exits the app through commandAction and is removed at the last loading step.
		addCommand(GameMidlet.cmdExit);
	}

	/**
	 * Handles soft key commands based on current game state.
	 * Processes commands like SELECT, BACK, EXIT, SUBMIT, etc.
	 * 
	 * @param command the user command
	 * @param displayable the currently displayed object
	 */
	public void commandAction(Command command, Displayable displayable) {
		//Free some memory
		images.reset();

		//Handle different commands
		if (command == GameMidlet.cmdExit) {
			//默认情况，点击退出游戏。
			GameMidlet.instance.destroyApp(false);
		} else if (command == GameMidlet.cmdSelect) {
			GameMidlet.instance.advanceState();
		} else if (command == GameMidlet.cmdBack) {
			GameMidlet.instance.goBack();
		} else if (command == GameMidlet.cmdSubmit) {
			GameMidlet.screenState  = 4;
			GameMidlet.instance.updateCommands(false);
		} else if (command == GameMidlet.cmdStart) {
			GameMidlet.instance.handleCommand();
		} else if (command == GameMidlet.cmdYes) {
			GameMidlet.instance.startNewGame();
		} else if (command == GameMidlet.cmdNo) {
			GameMidlet.menuChoice = 0;
			GameMidlet.screenState = 6;
			// paused is set before setCurrent so the following showNotify does not treat the match
			// as interrupted.
			paused = true;
			GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
		} else if (command == GameMidlet.cmdSend) {
			//高分榜
			GameMidlet.leaderboard.send();
		}
		//Force screen update
		needsRepaint = true;
	}

	/**
	 * Positions the camera and both wrestlers on screen.
	 *
	 * @param player1 first player state
	 * @param player2 second player state
	 */
	public void layoutWrestlers(PlayerState player1, PlayerState player2) {
		//Perspective scale of each wrestler from its depth
		// The depth scale is (depth + height - 111) * 7 / 38 + 40, where 47 is unit scale. A sum of 149
		// gives 47, which leaves positions unscaled. A sum of 111 gives 40, so an x + climbOffset of 180
		// maps to 90 + 90 * 40 / 47 = 166.
		int y1 = player1.depth + player1.height;
		int y2 = player2.depth + player2.height;
		y1 -= 111;
		y1 = y1 * 7 / 38;
		y1 += 40;
		y2 -= 111;
		y2 = y2 * 7 / 38;
		y2 += 40;

		//Compute relative vertical offset
		int verticalOffset2 = player2.depth + player2.height - (player1.depth + player1.height);

		//Horizontal camera from the scaled position of the first wrestler, and the scaled distance to the second
		cameraX = 90 + (player1.x + player1.climbOffset - 90) * y1 / 47;
		// Each wrestler is scaled around x 90 with its own depth factor. relativeX is the second
		// wrestler's screen distance from the first, taken before cameraX gets its 54 offset.
		int relativeX = 90 + (player2.x + player2.climbOffset - 90) * y2 / 47 - cameraX;
		//Place the first wrestler at x 54
		cameraX -= 54;

		//Vertical camera from the first wrestler's depth
		cameraY = player1.depth + player1.height - 76;

		//Clamp camera to the arena bounds
		if (cameraX  < 0){
			// At the left edge the camera stops at 0 and the wrestler moves left instead, keeping
			// its screen position exact. A cameraX of -10 puts screenX at 44.
			player1.screenX = 54 + cameraX;
			cameraX  = 0;
		} else if(cameraX  > 128 - 76){
			// Past the right limit of 52 the camera stops and the wrestler moves right by the
			// overshoot. 128 - 180 is -52, so a cameraX of 60 gives screenX 62.
			player1.screenX  = 54 + (cameraX + 128 - 180);
			cameraX  = 128 - 76;
		} else {
			player1.screenX  = 54;
		}

		// The vertical pinning works the same way: cameraY is kept within 0..64, and screenY is 76 plus
		// any overshoot.
		if(cameraY < 0){
			player1.screenY = 76 + cameraY;
			cameraY = 0;
		}else if(cameraY > 96-32){
			//96-32是设定的终点
			player1.screenY = 76 + (cameraY+32-96);
			cameraY = 96-32;
		}else{
			player1.screenY = 76;
		}

		//Apply position adjustment for camera and feet offset for relative position
		player2.screenX  = player1.screenX  + relativeX;
		// The second wrestler is placed from the first one's final, possibly pinned, position, so
		// both keep their scaled distance on screen.
		player2.screenY = player1.screenY  + verticalOffset2;
	}

	/**
	 * Forces an immediate repaint of the canvas.
	 * This is used to ensure important visual updates occur immediately.
	 */
	void flushRepaint() {
		repaint();
		// serviceRepaints returns only after the pending paint has run.
		serviceRepaints();
	}

	/**
	 * Main game loop that runs continuously.
	 * Handles menu navigation, game state transitions, and viewport scrolling.
	 * <p>This method uses a state machine to process different game screens:</p>
	 * <ul>
	 * <li>States 1-8: Menu screens (main menu, selection screens, options)</li>
	 * <li>States 9, 10, 26: Character selection</li>
	 * <li>State 12: Active gameplay</li>
	 * <li>State 33: Loading screen</li>
	 * </ul>
	 */
	public void run() {
		//Pause game if not on screen
		if (GameMidlet.paused) {
			// Every branch falls through to callSerially at the end, which queues run again after
			// pending paints. run must therefore return quickly. While paused it only yields and
			// requeues.
			Thread.yield();
		} 
		else {
			if (!isShown() || GameMidlet.paused) {
				//Do nothing
			} 
			else {
				//Handle events based on game state
				switch (GameMidlet.screenState) {
					//每个状态下 按上按下如何操作
					case 1:
					case 2:
					case 3:
					case 4:
					case 5: //Options screen
					case 6:
					case 7:
					case 8:
						//菜单操作
						int menuLength = menuItems[GameMidlet.screenState - 1].length - 1;
						// A move happens on a press run has not handled yet (unset, set by
						// keyPressed). It also happens when a key is still held and 400 ms have
						// passed since the last move. lastTickTime is reset after each move, so a
						// held key repeats about every 400 ms. menuLength is the last index of the
						// menuItems row for screenState - 1.
						if ((GameMidlet.unset != -1 || (System.currentTimeMillis() - GameMidlet.lastTickTime > 400l && lastKey != -1))) {
							if (GameMidlet.unset == -1) {
								GameMidlet.unset = lastKey;
							}
							needsRepaint = true;
							if (GameMidlet.unset == 8) {
								// Down wraps from the last item to 0; up wraps from 0 to the last
								// item.
								if (GameMidlet.menuChoice < menuLength) {
									GameMidlet.menuChoice++;
								} else {
									GameMidlet.menuChoice = 0;
								}
							} else if (GameMidlet.unset == 2) {
								if (GameMidlet.menuChoice < 1) {
									GameMidlet.menuChoice = ((byte) (menuLength));
								} else {
									GameMidlet.menuChoice--;
								}
							} else if (GameMidlet.unset == 6 && GameMidlet.screenState == 5) {
								// Left and right change the highlighted option's value only on
								// screen 5, wrapping at both ends. menuChoice indexes selections,
								// so selections needs at least as many entries as menuItems[4].
								if (selections[GameMidlet.menuChoice] < selectionOptions[GameMidlet.menuChoice].length - 1) {
									selections[GameMidlet.menuChoice]++;
								} else {
									selections[GameMidlet.menuChoice] = 0;
								}
							} else if (GameMidlet.unset == 4 && GameMidlet.screenState == 5) {
								if (selections[GameMidlet.menuChoice] > 0) {
									selections[GameMidlet.menuChoice]--;
								} else {
									selections[GameMidlet.menuChoice] = ((byte) (selectionOptions[GameMidlet.menuChoice].length - 1));
								}
							} else {
								// Any other key is consumed without a repaint.
								needsRepaint = false;
							}
							//操作结束 清除上一次的操作 并获取当前时间
							GameMidlet.unset = -1;
							GameMidlet.lastTickTime = System.currentTimeMillis();
						}
						break;
					case 9: //Select wrestler  角色选择画面
					case 26:
						//角色选择操作
						if ((GameMidlet.unset != -1 || (System.currentTimeMillis() - GameMidlet.lastTickTime > 400l && lastKey != -1))) {
							if (GameMidlet.unset == -1) {
								GameMidlet.unset = lastKey;
							}
							// The wrestlers form a 2x2 grid, 0 1 over 2 3. Left/right flips the
							// column (±1) and up/down flips the row (±2). A move that would land
							// on selectedPlayer is skipped.
							if (GameMidlet.unset == 4 || GameMidlet.unset == 6) {
								if (GameMidlet.menuChoice % 2 == 0) {
									if (GameMidlet.menuChoice + 1 != GameMidlet.selectedPlayer) {
										GameMidlet.menuChoice++;
									}
								} else {
									if (GameMidlet.menuChoice - 1 != GameMidlet.selectedPlayer) {
										GameMidlet.menuChoice--;
									}
								}

								needsRepaint = true;
							} else if (GameMidlet.unset == 2 || GameMidlet.unset == 8) {
								if (GameMidlet.menuChoice < 2) {
									if (GameMidlet.menuChoice + 2 != GameMidlet.selectedPlayer) {
										GameMidlet.menuChoice += 2;
									}
								} else {
									if (GameMidlet.menuChoice - 2 != GameMidlet.selectedPlayer) {
										GameMidlet.menuChoice -= 2;
									}
								}

								needsRepaint = true;
							}
							GameMidlet.unset = -1;
							GameMidlet.lastTickTime = System.currentTimeMillis();
						}
						break;
					case 10: //Select wrestler  选择对手，不能和已选角色重复
						if ((GameMidlet.unset != -1 || (System.currentTimeMillis() - GameMidlet.lastTickTime > 400l && lastKey != -1))) {
							if (GameMidlet.unset == -1) {
								GameMidlet.unset = lastKey;
							}

							// This uses the same grid as case 9, but the tile to skip is
							// leftIndex, the player's own pick.
							if (GameMidlet.unset == 4 || GameMidlet.unset == 6) {
								if (GameMidlet.menuChoice % 2 == 0) {
									if (GameMidlet.menuChoice + 1 != leftIndex) {
										GameMidlet.menuChoice++;
									}
								} else {
									if (GameMidlet.menuChoice - 1 != leftIndex) {
										GameMidlet.menuChoice--;
									}
								}

								needsRepaint = true;
							} else if (GameMidlet.unset == 2 || GameMidlet.unset == 8) {
								if (GameMidlet.menuChoice < 2 && GameMidlet.menuChoice + 2 != leftIndex) {
									GameMidlet.menuChoice += 2;
								} else if (GameMidlet.menuChoice > 1 && GameMidlet.menuChoice - 2 != leftIndex) {
									GameMidlet.menuChoice -= 2;
								}
								needsRepaint = true;
							}
							GameMidlet.unset = -1;
							GameMidlet.lastTickTime = System.currentTimeMillis();
						}
						break;
					case 12: //Match
						//运行主要游戏
						if (GameMidlet.playerOne != null && GameMidlet.playerTwo != null) {
							if (GameMidlet.countdown != 0) {
								//玩家双方动作交互
								if ((GameMidlet.playerOne.state == PlayerState.BEATEN || GameMidlet.playerTwo.state == PlayerState.BEATEN) && holdTicks++ == 40l) {
									// The enclosing test matches on one tick only: holdTicks is
									// post-incremented, so the comparison with 40 succeeds once as
									// it passes 40.
									if (GameMidlet.playerTwo.state == PlayerState.BEATEN && GameMidlet.playerOne.state != PlayerState.CLIMB && GameMidlet.playerOne.state != PlayerState.TOP && GameMidlet.playerOne.state != PlayerState.OUT) {
										//Display message
										message = LanguageMenu.statusText;
										needsRepaint = true;
									}
								}

								if (message.equals("")) {
									// While a status message is shown, neither wrestler is
									// updated; keyPressed clears the message. Player two's update
									// runs after player one's update has already changed it.
									PlayerState.update(GameMidlet.playerOne, GameMidlet.playerTwo);
									PlayerState.update(GameMidlet.playerTwo, GameMidlet.playerOne);
								}
							}

							//Result text once the match or fall is over
							if (GameMidlet.instance.tickTimer() || GameMidlet.playerOne.state == PlayerState.OUT || GameMidlet.playerTwo.state == PlayerState.OUT) {
								//Scroll message
								if (textY > -40) {
									// textY cycles as follows. It is -100 when idle and set to 96
									// on the first tick. It then moves up 2 per tick until -40,
									// the result is reported, and it returns to -100. From 96 this
									// takes 68 ticks. The -40 test comes first because -100 is
									// also below -40.
									textY -= 2;
									if (textY < -40) {
										textY = -40;
									}
									needsRepaint = true;
								} else if (textY == -100) {
									textY = 96;
								} else {
									//Report the result
									GameMidlet.instance.finishRound(GameMidlet.playerTwo.state != PlayerState.BEATEN ? GameMidlet.playerTwo : GameMidlet.playerOne);
									// playerTwo is reported unless playerTwo.state is 40, in which
									// case playerOne is reported.
									textY = -100;
								}
							}
						}
						break;
					case 33: //Loading
						//从加载界面进入下一加载步骤
						if (GameMidlet.screenState != 15) {
							// loadingStep is post-incremented, so this tick runs step loadingStep
							// and the next tick runs the one after. The same counter drives the
							// loading bar. The flush inside enterState paints the splash before
							// splashImage is cleared, so later frames show only the bar.
							enterState(GameMidlet.loadingStep++);
						}
						//Purge splash image
						splashImage = null;
						break;
				}

				//Render the scene
				if (needsRepaint) {
					flushRepaint();
					//更新震动
					if (shakeAmount > 0) {
						// paintMatch offsets cameraY only while shakeDirection is set, and the
						// amount drops by 4 every second repainted frame. An amount of 8 gives
						// offsets 8, 0, 4, 0, then none.
						if (shakeDirection) {
							shakeAmount -= 4;
						}
						shakeDirection = !shakeDirection;
					}
				}
			}
		}

		//Repeat the run method with other threads
		GameMidlet.display.callSerially(this);
	}

	/**
	 * Runs one loading step.
	 * Steps load images and sprites, create the high score screen,
	 * and finally build the info screens and open the first menu.
	 * 
	 * @param newState the loading step to run
	 */
	public void enterState(int newState) {
		//Attempt to clear some memory
		System.gc();

		// Steps 0 to 3 each load one part. Any step of 4 or more builds the info screens and calls
		// returnToMenu or showNameForm.
		if (newState == 0) {
			images.loadAll();
		} else if (newState == 1) {
			//Load sprite set
			GameMidlet.playerOne.character.loadSet("/" + dwayne[1]);
		} else if (newState == 2) {
			//Load sprite set
			GameMidlet.playerOne.character.loadSet("/" + dwayne[3]);
		} else if (newState == 3) {
			//Load high score screen
			GameMidlet.leaderboard = new Leaderboard();
			// Leaderboard commands arrive in this canvas's commandAction, where cmdSend is
			// handled.
			GameMidlet.leaderboard.setCommandListener(this);

			//Record store missing
			if (!GameMidlet.recordStoreExists(Labels.text01)) {
				GameMidlet.instance.resetState();
			}

		} else {//Credits/Help Menu
			//Create notice
			GameMidlet.instructionsScreen = new CreditsCanvas(Labels.text11,
					LanguageMenu.optionsText + LanguageMenu.messageText + LanguageMenu.confirmText + LanguageMenu.cancelText, false);
			GameMidlet.instructionsScreen.addCommand(GameMidlet.cmdStart);

			//Create credits
			GameMidlet.infoScreen = new CreditsCanvas(Labels.text12, LanguageMenu.teamCredits
					+ LanguageMenu.artistCredits, true);
			GameMidlet.infoScreen.addCommand(GameMidlet.cmdStart);

			//创建版本信息
			GameMidlet.moreInfoScreen = new CreditsCanvas(Labels.text13,
					"WWE(TM) Cage*Version " + GameMidlet.instance.getAppProperty("MIDlet-Version") +
							LanguageMenu.trademarkNotice + LanguageMenu.copyrightNotice + LanguageMenu.disclaimerText, true);
			// cmdExit exits the app in commandAction and is removed after this line, so it is offered
			// only while loading.
			GameMidlet.moreInfoScreen.addCommand(GameMidlet.cmdStart);

			//Remove EXIT
			removeCommand(GameMidlet.cmdExit);

			//Try to load state from disk
			if (GameMidlet.recordStoreExists(Labels.text01)) {
				GameMidlet.instance.loadState();
				needsRepaint = true;
				GameMidlet.instance.returnToMenu();
			} else {
				//Force name form
				GameMidlet.nameSubmitted = true;
				GameMidlet.instance.showNameForm();
			}

			//Store time for the menu key delay
			GameMidlet.lastTickTime = System.currentTimeMillis();
		}

		//Update as necessary
		if ((GameMidlet.screenState == 33) && ((!GameMidlet.paused))) {
			// serviceRepaints makes this step's progress appear before run continues.
			flushRepaint();
		}
	}

	/**
	 * Renders the current game screen based on game state.
	 *
	 * @param g the graphics context to draw on
	 */
	protected synchronized void paint(Graphics g) {
		//Clean up clipping from last frame
		g.setClip(0, 0, 128, 96);

		//Check state
		if (GameMidlet.screenState == 12) {
			paintMatch(g);
		} else if (GameMidlet.screenState == 33) {
			//Loading screen
			if (splashImage  != null) {
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			//Paint a loading bar with its percentage text
			paintLoadingBar(g);
		} else if(GameMidlet.screenState < 12 || GameMidlet.screenState == 26){
			//Paint menu page
			paintMenu(g);
		}

		//Clear repaint flag
		needsRepaint = false;
	}

	/**
	 * Renders menu screens including character selection.
	 * Handles various menu states including option screens and high scores.
	 * 
	 * @param g the graphics context to draw on
	 */
	protected void paintMenu(Graphics g) {
		//Paint background
		paintBackground(g);

		//Set font
		g.setFont(GameMidlet.smallFont);

		//Paint header image except on wrestler selection screens
		if (GameMidlet.screenState != 9 && GameMidlet.screenState != 10 && GameMidlet.screenState != 26) {
			g.drawImage(images.getImage((byte) 9), 64, 0, Graphics.TOP | Graphics.HCENTER);
		}

		int y = 0;

		//Check state
		switch (GameMidlet.screenState) {

			case 3:
				for (int i = 0; i < menuItems[2].length; i++) {
					//Set color
					if (i == GameMidlet.menuChoice) {
						g.setColor(0xff3600);
						g.drawString(menuItems[2][i], 64 + 1, 26 + 1 + i * 13 + 6, Graphics.TOP | Graphics.HCENTER);
						g.setColor(0xffba00);
					} else {
						g.setColor(0xffff00);
					}
					g.drawString(menuItems[2][i], 64, 26 + i * 13 + 6, Graphics.TOP | Graphics.HCENTER);
				}

				//Draw instructions and status
				if (GameMidlet.selectedPlayer == -1) {
					//Paint status
					g.setColor(0xffffff);
					g.drawString(LanguageMenu.loadingText, 64, 82, Graphics.TOP | Graphics.HCENTER);
					g.drawString(LanguageMenu.successText, 64, 69, Graphics.TOP | Graphics.HCENTER);
					g.drawString(LanguageMenu.errorText, 64, 56, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 5: //Paint option menu
				y = 28;
				for (int i = 0; i < menuItems[4].length; i++) {
					//Set color
					if (i != GameMidlet.menuChoice) {
						g.setColor(0xffff00);
					} else {
						g.setColor(0xff, 0, 0);
					}
					g.drawString(menuItems[4][i] + ":", 64, y, Graphics.TOP | Graphics.HCENTER);
					if (i != GameMidlet.menuChoice) {
						g.setColor(0xffff00);
					} else {
						g.setColor(0xffffff);
					}
					y += 13;
					g.drawString(selectionOptions[i][selections[i]], 64, y, Graphics.TOP | Graphics.HCENTER);
					y += 19;
				}
				break;
			default:
				if (GameMidlet.screenState == 9 || GameMidlet.screenState == 10 || GameMidlet.screenState == 26) {
					//First paint wrestler selection action as subtitle
					g.setColor(0xffffff);
					if (GameMidlet.screenState == 10) {
						g.drawString(Labels.text03, 64, 3, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString(Labels.text02, 64, 3, Graphics.TOP | Graphics.HCENTER);
					}

					//Paint four images for character select
					int[] xt = {7, 69, 7, 69}, yt = {19, 19, 59, 59};
					// Tile positions follow the grid order used by run: 0 and 1 on top, 2 and 3
					// below.
					for (int i = 0; i < 4; i++) {
						//Paint grey background
						g.setColor(0x505050);
						g.fillRect(xt[i] + 1, yt[i] + 1, 52, 36);

						//Draw image of wrestler
						if (i == GameMidlet.menuChoice || i == leftIndex) {
							// The cursor tile and leftIndex are drawn 1 pixel up and left, and
							// are not dimmed.
							g.drawImage(images.getImage((byte) (1 + i)), xt[i] - 1, yt[i] - 1, Graphics.TOP | Graphics.LEFT);
							if (GameMidlet.selectedPlayer == i) {
								g.drawImage(images.getImage((byte) (12)), xt[i] - 1 + 27, yt[i] - 1 + 16, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							g.drawImage(images.getImage((byte) (1 + i)), xt[i], yt[i], Graphics.TOP | Graphics.LEFT);
							if (GameMidlet.selectedPlayer == i) {
								g.drawImage(images.getImage((byte) (12)), xt[i] + 27, yt[i] + 16, Graphics.TOP | Graphics.LEFT);
							}
							//Dim wrestlers that are not highlighted
							DirectGraphics v = DirectUtils.getDirectGraphics(g);
							// setARGBColor sets a partly transparent white on the same context, so
							// the following fillRect dims the tile.
							v.setARGBColor(0x88ffffff);
							g.fillRect(xt[i], yt[i], 52, 36);
						}
					}
					//选择对手状态下 标出已选角色
					if (GameMidlet.screenState == 10) {
						//Show opponent text
						g.setColor(0xffffff);
						// Adding 26 and 18 centres the label on the 52x36 tile.
						g.drawString(Labels.text21, xt[leftIndex] + 26, yt[leftIndex] + 18, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					//Paint menu items 正常菜单菜单绘制
					try {
						int menuTag = GameMidlet.screenState - 1;
						// Fewer items get more room. Five items start at 26, 14 apart; two items
						// start at 44, 20 apart.
						y = 26 + 6 * (5 - menuItems[menuTag].length);
						for (int i = 0; i < menuItems[menuTag].length; i++) {
							//Set color
							if (i == GameMidlet.menuChoice) {
								g.setColor(0xff3600);
								g.drawString(menuItems[menuTag][i], 64 + 1, y + 1, Graphics.TOP
										| Graphics.HCENTER);
								g.setColor(0xffba00);
							} else {
								g.setColor(0xffff00);
							}
							g.drawString(menuItems[menuTag][i], 64, y, Graphics.TOP | Graphics.HCENTER);
							y += 14 + 2 * (5 - menuItems[menuTag].length);
						}
					}
					catch(Exception e) {
						// An exception while drawing, such as a screenState without a menuItems
						// row, is only logged. The page keeps its background and header.
						System.out.println("MM EXCEPTION");
					}
				}
				break;
		}
	}

	/**
	 * Renders the active wrestling match.
	 * Includes camera movement, wrestler animations, health bars, and UI elements.
	 * 
	 * @param g the graphics context to draw on
	 */
	protected void paintMatch(Graphics g) {
		//Check if re-layout necessary for wrestlers
		if (needsRepaint) {
			// When playerTwo.state is 34, 35 or 38, playerTwo leads the layout and the camera follows
			// it.
			if (GameMidlet.playerTwo.state == PlayerState.CLIMB || GameMidlet.playerTwo.state == PlayerState.TOP || GameMidlet.playerTwo.state == PlayerState.OUT) {
				//Compute position with the second wrestler leading
				layoutWrestlers(GameMidlet.playerTwo, GameMidlet.playerOne);
			} else {
				//Compute position
				layoutWrestlers(GameMidlet.playerOne, GameMidlet.playerTwo);
			}
		}

		//Render sky
		g.setColor(0x6472a6);
		g.fillRect(0, 0, 128, 96);

		//Draw background image with shaking
		int xt = cameraX / 40 * 40;
		// Tiles are 40 wide. xt rounds cameraX down to a tile edge. A cameraX of 52 gives xt 40
		// and 5 tiles starting at x -12.
		int segments = (cameraX + 128) / 40 + 1; //This is number of background segments to draw
		if (shakeDirection) {
			// The shake offset is written into cameraY itself; layoutWrestlers recomputes cameraY
			// whenever needsRepaint is set.
			cameraY -= shakeAmount;
		}
		for (int i = 0; i < segments; i++) {
			g.drawImage(images.getImage((byte) 7), -cameraX + xt + i * 40, -cameraY, Graphics.TOP | Graphics.LEFT);
		}

		//Draw main corner turnbuckles
		DirectGraphics v = DirectUtils.getDirectGraphics(g);
		Image cornerLeft = images.getImage((byte) 6), cornerRight = images.getImage((byte) 5);
		int wallOffset = 39;
		int playerOffset = 30;
		v.drawImage(cornerLeft, -cameraX + playerOffset, -cameraY + 35, Graphics.TOP
				| Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		g.drawImage(cornerRight, -cameraX + wallOffset, -cameraY + 35, Graphics.TOP
				| Graphics.LEFT);
		v.drawImage(cornerRight, -cameraX + wallOffset + 51, -cameraY + 35, Graphics.TOP
				| Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		g.drawImage(cornerLeft, -cameraX + 141, -cameraY + 35, Graphics.TOP
				| Graphics.LEFT);

		//Draw clock
		if (GameMidlet.blinkPhase) {
			g.setColor(0, 0, 0);
		} else {
			g.setColor(0xff);
		}
		if (GameMidlet.countdown != -1) {
			g.setFont(GameMidlet.smallFont);
			// The clock is shown as m:ss, so 75 shows as 1:15; a countdown of -1 hides it.
			g.drawString("" + GameMidlet.countdown / 60 + ":" + GameMidlet.countdown % 60 / 10 + GameMidlet.countdown % 60 % 10, 64, 0, Graphics.TOP | Graphics.HCENTER);
		}

		//Display wrestler names
		g.setFont(GameMidlet.bodyFont);
		g.setColor(0xffff00);
		g.setColor(0xff, 0, 0);

		// Player one's name is at x 4 over its bar, and player two's is
		// right-aligned at 124.
		g.drawString(wrestlerNames[leftIndex], 4, 3, Graphics.TOP | Graphics.LEFT);
		g.drawString(wrestlerNames[rightIndex], 128 - 4, 3, Graphics.TOP | Graphics.RIGHT);
		paintHealthBar(g, GameMidlet.playerOne.health, 3);
		paintHealthBar(g, GameMidlet.playerTwo.health, 80);

		//Draw wrestlers
		if (GameMidlet.playerOne.depth < GameMidlet.playerTwo.depth) {
			//Paint entities the correct way to make sure one displays on top
			paintWrestler(g, GameMidlet.playerOne);
			// The smaller depth is drawn first, so the larger depth ends up on top; on a tie, playerOne is
			// drawn last.
			paintWrestler(g, GameMidlet.playerTwo);
		} else {
			//Same but here opponent is on top
			paintWrestler(g, GameMidlet.playerTwo);
			paintWrestler(g, GameMidlet.playerOne);
		}

		//Display message box
		g.setClip(0, 0, 128, 96);
		// Penalties 0, 1 and 2 each have their own hint text; the status message shows only from 3
		// on.
		if (GameMidlet.penalties < 3) {
			String str = Labels.text20;
			if (GameMidlet.penalties == 0) {
				str = LanguageMenu.endText;
			} else if (GameMidlet.penalties == 1) {
				str = Labels.text22;
			}
			//Paint message box
			paintMessageBox(g, str);
		} else if(!message.equals("")){
			//Paint message
			paintMessageBox(g, message);
		}

		//Draw result text
		g.setColor(0xff, 0, 0);
		g.setFont(GameMidlet.smallFont);

		if (GameMidlet.countdown == 0) {
			if (GameMidlet.playerOne.champion == 0) {
				g.drawString(Labels.text27, 64, textY, Graphics.TOP | Graphics.HCENTER);
				g.drawString(Labels.text17, 64, textY + 17, Graphics.TOP | Graphics.HCENTER);
				g.drawString(Labels.text18, 64, textY + 34, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(Labels.text19, 64, textY, Graphics.TOP | Graphics.HCENTER);
				g.drawString(Labels.text28, 64, textY + 17, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (GameMidlet.playerOne.state == PlayerState.OUT) {
			// The 94-row clip hides the bottom two rows for this result text.
			g.setClip(0, 0, 128, 94);

			if (GameMidlet.phase != 3 && GameMidlet.phase != 5) {
				if (GameMidlet.playerOne.characterId != GameMidlet.selectedPlayer) {
					g.drawString(wrestlerNames[GameMidlet.playerOne.characterId], 64, textY, Graphics.TOP | Graphics.HCENTER);
					g.setFont(GameMidlet.bodyFont);

					//Add win for opponent
					g.drawString(Labels.text24, 64, textY + 15, Graphics.TOP | Graphics.HCENTER);
				} else {
					//Paint message now player has won
					g.drawString(Labels.text19, 64, textY, Graphics.TOP | Graphics.HCENTER);
					g.drawString(Labels.text28, 64, textY + 15, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				if (GameMidlet.playerOne.characterId != GameMidlet.selectedPlayer) {
					g.drawString(Labels.text29, 64, textY, Graphics.TOP | Graphics.HCENTER);
					g.drawString(Labels.text28, 64, textY + 15, Graphics.TOP | Graphics.HCENTER);
				} else {
					//Paint message now player has won
					g.drawString(Labels.text19, 64, textY, Graphics.TOP | Graphics.HCENTER);
					g.drawString(Labels.text28, 64, textY + 15, Graphics.TOP | Graphics.HCENTER);
				}
			}
		} else {
			g.drawString(Labels.text30, 64, textY, Graphics.TOP | Graphics.HCENTER);
			g.drawString(wrestlerNames[GameMidlet.playerTwo.characterId] + Labels.text23, 64, textY + 15, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Renders a wrestler with appropriate animation frame.
	 * Handles mirroring and special state animations.
	 * 
	 * @param g the graphics context to draw on
	 * @param player the wrestler state to render
	 */
	protected void paintWrestler(Graphics g, PlayerState player) {
		//Cache image
		DirectGraphics v = DirectUtils.getDirectGraphics(g);
		Image img = player.character.frame(player.frames[player.step]);
		// Mirrored x reflects the sprite around screenX + climbOffset. At 54 and 0, offset 5 and a 20-wide
		// image, the plain copy spans 59 to 79 and the flipped copy spans 29 to 49. The sprite's
		// bottom sits 2 pixels above screenY, shifted by height.
		int x = player.screenX + player.offsets[player.step] + player.climbOffset, mirroredX = player.screenX - (img.getWidth() + player.offsets[player.step]) + player.climbOffset, y = player.screenY - img.getHeight() - 2 + player.height;

		if ((player.state == PlayerState.KICK) && (player.facing == 1)) {
			x += 10;
		}

		//Clear clipping
		g.setClip(0, 0, 128, 96);

		//Paint wrestler's shadow
		int shadowY = player.screenY;
		byte shadowFrame = 10;
		// Frame 10 is used while state is 20, 5 or 16, or 40 without timedOut; every other case uses 11.
		if (player.state != PlayerState.SLAMMED && player.state != PlayerState.THROWN && (player.state != PlayerState.BEATEN || player.timedOut) && player.state != PlayerState.DOWN) {
			shadowFrame++;
		}

		// For negative height the sprite rises by -height while the shadow drops as much. A height of
		// -6 puts the sprite bottom at screenY - 8 and the shadow centre at screenY + 6.
		if (player.height < 0) {
			shadowY -= player.height;
		}
		g.drawImage(images.getImage(shadowFrame), player.screenX - images.getImage(shadowFrame).getWidth() / 2 + player.climbOffset, shadowY - images.getImage(shadowFrame).getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		//Determine whether to mirror sprite
		if (player.state == PlayerState.SLAMMED || (player.state == PlayerState.JUMP && player.moveFacing != 0) || (player.state == PlayerState.THROW && player.moveFacing != 0)) {
			// In these cases facing comes from moveFacing: values 2 and 3 draw unmirrored, and any other
			// value draws mirrored.
			if (player.moveFacing == 2 || player.moveFacing == 3) {
				//Unmirrored sprite
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				//Mirror sprite
				v.drawImage(img, mirroredX, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
		} else if (player.state == PlayerState.CAGE || player.state == PlayerState.CLIMB) {
			//Check which side sprite is on
			if (player.x < 90) {
				//Mirror sprite
				v.drawImage(img, mirroredX, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			} else {
				//Unmirrored sprite
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			}
		} else if (player.state == PlayerState.THROWN && player.push == 8) {
			// In state 5, a push of 8 draws unmirrored and -8 mirrored; other values fall to the facing
			// test.
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		} else if (player.state == PlayerState.THROWN && player.push == -8) {
			v.drawImage(img, mirroredX, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		} else //Unmirrored when facing 0 or in state 38
		if (player.facing == 0 || player.state == PlayerState.OUT) {
			//Unmirrored sprite
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			//Mirror sprite
			v.drawImage(img, mirroredX, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * Renders the health bar of one wrestler.
	 * The first 13 pixels of the bar are red, the rest yellow.
	 * 
	 * @param g the graphics context to draw on
	 * @param val the current health value (0-200)
	 * @param x the x-coordinate for the health bar
	 */
	protected void paintHealthBar(Graphics g, int val, int x) {
		//Compute health bar length from value
		//Val can be anywhere from 0 to 200
		//So compute health as a percentage of 43 pixels
		int health = 43 * (100 * val / 200) / 100;
		// The bar scales over 43 pixels: val 200 gives 43 and 100 gives 21. A val of 3 gives 0,
		// which is raised to 1, so any positive health stays visible.
		if (health == 0) {
			health = 1;
		}

		//Paint health bar in two colours
		if (val > 0) {
			g.setColor(0xff0000);
			if (health > 13) {
				// The first 13 pixels are red. Yellow starts at x + 14, where the divider line is
				// drawn.
				g.fillRect(x + 1, 18, 13, 4);

				g.setColor(0xffff00);
				g.fillRect(x + 1 + 13, 18, health - 13, 4);
			} else {
				g.fillRect(x + 1, 18, health, 4);
			}
		}

		//绘制外框线
		g.setColor(0x00ff00);
		g.drawRect(x, 17, 44, 5);
		g.setColor(0x0005ff);
		g.drawLine(x + 14, 16, x + 14, 24);

	}

	/**
	 * Renders the loading progress bar with current percentage.
	 * 
	 * @param g the graphics context to draw on
	 */
	static void paintLoadingBar(Graphics g) {
		//Paint red bar background
		g.setColor(0xff0000);
		g.fillRect(0, 82, 128, 14);

		//Paint moving loading bar
		int width = 126 * GameMidlet.loadingStep / GameMidlet.loadingSteps;
		// loadingSteps must not be 0. Step 2 of 5 gives 50 pixels and 40 %.
		g.setColor(0x00ff00);
		g.fillRect(1, 83, width, 12);

		//Paint percentage text, red over the green part
		g.setFont(GameMidlet.bodyFont);
		String loadingStatus = Labels.text38 + (GameMidlet.loadingStep * 100 / GameMidlet.loadingSteps) + " %";
		// The text is drawn first in green, then in red clipped to the filled part so it stays
		// readable over the bar. The narrowed clip stays until paint resets it.
		for (int i = 0; i < 2; i++) {
			g.drawString(loadingStatus, 64, 86, Graphics.TOP | Graphics.HCENTER);
			if (i == 0) {
				g.setColor(0xff0000);
				g.setClip(1, 84, width, 12);
			}
		}
	}

	/**
	 * Renders a message box with text overlay.
	 * The box size adjusts to fit the text content.
	 * Lines are split at '\n', or at '*' when the text has no '\n'.
	 * 
	 * @param g the graphics context to draw on
	 * @param text the message to display
	 */
	static void paintMessageBox(Graphics g, String text) {
		//Compute size of text box 最大行数
		int x = 0, y = 0, h = 0, maxWidth = 0;
		if (text.length() > 30) {
			g.setFont(GameMidlet.bodyFont);
		} else {
			g.setFont(GameMidlet.smallFont);
		}
		h = g.getFont().getHeight();
		// Lines end at '\n'; '*' is used only once no '\n' remains after x. Looping while x <=
		// length means a trailing separator adds an empty line, and empty text gives one line.
		// "AB*CD" gives 2 lines, and so does "AB*".
		while (x <= text.length()) {
			//Check return point for string segment
			int lineEnd = text.indexOf('\n', x);
			if (lineEnd == -1) {
				lineEnd = text.indexOf('*', x);
			}
			if (lineEnd == -1) {
				lineEnd = text.length();
			}
			String s = text.substring(x, lineEnd);
			int stringWidth = g.getFont().stringWidth(s);
			if (maxWidth < stringWidth) {
				maxWidth = stringWidth;
			}
			x = lineEnd + 1;
			y++;
		}
		// The box is 8 pixels wider than the widest line and 4 taller than the text, centred on
		// the 128x96 screen. Text starts at 48 - y*h/2, about 2 pixels below the box top.
		int width = maxWidth + 8, height = h * y + 4, heightCanvas = 96;

		int px = (128 - width) / 2, py = (heightCanvas - height) / 2;

		//Draw shadow under the box
		g.setColor(0x505050);
		g.fillRect(px + 2, py + 2, width + 3, height + 3);

		//Fill the box
		g.setColor(0x790000);
		g.fillRect(px, py, width, height);

		//Draw rectangle of colors
		int xt = 0xffff00;
		for (int i = 0; i < 3; i++) {
			g.setColor(xt);
			g.drawRect(px - i, py - i, width + (2 * i), height + (2 * i));
			// Shifting 8 bits left and keeping 24 bits gives 0xffff00, then 0xff0000, then 0. The
			// int overflow at the last step still leaves 0 after %.
			xt *= 256;
			xt %= 0x1000000;
		}

		//Paint message lines centered vertically
		int xt1 = 64, yt = (heightCanvas / 2) - (y * h) / 2;
		x = 0;
		g.setColor(0xffff00);
		while (x <= text.length()) {
			//Check return point for string segment
			int lineEnd = text.indexOf('\n', x);
			if (lineEnd == -1) {
				lineEnd = text.indexOf('*', x);
			}
			if (lineEnd == -1) {
				lineEnd = text.length();
			}

			String s = text.substring(x, lineEnd);
			g.drawString(s, xt1, yt, Graphics.TOP | Graphics.HCENTER);

			x = lineEnd + 1;
			yt += h;
		}
	}

	/**
	 * Renders the tiled menu background.
	 * Creates a repeating pattern using grid tiles.
	 * 
	 * @param g the graphics context to draw on
	 */
	static void paintBackground(Graphics g) {
		//Set clipping correctly
		g.setClip(0, 0, 128, 96 + 40);

		//Paint background
		for (byte i = 0; i < 10; i++) {
			for (byte xt = 0; xt < 128 / 10 + 1; xt++) {
				g.drawImage(images.getImage((byte) (8)), xt * 10, i * 10, Graphics.TOP | Graphics.LEFT);
			}
		}
	}


	/**
	 * Transitions the game canvas to a not shown state.
	 * Called when the canvas is hidden by the system (e.g., incoming call).
	 */
	public void hideNotify() {
		// MicroEmulator shows and then hides a canvas that is set current while it is current
		// already; it stays shown, so both are no change.
		if (isShown()) {
			return;
		}
		//Reset the current key
		GameMidlet.unset = -1;
		// Clearing both key fields stops a key held when the canvas was hidden from repeating
		// after it returns.
		lastKey = -1;

		//Pause game
		GameMidlet.paused = true;

		//Free some memory
		images.reset();
	}

	protected void keyPressed(int keyPressEvent) {
		lastKey = -1;
		if(GameMidlet.screenState == 12){
			// During a match with penalties at 0, the first key only advances the hint. This
			// applies to a non-negative code or a game action. It returns early with lastKey at -1
			// and unset untouched.
			if(GameMidlet.penalties == 0 && (keyPressEvent > -1 || getGameAction(keyPressEvent) > 0)){
				//首次按键只推进提示，不作为操作
				GameMidlet.penalties = 1;
				GameMidlet.lastTickTime = System.currentTimeMillis();
				return;
			}
			else if(!message.equals("")) {
				// Any other key in a match dismisses the status message, which lets run update the
				// wrestlers again.
				message = "";
			}
		}
		//Map key to direction code
		if (keyPressEvent == KEY_NUM4 || getGameAction(keyPressEvent) == LEFT) {
			// Unmapped keys leave lastKey at -1. The final copy into unset then cancels any press
			// run has not handled yet.
			lastKey = 4;
		}else if(keyPressEvent == KEY_NUM6 || getGameAction(keyPressEvent) == RIGHT) {
			lastKey = 6;
		} else if (keyPressEvent == KEY_NUM8 || getGameAction(keyPressEvent) == DOWN) {
			lastKey = 8;
		} else if (keyPressEvent == KEY_NUM2 || getGameAction(keyPressEvent) == UP) {
			lastKey = 2;
		}
		else if (keyPressEvent == KEY_NUM3) {
			lastKey = 3;
		}
		else if (keyPressEvent == KEY_NUM1) {
			lastKey = 1;
		}
		else if (keyPressEvent == KEY_NUM7) {
			lastKey = 7;
		}
		else if (keyPressEvent == KEY_NUM9) {
			lastKey = 9;
		}
		else if (keyPressEvent == KEY_NUM0) {
			lastKey = 10;

		}
		else if (keyPressEvent == KEY_NUM5) {
			lastKey = 5;
		}

		//Update table
		GameMidlet.unset = lastKey;
	}

	protected void keyReleased(int keyReleaseEvent) {
		//Check event
		lastKey = -1;
		//状态13下松开按键即清除输入
		if(GameMidlet.playerOne.state == PlayerState.HOLD){
			// Releasing a key always stops the held-key repeat. A press not yet handled is dropped
			// only when playerOne.state is 13.
			GameMidlet.unset = -1;
		}

	}

	/**
	 * Called when the canvas is shown on screen.
	 * Resumes the game by resetting pause states and flushing images.
	 */
	public void showNotify() {
		if (isShown()) {
			return;
		}
		//Clear flag
		GameMidlet.unset = -1;
		lastKey = -1;

		if (!paused) {
			// paused is cleared by every showNotify and set again by cmdNo. A later show during a
			// match therefore drops the match and opens menu state 4.
			if(GameMidlet.screenState == 12) {
				//从比赛中被打断 回到菜单
				GameMidlet.screenState = 4;
				GameMidlet.menuChoice = 0;
				GameMidlet.instance.updateCommands(false);
			}
		}
		//Unpause game
		GameMidlet.paused = false;
		paused = false;

		images.reset();
	}


}
