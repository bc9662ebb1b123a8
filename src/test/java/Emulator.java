import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Runs the game in MicroEmulator's headless device as phone.Phone runs it in the window, with
 * the record stores in memory, and works its keys and soft keys.
 */
final class Emulator {
	private static DisplayAccess shown;

	static void start() {
		EventDispatcher.maxFps = 20;
		new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--classpath", new File("stubs").toURI().toString(),
				"--device", "phone/device.xml", "GameMidlet", "--propertiesjad", "game.jad"})).start();
		languageMenu();
	}

	/**
	 * Quits as the phone does, unless the game has, and starts again with what a new VM holds.
	 */
	static void restart() {
		if (GameMidlet.instance != null) GameMidlet.instance.destroyApp(false);
		shown.clean();
		GameMidlet.loadingStep = 0;
		GameMidlet.screenState = 0;
		GameMidlet.phase = 0;
		GameMidlet.score = 0;
		GameMidlet.selectedPlayer = -1;
		GameMidlet.playerOne.winCount = 0;
		PlayerState.streak = 0;
		GameCanvas.leftIndex = 0;
		GameCanvas.selections = new byte[2];
		Leaderboard.playerName = "";
		new Thread(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true)).start();
		languageMenu();
	}

	/** Waits for the language menu of a new start. */
	private static void languageMenu() {
		waitFor(() -> (GameMidlet.instance != null) && (GameMidlet.display != null) && (GameMidlet.display.getCurrent() instanceof LanguageMenu));
		shown = access();
	}

	/** Picks English and waits for the end of the loading. */
	static void english() {
		key(GameMidlet.display.getCurrent(), Canvas.FIRE);
		waitFor(() -> (GameMidlet.loadingStep > 4) && (GameMidlet.screenState != 33));
	}

	/** Gives a name on the name form and waits for the screen after it. */
	static void name(String name) {
		GameMidlet.nameField.setString(name);
		command(GameMidlet.cmdStart);
		waitFor(() -> GameMidlet.screenState != 30);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
	}

	static void key(int code) {
		dispatch(() -> {
			access().keyPressed(code);
			access().keyReleased(code);
		});
		sleep(150);
	}

	static void key(Object canvas, int gameAction) {
		key(((Canvas) canvas).getKeyCode(gameAction));
	}

	/** Holds a key down, as a thumb on the keypad does. */
	static void hold(int code, BooleanSupplier until) {
		dispatch(() -> access().keyPressed(code));
		waitFor(until);
		dispatch(() -> access().keyReleased(code));
	}

	/** A soft key, as the window presses it. */
	static void command(Command c) {
		dispatch(() -> access().commandAction(c, access().getCurrent()));
		sleep(150);
	}

	/** Runs a key or a soft key on the event thread, between the game's ticks, as the window does. */
	private static void dispatch(Runnable event) {
		AtomicBoolean done = new AtomicBoolean();
		GameMidlet.display.callSerially(() -> {
			event.run();
			done.set(true);
		});
		waitFor(done::get);
	}

	/** Moves the menu's cursor down to an entry and selects it. */
	static void choose(int entry) {
		for (int n = 0; GameMidlet.menuChoice != entry; n++) {
			assertTrue("no entry " + entry, n < 5);
			key(GameMidlet.gameCanvas, Canvas.DOWN);
		}
		command(GameMidlet.cmdSelect);
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
