/*
 * Wraps a font-load error code in a Runnable, so the failure is reported whenever it is run; run
 * hands errorCode to the stored callback's listener and does nothing when that listener is null.
 */
package app.font;

import app.fontrequest.FontCallback;
import app.resources.FontResources;
import app.typeface.TypefaceLoader;

public final class FontErrorRunnable implements Runnable {
    /**
     * Must be a TypefaceLoader.CallbackAdapter, because run casts it to that type to reach its
     * listener.
     */
    public final FontCallback callback;
    public final int errorCode;

    public FontErrorRunnable(FontCallback typefaceCallback, int errorCode) {
        this.callback = typefaceCallback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // 监听器存在时转发错误码
        FontResources.FontListener listener = ((TypefaceLoader.CallbackAdapter) callback).listener;
        if (listener != null) {
            listener.onFontFailed(errorCode);
        }

    }
}
