/*
 * Checks that language loading reaches every text in the running emulator. The first test picks
 * the second entry of the language menu and checks French texts on the name form and then on the
 * main menu. The second clears every text field by reflection, loads each resource file in turn
 * and checks that all of them are filled again. The tests run in name order because the first
 * needs the language menu that Emulator.start leaves on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each language picked loads its resource, and every text comes from it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
	/**
	 * Static String fields of LanguageMenu that loadResources must fill; getField finds them by
	 * name, so a renamed field throws NoSuchFieldException.
	 */
	static final String[] TEXTS = {"promptText", "buttonText", "hintText", "statusText", "optionsText", "messageText",
			"confirmText", "cancelText", "warningText", "errorText", "successText", "loadingText", "endText"};
	/**
	 * GameMidlet command fields; texts only checks that each is non-null, and their labels are
	 * read through getLabel.
	 */
	static final String[] COMMANDS = {"cmdSelect", "cmdStart", "cmdNo", "cmdExit", "cmdSubmit", "cmdBack", "cmdSend", "cmdYes"};

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	/** Sets or clears every field loadResources fills, and says whether all are set. */
	static boolean texts(boolean clear) throws Exception {
		// Starts true and is and-ed with each check, so one null or empty text makes the result
		// false; in clear mode every check leaves it true.
		boolean set = true;
		// The format gives two-digit names, so n = 2 reads text02 and n = 47 reads text47.
		for (int n = 2; n <= 47; n++) set &= text(Labels.class.getField(String.format("text%02d", n)), clear);
		for (String name : TEXTS) set &= text(LanguageMenu.class.getField(name), clear);
		for (String name : COMMANDS) {
			Field command = GameMidlet.class.getField(name);
			if (clear) command.set(null, null);
			else       set &= command.get(null) != null;
		}
		// Setting both menu tables to null means a resource that failed to rebuild them would make
		// the loops below throw NullPointerException rather than return false.
		if (clear) {
			GameCanvas.menuItems = GameCanvas.selectionOptions = null;
		} else {
			for (String[] row : GameCanvas.menuItems) for (String item : row) set &= !item.isEmpty();
			for (String[] row : GameCanvas.selectionOptions) for (String value : row) set &= !value.isEmpty();
		}
		return set;
	}

	static boolean text(Field field, boolean clear) throws Exception {
		if (clear) field.set(null, null);
		// With clear, the field is set to null and true is returned; otherwise the field must hold
		// a non-empty String.
		return clear || ((field.get(null) != null) && !((String) field.get(null)).isEmpty());
	}

	@Test
	public void a_frenchPickedInTheMenuIsWhatTheGameShows() {
		LanguageMenu menu = (LanguageMenu) GameMidlet.display.getCurrent();
		// DOWN then FIRE picks the second language, which the asserts below show is French.
		Emulator.key(menu, Canvas.DOWN);
		Emulator.key(menu, Canvas.FIRE);
		Emulator.waitFor(() -> GameMidlet.display.getCurrent() instanceof Form);
		assertEquals("Ton nom", Labels.text04);
		assertEquals("Entre ton nom", LanguageMenu.promptText);
		assertEquals("OK", GameMidlet.cmdStart.getLabel());
		// The name form leads on to the main menu, whose first entry is then checked.
		Emulator.name("Flo");
		assertEquals("Jouer", GameCanvas.menuItems[0][0]);
	}

	@Test
	public void b_eachResourceSetsEveryText() throws Exception {
		String[] files = {"/en.txt", "/fr.txt", "/it.txt", "/de.txt", "/es.txt"};
		String[] exits = {"Exit", "Quitter", "Esci", "Ende", "Salir"};
		for (int k = 0; k < files.length; k++) {
			// Clearing first means every value checked afterwards was written by this
			// loadResources call and was not left over from an earlier language.
			texts(true);
			new LanguageMenu().loadResources(files[k]);
			assertTrue(files[k], texts(false));
			assertEquals(exits[k], GameMidlet.cmdExit.getLabel());
			// Score info, from the main menu and the pause menu: the standing, then the board.
			assertEquals(Labels.text39, GameCanvas.menuItems[6][1]);
			assertEquals(Labels.text39, GameCanvas.menuItems[7][1]);
		}
	}
}
