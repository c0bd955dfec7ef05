/*
 * Draws every child of a CompositeNode as a textured quad, each with its own texture, colour,
 * size, rotation and blend mode. drawFixed builds each child's transform on the GL10 modelview
 * stack. drawShader computes the same placement in screen-centred coordinates and uploads it as a
 * matrix to ShaderRegistry.flatProgram. Both paths take positions from the shared ImageTexture
 * quad. Both skip children that are disabled or whose scaleX, used as alpha, is zero.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Screen;
import app.layout.CompositeNode;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class SpriteGroupRenderer extends Renderer
{
    public static SpriteGroupRenderer INSTANCE;
    /**
     * Rewritten for each child drawn by drawShader.
     */
    public Matrix4 matrix;
    
    static {
        SpriteGroupRenderer.INSTANCE = new SpriteGroupRenderer();
    }
    
    public SpriteGroupRenderer() {
        this.matrix = new Matrix4();
        this.dirty = true;
    }
    
    @Override
    public final void drawFixed(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        // The node must be a CompositeNode; its children are drawn in array order.
        final SceneNode2[] children = ((CompositeNode)sceneNode2).children;
        final GL10 gl10 = renderer.gl10;
        if (gl10 != null) {
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glActiveTexture(GL10.GL_TEXTURE0);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Positions come from the one shared quad and are bound once; only the texture and
            // texture coordinates change per child.
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, ImageTexture.vertexBuffer);
            gl10.glFrontFace(GL10.GL_CCW);
            for (final SceneNode2 sceneNode3 : children) {
                if (sceneNode3.enabled && sceneNode3.scaleX != 0.0f) {
                    // scaleY scales both sides by the same factor: sizeXScale 100, sizeYScale 50
                    // and scaleY 2 give a 200 by 100 sprite.
                    final float n = sceneNode3.sizeXScale * sceneNode3.scaleY;
                    final float n2 = sceneNode3.sizeYScale * sceneNode3.scaleY;
                    // Flips y against the screen height. With screenHeight 800 and posY 20 this
                    // gives 780, and for the 100-high sprite above the centre lands at 780 - 50 =
                    // 730.
                    final int n3 = (int)(Screen.screenHeight - sceneNode3.posY);
                    // An additive child picks the adding destination factor; the rest blend by
                    // alpha.
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, sceneNode3.additive ? 1 : 771);
                    // Moves to the sprite's centre using its scaled size, so the rotation below
                    // turns it about that centre.
                    final float n5 = sceneNode3.posX + n * 0.5f;
                    final float n6 = n3 - n2 * 0.5f;
                    // bounds must hold an ImageTexture, and its textureId is the texture for this
                    // child.
                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, ((ImageTexture)sceneNode3.bounds).textureId);
                    // A child with uploaded set reads texture coordinates from its own
                    // vertexBuffer; the others use the shared quad coordinates.
                    gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sceneNode3.uploaded ? sceneNode3.vertexBuffer : ImageTexture.texCoordBuffer);
                    if (sceneNode3.color != null) {
                        gl10.glColor4f(sceneNode3.color.red, sceneNode3.color.green, sceneNode3.color.blue, sceneNode3.scaleX);
                    }
                    else {
                        gl10.glColor4f(1.0f, 1.0f, 1.0f, sceneNode3.scaleX);
                    }
                    // The modelview is reset per child. GL applies the calls below in reverse, so
                    // the quad is scaled, then rotated, then moved.
                    gl10.glLoadIdentity();
                    gl10.glTranslatef(n5, n6, 0.0f);
                    if (sceneNode3.sizeW != 0.0f) {
                        // sizeW is taken as an angle in degrees, and 360 minus it turns against
                        // GL's positive direction. A zero angle skips the call.
                        gl10.glRotatef(360.0f - sceneNode3.sizeW, 0.0f, 0.0f, 1.0f);
                    }
                    gl10.glScalef(n, n2, 1.0f);
                    gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
                }
            }
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
    }
    
    @Override
    public final void drawShader(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final SceneNode2[] children = ((CompositeNode)sceneNode2).children;
        // Scratch array from the renderer, passed to every matrix build below.
        final float[] values = renderer.scratchA.m;
        final ShaderProgram flatProgram = ShaderRegistry.flatProgram;
        GLES20.glUseProgram(flatProgram.programId);
        GLES20.glEnableVertexAttribArray(flatProgram.positionLoc);
        GLES20.glEnableVertexAttribArray(flatProgram.texCoordLoc);
        GLES20.glUniform1i(flatProgram.textureLoc, 0);
        // without per-child texture coordinates the shared quad buffers are bound once
        if (!sceneNode2.uploaded) {
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, ImageTexture.vertexVbo.handle);
                GLES20.glVertexAttribPointer(flatProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, ImageTexture.texCoordVbo.handle);
                GLES20.glVertexAttribPointer(flatProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
                // Unbinding leaves the draw unaffected, because each attribute keeps the buffer
                // bound when its pointer was set.
                GLES20.glBindBuffer(34962, 0);
            }
            else {
                GLES20.glVertexAttribPointer(flatProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer);
                GLES20.glVertexAttribPointer(flatProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, ImageTexture.texCoordBuffer);
            }
        }
        for (final SceneNode2 sceneNode3 : children) {
            if (sceneNode3.enabled && sceneNode3.scaleX != 0.0f) {
                // When the parent is uploaded, each child rebinds both attributes. Positions
                // always come from the shared quad. Texture coordinates come from the child's own
                // mesh or vertexBuffer if it is uploaded, and from the shared ones otherwise.
                if (sceneNode2.uploaded) {
                    if (Screen.useBufferObjects) {
                        GLES20.glBindBuffer(34962, ImageTexture.vertexVbo.handle);
                        GLES20.glVertexAttribPointer(flatProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                        GLES20.glBindBuffer(34962, (sceneNode3.uploaded ? sceneNode3.mesh : ImageTexture.texCoordVbo).handle);
                        GLES20.glVertexAttribPointer(flatProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
                        GLES20.glBindBuffer(34962, 0);
                    }
                    else {
                        GLES20.glVertexAttribPointer(flatProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer);
                        if (sceneNode3.uploaded) {
                            GLES20.glVertexAttribPointer(flatProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, sceneNode3.vertexBuffer);
                        }
                        else {
                            GLES20.glVertexAttribPointer(flatProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, ImageTexture.texCoordBuffer);
                        }
                    }
                }
                final float n = sceneNode3.sizeXScale * sceneNode3.scaleY;
                final float n2 = sceneNode3.sizeYScale * sceneNode3.scaleY;
                // Coordinates are screen-centred. x is moved to the sprite's centre using the
                // scaled width, and y is flipped against Screen.screenHeight.
                final float n3 = sceneNode3.posX - Screen.screenWidth * 0.5f + n * 0.5f;
                // This is the fixed-path placement moved to a centred origin. With screenHeight
                // 800, posY 20 and a height of 100: 800 - (20 + 400 + 50) = 330, which is
                // drawFixed's 730 minus 400.
                final float n4 = Screen.screenHeight - (sceneNode3.posY + Screen.screenHeight * 0.5f + n2 * 0.5f);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ((ImageTexture)sceneNode3.bounds).textureId);
                if (sceneNode3.additive) {
                    final int n5 = 770;
                    final int n6 = 1;
                    GLES20.glBlendFunc(n5, n6);
                }
                else {
                    final int n5 = 770;
                    final int n6 = 771;
                    GLES20.glBlendFunc(n5, n6);
                }
                // Rotation is built into the matrix only for a non-zero sizeW, using the same
                // 360-minus angle as drawFixed.
                if (sceneNode3.sizeW != 0.0f) {
                    this.matrix.setScaleRotateTranslate(n3, n4, n, n2, 360.0f - sceneNode3.sizeW, values);
                }
                else {
                    this.matrix.setScaleTranslate(n3, n4, n, n2, values);
                }
                GLES20.glUniformMatrix4fv(flatProgram.transformLoc, 1, false, this.matrix.getBuffer());
                if (sceneNode3.color != null) {
                    // scaleX is the alpha, and a null color draws white.
                    GLES20.glUniform4f(flatProgram.uniformLocations2[0], sceneNode3.color.red, sceneNode3.color.green, sceneNode3.color.blue, sceneNode3.scaleX);
                }
                else {
                    GLES20.glUniform4f(flatProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, sceneNode3.scaleX);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }
        }
    }
}
