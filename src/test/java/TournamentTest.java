/*
 * Plays exhibitions and tournaments on a first-run game named Eve and checks picks, draws, result
 * texts, the title and how a run ends. Tests run by name and share one game, so the champion and
 * score left by one carry into the next. bout() decides each bout by forcing both players' states
 * instead of playing it, and screen() with pixel() paint the canvas off screen to read its
 * colours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.ui.EventDispatcher;

/**
 * On a first run: an exhibition's two picks, then tournaments with their draws,
 * the title, the round results and the ends of a run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
		Emulator.english();
		Emulator.name("Eve");
		// Bouts are ended by hand here: no need to watch their result text at a phone's pace.
		EventDispatcher.maxFps = 0;
	}

	/**
	 * Masks off the alpha byte so results compare with plain 0xRRGGBB values.
	 */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * Paints the canvas for whatever state is current into a 128 by 96 image, without it being
	 * shown.
	 */
	static Image screen() {
		Image image = Image.createImage(128, 96);
		GameMidlet.gameCanvas.paint(image.getGraphics());
		return image;
	}

	/** Ends the bout before its hints are over, while nobody moves, and waits for what follows. */
	static void bout(boolean won) {
		// Kept so the first wait can tell when the forced result has been taken up.
		int phase = GameMidlet.phase;
		(won ? GameMidlet.playerTwo : GameMidlet.playerOne).state = PlayerState.BEATEN;
		(won ? GameMidlet.playerOne : GameMidlet.playerTwo).state = PlayerState.OUT;
		Emulator.waitFor(() -> (GameMidlet.phase != phase) || (GameMidlet.display.getCurrent() instanceof CreditsCanvas));
		// Lets the game settle: a result screen, the next bout with player one standing at state
		// 12, or the menu at 1.
		Emulator.waitFor(() -> (GameMidlet.display.getCurrent() instanceof CreditsCanvas)
				|| ((GameMidlet.screenState == 12) && (GameMidlet.playerOne.state == PlayerState.STAND)) || (GameMidlet.screenState == 1));
	}

	/**
	 * Title and lines joined with bars, e.g. Game over|Final score: 20.
	 */
	static String result() {
		return ((CreditsCanvas) GameMidlet.display.getCurrent()).title + "|" + String.join("|", ((CreditsCanvas) GameMidlet.display.getCurrent()).lines);
	}

	@Test
	public void a_anExhibitionSkipsAndLabelsThePlayersOwnPick() {
		Emulator.choose(0);
		Emulator.key(GameMidlet.gameCanvas, Canvas.UP);
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals(9, GameMidlet.screenState);
		Emulator.key(GameMidlet.gameCanvas, Canvas.RIGHT);
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals(10, GameMidlet.screenState);
		assertEquals(1, GameCanvas.leftIndex);

		// The cursor never lands on tile 1, the player's own pick: UP from 3 stays at 3, while UP
		// from 2 reaches 0.
		int[] keys = {Canvas.RIGHT, Canvas.DOWN, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.UP};
		int[] cursor = {0, 2, 3, 3, 2, 0};
		for (int k = 0; k < keys.length; k++) {
			Emulator.key(GameMidlet.gameCanvas, keys[k]);
			assertEquals(cursor[k], GameMidlet.menuChoice);
		}
		Emulator.key(GameMidlet.gameCanvas, Canvas.DOWN);
		Image image = screen();
		// Tile 1 is the player's own: undimmed, with its label; tile 0 is neither cursor nor own.
		assertEquals(0x4060c0, pixel(image, 75, 30));
		boolean label = false;
		for (int x = 70; x < 120; x++) label |= pixel(image, x, 40) == 0xffffff;
		assertTrue(label);
		assertNotEquals(0xc04040, pixel(image, 15, 30));

		// The pick made here becomes the opponent, player two, beside the player's earlier pick.
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals(12, GameMidlet.screenState);
		assertEquals(2, GameCanvas.rightIndex);
		assertEquals(2, GameMidlet.playerTwo.characterId);
		assertEquals(1, GameMidlet.playerOne.characterId);
		Emulator.command(GameMidlet.cmdSubmit);
		Emulator.choose(3);
		assertEquals(1, GameMidlet.screenState);
	}

	@Test
	public void b_threeWinsOverOpponentsMetOnceTakeTheTitle() {
		Emulator.choose(0);
		assertEquals(1, GameMidlet.menuChoice);
		Emulator.command(GameMidlet.cmdSelect);
		// Sorted, the three opponents are 0, 2 and 3: every wrestler but the player's 1, each met
		// once.
		byte[] met = new byte[3];
		for (int k = 0; k < 3; k++) {
			assertEquals(12, GameMidlet.screenState);
			assertEquals(k + 1, GameMidlet.phase);
			met[k] = GameCanvas.rightIndex;
			bout(true);
		}
		Arrays.sort(met);
		assertEquals("[0, 2, 3]", Arrays.toString(met));

		assertEquals(1, GameMidlet.selectedPlayer);
		assertEquals(1, PlayerState.streak);
		assertEquals("Bout won|Bonus: 10|Hit points: 0|Bout total: 10|Wins as champion: 0|Score: 10", result());
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(1, GameMidlet.screenState);

		// Paints the state-9 screen without entering it, then puts back the menu state the next
		// test starts from.
		GameMidlet.screenState = 9;
		Image image = screen();
		GameMidlet.screenState = 1;
		assertEquals(0xffd700, pixel(image, 69 + 27 + 5, 19 + 16 + 5));
	}

	@Test
	public void c_theChampionsLossEndsTheRunOnTheGameOverScreen() {
		Emulator.choose(0);
		Emulator.command(GameMidlet.cmdSelect);
		bout(true);
		// Now the title holder, the player's win adds 10, taking the score from 10 to 20.
		assertEquals("Bout won|Bonus: 10|Hit points: 0|Bout total: 10|Wins as champion: 1|Score: 20", result());
		Emulator.command(GameMidlet.cmdStart);
		Emulator.waitFor(() -> GameMidlet.screenState == 12);
		// The opponent who beats the champion takes the title, and the score is reset once the
		// game over screen is left.
		byte winner = GameCanvas.rightIndex;
		bout(false);
		assertEquals("Game over|Final score: 20", result());
		assertEquals(winner, GameMidlet.selectedPlayer);
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(1, GameMidlet.screenState);
		assertEquals(0, GameMidlet.score);
	}

	@Test
	public void d_theThirdBoutIsAgainstTheChampionAndALossEndsTheRun() {
		// A non-champion's draw meets the champion only in the third bout, and that loss goes
		// straight to the menu.
		byte champion = GameMidlet.selectedPlayer;
		Emulator.choose(0);
		Emulator.command(GameMidlet.cmdSelect);
		assertNotEquals(champion, GameCanvas.rightIndex);
		bout(true);
		assertNotEquals(champion, GameCanvas.rightIndex);
		bout(true);
		assertEquals(3, GameMidlet.phase);
		assertEquals(champion, GameCanvas.rightIndex);
		bout(false);
		assertEquals(1, GameMidlet.screenState);
		assertEquals(0, GameMidlet.phase);
		assertEquals(champion, GameMidlet.selectedPlayer);
	}

	@Test
	public void e_timeOutEndsTheBoutOfTheOneWhoIsNotChampion() {
		// Back at phone pace, so the countdown ticks while the test waits; setting it to 1 lets
		// time run out.
		EventDispatcher.maxFps = 20;
		Emulator.choose(0);
		Emulator.command(GameMidlet.cmdSelect);
		byte opponent = GameCanvas.rightIndex;
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.waitFor(() -> GameMidlet.penalties == 3);
		GameMidlet.countdown = 1;
		Emulator.waitFor(() -> GameMidlet.playerOne.state == PlayerState.BEATEN);
		assertEquals(0, GameMidlet.countdown);
		assertEquals(0, GameMidlet.playerOne.champion);
		Emulator.waitFor(() -> GameMidlet.screenState == 1);
		assertEquals(opponent, GameMidlet.selectedPlayer);
	}
}
