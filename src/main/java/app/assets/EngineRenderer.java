/*
 * Runs the game loop on the GL thread. UI-thread input is wrapped in Runnables and queued under a
 * lock. Each onDrawFrame drains that queue, ticks the current scene, its stages and sound, applies
 * any requested scene switch or exit, then draws. Touch, key and motion events walk the current
 * scene's stages from the last index down and reach the scene only when no stage takes them.
 * Static fields share device, executor and GL readiness state with the rest of the engine.
 * onSurfaceCreated marks GL objects as lost, and onSurfaceChanged pushes the new size to the
 * stages.
 */
package app.assets;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.input.KeyInput;
import app.input.TouchEvent;
import app.layout.Renderer;
import app.layout.Slot;
import app.render.ImageTexture;
import app.shader.ShaderRegistry;
import app.ui.scene.GlRootStage;
import audio.SoundManager;
import settings.SecondarySettings;

/**
 * The GL renderer: each onDrawFrame runs one step of the game (input, update, scene switch) and
 * draws the current scene. Input arrives from GameView on the UI thread and waits in a queue.
 */
public final class EngineRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set by the constructor, so it refers to the most recently built renderer.
	 */
	public static EngineRenderer instance;
	/** The view over the GameView that holds the text labels. */
	public static Overlay overlayView;
	/** Updates run so far. */
	public static long frameCount;
	/** Device memory class in MB. */
	public static int memoryClass;
	/** An external game controller is connected (none is supported: stays false). */
	public static boolean mogaDetected;
	public static boolean mogaPaired;
	public static ExecutorService networkExecutor;
	public static SecondarySettings secondarySettings;
	public static ShaderRegistry shaderRegistry;
	private static boolean glesReady;

	public GameContext game;
	public final Renderer renderContext = new Renderer();
	/** Input events waiting for the next step, run in arrival order. */
	private final ArrayList<Runnable> inputQueue = new ArrayList<Runnable>();

	public EngineRenderer() {
		instance = this;
	}

	public static boolean isGlesReady() {
		return glesReady;
	}

	/**
	 * Tasks run one at a time, in submission order, on a lazily created single thread off the GL
	 * thread.
	 */
	public static void submitTask(Runnable task) {
		if (networkExecutor == null) {
			networkExecutor = Executors.newSingleThreadExecutor();
		}
		if (networkExecutor.isShutdown()) {
			// The screen shuts the executor down while its ShutdownTask still queues the closes.
			task.run();
			return;
		}
		networkExecutor.execute(task);
	}

	public static void recordError(Exception e) {
		Log.e("Engine", "task failed", e);
	}

	/** Finds the touch screens and whether a gamepad or joystick is connected. */
	public static void scanInputDevices() {
		// The list is rebuilt from scratch and the gamepad flag is written once after the loop, so
		// a disconnected device drops out.
		Screen.touchDevices.clear();
		boolean gamepad = false;
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device == null) {
				continue;
			}
			int sources = device.getSources();
			// Comparing with the whole constant requires every bit of the source, including its
			// class bits, rather than any overlap.
			if ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
				Screen.touchDevices.add(id);
			}
			if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
					|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
				gamepad = true;
			}
		}
		Screen.gamepadConnected = gamepad;
	}

	/** Makes a framebuffer of the slot's size with a colour and a depth texture. */
	public static void createFramebuffer(Slot slot) {
		// ids[0] receives the framebuffer name, and ids[1] and ids[2] the colour and depth texture
		// names.
		int[] ids = new int[3];
		GLES20.glGenFramebuffers(1, ids, 0);
		GLES20.glGenTextures(2, ids, 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, slot.width, slot.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Parameters apply to the currently bound texture, so this call follows each bind.
		setTextureParameters();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[2]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, slot.width, slot.height, 0, GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_SHORT, null);
		setTextureParameters();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, ids[1], 0);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, ids[2], 0);
		// Binding 0 returns drawing to the default framebuffer and leaves no texture bound for
		// later code.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// The slot keeps the framebuffer name in index and both texture names in its ImageTexture,
		// which deleteFramebuffer reads back.
		slot.index = ids[0];
		slot.vertexData = new ImageTexture(ids[1], ids[2], slot.width, slot.height);
	}

	private static void setTextureParameters() {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	public static void deleteFramebuffer(Slot slot) {
		GLES20.glDeleteFramebuffers(1, new int[]{slot.index}, 0);
		ImageTexture image = slot.vertexData;
		if (image != null) {
			GLES20.glDeleteTextures(2, new int[]{image.textureId, image.maskTextureId}, 0);
		}
		// -1 and null mark the slot as having no framebuffer.
		slot.index = -1;
		slot.vertexData = null;
	}

	private void enqueue(Runnable r) {
		// The UI thread adds here while step drains on the GL thread, so both sides lock the same
		// list.
		synchronized (inputQueue) {
			inputQueue.add(r);
		}
	}

	/** Gamepad or joystick motion. */
	public void queueTouch(MotionEvent ev) {
		// The MotionEvent is copied now, on the UI thread, because the Runnable runs later on the
		// GL thread; run recycles the copy when it is done.
		final TouchEvent te = new TouchEvent(ev);
		enqueue(new Runnable() {
			@Override
			public void run() {
				Scene scene = game.current;
				boolean taken = false;
				// Stages are tried from the highest index down, and the loop stops at the first
				// that takes the event; null slots count as not taken.
				for (int i = scene.scenes.length - 1; i >= 0 && !taken; --i) {
					GlRootStage stage = scene.scenes[i];
					taken = stage != null && stage.onGenericMotion(te);
				}
				if (!taken) {
					scene.onJoystickMotion(te);
				}
				te.recycle();
			}
		});
	}

	/** Touch screen. */
	public void onTouch(MotionEvent ev) {
		final TouchEvent te = new TouchEvent(ev);
		enqueue(new Runnable() {
			@Override
			public void run() {
				Scene scene = game.current;
				int action = te.getAction();
				boolean taken = false;
				for (int i = scene.scenes.length - 1; i >= 0 && !taken; --i) {
					GlRootStage stage = scene.scenes[i];
					if (stage == null) {
						continue;
					}
					// Every action goes to onMotionMove, then to the handler of its own kind.
					taken = stage.onMotionMove(te);
					if (action == MotionEvent.ACTION_DOWN) {
						taken |= stage.onMotionDown(te);
					} else if (action == MotionEvent.ACTION_MOVE) {
						taken |= stage.onMotionUp(te);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						taken |= stage.onScroll(te);
					}
				}
				if (!taken) {
					scene.onScreenTouch(te);
				}
				te.recycle();
			}
		});
	}

	/** Keys the game leaves to the system (volume) return false. */
	private static boolean takesKey(int keyCode) {
		// Example: KEYCODE_VOLUME_UP gives false, so queueKeyDown returns false and leaves the
		// event to the system; every other code is queued.
		return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	public boolean queueKeyDown(int keyCode, KeyEvent keyEvent) {
		if (!takesKey(keyCode)) {
			return false;
		}
		// Without a KeyEvent, the device id is 0.
		queueKey(new KeyInput(keyCode, keyEvent != null ? keyEvent.getDeviceId() : 0, keyEvent), true);
		return true;
	}

	public boolean queueKeyUp(int keyCode, KeyEvent keyEvent) {
		if (!takesKey(keyCode)) {
			return false;
		}
		queueKey(new KeyInput(keyCode, keyEvent != null ? keyEvent.getDeviceId() : 0, keyEvent), false);
		return true;
	}

	public void queueKey(final KeyInput key, final boolean down) {
		enqueue(new Runnable() {
			@Override
			public void run() {
				Scene scene = game.current;
				boolean taken = false;
				for (int i = scene.scenes.length - 1; i >= 0 && !taken; --i) {
					GlRootStage stage = scene.scenes[i];
					taken = stage != null && (down ? stage.onKeyDown(key) : stage.onKeyUp(key));
				}
				if (!taken) {
					if (down) {
						scene.onKeyDown(key);
					} else {
						scene.onKeyUp(key);
					}
				}
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] value = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
		// A non-positive answer keeps Screen's default of 2048.
		if (value[0] > 0) {
			Screen.maxTextureSize = value[0];
		}
		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		Screen.anisotropySupported = extensions != null && extensions.contains("GL_EXT_texture_filter_anisotropic");
		shaderRegistry.compilePrograms();
		// The old GL objects died with the old context: everything is uploaded again.
		ResourceManager.bufferIds = ResourceManager.spareIds = null;
		Scene scene = game.current;
		if (scene != null) {
			scene.requestReload();
			for (GlRootStage stage : scene.scenes) {
				if (stage != null) {
					stage.needsLayerRelease = true;
				}
			}
		}
		glesReady = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Screen.screenWidth = width;
		Screen.screenHeight = height;
		// Example: 1280 by 720 gives an aspect of 1.777… and a screenSize of 720.
		Screen.aspect = (float) width / height;
		Screen.screenSize = Math.min(width, height);
		GLES20.glViewport(0, 0, width, height);
		Scene scene = game.current;
		if (scene != null) {
			for (GlRootStage stage : scene.scenes) {
				if (stage != null) {
					stage.viewWidth = width;
					stage.viewHeight = height;
					stage.needsViewportUpdate = true;
				}
			}
			// onFocus redoes size-dependent layout, as RaceScene does for its HUD.
			scene.onFocus();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GameContext g = this.game;
		Renderer rc = this.renderContext;
		rc.gl10 = gl;
		// One GLES20 instance is created lazily and then reused.
		if (rc.gles20 == null) {
			rc.gles20 = new GLES20();
		}
		// The first frame enters scenes[0], so GameContext.create must have filled scenes by then.
		if (g.current == null) {
			g.current = g.scenes[0];
			g.current.enter();
		}
		// step runs before drawing, so a scene switched to in step draws on the same frame.
		step(g);
		g.current.drawFrame(rc);
	}

	/** One update: input, the scene's tick, sound, then a scene switch or exit when asked. */
	private void step(GameContext g) {
		Runnable[] events;
		// The queue is copied and cleared under the lock and the events run outside it, so the UI
		// thread never waits on handlers. Events queued meanwhile wait for the next frame.
		synchronized (inputQueue) {
			events = inputQueue.toArray(new Runnable[0]);
			inputQueue.clear();
		}
		for (Runnable event : events) {
			event.run();
		}
		Scene scene = g.current;
		scene.update();
		for (GlRootStage stage : scene.scenes) {
			if (stage != null) {
				stage.tick();
			}
		}
		SoundManager.update();
		frameCount++;
		// The renderer keeps an int copy of the count.
		renderContext.frameCount = (int) frameCount;

		String name = g.nextScreen;
		// The request is cleared before the lookup, so a name with no entry in screens is dropped
		// rather than retried.
		g.nextScreen = null;
		Scene next = name != null ? g.screens.get(name) : null;
		if (next != null) {
			// The old scene leaves before the new one enters.
			scene.leave();
			g.current = next;
			next.enter();
		}
		if (g.exitRequested) {
			g.exitRequested = false;
			// finish must run on the UI thread, and Screen.context must be an Activity for this
			// cast.
			final Activity activity = (Activity) Screen.context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}
}
