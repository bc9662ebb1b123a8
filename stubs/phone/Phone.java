/*
 * Stand-in for the phone the game is made for: starts MicroEmulator's window as the phone of
 * device.xml beside this file, drawing at most 20 frames a second as such a phone does. The
 * game's loop runs a frame of the match for each one it draws.
 */
package phone;

import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

public class Phone {

	public static void main(String[] args) {
		EventDispatcher.maxFps = 20;
		Main.main(args);
	}
}
