package net.po.pequenosvelozesttr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.GameView;
import app.assets.Scene;
import app.assets.Screen;
import app.layout.TextLabel;
import app.ui.scene.FocusGroup;
import app.ui.scene.GlRootStage;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import net.po.enceladus.core.activity.POActivity;

/**
 * The host's and the player's part: starts the game's Activity under Robolectric, runs frames through the
 * engine's own renderer callbacks and sends real touch and key events to its GameView.
 */
public class GameDriver {
	/** Robolectric gives no GL10; the game only needs a non-null one. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
	/** Real milliseconds let pass after each frame (-DframeSleep=N), for runs that talk over the network. */
	private static final long FRAME_SLEEP = Long.getLong("frameSleep", 0);

	public ActivityController<PequenosVelozesTTR> controller;
	public PequenosVelozesTTR activity;
	public GameView view;
	public EngineRenderer renderer;

	public GameDriver() {
		// Every music file plays for an hour: the shadow floods its looper at the end of a looping one.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		forgetEngine();
		start();
	}

	/** Builds the Activity and runs the GL surface callbacks that a device's GL thread would run. */
	public void start() {
		controller = Robolectric.buildActivity(PequenosVelozesTTR.class).setup();
		activity = controller.get();
		view = find(activity.getWindow().getDecorView());
		renderer = view.inputHandler;
		int w = view.getRootView().getWidth() > 0 ? view.getRootView().getWidth() : (int) Screen.screenWidth;
		int h = view.getRootView().getHeight() > 0 ? view.getRootView().getHeight() : (int) Screen.screenHeight;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, Math.max(w, h), Math.min(w, h));
		idle();
	}

	/** Ends the Activity and the process, and starts anew from the files on disk. */
	public void restart() {
		controller.pause().stop().destroy();
		forgetEngine();
		start();
	}

	/** A new process: tests share the JVM, so the engine left by an earlier one is dropped. */
	private static void forgetEngine() {
		try {
			Field engine = POActivity.class.getDeclaredField("engine");
			engine.setAccessible(true);
			engine.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static GameView find(View v) {
		if (v instanceof GameView) {
			return (GameView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				GameView found = find(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public GameContext game() {
		return renderer.game;
	}

	public void frames(int n) {
		for (int i = 0; i < n && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / Screen.frameRate));
			renderer.onDrawFrame(GL);
			idle();
			sleep(FRAME_SLEEP);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs frames, letting real time pass, until the text is the scene's name or the text of an
	 * enabled button or of an enabled label field of the scene (at most 300 real seconds).
	 */
	public void waitFor(String text) {
		long end = System.currentTimeMillis() + 300000;
		while (!shows(text)) {
			if (System.currentTimeMillis() > end || activity.isFinishing()) {
				throw new AssertionError("never saw \"" + text + "\" on " + show());
			}
			frames(1);
			sleep(20);
		}
	}

	private boolean shows(String text) {
		if (text.equals(sceneName())) {
			return true;
		}
		for (TextButton b : buttons()) {
			if (b.text != null && text.equals(b.text.text)) {
				return true;
			}
		}
		Scene current = game().current;
		for (Field f : current == null ? new Field[0] : current.getClass().getFields()) {
			try {
				Object node = f.get(current);
				if (node instanceof TextLabel && ((TextLabel) node).enabled && text.equals(((TextLabel) node).text)) {
					return true;
				}
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		frames(2);
	}

	/** Touches down (MotionEvent.ACTION_DOWN), moves (ACTION_MOVE) or lifts (ACTION_UP) at pixel x,y, then runs a frame. */
	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		frames(1);
	}

	/** Taps the centre of the enabled button whose text is the label. */
	public void tap(String label) {
		for (TextButton b : buttons()) {
			if (b.text != null && label.equals(b.text.text)) {
				tap(b.posX + b.sizeXScale / 2, b.posY + b.sizeYScale / 2);
				return;
			}
		}
		throw new AssertionError("no button \"" + label + "\" on " + sceneName() + ": " + show());
	}

	public void key(int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}

	public String sceneName() {
		Scene current = game().current;
		for (Map.Entry<String, Scene> e : game().screens.entrySet()) {
			if (e.getValue() == current) {
				return e.getKey();
			}
		}
		return activity.isFinishing() ? "(finished)" : "(none)";
	}

	/** The enabled buttons of the current scene's stages. */
	public List<TextButton> buttons() {
		List<TextButton> out = new ArrayList<TextButton>();
		Scene current = game().current;
		if (current != null) {
			for (GlRootStage stage : current.scenes) {
				if (stage != null && stage.enabled) {
					collect(stage, out);
				}
			}
		}
		return out;
	}

	private static void collect(FocusGroup group, List<TextButton> out) {
		for (UiNode child : group.children) {
			if (!child.enabled) {
				continue;
			}
			if (child instanceof TextButton) {
				out.add((TextButton) child);
			} else if (child instanceof FocusGroup) {
				collect((FocusGroup) child, out);
			}
		}
	}

	public String show() {
		StringBuilder sb = new StringBuilder(sceneName());
		for (TextButton b : buttons()) {
			sb.append(String.format("%n  [%s] at %.0f,%.0f size %.0fx%.0f", b.text != null ? b.text.text : "",
					b.posX, b.posY, b.sizeXScale, b.sizeYScale));
		}
		return sb.toString();
	}

	/** Runs the commands of a play line, separated by ';', printing the scene after each. */
	public void play(String script) {
		for (String command : script.split(";")) {
			String[] w = command.trim().split("\\s+", 2);
			switch (w[0]) {
				case "":
					continue;
				case "frames":
					frames(Integer.parseInt(w[1].trim()));
					break;
				case "tap":
					String[] xy = w[1].trim().split("\\s+");
					if (xy.length == 2 && xy[0].matches("[0-9.]+") && xy[1].matches("[0-9.]+")) {
						tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
					} else {
						tap(w[1].trim());
					}
					break;
				case "hold":
					String[] xyn = w[1].trim().split("\\s+");
					touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xyn[0]), Float.parseFloat(xyn[1]));
					frames(Integer.parseInt(xyn[2]));
					touch(MotionEvent.ACTION_UP, Float.parseFloat(xyn[0]), Float.parseFloat(xyn[1]));
					break;
				case "key":
					key(Integer.parseInt(w[1].trim()));
					break;
				case "sleep":
					sleep(Long.parseLong(w[1].trim()));
					break;
				case "wait":
					waitFor(w[1].trim());
					break;
				case "show":
					System.out.println(show());
					break;
				case "restart":
					restart();
					break;
				default:
					throw new IllegalArgumentException("unknown command: " + command);
			}
			System.out.println("scene: " + sceneName());
		}
	}
}
