/*
 * Runs a Python leaderboard server next to the game and checks what the board's screen shows.
 * start launches the server, waits until port 8089 accepts connections, and then starts the
 * emulator, picks English and gives a name. The first test sends a score of 40, posts a higher
 * score directly over HTTP, and expects the answered place to move from 1 of 1 to 2 of 2. The
 * second test kills the server and expects the warning text and a working way back; name order
 * keeps it after the first.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The leaderboard sends name and score to the stand-in server at the JAD's
 * URL-Leaderboard and shows the place it answers, or that there was no answer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeaderboardTest {
	static Process server;

	@BeforeClass
	public static void start() throws Exception {
		// inheritIO sends the server's output to the test's own console.
		server = new ProcessBuilder("python3", "stubs/leaderboard_server.py").inheritIO().start();
		// The emulator starts only once the server accepts connections, with waitFor polling every
		// 20 ms for up to 20 seconds.
		Emulator.waitFor(LeaderboardTest::listening);
		Emulator.start();
		Emulator.english();
		Emulator.name("Dee");
	}

	static boolean listening() {
		// A connection that opens and closes at once counts as listening; any exception, refused
		// or otherwise, counts as not listening.
		try (Socket s = new Socket("localhost", 8089)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** The board's command, and the screen with the answer. */
	static String send() {
		Emulator.command(GameMidlet.cmdSend);
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() instanceof CreditsCanvas);
		assertEquals(32, GameMidlet.screenState);
		// The lines are joined with a bar so a whole screen compares as one string, and a line
		// holding one space shows as a space between bars.
		return String.join("|", ((CreditsCanvas) GameMidlet.display.getCurrent()).lines);
	}

	static void back() {
		Emulator.command(GameMidlet.cmdStart);
		assertEquals(21, GameMidlet.screenState);
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() == GameMidlet.leaderboard);
	}

	@Test
	public void a_theBoardAnswersThePlaceAmongTheScoresSent() throws Exception {
		// leftIndex 0 and a score of 40 fix what is sent under the name Dee given in start.
		GameCanvas.leftIndex = 0;
		GameMidlet.score = 40;
		Emulator.choose(2);
		Emulator.choose(1);
		assertEquals(21, GameMidlet.screenState);
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() == GameMidlet.leaderboard);

		assertEquals("Score sent!| |Your place: 1 of 1", send());
		back();
		HttpURLConnection other = (HttpURLConnection) new URL("http://localhost:8089/scores").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			// The body is a name and a score on two lines; 90 is above 40, so the game's score is
			// expected to drop to second place.
			out.write("Zed\n90".getBytes("UTF-8"));
		}
		assertEquals(200, other.getResponseCode());
		assertEquals("Score sent!| |Your place: 2 of 2", send());
		assertEquals("2 of 2", Leaderboard.statusDetail);
		back();
	}

	@Test
	public void b_withNoServerTheScreenSaysSoAndBackReturns() throws Exception {
		// stop is called directly, and the two waits make sure the process has ended and the port
		// is closed before the next send.
		stop();
		server.waitFor();
		Emulator.waitFor(() -> !listening());
		// Turning the bars back into spaces lets the lines on screen compare with warningText as a
		// single string.
		assertEquals(LanguageMenu.warningText, send().replace('|', ' '));
		back();
		Emulator.command(GameMidlet.cmdBack);
		assertEquals(7, GameMidlet.screenState);
	}
}
