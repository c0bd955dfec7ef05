package net.po.enceladus.core;

import app.assets.Screen;

/**
 * Engine settings the Activity gives before it builds the engine.
 */
public final class EngineConfig {
    /** 16 asks for an RGB565 surface, otherwise RGBA8888. */
    public static int colorBits = 32;
    public static int depthBits = 16;
    public static String deviceModel;
    public static String deviceName;
    public static boolean highQuality;

    /** Sets the updates per second. */
    public static void setFrameRate(int fps) {
        Screen.frameRate = fps;
    }
}
