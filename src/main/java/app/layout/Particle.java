/*
 * Base for pooled sprite particles: each carries a texture, a velocity and a depth, is drawn by a
 * SingleSpriteRenderer, and is marked in use by activate so a pool can hand it out; subclasses
 * supply clone.
 */
package app.layout;

import app.assets.GameContext;
import app.render.ImageTexture;
import app.render.SingleSpriteRenderer;

public abstract class Particle extends SceneNode implements Comparable {
	public float velocityX, velocityY, velocityZ;
	public float depth;
	public ImageTexture material;
	public boolean inUse = false;

	public Particle(ImageTexture material, float x, float y, float z) {
		super(x, y, z);
		this.material = material;
		setSize(new SingleSpriteRenderer(this));
	
		inUse = false;

		scaleX = 0;
		sizeXScale = 1f;
		
		sizeYScale = 1f;
	}

	public void activate(int type) {
				inUse = true;
	}

	public void update(GameContext game) {
	}

	@Override
	public abstract SceneNode clone();

	@Override
	public final int compareTo(Object other) {
		Particle o = (Particle) other;
		return (this.depth < o.depth) ?
				1 : ((this.depth > o.depth) ?
						-1 : 0);
	}

}
