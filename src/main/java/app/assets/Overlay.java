package app.assets;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * The view laid over the GameView (EngineRenderer.overlayView). Each child sits at the pixel
 * position its OverlayParams give.
 */
@SuppressWarnings("deprecation")
public class Overlay extends AbsoluteLayout {

    public Overlay(Context context) {
        super(context);
    }

    /** Width, height and the top-left corner in pixels. */
    public static class OverlayParams extends AbsoluteLayout.LayoutParams {
        public OverlayParams(int width, int height, int x, int y) {
            super(width, height, x, y);
        }
    }
}
