import javax.microedition.lcdui.Image;

/**
 * A wrestler's animation frames: a sprite set NAME is /NAME0.png to /NAME14.png, and
 * GameCanvas.dwayne names each wrestler's set.
 */
final class Wrestler {
	private Image[] frames = new Image[15];
	private String loaded = "";

	/**
	 * Loads the frames of a sprite set, unless they are loaded already.
	 */
	void loadSet(String name) {
		if (!name.equals(loaded)) {
			for (int i = 0; i < frames.length; i++) {
				try {
					frames[i] = Image.createImage(name + i + ".png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loaded = name;
		}
	}

	Image frame(byte frame) {
		return frames[frame];
	}

	/**
	 * Makes the player the wrestler of that index, with its frames.
	 */
	void load(PlayerState player, byte index) {
		loadSet("/" + GameCanvas.dwayne[index]);
		player.characterId = index;
	}
}
