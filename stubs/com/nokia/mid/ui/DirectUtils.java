/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only what the game
 * calls. MicroEmulator runs it; a Nokia phone brings its own.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
