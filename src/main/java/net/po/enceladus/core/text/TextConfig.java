package net.po.enceladus.core.text;

/**
 * Text settings set before the engine starts.
 */
public final class TextConfig {
    public static float defaultSize;
}
