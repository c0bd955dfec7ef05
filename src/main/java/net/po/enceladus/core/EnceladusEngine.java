/*
 * Binds the game to an Activity. The constructor copies the display metrics into the Screen
 * statics and attaches the Activity. setManager links the game manager with the renderer, and
 * launch builds the shader programs and then calls manager.create(), so setManager must come
 * first. Each attachActivity builds a new GameView and overlay and moves the current scene's
 * labels to them. The view renders only on request, so resume and pause start and stop a
 * main-thread timer that asks for frames. The static methods reach the last constructed engine
 * through engine.
 */
package net.po.enceladus.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.input.KeyInput;
import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.GameView;
import app.assets.Overlay;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.layout.SceneNode2;
import app.race.Tracker;
import app.shader.ShaderRegistry;
import app.ui.scene.GlRootStage;
import audio.SoundManager;

import net.po.enceladus.exception.EnceladusException;

/**
 * The engine: shows the GameView with its renderer over the Activity, runs the game manager's
 * scenes and follows the Activity's lifecycle. One engine lives per process; a new Activity
 * attaches to it.
 */
public class EnceladusEngine {
    private static Activity activity;
    private static boolean loggingEnabled = true;
    private static boolean keepScreenOn;
    /**
     * The most recently constructed engine; restart, stop and setKeepScreenOn read it, so they
     * need an engine built first.
     */
    private static EnceladusEngine engine;

    public final String title;
    public final String licenseKey;
    public final byte[] salt;
    public final EngineRenderer renderer = new EngineRenderer();
    private GameView gameView;
    private GameContext manager;
    /**
     * Bound to the main looper, so the frame timer runs on the UI thread whichever thread resumes
     * the engine.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Asks for one frame every 1/Screen.frameRate seconds while resumed. */
    private final Runnable frameTimer = new Runnable() {
        @Override
        public void run() {
            gameView.requestRender();
            // The delay uses integer division: at 60 fps it is 1000 / 60 = 16 ms, so frames come
            // slightly faster than the set rate.
            handler.postDelayed(this, 1000 / Screen.frameRate);
        }
    };

    public EnceladusEngine(Activity activity, String title, String licenseKey, byte[] salt) {
        this.title = title;
        this.licenseKey = licenseKey;
        this.salt = salt;
        engine = this;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The game runs in landscape, even if the window has not turned yet.
        Screen.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        Screen.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        Screen.aspect = Screen.screenWidth / Screen.screenHeight;
        // screenSize is the shorter side, which is the height in landscape.
        Screen.screenSize = (int) Screen.screenHeight;
        // The diagonal comes from each axis's pixels over its own dpi: 1920 px and 1080 px at 480
        // dpi give hypot(4, 2.25) ≈ 4.59 inches.
        Screen.screenSizeInches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        Screen.apiLevel = Build.VERSION.SDK_INT;
        Screen.deviceModel = EngineConfig.deviceModel;
        Screen.depthSize = EngineConfig.depthBits;
        Screen.glVersion = 2;
        // EngineConfig.highQuality must be set before the engine is built. It picks class 3 and
        // rating 4.0 rather than 2 and 3.0.
        Screen.deviceClass = EngineConfig.highQuality ? 3 : 2;
        Screen.performanceRating = EngineConfig.highQuality ? 4.0F : 3.0F;
        Screen.useBufferObjects = true;
        Screen.multiTexture = true;
        EngineRenderer.memoryClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Runs after Screen is filled; no manager is set yet, so no labels are moved on this first
        // attach.
        attachActivity(activity);
    }

    public void loadFont(int rawId) {
        ResourceManager.glyphBatch = new GlyphBatch(rawId);
    }

    public void setSoundEnabled(boolean enabled) {
        SoundManager.getInstance().enabled = enabled;
    }

    public void setManager(GameContext manager) throws EnceladusException {
        this.manager = manager;
        // Links both ways and gives Tracker the same manager; this must happen before launch,
        // which calls manager.create().
        manager.renderer = renderer;
        renderer.game = manager;
        Tracker.game = manager;
    }

    /** Builds the programs and the game's scenes; the first frame enters scene 0. */
    public void launch() throws EnceladusException {
        // Programs come from ShaderRegistry.cache, the provider that
        // ShaderManager.setShaderProvider installs, and are built before any scene is created.
        ShaderRegistry.initPrograms(ShaderRegistry.cache);
        EngineRenderer.shaderRegistry = new ShaderRegistry();
        manager.create();
        log("launched " + title);
    }

    /**
     * Shows the engine in the given Activity: a new GameView (GL ES 2) with the overlay of text
     * labels above it.
     */
    public void attachActivity(Activity a) {
        activity = a;
        Screen.context = a;
        Screen.assets = a.getAssets();
        // Kept so the entered scene's labels can be moved off it below.
        Overlay oldOverlay = EngineRenderer.overlayView;
        Overlay overlay = new Overlay(a);
        EngineRenderer.overlayView = overlay;
        gameView = new GameView(a, renderer);
        gameView.setEGLContextClientVersion(2);
        gameView.setRenderer(renderer);
        // Frames are drawn only when requested; the frameTimer posted by resume makes those
        // requests.
        gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
        // keepScreenOn is static, so a value given to setKeepScreenOn carries over to each view
        // built later.
        gameView.setKeepScreenOn(keepScreenOn);
        FrameLayout frame = new FrameLayout(a);
        frame.addView(gameView);
        // Added second, so the overlay sits above the GL view.
        frame.addView(overlay);
        a.setContentView(frame);
        gameView.requestFocus();
        // The entered scene's labels move to the new overlay.
        Scene scene = manager != null ? manager.current : null;
        // Nothing is moved on the first attach or before a scene has been entered.
        if (scene != null && oldOverlay != null) {
            for (GlRootStage stage : scene.scenes) {
                if (stage != null) {
                    for (SceneNode2 node : stage.pendingNodes) {
                        node.update(oldOverlay);
                        node.draw(overlay);
                    }
                }
            }
        }
    }

    public void resume() {
        gameView.onResume();
        // Removing the timer first keeps a repeated resume from running two timers and doubling
        // the frame requests.
        handler.removeCallbacks(frameTimer);
        handler.post(frameTimer);
    }

    public void pause() {
        // The timer stops before the view pauses, so no render request reaches a paused view.
        handler.removeCallbacks(frameTimer);
        gameView.onPause();
    }

    /** The Activity goes away; the engine stays for the next one to attach. */
    public void destroy() {
        // Only the timer and the scene's teardown run here; the renderer and manager stay
        // reachable through engine for the next attachActivity.
        handler.removeCallbacks(frameTimer);
        Scene scene = manager != null ? manager.current : null;
        if (scene != null) {
            scene.onDestroy();
        }
    }

    public static void start(Activity a) {
        // Only records the Activity; unlike attachActivity it builds no view.
        activity = a;
    }

    public static void restart() {
        Scene scene = engine.manager != null ? engine.manager.current : null;
        if (scene != null) {
            scene.onStart();
        }
    }

    public static void stop() {
        Scene scene = engine.manager != null ? engine.manager.current : null;
        if (scene != null) {
            scene.onStop();
        }
    }

    /** No part of the game waits for an activity result. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The back key, for Activities that see it instead of the GameView. */
    public static void backPressed() {
        // Key code 4 is Android's KEYCODE_BACK, queued on the renderer just as a key from the
        // GameView would be.
        EngineRenderer.instance.queueKey(new KeyInput(4, 0, null), true);
    }

    public static void showError(final String message) {
        // Toasts must be shown on the UI thread, so this may be called from the GL thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setKeepScreenOn(boolean on) {
        keepScreenOn = on;
        // Needs a built engine with a view; the static value also covers views made later.
        engine.gameView.setKeepScreenOn(on);
    }

    private static void log(String message) {
        if (loggingEnabled) {
            Log.i("Enceladus", message);
        }
    }
}
