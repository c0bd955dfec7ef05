/*
 * Holds per-renderer state: GL10 and GLES20 references that start null, four scratch Matrix4
 * objects allocated once, a frame counter, an origin at (0,0,0), a camera, and a root slot that
 * starts null.
 */
package app.layout;

import android.opengl.GLES20;
import app.shader.Matrix4;
import javax.microedition.khronos.opengles.GL10;

public final class Renderer {

    public GL10 gl10=null;
    public GLES20 gles20=null;

    public Matrix4 scratchA;
    public Matrix4 scratchB;
    public Matrix4 scratchC;
    public Matrix4 scratchD;

    public int frameCount;
    public float[] origin;
    public Camera camera;
    public Slot rootSlot;
    public Renderer() {
        scratchA =new Matrix4();
        scratchB =new Matrix4();
        scratchC =new Matrix4();
        scratchD =new Matrix4();
        this.rootSlot = null;
        this.origin = new float[]{0F, 0F, 0F};
    }
}
