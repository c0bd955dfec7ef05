/*
 * Wraps a loaded Typeface in a Runnable; run passes it to onFontLoaded on the stored callback's
 * listener and does nothing when that listener is null.
 */
package app.font;

import android.graphics.Typeface;

import app.fontrequest.FontCallback;
import app.resources.FontResources;
import app.typeface.TypefaceLoader;

public final class TypefaceCallbackRunnable implements Runnable {
    /**
     * Must be a TypefaceLoader.CallbackAdapter, because run casts it to that type to read the
     * listener field.
     */
    public final FontCallback callback;

    public final Typeface typeface;

    public TypefaceCallbackRunnable(FontCallback typefaceCallback, Typeface typeface) {
        this.callback = typefaceCallback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        // 监听器存在时转发加载完成的字体
        FontResources.FontListener listener = ((TypefaceLoader.CallbackAdapter) callback).listener;
        if (listener != null) {
            listener.onFontLoaded(typeface);
        }
    }
}
