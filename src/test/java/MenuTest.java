/*
 * Works the menus through the emulator's soft keys and keypad, checking screen states and the
 * screens shown. It covers pausing a match, changing the two options, the self-scrolling and
 * hand-scrolled info screens, the player setup and the score info. The tests run in name order
 * because state carries over between them. b turns the time limit off and sets both options back,
 * and d makes the player Neo whose standing e then reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.ui.EventDispatcher;

/**
 * The pause menu, the options, the info screens, the player setup and the score info.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
		Emulator.english();
		Emulator.name("Max");
	}

	static CreditsCanvas shown() {
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() instanceof CreditsCanvas);
		return (CreditsCanvas) GameMidlet.display.getCurrent();
	}

	/** Play, Exhibition, the first wrestler against the next one. */
	static void exhibition() {
		Emulator.choose(0);
		Emulator.key(GameMidlet.gameCanvas, Canvas.UP);
		Emulator.command(GameMidlet.cmdSelect);
		if (GameMidlet.screenState == 9) Emulator.command(GameMidlet.cmdSelect);
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals(12, GameMidlet.screenState);
	}

	@Test
	public void a_thePauseMenuContinuesShowsScoreAndInstructionsAndQuits() {
		exhibition();
		// cmdSubmit during the match opens the pause menu, state 4, whose first entry returns to
		// the match, state 12.
		Emulator.command(GameMidlet.cmdSubmit);
		assertEquals(4, GameMidlet.screenState);
		Emulator.choose(0);
		assertEquals(12, GameMidlet.screenState);

		Emulator.command(GameMidlet.cmdSubmit);
		// Pause entry 1 leads to state 8, where select shows the score info screen; each Back then
		// steps out one level.
		Emulator.choose(1);
		assertEquals(8, GameMidlet.screenState);
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals("Score info", shown().title);
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(8, GameMidlet.screenState);
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(4, GameMidlet.screenState);

		Emulator.choose(2);
		// Entry 2 shows the shared instructions screen, and cmdStart returns to the pause menu
		// rather than the main one.
		assertSame(GameMidlet.instructionsScreen, shown());
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(4, GameMidlet.screenState);
		Emulator.choose(0);

		// Hidden and shown again, as by a call, the match waits on the pause menu.
		GameMidlet.display.setCurrent(GameMidlet.leaderboard);
		Emulator.waitFor(() -> GameMidlet.paused);
		GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
		Emulator.waitFor(() -> GameMidlet.screenState == 4);

		// Pause entry 3 quits the match to the main menu.
		Emulator.choose(3);
		assertEquals(1, GameMidlet.screenState);
	}

	@Test
	public void b_theOptionsChangeWithLeftAndRightAndTheTimeLimitGoesOff() {
		// Main entry 3 opens a list whose entry 0 is the options screen, state 5.
		Emulator.choose(3);
		Emulator.choose(0);
		assertEquals(5, GameMidlet.screenState);
		// Each option has two settings and wraps: RIGHT goes from 0 to 1 and back to 0, and LEFT
		// goes to 1.
		Emulator.key(GameMidlet.gameCanvas, Canvas.RIGHT);
		assertEquals(1, GameCanvas.selections[0]);
		Emulator.key(GameMidlet.gameCanvas, Canvas.RIGHT);
		assertEquals(0, GameCanvas.selections[0]);
		Emulator.key(GameMidlet.gameCanvas, Canvas.LEFT);
		assertEquals(1, GameCanvas.selections[0]);
		// DOWN moves to the second option, and setting it to 1 turns the time limit off.
		Emulator.key(GameMidlet.gameCanvas, Canvas.DOWN);
		Emulator.key(GameMidlet.gameCanvas, Canvas.LEFT);
		assertEquals(1, GameCanvas.selections[1]);
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(2, GameMidlet.screenState);
		Emulator.command(GameMidlet.cmdBack);

		exhibition();
		// With the limit off, the countdown is -1 and stays -1 after the hints end.
		assertEquals(-1, GameMidlet.countdown);
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.waitFor(() -> GameMidlet.penalties == 3);
		assertEquals(-1, GameMidlet.countdown);
		Emulator.command(GameMidlet.cmdSubmit);
		Emulator.choose(3);
		// Resets both options so later tests have slams that shake and a time limit.
		GameCanvas.selections[0] = GameCanvas.selections[1] = 0;
	}

	@Test
	public void c_creditsAndAboutScrollThemselvesBackAndInstructionsByHand() {
		// Ten times a phone's pace, to read them in a few seconds.
		EventDispatcher.maxFps = 200;
		Emulator.choose(3);
		for (int entry = 1; entry < 3; entry++) {
			Emulator.choose(entry);
			CreditsCanvas screen = shown();
			assertSame((entry == 1) ? GameMidlet.infoScreen : GameMidlet.moreInfoScreen, screen);
			Emulator.waitFor(() -> GameMidlet.display.getCurrent() == GameMidlet.gameCanvas);
			// A scrollY above 100 shows that the screen scrolled by itself and went back to the
			// list, state 2, without a key.
			assertTrue(screen.scrollY > 100);
			assertEquals(2, GameMidlet.screenState);
		}
		EventDispatcher.maxFps = 20;
		Emulator.command(GameMidlet.cmdBack);

		Emulator.choose(4);
		CreditsCanvas instructions = shown();
		// Instructions scroll only by key, 12 per press (73 after UP, 85 after DOWN). A hundred
		// presses of 8 reach the bottom, where one more press changes nothing.
		Emulator.key(instructions, Canvas.UP);
		assertEquals(73, instructions.scrollY);
		Emulator.key(instructions, Canvas.DOWN);
		assertEquals(85, instructions.scrollY);
		for (int k = 0; k < 100; k++) instructions.keyPressed(Canvas.KEY_NUM8);
		int bottom = instructions.scrollY;
		instructions.keyPressed(Canvas.KEY_NUM8);
		assertEquals(bottom, instructions.scrollY);
		// Here cmdStart leaves the instructions for the main menu, just as in test a it left them
		// for the pause menu.
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(1, GameMidlet.screenState);

		// A word wider than a line keeps a line of its own.
		assertArrayEquals(new String[] { "Bonus:", "Weltmeisterschaftsqualifikationsturnier", "10" },
				new CreditsCanvas("", "Bonus: Weltmeisterschaftsqualifikationsturnier 10", false).lines);
	}

	@Test
	public void d_playerSetupMakesANewPlayerOrANewWrestler() {
		// A score of 30 before making a new player checks that the new player starts from 0.
		GameMidlet.score = 30;
		Emulator.choose(1);
		assertEquals(6, GameMidlet.screenState);
		Emulator.choose(0);
		assertEquals("New player", shown().title);
		// cmdNo on the confirm screen returns to player setup unchanged; a second try with cmdYes
		// opens the name form, state 30.
		Emulator.command(GameMidlet.cmdNo);
		assertEquals(6, GameMidlet.screenState);
		Emulator.choose(0);
		shown();
		Emulator.command(GameMidlet.cmdYes);
		assertEquals(30, GameMidlet.screenState);
		Emulator.name("Neo");
		assertEquals(6, GameMidlet.screenState);
		assertEquals("Neo", Leaderboard.playerName);
		assertEquals(0, GameMidlet.score);

		Emulator.choose(1);
		assertEquals("New wrestler", shown().title);
		Emulator.command(GameMidlet.cmdYes);
		assertEquals(26, GameMidlet.screenState);
		// On the wrestler picker, state 26, DOWN then RIGHT moves the choice to index 3, which
		// cmdStart keeps as leftIndex.
		Emulator.key(GameMidlet.gameCanvas, Canvas.DOWN);
		Emulator.key(GameMidlet.gameCanvas, Canvas.RIGHT);
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(6, GameMidlet.screenState);
		assertEquals(3, GameCanvas.leftIndex);
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(1, GameMidlet.screenState);
	}

	@Test
	public void e_scoreInfoShowsThePlayersStanding() {
		Emulator.choose(2);
		assertEquals(7, GameMidlet.screenState);
		Emulator.command(GameMidlet.cmdSelect);
		// Neo was made in d with 0 points and has sent no score, so the standing shows no online
		// place.
		assertEquals("Player: Neo, 0 points| |Online place: not sent yet", String.join("|", shown().lines));
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(7, GameMidlet.screenState);
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(1, GameMidlet.screenState);
	}
}
