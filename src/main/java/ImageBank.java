import javax.microedition.lcdui.Image;

/**
 * The menu and arena pictures, /0.png to /13.png: loaded on demand, and dropped by reset() to
 * free memory until they are asked for again.
 */
final class ImageBank {
	private Image[] images = new Image[14];

	/** Loading step: loads every picture. */
	void loadAll() {
		for (byte i = 0; i < images.length; i++) {
			getImage(i);
		}
	}

	Image getImage(byte n) {
		if (images[n] == null) {
			try {
				images[n] = Image.createImage("/" + n + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return images[n];
	}

	void reset() {
		images = new Image[images.length];
	}
}
