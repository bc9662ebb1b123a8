/*
 * Runs a menu-driven match game as a state machine keyed on the static screenState code, with the
 * selection on each screen in menuChoice. The handlers handleCommand, goBack, advanceState and
 * startNewGame read these two values, then switch screens and the canvas soft-key commands.
 * startApp blocks until a language is chosen, loads that text file, and then starts the canvas on
 * its own thread. During a match, tickTimer runs a once-per-second countdown, and finishRound
 * scores the result and moves the progression value phase. Progress is kept as one record in a
 * record store: the left pick, phase, previous opponents, selected player, score, streak, wins and
 * two selections. saveState writes that record and loadState reads it, so their byte orders must
 * match.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameMidlet extends MIDlet        {
	/**
	 * Set by the first startApp and cleared by destroyApp; both methods test it, so a second call
	 * of either does nothing.
	 */
	static GameMidlet              instance;
        static Display          display;
	/**
	 * Exists only while the name form is shown; case 30 of handleCommand reads it and then drops
	 * it.
	 */
	static TextField        nameField;
	static GameCanvas       gameCanvas;
	/**
	 * advanceState loads playerOne with the left pick (GameCanvas.leftIndex) and playerTwo with
	 * the right pick (GameCanvas.rightIndex).
	 */
	static PlayerState      playerOne = new PlayerState();
	static PlayerState      playerTwo = new PlayerState();
	static boolean          nameSubmitted;
	static int              unset = -1;
	/**
	 * Millisecond time of the last one-second step; advanceState sets it when a match starts, and
	 * tickTimer measures from it.
	 */
	static long             lastTickTime;
	/**
	 * Set only by pauseApp; it is separate from GameCanvas.paused, which the screen switches set.
	 */
	static boolean          paused;
        /**
         * Highlighted entry on the current screen. Most transitions reset it to 0, and the pick
         * screens copy it into a character index.
         */
        static byte             menuChoice;
        /**
         * Screen code; for example 1 is the main menu, 12 a running match, 30 the name form and 33
         * the state right after start-up.
         */
        static int              screenState;
        static int              loadingStep;
	/**
	 * Seconds left in the match; -1 means the match has no time limit.
	 */
	static int              countdown;
	static boolean          blinkPhase;
	/**
	 * Start-up counter for tickTimer. While it is 1 or 2 it rises by one each second, the clock
	 * only runs once it reaches 3, and at 0 neither it nor the clock moves.
	 */
	static int              penalties;
	static int              loadingSteps = 4;
	/**
	 * Progression step. It is 4 or 1 after the first choice on screen 3; phases 1 and 2 store
	 * their opponent in previousPicks, and phases 3 and 5 fight selectedPlayer.
	 */
	static byte             phase;
	/**
	 * Character index to avoid in the random draw, or to face directly in phases 3 and 5; -1 means
	 * none.
	 */
	static byte             selectedPlayer = -1;
	/**
	 * True after the left pick was just made in phase 4, so Back from screen 10 goes back to
	 * picking instead of to the main menu.
	 */
	static boolean          repickOnBack;
	/**
	 * Opponents from phases 1 and 2, with -1 for none; the random draw never picks them again.
	 */
	static byte[]           previousPicks = new byte[2];
	/**
	 * score is the running total; roundPoints is this match's bonus, which resetRound clears and
	 * finishRound adds on top of a fixed 10.
	 */
	static int score, roundPoints;
	public static Command   cmdStart;
	public static Command   cmdSelect;
	public static Command   cmdNo;
	public static Command   cmdExit;
	public static Command   cmdSubmit;
	public static Command   cmdBack;
	public static Command   cmdSend;
	public static Command   cmdYes;
        public static String    resourcesUrl;
	public static CreditsCanvas infoScreen;
	public static CreditsCanvas moreInfoScreen;
	public static CreditsCanvas instructionsScreen;
	public static Leaderboard   leaderboard;
	public LanguageMenu languageScreen = new LanguageMenu();
	public boolean	started = false;
        static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Draws a 128x75 header whose title is printed twice, black then yellow one pixel down and
	 * right, as a shadow. Below it come three lines centred at x 64. The image goes into a Form
	 * with a 10-character field prefilled with the stored name; state 30 makes handleCommand
	 * validate that name when Start is pressed.
	 */
	void showNameForm()     {
                Image ni = Image.createImage(128, 75);
                Graphics g = ni.getGraphics();
                g.setFont(smallFont);
		CreditsCanvas.drawHeader(g);
                g.setColor(0x000000);
         	g.drawString(Labels.text04, 3, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffff00);
        	g.drawString(Labels.text04, 4, 1, Graphics.LEFT | Graphics.TOP);
                g.drawString(LanguageMenu.promptText, 64, 19, Graphics.HCENTER | Graphics.TOP);
		g.drawString(LanguageMenu.buttonText, 64, 33, Graphics.HCENTER | Graphics.TOP);
		g.drawString(LanguageMenu.hintText, 64, 47, Graphics.HCENTER | Graphics.TOP);

		Form          screen    = new Form(null);
		screen.setCommandListener(gameCanvas);
		// Image.createImage(ni) takes an immutable snapshot of the mutable drawing buffer for the
		// form item.
		screen.append(new ImageItem(null, Image.createImage(ni), ImageItem.LAYOUT_LEFT, null));
		nameField               = new TextField(null, Leaderboard.playerName, 10, TextField.ANY);
		screen.append(nameField);
		screen.addCommand(cmdStart);

		display.setCurrent(screen);
		screenState     = 30;
	}

	/**
	 * Folds a random int to a non-negative value and keeps its last two decimal digits; for
	 * example -1234 becomes 1234 and then 34.
	 */
	static int randomPercent()	{
	    	Random gen = new Random();
	        int v = gen.nextInt();

                if (v < 0)      v = -v;
	    	return v % 100;
	}

	protected void startApp()     {
            if ( instance == null )     {   
                instance = this;
                display = Display.getDisplay(this);                

		if (!started) {
        	        started = true;
			languageScreen.setCommandListener(languageScreen);                        
                        display.setCurrent(languageScreen);
			
			while (!languageScreen.selectDone) try { Thread.sleep(50); } catch (Exception e) {};

			// Indexes 0 to 4 each load one text resource; any other index loads none.
			switch (languageScreen.selectedIndex)	{
			  case 0:     languageScreen.loadResources("/en.txt");       break;
			  case 1:     languageScreen.loadResources("/fr.txt");       break;
			  case 2:     languageScreen.loadResources("/it.txt");       break;
			  case 3:     languageScreen.loadResources("/de.txt");       break;
			  case 4:     languageScreen.loadResources("/es.txt");       break;
			}
        	        // The language screen is needed only once, so dropping it and asking for
        	        // garbage collection frees its memory before the canvas is built.
        	        languageScreen = null;                        	        
			System.gc();                        
			try { Thread.sleep(100); } catch (Exception e) {};
		}	

		gameCanvas = new GameCanvas(this);
		// Start-up state 33 tells returnToMenu that there is nothing to resume yet.
		screenState = 33;
	
                // A missing or bad splash image is ignored, and GameCanvas.splashImage keeps its
                // previous value.
                try{
                    GameCanvas.splashImage = Image.createImage("/Cybiko.png");
                } catch (Exception e)     {
		}
		GameCanvas.paused = true;
                display.setCurrent(gameCanvas);
                // getAppProperty returns null when the descriptor lacks the key.
                Leaderboard.leaderboardUrl = getAppProperty("URL-Leaderboard"); 
                resourcesUrl = getAppProperty("URL-Resources");
		// The canvas runs as a Runnable on its own thread from here on.
		new Thread(gameCanvas).start();
            }
	}

	protected void pauseApp()     {
		paused          = true;
	}

	/**
	 * Saves the leaderboard if one exists; clearing instance makes a second call a no-op.
	 */
	protected void destroyApp(boolean unconditional)     {
            if ( instance != null )     {
		if (leaderboard != null) {
		    leaderboard.save();
		}
                instance = null;
                notifyDestroyed();
            }
	}


	/**
	 * Returns to the canvas. With reset it starts a fresh run but keeps the left pick. For
	 * example, with phase 1, left 0 and right 2, selectedPlayer becomes 2; resetState then wipes
	 * everything and left is restored to 0.
	 */
	public void resumeGame(boolean reset) {
                byte    i;

		menuChoice      = 0;
		if (reset)	{
		    gameCanvas.removeCommand(cmdBack);
		    gameCanvas.removeCommand(cmdSelect);
		}
		GameCanvas.paused = true;		
                display.setCurrent(gameCanvas);
		GameCanvas.images.reset();

		if (reset)	{
			i               = GameCanvas.leftIndex;
			if ((phase != 4) || (selectedPlayer == i)) selectedPlayer  = GameCanvas.rightIndex;
			// resetState sets leftIndex to -1, which is why it is saved in i first and put back
			// afterwards.
			resetState();
			GameCanvas.leftIndex     = i;
			setMainScreen();
			gameCanvas.addCommand(cmdExit);
			gameCanvas.addCommand(cmdSelect);
		}

		gameCanvas.flushRepaint();
	}

	/**
	 * Leaves a finished match. In phases 2, 3 and 5 it forces screen 9 and calls advanceState,
	 * which starts the next match at once with a newly drawn or forced opponent. Phase 0 goes to
	 * the main menu, and phases 1 and 4 stay on the current screen.
	 */
	public void returnToMenu() {
	    	menuChoice      = 0;	
		if (screenState != 33) {
		    resumeGame(false);
		}

		if ((phase == 2) || (phase == 3) || (phase == 5))	{
		    screenState     = 9;
		    advanceState();
		} else if (phase == 0) {
			setMainScreen();
			gameCanvas.addCommand(cmdExit);
			gameCanvas.addCommand(cmdSelect);
		}

		GameCanvas.paused = true;
		display.setCurrent(gameCanvas);
		gameCanvas.flushRepaint();
	}

	/**
	 * true shows Submit for a running match; false swaps back to Select and Back.
	 */
	public void updateCommands(boolean b)	{
		if (b)	{
			gameCanvas.removeCommand(cmdSelect);
			gameCanvas.removeCommand(cmdBack);
			gameCanvas.addCommand(cmdSubmit);
		} else {
			gameCanvas.removeCommand(cmdSubmit);
			gameCanvas.addCommand(cmdSelect);
			gameCanvas.addCommand(cmdBack);
		}
	}

	/**
	 * Acts on the current screen when its command fires, switching by screenState.
	 */
	public void handleCommand() {
		switch (screenState)	{
		  // Instructions opened from the main menu go back to the main menu.
		  case 13:
			    setMainScreen();
			    GameCanvas.paused = true;
			    display.setCurrent(gameCanvas);

			    break;

		  // Instructions opened from the in-match menu go back to that menu, screen 4.
		  case 14:
			    screenState     = 4;
			    menuChoice      = 0;
			    GameCanvas.needsRepaint = true;
			    GameCanvas.paused = true;
                	    display.setCurrent(gameCanvas);

			    break;

		  case 15:	destroyApp(false);  	    break;
		  case 16:	returnToMenu();  	    break;


		  case 30:
			    // Newlines become spaces and the text is trimmed; a blank name leaves the form on
			    // screen and changes nothing.
			    if ((nameField.getString().replace('\n', ' ').trim().length()) > 0)	{
			    	Leaderboard.playerName = nameField.getString().replace('\n', ' ').trim();
				leaderboard.setScore(0);

				// A selectedPlayer equal to the left pick or to playerOne's character would block
				// the draw, so it is cleared.
				if ((GameCanvas.leftIndex == selectedPlayer) || (playerOne.characterId == selectedPlayer)) selectedPlayer = -1;

				resetState();
				nameField = null;

				if (nameSubmitted){
					setMainScreen();
					gameCanvas.addCommand(cmdExit);
					gameCanvas.addCommand(cmdSelect);
				} else   {
					screenState = 6;
					menuChoice = (byte)0;
				}

				playerOne.winCount  = 0;
        			GameCanvas.paused = true;
       				display.setCurrent(gameCanvas);
				gameCanvas.repaint();
	   			// Writes the reset form of the progress record before the leaderboard is saved.
	   			saveState(true);
		 	    	leaderboard.save();
			    }

			    break;

		  // Both info screens return to the submenu, screen 2.
		  case 18:
		  case 19:
		    	    screenState = 2;
			    menuChoice = (byte)0;
                    	    GameCanvas.needsRepaint = true;
                	    GameCanvas.paused = true;
                	    display.setCurrent(gameCanvas);

		  	    break;

		  // Maps 31 to 20 and 32 to 21 while the leaderboard is shown.
		  case 31:
		  case 32:
			    if (screenState == 31)      screenState     = 20;
			    else                        screenState     = 21;
                	    display.setCurrent(leaderboard);

			    break;

		  // phase must be 0 before returnToMenu so that it opens the main menu; the left pick is
		  // kept across resetState.
		  case 23:
			    phase = 0;
			    byte    i = GameCanvas.leftIndex;

	     		    returnToMenu();
			    resetState();
			    GameCanvas.leftIndex = i;
			    break;

		  // Takes the left pick from the highlight if none is set yet, saves it, and moves on to
		  // screen 6 with Back and Select.
		  case 26:
			    playerOne.winCount     = 0;
			    resetState();
			    if (GameCanvas.leftIndex == -1) GameCanvas.leftIndex        = menuChoice;
	   		    saveState(true);
			    gameCanvas.removeCommand(cmdStart);
 			    gameCanvas.addCommand(cmdBack);
			    gameCanvas.addCommand(cmdSelect);
			    screenState = 6;
			    menuChoice = 0;

			    break;
		}
	}

	/**
	 * From screen 24 it opens the name form; otherwise it opens pick screen 26 with Start and
	 * clears the left pick.
	 */
	public void startNewGame() {
		menuChoice = 0;

		if (screenState == 24)      {
			showNameForm();
			nameSubmitted     = false;
		} else {
			screenState             = 26;
			// menuChoice was just set to 0, so this moves the highlight to 1 only when
			// selectedPlayer is 0.
			if (menuChoice == selectedPlayer)    menuChoice = (byte)1;
			gameCanvas.removeCommand(cmdBack);
			gameCanvas.removeCommand(cmdSelect);
			gameCanvas.addCommand(cmdStart);
                    	GameCanvas.paused = true;
                	display.setCurrent(gameCanvas);
               		GameCanvas.leftIndex       = -1;
		}
	}
	/**
	 * Back key. Screens 2, 3, 6 and 7 lead to the main menu, 4 resumes the match, 5 goes to 2, 8
	 * to 4 and 9 to 3; 27/28 and 20/21 return to 8/7.
	 */
	public void goBack()	{
		menuChoice = 0;
		switch (screenState)	{
		  case 2:
                  case 3:
                  case 6:
                  case 7:
			   setMainScreen();
			   gameCanvas.removeCommand(cmdBack);
			   gameCanvas.addCommand(cmdExit);
			   break;

		  case 4:
			   screenState = 12;
			   GameCanvas.needsRepaint = true;
			   updateCommands(true);

			   break;

                  case 5:
		  	   screenState = 2;
			   gameCanvas.addCommand(cmdSelect);

			   break;

		  case 8:
			   screenState     = 4;
			   break;

		  case 9: 	screenState = 3;	break;

                  case 10: 
                     	// Without a pending re-pick, Back leaves to the main menu; with one, it
                     	// clears the left pick and reopens screen 9.
                     	if (!repickOnBack) {
			    setMainScreen();
			    gameCanvas.removeCommand(cmdBack);
			    gameCanvas.addCommand(cmdExit);	 
			} else {
			    screenState = 9;
			    menuChoice = (byte)0;
			    GameCanvas.leftIndex = -1;
			    repickOnBack = false;
			    break;
			}

			break;

                  case 27:
                  case 28:

       			if (screenState == 27)      screenState     = 8;
	    		else    screenState     = 7;
                	GameCanvas.paused = true;
                	display.setCurrent(gameCanvas);

			break;

                  case 20:
                  case 21:

			if (screenState == 20)      screenState     = 8;
			else    screenState     = 7;
                	GameCanvas.paused = true;
                	display.setCurrent(gameCanvas);

			break;
		}
	}

	/**
	 * Select key. Each case moves to the next screen for the highlighted entry, and some cases
	 * fall through so that one press can finish several steps.
	 */
	public void advanceState()	{
		switch (screenState)	{
		    // Opens a yes/no dialog whose title and text depend on the highlight: choice 0 leads
		    // to screen 24 and any other choice to screen 25.
		    case 6:
		    {
			String  sn  = Labels.text05;
			String  title;

			if (menuChoice == 0)        {
				screenState     = 24;
				title   = Labels.text07;
				sn += Labels.text06;
			} else {
				screenState     = 25;
				title   = Labels.text08;
				sn += Labels.text09;
			}

                        CreditsCanvas   gd       = new CreditsCanvas(title, sn + Labels.text10 + Labels.text14, false);
			gd.addCommand(cmdYes);
            		gd.addCommand(cmdNo);
                	GameCanvas.needsRepaint = true;
			gd.scrollY = 68;
            		display.setCurrent(gd);

                	break;
		    }

		    case 2:

		    	// Submenu: entry 0 opens screen 5, and entries 1 and 2 open the two info screens
		    	// scrolled to y 36.
		    	if ((menuChoice == 0) )  	{
			    screenState     = 5;
			    gameCanvas.removeCommand(cmdSelect);
			    menuChoice      = 0;
		 	} else if (menuChoice == 1) {
			    screenState     = 18;
                    	    infoScreen.scrollY = 36;
                	    display.setCurrent(infoScreen);
			} else if (menuChoice == 2) {
			    screenState     = 19;
                    	    moreInfoScreen.scrollY = 36;
                	    display.setCurrent(moreInfoScreen);
			}
			break;

		  case 1:
		  	// Main-menu entries 0 to 4 lead to screens 3, 6, 7, 2 and 13; Exit is swapped for Back
		  	// except for the instructions.
		  	if (menuChoice == 0) {
				    screenState     = 3;
				    gameCanvas.removeCommand(cmdExit);
				    gameCanvas.addCommand(cmdBack);
			} else if (menuChoice == 1) {
			    	    screenState = 6;
				    gameCanvas.removeCommand(cmdExit);
				    gameCanvas.addCommand(cmdBack);
                        } else if (menuChoice == 2)   {
			    	    screenState = 7;
				    gameCanvas.removeCommand(cmdExit);
				    gameCanvas.addCommand(cmdBack);
			} else if (menuChoice == 3)   {
			    	    screenState = 2;
				    gameCanvas.removeCommand(cmdExit);
				    gameCanvas.addCommand(cmdBack);
			} else if (menuChoice == 4)   {
			    	    screenState = 13;
                    		    instructionsScreen.scrollY = 73;
                		    display.setCurrent(instructionsScreen);
			}

			// Screen 3 opens with entry 1 highlighted.
			if (screenState == 3)       menuChoice = 1;
			else			    menuChoice = 0;

                	break;

		case 3:
			// Choice 0 starts phase 4, where the opponent is picked by hand; any other choice
			// starts phase 1, where the opponent is drawn.
			if (menuChoice == 0) {
			    phase =  4;
			} else  {
			    phase =  1;
			}

                  	gameCanvas.removeCommand(cmdExit);
                  	gameCanvas.addCommand(cmdBack);
                  	screenState     = 9;
			menuChoice      = 0;

			// Without a left pick, this stops at screen 9 so the player can pick; with one, it
			// falls through and builds the match now.
			if (GameCanvas.leftIndex == -1) break;
		case 9:
			if (GameCanvas.leftIndex == -1)     {
				GameCanvas.leftIndex    = menuChoice;
				if (phase == 4) {
				    repickOnBack = true;
				}
			}

			// Moves the highlight off the left pick: a left pick of 0 highlights 1, anything else
			// highlights 0.
			if (GameCanvas.leftIndex != 0)      menuChoice = 0;
			else                                menuChoice = 1;	
						
			// Phase 4 waits on screen 10 for a manual opponent; other phases fall through to the
			// draw.
			if (phase == 4) {
				screenState     = 10;
				break;
			}
		case 10:
			if (screenState == 9)       {
				// Because && binds tighter than ||, phase 5 always forces selectedPlayer, while
				// phase 3 forces it only when it is set and differs from the left pick.
				if ((selectedPlayer != -1) && (selectedPlayer != GameCanvas.leftIndex) && (phase == 3) || (phase == 5))         GameCanvas.rightIndex = selectedPlayer;
				else                                                                                                            {
				    // pick a random opponent that is not excluded
				    do     {
							
				    	// Dividing 0..99 by 25 gives 0..3. The loop redraws until the value
				    	// differs from selectedPlayer, the left pick and both previous opponents;
				    	// for example, with left 0, previous 1 and -1 and no selection, it accepts
				    	// only 2 or 3.
				    	GameCanvas.rightIndex = (byte)(randomPercent()/25);
                                        if (GameCanvas.rightIndex > 3)  GameCanvas.rightIndex = 3;
				    } while (((GameCanvas.rightIndex == selectedPlayer) || (GameCanvas.rightIndex == GameCanvas.leftIndex) || (GameCanvas.rightIndex == previousPicks[0]) || (GameCanvas.rightIndex == previousPicks[1])));

				}
			} else   GameCanvas.rightIndex        = menuChoice;

			repickOnBack = false;
			menuChoice = (byte)0;
			// Loads both characters, saving a reset record between the two loads, and then starts
			// the match.
			GameCanvas.images.reset();
			playerOne.character.load(playerOne, (byte)GameCanvas.leftIndex);           
			saveState(true);
			playerTwo.character.load(playerTwo, (byte)GameCanvas.rightIndex);      
			if (screenState != 15)      {
				playerOne.init(true, GameCanvas.leftIndex);
				playerTwo.init(false, GameCanvas.rightIndex);
				GameCanvas.needsRepaint = true;
				screenState     = 12;
				// Starts the clock that tickTimer measures its seconds from.
				lastTickTime = System.currentTimeMillis();
				gameCanvas.removeCommand(cmdBack);
				gameCanvas.removeCommand(cmdSelect);
				gameCanvas.addCommand(cmdSubmit);
				// Sets up the round clock: 180 seconds, or untimed.
				resetRound();
			}
			break;

		case 4:
			    // In-match menu: 0 resumes, 1 opens screen 8, 2 shows instructions through state
			    // 14, and 3 restarts through resumeGame(true).
			    if (menuChoice == 0) {
				    screenState = 12;
				    GameCanvas.needsRepaint = true;
	    			    updateCommands(true);
			    } else {
				    if (menuChoice == 1)        {
					screenState     = 8;
					menuChoice = (byte)0;
        			    	break;
      				    } else if (menuChoice == 2) {
					screenState     = 14;
                    			instructionsScreen.scrollY = 73;
                			display.setCurrent(instructionsScreen);
				    } else if (menuChoice == 3)      {
					resumeGame(true);
				    }
                		}
			    
			    break;

		case 7:
	        case 8:
		    		// Entry 0 opens a status text screen with Back, using 27 from screen 8 and 28
		    		// from screen 7. Any other entry shows the leaderboard with the score, which
		    		// is 0 when there is no left pick.
		    		if ((menuChoice == 0)    && (screenState == 8)) {
					if (screenState == 7)   screenState     = 28;
	    				else                    screenState     = 27;

                    			String  ts = Labels.text16 + Leaderboard.statusText + Labels.text25 + Leaderboard.statusDetail; 
                    			CreditsCanvas   gd = new CreditsCanvas(Labels.text15, ts, false);
                    			gd.scrollY = 73;
					gd.addCommand(cmdBack);
                			display.setCurrent(gd);
		         	} else  if ((menuChoice == 0)    && (screenState == 7))   	{
					if (screenState == 7)   screenState     = 28;     	    
	    				else                    screenState     = 27;     	    
                    			String  ts = Labels.text16 + Leaderboard.statusText + Labels.text25 + Leaderboard.statusDetail; 
                    			CreditsCanvas   gd = new CreditsCanvas(Labels.text15, ts, false);
                    			gd.scrollY = 73;
					gd.addCommand(cmdBack);
                			display.setCurrent(gd);
				} else	{
		      			if (GameCanvas.leftIndex == -1) {
						score = 0;
		    			}
		    			leaderboard.setScore(score);
		    			if (screenState == 7)  screenState     = 21;
		    			else                   screenState     = 20;
                			display.setCurrent(leaderboard);
		         	}                    
				break;

	       	default:
	       		break;
	    	}
	}

	void setMainScreen()	{
		screenState     = 1;
		menuChoice      = 0;
		GameCanvas.needsRepaint = true;
	}

	/**
	 * Runs at most once per second, or at once when countdown is 0, and returns true only in the
	 * call that handles the timeout. For example, penalties goes 1, 2, 3 over two seconds, and
	 * after that countdown goes 180, 179 and so on.
	 */
	public boolean tickTimer()	{
                boolean timeUp = false;

	    	if (countdown != -1)        {
		    	if (((System.currentTimeMillis() - lastTickTime) >= 1000) || (countdown == 0))     {
				GameCanvas.needsRepaint = true;

				if (penalties < 3)	{
					if (penalties != 0) penalties++;
				} else if (countdown == 0)	{
					timeUp = true;

					// At timeout the side that is not selectedPlayer gets state 40, and it is
					// flagged timedOut unless it was already in state 20, 5, 40 or 16.
					if (selectedPlayer != playerOne.characterId)    {
						if ((playerOne.state != 20) && (playerOne.state != 5) && (playerOne.state != 40) && (playerOne.state != 16)) playerOne.timedOut = true;
				
						playerOne.state = 40;
					} else  {
						if ((playerTwo.state != 20) && (playerTwo.state != 5) && (playerTwo.state != 40) && (playerTwo.state != 16)) playerTwo.timedOut = true;
                                            
						playerTwo.state = 40;
					}
		      		} else  if ((playerOne.state != 40) && (playerTwo.state != 40) && (playerOne.state < 35) && (playerTwo.state < 35))	countdown--;

		    		// In the last ten seconds blinkPhase flips on every step.
		    		if (countdown < 11)         blinkPhase = !blinkPhase;
		    		lastTickTime =  System.currentTimeMillis();
			}
	    	} else if ((penalties < 3) && (penalties > 0))  {
			if ((System.currentTimeMillis() - lastTickTime) > 1000) {
				penalties++;
				lastTickTime =  System.currentTimeMillis();
			}	
	    	}

		return timeUp;
	}

	public void resetRound()    {                
		roundPoints     = 0;
		GameCanvas.holdTicks = 0;
	        GameCanvas.textY = -100;
		blinkPhase = false;
		penalties = 0;               

		// selections[1] of 0 gives a 180-second match; any other value gives an untimed one.
		if (GameCanvas.selections[1] == 0)		countdown = 180;
		else 						countdown = -1;
	}

	public static int absValue(int val) {
		if (val < 0) return -val;
		else          return val;
	}

	/**
	 * Scores a finished match from playerOne's state and the current phase, saves progress, and
	 * then either shows a result dialog with Start or, when rf is false, calls handleCommand at
	 * once for screen 16 or 23.
	 */
	public void finishRound(PlayerState winner)     {
		boolean rf = true;
		String  s = "";
		String	st = Labels.text26;

		// When playerOne's state is not 40, a match outside phases 3 and 5 against a non-selected
		// player advances phase or ends the run. rf then becomes false, so phase moves only once
		// and no dialog is shown.
		if (!(playerOne.state == 40))	{
			if ((playerOne.characterId != selectedPlayer) && (phase != 3) && (phase != 5)) {
			    if ((phase == 1) || (phase == 2))   {
				previousPicks[phase - 1] = (byte)GameCanvas.rightIndex;
				phase++;
			    } else		    if (playerTwo.characterId == selectedPlayer) 	{
					  phase++;
				    } else  	    phase = 0;
	                	rf = false;
			}

			// When the clock ran out for a non-selected playerOne, the run ends on screen 23
			// without a dialog.
			if ((countdown == 0) && (playerOne.characterId != selectedPlayer)) {
				phase = 0;
				screenState = 23;
				rf      = false;
			}

			if ((playerOne.characterId == selectedPlayer))  playerOne.winCount++;

			if ((phase != 0) && (rf != false)) {
				       
			        // Each scoring match adds a fixed 10 plus roundPoints; for example,
			        // roundPoints 25 shows 10, 25 and 35, and score rises by 35.
			        s += Labels.text31 + 10 + "\n";
		    		s += Labels.text32 + roundPoints + "\n";
				s += Labels.text33 + (roundPoints + 10) + "\n";
				s += Labels.text34 + playerOne.winCount + "\n";
				score += roundPoints + 10;
				s += Labels.text35 + score;
                                
				if ((phase == 1) || (phase == 2))   {
				    previousPicks[phase - 1] = (byte)GameCanvas.rightIndex;
				    phase++;
				} else if ((phase == 3) || (phase == 5))    {
				    PlayerState.streak++;
				    selectedPlayer = playerOne.characterId;
				    phase = 0;
			       	} else  {    	    phase = 0;
                                    if (playerOne.characterId == selectedPlayer)      PlayerState.streak++;
			        }
	    		}
			screenState = 16;
		} else  {            
		    // When playerOne's state is 40 and playerOne is not the selected player, phases 1 to 3
		    // make the opponent the selected player and skip the dialog. Otherwise a final-score
		    // dialog is shown and the opponent becomes the selected player.
		    if (playerOne.characterId != selectedPlayer)       {
		    	if ((phase == 1) || (phase == 2) || (phase == 3))   selectedPlayer = playerTwo.characterId;

		    	rf = false;
		    } else  {
		    	st = Labels.text36;

                    	s += Labels.text37 + score;
		    	selectedPlayer = playerTwo.characterId;
		    }

		    phase = 0;                    
		    screenState = 23;
		}

		leaderboard.setScore(score);
		// Writes the full progress record, unlike the reset form used when starting.
		saveState(false);
		gameCanvas.removeCommand(cmdSubmit);
		GameCanvas.needsRepaint = true;
	
		if (rf) {
		    CreditsCanvas   gd = new CreditsCanvas(st, s, false);
		    gd.addCommand(cmdStart);
		    gd.scrollY = 73;
		    display.setCurrent(gd);
	   	} else  handleCommand(); 
	}

	/**
	 * Clears the run; afterwards both picks are -1, so callers that keep the left pick must save
	 * it first.
	 */
	public void resetState() {
		GameCanvas.leftIndex     = -1;
		GameCanvas.rightIndex     = -1;
		previousPicks[0]        = -1;
		previousPicks[1]        = -1;
		score = 0;
		PlayerState.streak = 0;		
		phase = 0;                
		blinkPhase = false;
		penalties = 0;
	}    

        /**
         * Returns true only on an exact name match; a null list or any exception gives false.
         */
        public static boolean recordStoreExists(String recordName) {
            try {
                if (RecordStore.listRecordStores() != null) {
                    String        list[] = RecordStore.listRecordStores();
            
                    for (int i = 0; i < list.length; i++)   if (list[i].equals(recordName))       return true;

                    return false;
                }
            } catch (Exception e)	{
	    }

            return false;
        }

	/**
	 * Reads record 1 in the same 13-byte order that saveState writes: five bytes, a four-byte
	 * score, then four bytes. Any exception is swallowed, and fields already read keep their new
	 * values.
	 */
	public void loadState() {
	     try    {
                   RecordStore       store;
                   ByteArrayInputStream      bStream;
                   DataInputStream   dStream;
                   byte[]     data;

      	           store = RecordStore.openRecordStore(Labels.text01, true);

                   if (store != null) {
                         // A freshly created empty store has no record 1 yet, and every field
                         // stays as it was.
                         data = (store.getNumRecords() == 0) ? null : store.getRecord(1);

	   	         if (data != null)   {        
                               bStream = new ByteArrayInputStream(data);
                               dStream = new DataInputStream(bStream);

	                       GameCanvas.leftIndex = dStream.readByte();
			       phase = dStream.readByte();
	                       previousPicks[0] = dStream.readByte();
			       previousPicks[1] = dStream.readByte();
			       selectedPlayer = dStream.readByte();
			       score = dStream.readInt();
			       PlayerState.streak = dStream.readByte();
		               playerOne.winCount = dStream.readByte();
			       GameCanvas.selections[0] = dStream.readByte();
			       GameCanvas.selections[1] = dStream.readByte();
                               leaderboard.setScore(score);
                         }

                         store.closeRecordStore(); 
		   }
	   	} catch (Exception e) {
            }
	}

        /**
         * With reset it writes phase 0, no previous picks, score 0 and streak 0. The selected slot
         * then holds selectedPlayer in phase 4 when it differs from the left pick, and the right
         * pick otherwise. Without reset it writes the current values.
         */
        public void saveState(boolean reset)       {
	     try    {                   
                   RecordStore       store;
                   ByteArrayOutputStream     bStream;
                   DataOutputStream  dStream;

      	           store = RecordStore.openRecordStore(Labels.text01, true);
	           bStream = new ByteArrayOutputStream();
        	   dStream = new DataOutputStream(bStream);                   
	           dStream.writeByte(GameCanvas.leftIndex);           
		   if (reset)	{
		   	dStream.writeByte(0);
                   	dStream.writeByte(-1);
	                dStream.writeByte(-1);

			if ((phase == 4) && (selectedPlayer != GameCanvas.leftIndex))   dStream.writeByte(selectedPlayer);
			else                                                            dStream.writeByte(GameCanvas.rightIndex);

		   	dStream.writeInt(0);
		        dStream.writeByte(0);
		} else  {
		   	dStream.writeByte(phase);
	                dStream.writeByte(previousPicks[0]);
	                dStream.writeByte(previousPicks[1]);
	                dStream.writeByte(selectedPlayer);
		   	dStream.writeInt(score);
		        dStream.writeByte(PlayerState.streak);
		}
	        dStream.writeByte(playerOne.winCount);
		dStream.writeByte(GameCanvas.selections[0]);
		dStream.writeByte(GameCanvas.selections[1]);

                byte[] data = bStream.toByteArray();

                // The first save adds the record, and later saves overwrite record 1; any
                // exception is swallowed.
                if (store.getNumRecords() == 0)		   store.addRecord(data, 0, data.length);
                else                                       store.setRecord(1, data, 0, data.length);

                store.closeRecordStore();
	   	} catch (Exception e) {
            }
        }
}
