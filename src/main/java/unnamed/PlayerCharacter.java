/*
 * Shows a character as a billboard on the board, with four direction animations loaded through the
 * scene's image cache. moveTo places it on a tile and stores the resting height in body.y; with a
 * positive initialY it starts above that height. updatePause then lowers it, cycling directions by
 * height, and once it has settled blinks it until the remaining time runs out. walk raises and
 * sways it until height 40, then hides it. All instances share one static scratch vector for
 * positions.
 */
package unnamed;

import com.dorrenix.volcanoisland.App;

public class PlayerCharacter {
	public GameScene game;

	/** Position on the board. */
	public int tileX, tileY;

	/** Billboard node. */
	public RenderNode body;

	/** Mesh of the billboard. */
	public Mesh sprite;

	public SpriteNode spriteNode;

	public RenderNode shadow;

	public boolean walking, turning;

	public float remaining;

	public boolean queued;

	public float stepX, speed, stepZ;


	/**
	 * Direction sprites.
	 * 3 -South, 0 - East, 1 - North, 2 - West are the indices used.
	 */
	public Texture directions[];

	private static Vector3Math position = new Vector3Math();


	public PlayerCharacter(App app, float size, int type) {
		directions = new Texture[4];
		game = app.canvas;
		body = new Billboard(game.cellSize * size, 1, 1, 2, null, null, true);

		body.renderMode = 2;

		body.build();
		body.enabled = false;
		sprite       = body.getMesh();
		spriteNode   = body.getMaterial();
		spriteNode.shading = 1;
		// type selects the sprite set, 0 for ghost and 1 for man; any other value is outside the
		// array's bounds.
		loadDirections(new String[]{ "ghost", "man"}[type]);
	}


	private void loadDirections(String name) {
		ImageCache cache = game.imageCache;
		String suffixes[] = {"east", "north", "west", "south" };

		for (int dir = 0; dir <= 3; dir++) {
			// For "man" and direction 1 this gives "/characters/man_north.gif".
			String qualifiedDir = "/characters/" + name + "_" + suffixes[dir] + ".gif";
			directions[dir] = cache.getOrCreate(qualifiedDir, true);
		}
	}

	public final void stop() {
		walking = false;
		turning = false;
		queued  = false;
		remaining = 0;
		body.enabled = false;
	}

	/**
	 * Rewinds every direction animation to its first frame.
	 */
	public void resetFrames() {
		for (int dir = 0; dir <= 3; dir++) {
			Texture t = directions[dir];
			t.dirty  = false;
			t.setFrame(0);
		}
	}

	public final void setDirection(int dir) {
		if (dir < 0 || dir > 3) {
			return;
		}
		spriteNode.pendingTarget = spriteNode.activeTarget = directions[dir];
		spriteNode.activate();
	}

	/**
	 * Set position on the 2D board.
	 */
	public final void setPosition(int _tileX, int _tileY) {
		tileX = _tileX;
		tileY = _tileY;
		game.maze.cellPosition(position, _tileX, _tileY);
		// Raises the billboard by half its bounds height above the cell position.
		position.y += body.bounds.y * .5f;
		body.transform.setTranslationFrom(position);
		if (shadow != null) {
			shadow.transform.setTranslationFrom(position);
		}
	}


	public final void moveTo(float duration, int _tileX, int _tileY) {
		moveTo(duration, _tileX, _tileY, 0);
	}

	public final void moveTo(float duration, int _tileX, int _tileY, float initialY) {
		setPosition(_tileX, _tileY);
		remaining = duration;
		// The resting height, truncated to an int, is kept in body.y as the target for
		// updatePause.
		body.y = (int) body.transform.m13;
		if (initialY > 0) {
			body.transform.m13 = initialY;
			turning = true;
		}
		setDirection(3);
		queued = false;
		walking = false;
		body.enabled = true;
	}

	public final void updatePause(float time) {
		remaining -= time;

		Matrix4 transform = body.transform;
		float endY = body.y;

		if (transform.m13 > endY + 1 && remaining > 0) {

			float multiplier = 1.5f * time;

			// Height falls by a step proportional to the time step and to its distance below 90:
			// at height 50 with time 0.1 it drops by 0.15 * 40 = 6.
			transform.m13 -= multiplier * (90 - transform.m13);

			// Compensate for overshoot.
			if (transform.m13 < endY) {
				transform.m13 = endY - (body.bounds.y * .2f);
			}

			// The direction changes every 4 units of height: at 50, 50 >> 2 is 12 and 12 % 4 is 0,
			// east.
			int dir = (((int) transform.m13) >> 2);

			// Cycle the direction with the height.
			setDirection(dir % 4);

		} else {
			transform.m13 = endY;
			turning = false;
			// Once settled, the sprite blinks, visible while sin(time * 30) is positive.
			sprite.active     = MathUtil.sin(game.time * 30) > 0;
		}
		if (remaining <= 0) {
			remaining = 0;
			sprite.active     = true;
		}
	}

	public final void walk(float time) {
		Matrix4 transform = body.transform;
		// Rises 20 units per unit of time while swaying on x and z, and is hidden once its height
		// reaches 40.
		if (transform.m13 < 40) {
			float amount = game.time * 20;
			transform.m03 += MathUtil.sin(amount);
			transform.m23 += MathUtil.cos(amount);
			transform.m13 += time * 20;

			int dir = (((int) (transform.m13 * 1.0f)) >> 2);

			setDirection(dir % 4);
		} else {
			body.enabled = false;
			walking = false;
		}
	}

	/**
	 * Upload all direction textures to the video card.
	 */
	public final void updateFrames() {
		for (int dir = 0; dir <= 3; dir++) {
			Texture t = directions[dir];
			TextureUtil.uploadTexture(t, false);
		}
	}
}
