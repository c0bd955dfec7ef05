/*
 * Keeps a fixed ring of 160 clones of one prototype particle and hands out free ones. spawn and
 * spawnWithVelocity search the ring from the shared cursor and activate the first slot not in use,
 * while updateAll steps every particle marked in use.
 */
package app.layout;

import app.assets.GameContext;
import app.render.SpriteRenderer;

public final class ParticlePool extends SceneNode {
	public final int poolSize;
	public final Particle[] particles;
	public Particle lastSpawned = null;
	/**
	 * Slot last checked by a spawn; the next search starts one past it, so the first spawn checks
	 * slot 1, not 0.
	 */
	public int cursor = 0;

	public ParticlePool(final Particle prototype) {
		super(0, 0, 0);
		this.bounds = SpriteRenderer.instance;
		this.particles = new Particle[160];
		for (int i = 0; i < particles.length; i++) {
			Particle p = (Particle) prototype.clone();
			p.inUse = false;
			particles[i] = p;
		}
		poolSize = particles.length;
	}

	public final Particle spawn(final int type, final float x, final float y, final float z) {
		for (int k = 0; k < poolSize; k++) {
			// Advance before checking, wrapping at poolSize, so from cursor 159 the next slot is
			// 0; after poolSize steps every slot was tried once and a full pool returns null.
			if (++cursor >= poolSize) cursor = 0;
			lastSpawned = particles[cursor];
			Particle p = lastSpawned;
			if (!p.inUse) {
				p.posX = x;
				p.posY = y;
				p.posZ = z;
				p.activate(type);
				return lastSpawned;
			}
		}
		return null;
	}

	/**
	 * Same ring search as spawn, also setting the velocity before activate runs.
	 */
	public final Particle spawnWithVelocity(final int type, final float x, final float y, final float z, final float velocityX, final float velocityY, final float velocityZ) {
		for (int k = 0; k < poolSize; k++) {
			if (++cursor >= poolSize) cursor = 0;
			lastSpawned = particles[cursor];
			Particle p = lastSpawned;
			if (!p.inUse) {
				p.posX = x; p.posY = y; p.posZ = z;
				p.velocityX = velocityX; p.velocityY = velocityY; p.velocityZ = velocityZ;
				p.activate(type);
				return lastSpawned;
			}
		}
		return null;
	}

	public final void updateAll(GameContext game) {
		for (int i = 0; i < poolSize; i++) {
			// updateAll reuses lastSpawned as its loop variable, so afterwards it holds the final
			// slot.
			lastSpawned = particles[i];
			Particle p = lastSpawned;
			if (p.inUse) p.update(game);
		}
	}
}
