/**
 * One wrestler in the match: its place in the ring, what it is doing and how it is drawn.
 * GameCanvas lays out and paints the match from these fields, and update() runs one frame
 * of the match for one side; the phone plays player two.
 */
final class PlayerState {
	/** States; GameMidlet's tickTimer and finishRound use 5, 16, 20, 35 and 40 as numbers */
	static final int STAND = 0, WALK = 1, PUNCH = 2, HURT = 4, THROWN = 5, HOLD = 13, DOWN = 16, SLAMMED = 20,
			CAGE = 22, THROW = 23, KICK = 27, JUMP = 33, CLIMB = 34, TOP = 35, OUT = 38, BEATEN = 40;

	/** The ring: x from side to side of the cage, depth from its back to its front */
	static final int XMIN = 46, XMAX = 134, DEPTH_MIN = 86, DEPTH_MAX = 116;
	/** height of a wrestler on top of the cage */
	static final int CAGE_TOP = -22;

	/** Frame ids of each state, each shown for two frames of the match */
	static final byte[][] FRAMES = new byte[41][];
	/** Their x offsets from the wrestler's middle */
	static final byte[][] OFFSETS = new byte[41][];
	/** x offset of each frame id of the sprite set */
	static final byte[] OFFSET = {-10, -10, -10, -10, -10, -10, -20, -8, -15, -18, -15, -10, -10, -12, -10};

	static {
		FRAMES[STAND] = new byte[] {0};
		FRAMES[WALK] = new byte[] {1, 0, 2, 0};
		FRAMES[PUNCH] = new byte[] {0, 3, 3};
		FRAMES[HURT] = new byte[] {5};
		FRAMES[THROWN] = new byte[] {9};
		FRAMES[HOLD] = new byte[] {7};
		FRAMES[DOWN] = FRAMES[SLAMMED] = FRAMES[BEATEN] = new byte[] {6};
		FRAMES[CAGE] = new byte[] {11};
		FRAMES[THROW] = new byte[] {8, 8, 7, 0};
		FRAMES[KICK] = new byte[] {0, 4, 4, 0};
		FRAMES[JUMP] = new byte[] {10};
		FRAMES[CLIMB] = new byte[] {11, 12};
		FRAMES[TOP] = new byte[] {13};
		FRAMES[OUT] = new byte[] {13, 14};

		for (int s = 0; s < FRAMES.length; s++) {
			if (FRAMES[s] != null) {
				OFFSETS[s] = new byte[FRAMES[s].length];
				for (int k = 0; k < FRAMES[s].length; k++) OFFSETS[s][k] = OFFSET[FRAMES[s][k]];
			}
		}
	}

	/** Bouts won in a row as champion */
	static byte streak;

	/** Wrestler index 0 to 3 */
	byte characterId;
	int state;
	/** Set on a side that time-out ended while it stood */
	boolean timedOut;
	/** Bouts won as champion */
	byte winCount;
	Wrestler character = new Wrestler();

	/** Health, 0 to 200 */
	int health;
	/** Depth on the ring floor, and the height above it, negative up */
	int depth, height;
	/** Place across the ring, its middle at 90, and the offset of climbing out over the cage */
	int x, climbOffset;
	/** Screen place, written by GameCanvas.layoutWrestlers */
	int screenX, screenY;
	/** Frame ids of the state and their x offsets, indexed by step */
	byte[] frames, offsets;
	int step;
	/** Facing in a throw, a jump and on the floor after a throw: 1 left, 2 right */
	int moveFacing;
	/** Facing otherwise: 0 right, 1 left */
	int facing;
	/** Push of a thrown wrestler, 8 right or -8 left */
	int push;
	/** 1 on the champion's side, which time-out makes the winner */
	int champion;

	/** Frames in the current state */
	private int elapsed;
	/** Frames the phone waits before its next attack, or in a hold before its throw */
	private int wait;

	/**
	 * Puts the wrestler in its corner for a new bout, player one at the left.
	 */
	void init(boolean first, int index) {
		health = 200;
		depth = 100;
		height = climbOffset = push = moveFacing = 0;
		x = first ? 66 : 114;
		facing = first ? 0 : 1;
		champion = (index == GameMidlet.selectedPlayer) ? 1 : 0;
		timedOut = false;
		wait = 20;
		set(STAND);
	}

	private void set(int newState) {
		state = newState;
		frames = FRAMES[newState];
		offsets = OFFSETS[newState];
		step = 0;
		elapsed = 0;
	}

	private static int ring(int value, int min, int max) {
		return (value < min) ? min : (value > max) ? max : value;
	}

	/**
	 * One frame of self against other. Player one follows the key not yet handled, or else the
	 * key held; the phone decides for player two. Nothing moves before the intro hints are over,
	 * nor once the other side is out of the cage.
	 */
	static void update(PlayerState self, PlayerState other) {
		if ((GameMidlet.penalties < 3) || (other.state == OUT)) {
			GameMidlet.unset = -1;
			return;
		}

		boolean human = (self == GameMidlet.playerOne);
		int key = -1;
		if (human) {
			key = (GameMidlet.unset != -1) ? GameMidlet.unset : GameCanvas.lastKey;
			GameMidlet.unset = -1;
		}
		GameCanvas.needsRepaint = true;
		self.elapsed++;
		self.step = self.elapsed / 2 % self.frames.length;

		switch (self.state) {
			case STAND:
			case WALK:
				self.facing = (other.x < self.x) ? 1 : 0;
				if (human) self.play(key, other);
				else       self.think(other);
				break;
			case PUNCH:
				if (self.elapsed == 2) self.strike(other, 28, 8, HURT);
				if (self.elapsed == 6) self.set(STAND);
				break;
			case KICK:
				if (self.elapsed == 3) self.strike(other, 32, 12, DOWN);
				if (self.elapsed == 8) self.set(STAND);
				break;
			case JUMP:
				self.x = ring(self.x + ((self.moveFacing == 1) ? -3 : 3), XMIN, XMAX);
				self.height = -self.elapsed * (8 - self.elapsed) / 2;
				if (self.elapsed == 4) self.strike(other, 24, 16, DOWN);
				if (self.elapsed == 8) self.set(STAND);
				break;
			case HURT:
			case THROW:
				if (self.elapsed == ((self.state == HURT) ? 4 : 8)) self.set(STAND);
				break;
			case HOLD:
				if (human) {
					if ((key == 4) || (key == 7))      self.hurl(other, -1);
					else if ((key == 6) || (key == 9)) self.hurl(other, 1);
				} else if (--self.wait <= 0) {
					// The phone throws its man away from the nearer side of the cage.
					self.hurl(other, (self.x < 90) ? 1 : -1);
				}
				break;
			case THROWN:
				self.x = ring(self.x + self.push / 2, XMIN, XMAX);
				self.height = -self.elapsed * (6 - self.elapsed) / 2;
				if (self.elapsed == 6) {
					self.moveFacing = (self.push < 0) ? 1 : 2;
					self.hit(24, SLAMMED, other);
					// The first setting of the options screen shakes the screen on a slam.
					if (GameCanvas.selections[0] == 0) GameCanvas.shakeAmount = 8;
				}
				break;
			case DOWN:
			case SLAMMED:
				if (self.elapsed == ((self.state == DOWN) ? 20 : 26)) self.set(STAND);
				break;
			case CAGE:
				if ((key == 2) || !human) self.set(CLIMB);
				else if (key == 8)        self.set(STAND);
				break;
			case CLIMB:
				// Up a pixel every second frame; down lets go at the floor.
				if ((key == 2) || !human) {
					if (self.elapsed % 2 == 0) self.height--;
				} else if ((key == 8) && (++self.height >= 0)) {
					self.set(CAGE);
				}
				if (self.height <= CAGE_TOP) self.set(TOP);
				break;
			case TOP:
				if ((key == 2) || (key == ((self.x < 90) ? 4 : 6)) || (!human && (self.elapsed == 6))) self.set(OUT);
				break;
			case OUT:
				// Over the cage and down outside it.
				if (self.height < 0) self.height = Math.min(0, self.height + 3);
				if (GameMidlet.absValue(self.climbOffset) < 16) self.climbOffset += (self.x < 90) ? -2 : 2;
				break;
		}
	}

	/**
	 * Player one standing: 2, 4, 6 and 8 walk, into a side of the cage to grab it; 5 punches,
	 * 0 kicks, 1 and 3 jump left and right, 7 and 9 grab the other.
	 */
	private void play(int key, PlayerState other) {
		if (key == 5) {
			set(PUNCH);
		} else if (key == 10) {
			set(KICK);
		} else if ((key == 1) || (key == 3)) {
			moveFacing = (key == 1) ? 1 : 2;
			set(JUMP);
		} else if ((key == 7) || (key == 9)) {
			grab(other);
		} else if ((key == 2) || (key == 4) || (key == 6) || (key == 8)) {
			walk((key == 4) ? -2 : (key == 6) ? 2 : 0, (key == 2) ? -1 : (key == 8) ? 1 : 0, other);
		} else if (state == WALK) {
			set(STAND);
		}
	}

	/**
	 * The phone standing: it walks up to player one and strikes, holds and jumps at him, pulls
	 * him off the cage, and climbs out once he is beaten.
	 */
	private void think(PlayerState other) {
		// Beside player one, but inside the ring: only a beaten man sends the phone into the cage.
		int goal = ring(other.x + ((x < other.x) ? -24 : 24), XMIN, XMAX), goalDepth = other.depth;

		if (other.state == BEATEN) {
			goal = (x < 90) ? XMIN - 2 : XMAX + 2;
			goalDepth = depth;
		}
		wait--;

		int ahead = (facing == 1) ? x - other.x : other.x - x;
		if ((other.state != BEATEN) && (ahead > 0) && (ahead <= 28) && sameDepth(other)) {
			if (wait <= 0) {
				int r = GameMidlet.randomPercent();
				wait = 8 + GameMidlet.randomPercent() / 4;
				if (r < 45)      set(PUNCH);
				else if (r < 70) set(KICK);
				else if (r < 85) grab(other);
				else {
					moveFacing = (facing == 1) ? 1 : 2;
					set(JUMP);
				}
			} else if (state == WALK) {
				set(STAND);
			}
		} else {
			int dx = goal - x, du = goalDepth - depth;
			if ((GameMidlet.absValue(dx) < 2) && (du == 0)) {
				if (state == WALK) set(STAND);
			} else {
				walk((dx < -1) ? -2 : (dx > 1) ? 2 : 0, (du < 0) ? -1 : (du > 0) ? 1 : 0, other);
			}
		}
	}

	private void walk(int dx, int du, PlayerState other) {
		if (((dx < 0) && (x <= XMIN)) || ((dx > 0) && (x >= XMAX))) {
			set(CAGE);
			return;
		}
		if (state != WALK) set(WALK);

		int nx = ring(x + dx, XMIN, XMAX);
		// Nobody walks through a wrestler on his feet.
		if (!sameDepth(other) || (GameMidlet.absValue(nx - other.x) >= 22) || (GameMidlet.absValue(nx - other.x) > GameMidlet.absValue(x - other.x)) || !other.standing()) x = nx;
		depth = ring(depth + du, DEPTH_MIN, DEPTH_MAX);
	}

	private boolean standing() {
		return (state <= HURT) || (state == KICK) || (state == JUMP) || (state == CAGE) || (state == CLIMB);
	}

	/** Within 6 of other's depth, near enough to block, grab or hit him */
	private boolean sameDepth(PlayerState other) {
		return GameMidlet.absValue(depth - other.depth) <= 6;
	}

	private void grab(PlayerState other) {
		if ((GameMidlet.absValue(other.x - x) <= 28) && sameDepth(other) && (other.state <= WALK)) {
			set(HOLD);
			other.set(HOLD);
			wait = other.wait = 10 + GameMidlet.randomPercent() / 7;
		}
	}

	private void hurl(PlayerState other, int dir) {
		moveFacing = (dir < 0) ? 1 : 2;
		set(THROW);
		other.push = 8 * dir;
		other.set(THROWN);
	}

	/**
	 * Lands a blow on other if it stands within reach ahead, at about the same depth.
	 */
	private void strike(PlayerState other, int reach, int damage, int result) {
		int ahead = (((state == JUMP) ? (moveFacing == 1) : (facing == 1)) ? x - other.x : other.x - x);
		if ((ahead > 0) && (ahead <= reach) && sameDepth(other) && other.standing()) {
			other.hit(damage, result, this);
		}
	}

	/**
	 * Takes a hit from by, which costs health; a quarter of it is points when player one lands
	 * it. A wrestler with no health left is beaten.
	 */
	private void hit(int damage, int result, PlayerState by) {
		health -= damage;
		if (by == GameMidlet.playerOne) GameMidlet.roundPoints += damage / 4;
		height = 0;
		if (health <= 0) {
			health = 0;
			set(BEATEN);
		} else {
			set(result);
		}
	}
}
