/*
 * Base class for one game screen: it holds an array of root stages drawn each frame, a static
 * overlay shared by every scene, and hooks that subclasses fill in to load and free resources.
 * enter() loads resources, builds objects and flags a reload; drawFrame then uploads pending
 * textures and buffers under stateLock before drawing. leave() frees resources under sceneLock,
 * the lock drawFrame holds while drawing, so stages are not drawn while an unload is under way.
 */
package app.assets;

import android.hardware.SensorEvent;
import android.opengl.GLES20;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import app.input.TouchEvent;
import app.layout.Color;
import app.layout.Renderer;
import app.layout.SceneNode2;
import app.layout.VertexBuffer;
import app.ui.scene.GlRootStage;
import app.ui.scene.LabelBox;
import audio.SoundManager;

public abstract class Scene {
	public static LabelBox overlay;
	/**
	 * Guards needsReload and resource loading between enter() and drawFrame.
	 */
	public Object stateLock = new Object();

	/**
	 * Held by drawFrame while it draws stages and by leave() while it unloads.
	 */
	public Object sceneLock = new Object();
	/**
	 * Texture coordinates for two triangles covering a quarter-height strip; uvRowN spans v from
	 * N*0.25 to (N+1)*0.25, so uvRow2 covers 0.5 to 0.75.
	 */
	public static float[] uvRow3 = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
	public static float[] uvRow0 = new float[]{0.0F, 0.25F, 1.0F, 0.25F, 1.0F, 0.0F, 0.0F, 0.25F, 1.0F, 0.0F, 0.0F, 0.0F};
	public static float[] uvRow1 = new float[]{0.0F, 0.5F, 1.0F, 0.5F, 1.0F, 0.25F, 0.0F, 0.5F, 1.0F, 0.25F, 0.0F, 0.25F};
	public static float[] uvRow2 = new float[]{0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F};

	public boolean needsReload = false;

	public GlRootStage[] scenes = new GlRootStage[0];

	public Color clearColor = Color.BLACK;
	public GameContext host;
	/**
	 * Set after the first loadResources call, so later enter() calls skip that step.
	 */
	public boolean disposed = false;
	/**
	 * Stages are drawn only while this is true; drawFrame sets it after a reload pass.
	 */
	public boolean loaded = false;

	public void onLowMemory() {
	}

	/**
	 * Reloads pending GL resources if needed, clears the frame and draws all scenes and the overlay.
	 *
	 * @param r
	 */
	public final void drawFrame(Renderer r) {
		GL10 gl = r.gl10;
		int i;
		if (gl != null || r.gles20 != null) {
			// Checked once without the lock so ordinary frames skip locking, then again under
			// stateLock before anything is uploaded.
			if (this.needsReload || ResourceManager.hasPendingTextures()) {
				synchronized (this.stateLock) {
					if (this.needsReload || ResourceManager.hasPendingTextures()) {
						if (gl != null) {
							ResourceManager.reloadPendingTextures(gl);
						}
						if (r.gles20 != null && Screen.useBufferObjects) {
							// the previous id array is passed along with the freshly allocated one
							int[] oldIds = ResourceManager.spareIds;
							HashMap<String, VertexBuffer> buffers = ResourceManager.buffers;
							synchronized (buffers) {
								// A new id array sized to the current buffer count, so 3 buffers
								// give 3 ids; the previous array is passed in beside it.
								int[] buffArr = new int[buffers.size()];
								ResourceManager.spareIds = buffArr;
								ResourceManager.uploadBuffers(buffers, buffArr, oldIds);
								ResourceManager.spareIds = buffArr;

							}
						}
					}
					this.needsReload = false;
				}

				this.loaded = true;
			}

			if (this.clearColor != null) {
				if (r.gles20 != null) {
					GLES20.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, 1.0F);
					GLES20.glClear(16384 | 256);
				} else {
					gl.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, 1.0F);
					gl.glClear(16384 | 256);
				}
			}
		}

		synchronized (this.sceneLock) {
			i = this.scenes.length;
			// Until a reload pass has run, only the overlay is drawn.
			if (loaded) {
				for (int idx = 0; idx != i; ++idx) {
					this.scenes[idx].drawFrame(r);
				}
			}

			GlRootStage top = overlay;
			if (top != null) {
				top.drawFrame(r);
			}
		}

	}

	/**
	 * Renew {@link SceneNode2} sceneNodes states.
	 */
	public final void invalidateScenes() {
		for (GlRootStage s : scenes) {
			// Each stage recomputes its viewport, and synced nodes that are not waiting for an
			// upload are enabled again.
			s.needsViewportUpdate = true;
			for (int i = 0; i < s.syncedNodes.size(); i++) {
				SceneNode2 n = s.syncedNodes.get(i);
				if (n != null && !n.needsUpload) {
					n.setEnabled(true);
				}
			}
		}
	}

	public final void enter() {
		for (int i = this.scenes.length - 1; i >= 0; --i) {
			GlRootStage s = this.scenes[i];
			s.resetChildren();
		}
		loaded = false;
		synchronized (stateLock) {
			if (!disposed) {
				loadResources();
				disposed = true;
			}
			// Objects are rebuilt on every enter, unlike resources.
			createObjects();
			// Makes the next drawFrame upload pending textures and buffers.
			needsReload = true;
		}
		reset();
		for (GlRootStage rootStage : scenes) {
			for (int i = 0, size = rootStage.pendingNodes.size(); i < size; i++) {
				SceneNode2 node = rootStage.pendingNodes.get(i);
				node.draw(EngineRenderer.overlayView);
			}
		}
		System.gc();
	}


	public final void leave() {
		loaded = false;
		reloadResources();
		synchronized (sceneLock) {
			unloadResources();
		}
		for (GlRootStage rootStage : scenes) {
			for (int i = 0, size = rootStage.pendingNodes.size(); i < size; i++) {
				SceneNode2 node = rootStage.pendingNodes.get(i);
				node.update(EngineRenderer.overlayView);
			}
		}
		System.gc();
	}

	public void onStop() {

	}

	public void onStart() {
	}

	public void onFocus() {
	}

	public void update() {
	}

	public void onDestroy() {
	}

	public void onKeyDown(app.input.KeyInput widget) {
	}

	public void onKeyUp(app.input.KeyInput widget) {
	}

	public void onJoystickMotion(TouchEvent event) {
	}

	public void onScreenTouch(TouchEvent event) {
	}

	public void onSensorEvent(SensorEvent event) {
	}

	public void onMessage(String message) {
	}

	public abstract void reset();

	public abstract void reloadResources();

	public abstract void loadResources();

	public abstract void unloadResources();

	public abstract void createObjects();

	public void onRefresh() {
	}

	public final void requestReload() {
		this.needsReload = true;
	}

	public Scene(GameContext def) {
		this.host = def;
		SoundManager.getInstance();
	}

	public void onCreate() {
	}


	public final void setScene(int pos, GlRootStage scene) {
		// Grows the array to pos + 1 when pos is past the end and copies the old entries: setting
		// pos 3 on a length-1 array gives length 4, with slots 1 and 2 left null.
		if (scenes.length <= pos) {
			GlRootStage[] newArray = new GlRootStage[pos + 1];
			for (int i = 0; i < scenes.length; i++) {
				newArray[i] = scenes[i];
			}
			this.scenes = newArray;
		}
		this.scenes[pos] = scene;
	}
}
