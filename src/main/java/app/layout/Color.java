/*
 * Mutable RGB colour stored as floats, with shared preset instances and conversion to a packed
 * ARGB int.
 */
package app.layout;

import java.io.Serializable;

public final class Color implements Serializable {

    /**
     * Presets are shared instances with public mutable fields, so editing one changes it
     * everywhere. Copy it with Color(Color) before changing it.
     */
    public static final Color BLUE =new Color(0.0F, 0.0F, 1.0F, true);
    public static final Color BLACK = new Color(0.0F, 0.0F, 0.0F, true);
    public static final Color DARK_RED =new Color(0.7F, 0.0F, 0.0F, true);
    public static final Color DARK_GREEN =new Color(0.0F, 0.7F, 0.0F, true);
    public static final Color DARK_BLUE =new Color(0.0F, 0.0F, 0.7F, true);
    public static final Color LIGHT_BLUE =new Color(0.7F, 0.7F, 1.0F, true);
    public static final Color LIGHT_GREEN =new Color(0.7F, 1.0F, 0.7F, true);
    public static final Color DARK_GRAY =new Color(0.2F, 0.2F, 0.2F, true);
    public static final Color LIGHT_GRAY =new Color(0.9F, 0.9F, 0.9F, true);
    public static final Color RED =new Color(1.0F, 0.0F, 0.0F, true);
    public static final Color WHITE =new Color(1.0F, 1.0F, 1.0F, true);
    public static final Color YELLOW =new Color(1.0F, 1.0F, 0.0F, true);
    public static final Color GRAY =new Color(0.6F, 0.6F, 0.6F, true);

    public float red;
    public float green;
    public float blue;

    public Color(Color other) {
        this.red = other.red;
        this.green = other.green;
        this.blue = other.blue;
    }

    public Color(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(float red, float green, float blue, boolean preset) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Alpha is fixed at 255. Each channel is scaled by 255 and truncated, so DARK_RED gives 0.7 ×
     * 255 ≈ 178.5 → 178 = 0xB2, which packs to 0xFFB20000. Nothing is clamped, so a channel
     * outside 0..1 spills into the neighbouring bytes.
     */
    public final int toArgb() {
        return (int)255.0F << 24 | (int)(this.red * 255.0F) << 16 | (int)(this.green * 255.0F) << 8 | (int)(this.blue * 255.0F);
    }
}
