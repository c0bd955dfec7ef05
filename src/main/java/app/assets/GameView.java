/*
 * Android GL surface for the game: it picks an EGL config from Screen's depth size, keeps the GL
 * context across pauses, and passes touch, generic motion, key-down and key-up events to the
 * EngineRenderer given to the constructor.
 */
package app.assets;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class GameView extends GLSurfaceView {
    public EngineRenderer inputHandler;

    public GameView(Context ctx, EngineRenderer er) {
        super(ctx);
        SurfaceHolder holder = this.getHolder();
        holder.setFormat(1);
        int depth = Screen.depthSize;
        int stencil = Screen.stencilSize;
        SurfaceConfigChooser tmpEglConfigChooser = new SurfaceConfigChooser(depth);
        {
            this.setEGLConfigChooser(tmpEglConfigChooser);
            // Keeping the context on pause lets GL textures and buffers survive a pause without
            // being rebuilt on resume.
            this.setPreserveEGLContextOnPause(true);
            this.inputHandler = er;
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent ev) {
        this.inputHandler.queueTouch(ev);
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return this.inputHandler.queueKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return this.inputHandler.queueKeyUp(keyCode, keyEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        this.inputHandler.onTouch(motionEvent);
        // Returning true consumes the touch, so the later events of the same gesture keep coming
        // to this view.
        return true;
    }
}
