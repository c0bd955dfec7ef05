package app.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Device, screen and GL capability values the engine fills in; the game reads them statically.
 */
public final class Screen {
	/** The current Activity. */
	public static Context context;
	public static AssetManager assets;

	/** GL surface size in pixels. */
	public static float screenWidth;
	public static float screenHeight;
	public static float aspect;
	/** min(screenWidth, screenHeight) in pixels. */
	public static int screenSize;
	/** Screen diagonal in inches. */
	public static double screenSizeInches;
	/** TV overscan scale of the picture, 0.9 to 1; saved in "tvconfig". */
	public static float uiScale = 1.0F;

	public static String deviceModel;
	/** Build.VERSION.SDK_INT. */
	public static int apiLevel;
	public static float performanceRating;
	/** Detail level 1..4 chosen in the settings. */
	public static int detailLevel = 2;
	/** GPU capability tier; above 2 allows the advanced shaders. */
	public static int deviceClass;
	/** GLES major version. */
	public static int glVersion;
	/** Upload vertex data to buffer objects and drop the CPU copies. */
	public static boolean useBufferObjects;
	public static boolean multiTexture;
	public static boolean anisotropySupported;
	public static int maxTextureSize = 2048;
	public static int depthSize = 16;
	public static int stencilSize;

	/** Updates per second. */
	public static int frameRate = 30;
	/** Draw gate: below 0 disables stage drawing. */
	public static int layer;
	public static boolean lowMemory;
	public static boolean externalStorageEnabled;
	/** 2 is the TV/console mode. */
	public static int displayMode;
	public static Collection<Integer> touchDevices = new ArrayList<Integer>();
	public static boolean gamepadConnected;

	/** Sound pool streams, also the mipmap levels tried per texture. */
	public static int maxStreams = 16;
	/** Audio stream type (AudioManager.STREAM_MUSIC). */
	public static int contentType = 3;
	/** Distance at which sounds fade out. */
	public static float soundRange = 15.0F;

	public static String getString(int id) {
		return context.getString(id);
	}
}
