/*
 * Drives PlayerState.update by hand, one frame at a time, for player one and for the phone from
 * fixed starting places, and then plays one bout through the real game loop with emulated keys.
 * Before each test, ring sets penalties to 3 so that update runs, clears pending keys and points,
 * loads wrestlers 0 and 1, and stands them 20 apart facing each other. The tests run in name
 * order, and z, which leaves the main menu to start a bout, comes last because the frame tests
 * depend on the game waiting on its menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A bout played through the game's loop and keys, and the rules of the match it rests
 * on, run a frame at a time while the game waits on its main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	/**
	 * The two sides of the match, taken again from GameMidlet by ring before each test.
	 */
	static PlayerState one, two;

	@BeforeClass
	public static void start() {
		Emulator.start();
		Emulator.english();
		Emulator.name("Ann");
	}

	@Before
	public void ring() {
		one = GameMidlet.playerOne;
		two = GameMidlet.playerTwo;
		// update returns at once while penalties is below 3, so the value 3 lets every frame run.
		GameMidlet.penalties = 3;
		GameMidlet.unset = -1;
		GameMidlet.roundPoints = 0;
		// -1 matches neither index given to init below, so neither side starts as champion.
		GameMidlet.selectedPlayer = -1;
		GameCanvas.lastKey = -1;
		one.character.load(one, (byte) 0);
		two.character.load(two, (byte) 1);
		one.init(true, 0);
		two.init(false, 1);
		// At the same depth of 100 and 20 apart, they are within reach of a punch and a grab (28
		// each) and closer than 22, so neither can walk through the other.
		one.x = 80;
		two.x = 100;
	}

	/** Frames of self alone, player one holding key down. */
	static void frames(PlayerState self, int key, int n) {
		// unset hands the key to the first frame, and update then clears it to -1; lastKey goes on
		// giving the key to later frames as if held. On the phone's side update reads no keys, so
		// the key is ignored.
		GameMidlet.unset = key;
		GameCanvas.lastKey = key;
		// Only self is updated here; the other side stays frozen unless the test runs it as well.
		for (int k = 0; k < n; k++) PlayerState.update(self, (self == one) ? two : one);
		GameCanvas.lastKey = -1;
	}

	@Test
	public void a_aPunchHitsWithinReachAtTheSameDepthOnly() {
		// Frame 1 turns key 5 into PUNCH with elapsed 0, and frame 3 reaches elapsed 2 and strikes
		// for 8, taking health from 200 to 192, with 8 / 4 = 2 round points. After six frames the
		// punch has not yet ended, so each later call spends its first frames finishing it and
		// then punches again, still striking once per call.
		frames(one, 5, 6);
		assertEquals(192, two.health);
		assertEquals(PlayerState.HURT, two.state);
		assertEquals(2, GameMidlet.roundPoints);

		// 30 ahead is beyond the punch reach of 28.
		two.x = 110;
		frames(one, 5, 6);
		two.x = 100;
		// 8 deeper is beyond the 6 that sameDepth allows.
		two.depth += 8;
		frames(one, 5, 6);
		two.depth -= 8;
		// DOWN is not a standing state, so strike skips it and health stays 192.
		two.state = PlayerState.DOWN;
		frames(one, 5, 6);
		assertEquals(192, two.health);
	}

	@Test
	public void b_aKickKnocksDownAndTheWrestlerGetsUp() {
		// Frame 1 sets KICK, frame 4 reaches elapsed 3 and strikes for 12, taking health from 200
		// to 188 and putting two DOWN.
		frames(one, 10, 4);
		assertEquals(PlayerState.DOWN, two.state);
		assertEquals(188, two.health);
		// hit reset elapsed to 0, and DOWN ends at elapsed 20, so 19 frames leave two on the floor
		// and the twentieth stands it up.
		frames(two, -1, 19);
		assertEquals(PlayerState.DOWN, two.state);
		frames(two, -1, 1);
		assertEquals(PlayerState.STAND, two.state);
	}

	@Test
	public void c_aWrestlerWithNoHealthLeftIsBeatenForGood() {
		// 8 health against an 8-damage punch reaches exactly 0, which hit turns into BEATEN.
		two.health = 8;
		frames(one, 5, 6);
		assertEquals(0, two.health);
		assertEquals(PlayerState.BEATEN, two.state);
		// update's switch has no case for BEATEN, so a hundred frames change nothing.
		frames(two, -1, 100);
		assertEquals(PlayerState.BEATEN, two.state);
	}

	@Test
	public void d_aHoldEndsInAThrowThatSlamsAndShakesTheScreen() {
		// A grab needs the other within 28; at 40 away nothing happens and one stays in STAND.
		two.x = 120;
		frames(one, 9, 1);
		assertEquals(PlayerState.STAND, one.state);

		two.x = 95;
		// Setting 0 of the first option turns the shake on a slam on.
		GameCanvas.selections[0] = 0;
		GameCanvas.shakeAmount = 0;
		frames(one, 9, 1);
		assertEquals(PlayerState.HOLD, one.state);
		assertEquals(PlayerState.HOLD, two.state);
		// Key 6 during a hold throws to the right, giving two a push of 8 and the THROWN state.
		frames(one, 6, 1);
		assertEquals(PlayerState.THROW, one.state);
		assertEquals(PlayerState.THROWN, two.state);
		assertEquals(8, two.push);
		// Each THROWN frame adds push / 2 = 4 to x, so six frames take two from 95 to 119. At
		// elapsed 6 it lands for 24, taking health from 200 to 176, and because the thrower is
		// player one that gives 24 / 4 = 6 points.
		frames(two, -1, 6);
		assertEquals(PlayerState.SLAMMED, two.state);
		assertEquals(176, two.health);
		assertEquals(119, two.x);
		assertEquals(8, GameCanvas.shakeAmount);
		assertEquals(6, GameMidlet.roundPoints);

		// With the first setting off, a slam shakes nothing.
		ring();
		GameCanvas.selections[0] = 1;
		GameCanvas.shakeAmount = 0;
		frames(one, 7, 1);
		frames(one, 4, 1);
		frames(two, -1, 6);
		assertEquals(PlayerState.SLAMMED, two.state);
		assertEquals(0, GameCanvas.shakeAmount);
		// Restores the shake setting, since selections is static and shared with later tests.
		GameCanvas.selections[0] = 0;
	}

	@Test
	public void e_releasingAKeyInAHoldDropsTheKeyNotYetHandled() {
		// With player one holding, releasing key 6 must drop the pending key, so a throw key
		// already let go does not act on the next frame.
		one.state = PlayerState.HOLD;
		GameMidlet.unset = 6;
		GameMidlet.gameCanvas.keyReleased(Canvas.KEY_NUM6);
		assertEquals(-1, GameMidlet.unset);
		one.state = PlayerState.STAND;
	}

	@Test
	public void f_intoASideOfTheCageUpItAndOut() {
		// At XMIN, walking left grabs the cage instead of moving.
		one.x = PlayerState.XMIN;
		frames(one, 4, 1);
		assertEquals(PlayerState.CAGE, one.state);
		frames(one, 2, 1);
		assertEquals(PlayerState.CLIMB, one.state);
		// CLIMB rises one pixel only on even elapsed values. Entering it set elapsed to 0, so ten
		// frames give elapsed 1 to 10, five of them even, and height reaches -5.
		frames(one, 2, 10);
		assertEquals(-5, one.height);
		// Down to the floor lets go of the cage.
		frames(one, 8, 5);
		assertEquals(PlayerState.CAGE, one.state);
		// In CAGE, key 8 steps back to STAND.
		frames(one, 8, 1);
		assertEquals(PlayerState.STAND, one.state);

		frames(one, 4, 1);
		frames(one, 2, 1);
		// CAGE_TOP is -22, so 44 frames at a pixel every second frame reach it and switch to TOP.
		frames(one, 2, 2 * -PlayerState.CAGE_TOP);
		assertEquals(PlayerState.TOP, one.state);
		frames(one, 2, 1);
		assertEquals(PlayerState.OUT, one.state);
		// OUT raises height by 3 a frame up to 0 and moves climbOffset 2 a frame towards the
		// nearer side while its size is under 16. With x below 90, eight frames take it to -16,
		// where it stops.
		frames(one, -1, 10);
		assertEquals(0, one.height);
		assertEquals(-16, one.climbOffset);
	}

	@Test
	public void g_aBlowPullsAClimberDown() {
		// CLIMB counts as standing, so a blow can reach a climber.
		two.state = PlayerState.CLIMB;
		two.height = -10;
		// The third frame reaches the strike at elapsed 2, and hit sets height to 0 and the state
		// to HURT.
		frames(one, 5, 3);
		assertEquals(PlayerState.HURT, two.state);
		assertEquals(0, two.height);
	}

	@Test
	public void h_thePhoneWalksUpAndStrikes() {
		// The phone's goal is 24 beside player one (80 + 24 = 104), so starting from 130 it walks
		// left.
		two.x = 130;
		frames(two, -1, 10);
		assertTrue(two.x < 130);
		// Both sides run, as in the game's loop: a thrown man lands in his own frames.
		for (int k = 0; (k < 400) && (one.health == 200); k++) {
			frames(one, -1, 1);
			frames(two, -1, 1);
		}
		assertTrue(one.health < 200);
		// Every blow came from the phone, so player one earned no points.
		assertEquals(0, GameMidlet.roundPoints);

		// Between player one and a side of the cage, the phone keeps off it.
		ring();
		// The goal 24 to the left of player one is clamped to XMIN, so dx falls to 0 there. walk's
		// cage check needs a nonzero dx at the edge, so it never fires.
		two.x = PlayerState.XMIN + 2;
		one.x = PlayerState.XMIN + 12;
		// Being 12 deeper puts player one out of sameDepth, so the phone walks before it can
		// strike.
		one.depth += 12;
		for (int k = 0; k < 100; k++) {
			frames(two, -1, 1);
			assertTrue(two.state != PlayerState.CAGE);
		}
	}

	@Test
	public void i_thePhoneClimbsOutOnceItHasBeatenPlayerOne() {
		// A beaten player one sets the phone's goal 2 past the nearer side, which is XMAX + 2 from
		// x 100, so it walks into the cage and climbs out.
		one.health = 0;
		one.state = PlayerState.BEATEN;
		int states = 0;
		for (int k = 0; (k < 400) && (two.state != PlayerState.OUT); k++) {
			frames(two, -1, 1);
			// Each state seen sets bit state - 20: CAGE 22 is bit 2, CLIMB 34 is bit 14 and TOP 35
			// is bit 15, so the assert needs all three.
			if ((two.state == PlayerState.CAGE) || (two.state == PlayerState.CLIMB) || (two.state == PlayerState.TOP)) states |= 1 << (two.state - 20);
		}
		assertEquals(PlayerState.OUT, two.state);
		assertEquals((1 << 2) | (1 << 14) | (1 << 15), states);
	}

	@Test
	public void j_timeOutEndsTheSideThatIsNotTheChampion() {
		GameMidlet.countdown = 10;
		GameMidlet.lastTickTime = 0;
		// TOP is one of the states tickTimer tests by number, and while a wrestler is on it the
		// clock is expected to hold.
		one.state = PlayerState.TOP;
		GameMidlet.instance.tickTimer();
		assertEquals(10, GameMidlet.countdown);

		one.state = PlayerState.STAND;
		// At countdown 0 the side that is not champion loses; here that is player one, since
		// neither side is champion.
		GameMidlet.countdown = 0;
		assertTrue(GameMidlet.instance.tickTimer());
		assertEquals(PlayerState.BEATEN, one.state);
		assertTrue(one.timedOut);
		assertEquals(0, one.champion);

		// selectedPlayer 0 makes player one, set up with index 0, the champion; it is set again
		// after ring because ring resets it to -1.
		GameMidlet.selectedPlayer = 0;
		ring();
		GameMidlet.selectedPlayer = 0;
		one.init(true, 0);
		// A side on the floor still loses at time-out, but timedOut stays false because it was not
		// standing.
		two.state = PlayerState.DOWN;
		GameMidlet.countdown = 0;
		assertTrue(GameMidlet.instance.tickTimer());
		assertEquals(PlayerState.BEATEN, two.state);
		assertFalse(two.timedOut);
		assertEquals(1, one.champion);
		// -1 is the countdown the game holds with no time limit, as MenuTest shows, so the clock
		// stays off for later tests.
		GameMidlet.countdown = -1;
	}

	@Test
	public void k_theKeypadKeysKeepTheirPlaces() {
		// keyPressed on the canvas stores the keypad digit in lastKey: 7 for KEY_NUM7 and 9 for
		// KEY_NUM9.
		GameMidlet.gameCanvas.keyPressed(Canvas.KEY_NUM7);
		assertEquals(7, GameCanvas.lastKey);
		GameMidlet.gameCanvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals(9, GameCanvas.lastKey);
		GameMidlet.gameCanvas.keyReleased(Canvas.KEY_NUM9);
	}

	@Test
	public void z_aBoutWonByBeatingThePhoneAndClimbingOut() {
		// Play, Exhibition, the first wrestler, the first other one.
		Emulator.choose(0);
		Emulator.key(GameMidlet.gameCanvas, Canvas.UP);
		Emulator.command(GameMidlet.cmdSelect);
		Emulator.command(GameMidlet.cmdSelect);
		Emulator.command(GameMidlet.cmdSelect);
		assertEquals(12, GameMidlet.screenState);
		// penalties counts the intro hints; after 1.5 seconds it is still 0 and the clock is still
		// 180, so the hints wait for a key rather than for time.
		assertEquals(0, GameMidlet.penalties);
		Emulator.sleep(1500);
		assertEquals(0, GameMidlet.penalties);
		assertEquals(180, GameMidlet.countdown);

		// A key press moves the hints on until penalties reaches 3, and then the clock starts
		// running.
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.waitFor(() -> GameMidlet.penalties == 3);
		Emulator.waitFor(() -> GameMidlet.countdown < 180);
		int x = one.x;
		// Holding 6 walks player one right until x changes, which shows that held keys reach the
		// match through the event thread.
		Emulator.hold(Canvas.KEY_NUM6, () -> one.x > x);
		// With health 8, the next punch that lands beats the phone, and the loop punches until one
		// does.
		two.health = 8;
		while (two.state != PlayerState.BEATEN) Emulator.key(Canvas.KEY_NUM5);
		assertTrue(GameMidlet.roundPoints > 0);
		int clock = GameMidlet.countdown;

		// Once the phone is beaten, the canvas shows statusText, and the next key clears it.
		Emulator.waitFor(() -> GameCanvas.message == LanguageMenu.statusText);
		Emulator.key(Canvas.KEY_NUM4);
		assertEquals("", GameCanvas.message);
		// Holding 4 walks player one into the left side of the cage, holding 2 climbs to TOP, and
		// a single 2 goes OUT.
		Emulator.hold(Canvas.KEY_NUM4, () -> one.state == PlayerState.CAGE);
		Emulator.hold(Canvas.KEY_NUM2, () -> one.state == PlayerState.TOP);
		Emulator.key(Canvas.KEY_NUM2);
		// The clock has not moved since the phone was beaten.
		assertEquals(clock, GameMidlet.countdown);
		Emulator.waitFor(() -> GameCanvas.textY > 0);
		// No champion to win from, so the exhibition ends on the main menu.
		Emulator.waitFor(() -> GameMidlet.screenState == 1);
	}
}
