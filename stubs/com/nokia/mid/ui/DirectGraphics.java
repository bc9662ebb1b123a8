/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: mirrored images
 * through MIDP 2.0's drawRegion, and a colour with alpha for what is drawn next on the same
 * Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 1;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
	}

	public void setARGBColor(int argb) {
		g.setColor(argb);
		// MIDP drops the alpha; the AWT Graphics under the emulator's own keeps it.
		try {
			((java.awt.Graphics) g.getClass().getMethod("getGraphics").invoke(g)).setColor(new java.awt.Color(argb, true));
		} catch (Exception e) {
		}
	}
}
