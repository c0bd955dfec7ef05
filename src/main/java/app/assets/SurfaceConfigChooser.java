/*
 * Chooses the EGL config for the GL surface. chooseConfig builds an attribute list, and choose
 * queries EGL once for the count and once for the configs. matches then keeps the first config
 * whose colour channel sizes equal the requested ones exactly. Without an exact match, the first
 * config EGL returned is used; when EGL returns none, a second request asks only for ES 2 support.
 */
package app.assets;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import net.po.enceladus.core.EngineConfig;

/**
 * Picks an OpenGL ES 2 surface config: RGB565 when EngineConfig.colorBits is 16, otherwise
 * RGBA8888, with the given depth; without a match, any ES 2 config.
 */
public final class SurfaceConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL10 has no constant for the ES 2 renderable bit, so its EGL value is declared here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private final int depth;

	public SurfaceConfigChooser(int depth) {
		this.depth = depth;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		boolean rgb565 = EngineConfig.colorBits == 16;
		EGLConfig config = choose(egl, display, new int[]{
				EGL10.EGL_RED_SIZE, rgb565 ? 5 : 8,
				EGL10.EGL_GREEN_SIZE, rgb565 ? 6 : 8,
				EGL10.EGL_BLUE_SIZE, rgb565 ? 5 : 8,
				EGL10.EGL_ALPHA_SIZE, rgb565 ? 0 : 8,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE});
		if (config == null) {
			config = choose(egl, display, new int[]{
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE});
		}
		return config;
	}

	private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attributes) {
		int[] count = new int[1];
		// A null array makes EGL report only the number of matches, in count.
		if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		if (egl.eglChooseConfig(display, attributes, configs, count[0], count) && count[0] > 0) {
			for (int i = 0; i < count[0]; i++) {
				if (matches(egl, display, configs[i], attributes)) {
					return configs[i];
				}
			}
			return configs[0];
		}
		return null;
	}

	private static boolean matches(EGL10 egl, EGLDisplay display, EGLConfig config, int[] attributes) {
		int[] value = new int[1];
		// Attributes come in name/value pairs, and i + 1 stops before the trailing EGL_NONE. Depth
		// is not compared, so a deeper buffer is still accepted.
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			int name = attributes[i];
			if (name == EGL10.EGL_RED_SIZE || name == EGL10.EGL_GREEN_SIZE
					|| name == EGL10.EGL_BLUE_SIZE || name == EGL10.EGL_ALPHA_SIZE) {
				if (!egl.eglGetConfigAttrib(display, config, name, value) || value[0] != attributes[i + 1]) {
					return false;
				}
			}
		}
		return true;
	}
}
