/*
 * Drives a first run from the language menu through loading and the name form to the main menu,
 * then saves a career, exits and restarts to check it returns. All tests share one game started
 * once and run by name, a to e, so each starts where the previous one left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The language menu, loading, the name, the main menu and the saved career, on a first run
 * and after a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void a_languageMenuMovesAndFireLoadsThenAsksTheName() {
		LanguageMenu menu = (LanguageMenu) GameMidlet.display.getCurrent();
		// UP on entry 0 stays at 0, so this menu does not wrap; FIRE then picks entry 0.
		Emulator.key(menu, Canvas.UP);
		assertEquals(0, menu.selectedIndex);
		Emulator.key(menu, Canvas.DOWN);
		Emulator.key(menu, Canvas.DOWN);
		assertEquals(2, menu.selectedIndex);
		Emulator.key(menu, Canvas.UP);
		Emulator.key(menu, Canvas.UP);
		Emulator.key(menu, Canvas.FIRE);

		// FIRE's effects arrive later, so the test polls for the loading state, then for the name
		// Form.
		Emulator.waitFor(() -> GameMidlet.screenState == 33);
		assertEquals("Loading ", Labels.text38);
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() instanceof Form);
		assertEquals(30, GameMidlet.screenState);
		assertEquals(10, GameMidlet.nameField.getMaxSize());
	}

	@Test
	public void b_aBlankNameKeepsTheFormAndANameOpensTheMainMenu() {
		// Only spaces and a newline count as blank, so Start keeps the form at 30.
		GameMidlet.nameField.setString(" \n ");
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(30, GameMidlet.screenState);

		Emulator.name("Bob");
		assertEquals(1, GameMidlet.screenState);
		assertSame(GameMidlet.gameCanvas, GameMidlet.display.getCurrent());
		assertEquals("Bob", Leaderboard.playerName);
	}

	@Test
	public void c_mainMenuWrapsAndEntersEachEntry() {
		// Unlike the language menu, this one wraps: UP from 0 reaches 4.
		Emulator.key(GameMidlet.gameCanvas, Canvas.UP);
		assertEquals(4, GameMidlet.menuChoice);
		Emulator.key(GameMidlet.gameCanvas, Canvas.DOWN);
		assertEquals(0, GameMidlet.menuChoice);

		// Back returns each of entries 0 to 3 to the menu; entry 4's instructions close with Start
		// instead.
		int[] screens = {3, 6, 7, 2};
		for (int entry = 0; entry < screens.length; entry++) {
			Emulator.choose(entry);
			assertEquals(screens[entry], GameMidlet.screenState);
			Emulator.command(GameMidlet.cmdBack);
			assertEquals(1, GameMidlet.screenState);
		}
		Emulator.choose(4);
		assertSame(GameMidlet.instructionsScreen, GameMidlet.display.getCurrent());
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(1, GameMidlet.screenState);
	}

	@Test
	public void d_exitSavesTheCareerAndTheNextStartSkipsTheNameForm() {
		// Each value set and saved here is asserted after the restart; only rightIndex differs, 1
		// before the save and 0 after.
		GameCanvas.leftIndex = 2;
		GameCanvas.rightIndex = 1;
		GameMidlet.phase = 2;
		GameMidlet.previousPicks[0] = 1;
		GameMidlet.previousPicks[1] = -1;
		GameMidlet.selectedPlayer = 3;
		GameMidlet.score = 57;
		PlayerState.streak = 2;
		GameMidlet.playerOne.winCount = 4;
		GameCanvas.selections[0] = 1;
		GameCanvas.selections[1] = 1;
		GameMidlet.instance.saveState(false);

		// After the restart only the language is picked again; the name form is skipped.
		Emulator.command(GameMidlet.cmdExit);
		assertNull(GameMidlet.instance);
		Emulator.restart();
		Emulator.english();

		// The tournament goes on with its third bout, against the one wrestler not met yet.
		Emulator.waitFor(() -> GameMidlet.screenState == 12);
		assertEquals(0, GameCanvas.rightIndex);
		assertEquals(2, GameCanvas.leftIndex);
		assertEquals(2, GameMidlet.phase);
		assertEquals(1, GameMidlet.previousPicks[0]);
		assertEquals(-1, GameMidlet.previousPicks[1]);
		assertEquals(3, GameMidlet.selectedPlayer);
		assertEquals(57, GameMidlet.score);
		assertEquals("Bob, 57 points", Leaderboard.statusText);
		assertEquals(2, PlayerState.streak);
		assertEquals(4, GameMidlet.playerOne.winCount);
		assertEquals(1, GameCanvas.selections[0]);
		assertEquals(1, GameCanvas.selections[1]);
	}

	@Test
	public void e_theNameIsKeptAcrossTheRestart() {
		assertEquals("Bob", Leaderboard.playerName);
		// Submit and entry 3 return to the menu; entry 1, Select and Yes reach the name form
		// already holding Bob.
		Emulator.command(GameMidlet.cmdSubmit);
		Emulator.choose(3);
		assertEquals(1, GameMidlet.screenState);
		Emulator.choose(1);
		Emulator.command(GameMidlet.cmdSelect);
		Emulator.waitFor(() -> GameMidlet.screenState == 24);
		Emulator.command(GameMidlet.cmdYes);
		assertEquals(30, GameMidlet.screenState);
		assertEquals("Bob", GameMidlet.nameField.getString());
	}
}
