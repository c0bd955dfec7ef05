/*
 * Draws a Quad node as a rectangle without texture coordinates, coloured by its color with scaleX
 * as alpha. Both paths skip a quad whose width or height is zero. They place the shared quad at
 * the rectangle's centre and scale it to sizeXScale by sizeYScale. drawFixed uses GL10 with
 * indexed drawing from Quad's buffers, and drawShader uses ShaderRegistry.colorProgram with the
 * ImageTexture quad positions.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Screen;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class SpriteRenderer2 extends Renderer
{
    public static SpriteRenderer2 INSTANCE;
    public Matrix4 matrix;
    
    static {
        SpriteRenderer2.INSTANCE = new SpriteRenderer2();
    }
    
    public SpriteRenderer2() {
        this.matrix = new Matrix4();
        this.dirty = true;
    }
    
    @Override
    public final void drawFixed(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final Quad quad = (Quad)sceneNode2;
        // A zero width or height draws nothing, so such quads are skipped before any GL state
        // changes.
        if (quad.sizeXScale != 0.0f && quad.sizeYScale != 0.0f) {
            final float scaleX = quad.scaleX;
            final float posX = sceneNode2.posX;
            final float posY = sceneNode2.posY;
            final Color color = sceneNode2.color;
            if (renderer != null) {
                final GL10 gl10 = renderer.gl10;
                gl10.glMatrixMode(GL10.GL_MODELVIEW);
                gl10.glLoadIdentity();
                if (0.0 != 0.0) {
                    gl10.glRotatef((float)(360.0 - 0.0), 0.0f, 0.0f, 1.0f);
                }
                // Moves to the rectangle's centre, with y flipped against Screen.screenHeight, then
                // scales the shared quad up to the rectangle's size.
                gl10.glTranslatef(posX + quad.sizeXScale * 0.5f, (int)(Screen.screenHeight - posY) - quad.sizeYScale * 0.5f, 0.0f);
                // Example for the translation above: screenHeight 800, posY 10.6 and sizeYScale 30
                // give a row of (int)789.4 = 789, and the centre sits at 789 - 15 = 774.
                gl10.glScalef(quad.sizeXScale, quad.sizeYScale, 1.0f);
                final int n2 = 770;
                int n3;
                // Additive nodes pick the adding destination factor; the rest blend by alpha.
                if (sceneNode2.additive) {
                    n3 = 1;
                }
                else {
                    n3 = 771;
                }
                gl10.glBlendFunc(n2, n3);
                gl10.glAlphaFunc(516, 0.0f);
                if (color != null) {
                    gl10.glColor4f(color.red, color.green, color.blue, scaleX);
                }
                else {
                    gl10.glColor4f(1.0f, 1.0f, 1.0f, scaleX);
                }
                gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl10.glFrontFace(GL10.GL_CCW);
                // Only positions are supplied; the rectangle takes the current colour and is drawn
                // from six indices in Quad.indexBuffer.
                gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad.vertexBuffer2);
                gl10.glDrawElements(4, 6, 5121, Quad.indexBuffer);
                gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl10.glDisable(GL10.GL_TEXTURE_2D);
            }
        }
    }
    
    @Override
    public final void drawShader(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final Quad quad = (Quad)sceneNode2;
        if (quad.sizeXScale == 0.0f || quad.sizeYScale == 0.0f) {
            return;
        }
        final float scaleX = quad.scaleX;
        // Centred x: with screenWidth 480, posX 0 and width 100, the centre is -240 + 50 = -190.
        final float n = sceneNode2.posX - Screen.screenWidth * 0.5f + quad.sizeXScale * 0.5f;
        final float n2 = sceneNode2.posY + Screen.screenHeight * 0.5f;
        final Color color = sceneNode2.color;
        if (renderer != null) {
            // y follows drawFixed's rule moved to a centred origin: half the screen height minus
            // posY, cut to a whole pixel, then lowered by half the rectangle's height.
            final float n3 = (int)(Screen.screenHeight - n2) - quad.sizeYScale * 0.5f;
            this.matrix.setScaleTranslate(n, n3, quad.sizeXScale, quad.sizeYScale, renderer.scratchA.m);
            final int n4 = 770;
            int n5;
            if (sceneNode2.additive) {
                n5 = 1;
            }
            else {
                n5 = 771;
            }
            GLES20.glBlendFunc(n4, n5);
            final ShaderProgram colorProgram = ShaderRegistry.colorProgram;
            GLES20.glUseProgram(colorProgram.programId);
            // colorProgram takes positions only, from the same quad the sprite renderers use.
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, ImageTexture.vertexVbo.handle);
                GLES20.glVertexAttribPointer(colorProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, 0);
            }
            else {
                GLES20.glVertexAttribPointer(colorProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer);
            }
            GLES20.glEnableVertexAttribArray(colorProgram.positionLoc);
            GLES20.glUniformMatrix4fv(colorProgram.transformLoc, 1, false, this.matrix.getBuffer());
            if (sceneNode2.color != null) {
                GLES20.glUniform4f(colorProgram.uniformLocations2[0], color.red, color.green, color.blue, scaleX);
            }
            else {
                // A null color draws white. sceneNode2.scaleX is the same value as quad.scaleX,
                // since both names refer to one object.
                GLES20.glUniform4f(colorProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, sceneNode2.scaleX);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }
}
