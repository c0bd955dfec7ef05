/*
 * Draws a QuadWidget as a flat, optionally coloured rectangle, skipping it when either size is
 * zero. drawFixed positions it with GL10 modelview calls and draws the indexed Quad buffers;
 * drawShader fills the reused Matrix4 with a screen-centred position and draws six vertices with
 * the shared colour shader.
 */
package app.render.sprite;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;

import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

import app.assets.Screen;

import app.ui.scene.QuadWidget;

import app.render.ImageTexture;
import app.render.Renderer;

public final class ShapeRenderer extends Renderer {
    public static ShapeRenderer instance = new ShapeRenderer();
    /**
     * Scratch matrix shared by every QuadWidget drawn through the static instance; it is filled
     * right before each upload.
     */
    public Matrix4 renderer = new Matrix4();

    @Override
    public final void drawFixed(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        QuadWidget quadWidget = (QuadWidget) sceneNode;
        // nothing to draw for an empty quad
        if (quadWidget.sizeXScale != 0.0f && quadWidget.sizeYScale != 0.0f) {
            // scaleX serves as the alpha for a coloured quad.
            float f = quadWidget.scaleX;
            float f2 = sceneNode.posX;
            float f3 = sceneNode.posY;
            float f4 = 0.0f;
            Color color = sceneNode.color;
            if (renderer2 != null) {
                GL10 gl10 = renderer2.gl10;
                // Turns the top-down posY into a bottom-up row: with screenHeight 800, posY 100,
                // posX 20 and size 60x30, i2 is 700 and the translation is (50, 685).
                int i2 = (int) (Screen.screenHeight - f3);
                gl10.glMatrixMode(GL10.GL_MODELVIEW);
                gl10.glLoadIdentity();
                if (f4 != 0.0d) {
                    gl10.glRotatef((float) (360.0d - f4), 0.0f, 0.0f, 1.0f);
                }
                gl10.glTranslatef((quadWidget.sizeXScale * 0.5f) + f2, (float) (i2 - (quadWidget.sizeYScale * 0.5f)), 0.0f);
                gl10.glScalef(quadWidget.sizeXScale, quadWidget.sizeYScale, 1.0f);
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, sceneNode.additive ? 1 : 771);
                gl10.glAlphaFunc(516, 0.0f);
                // The fixed path draws a colourless quad fully opaque white, while drawShader uses
                // scaleX as alpha in the same case.
                if (color != null) {
                    gl10.glColor4f(color.red, color.green, color.blue, f);
                } else {
                    gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                }
                gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl10.glFrontFace(GL10.GL_CCW);
                // Geometry comes from Quad's static buffers here, not from ImageTexture's as on
                // the shader path.
                gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad.vertexBuffer2);
                gl10.glDrawElements(4, 6, 5121, Quad.indexBuffer);
                gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl10.glDisable(GL10.GL_TEXTURE_2D);
            }
        }
    }

    @Override
    public final void drawShader(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        QuadWidget quadWidget = (QuadWidget) sceneNode;
        if (quadWidget.sizeXScale != 0.0f && quadWidget.sizeYScale != 0.0f) {
            float f = quadWidget.scaleX;
            float f2 = sceneNode.posX - (Screen.screenWidth * 0.5f);
            float f3 = 0.5f * quadWidget.sizeXScale;
            float f4 = sceneNode.posY;
            Color color = sceneNode.color;
            if (renderer2 != null) {
                // The y value folds the centring into one expression: with screenHeight 800 and
                // posY 100, (int)(800 - (100 + 400)) is 300, minus half of 30 gives 285; with
                // screenWidth 480 and posX 20, x is (20 - 240) + 30, so -190.
                this.renderer.setScaleTranslate(f2 + f3, ((float) ((int) (Screen.screenHeight - (f4 + (Screen.screenHeight * 0.5f))))) - (quadWidget.sizeYScale * 0.5f), quadWidget.sizeXScale, quadWidget.sizeYScale, renderer2.scratchA.m);
                // Additive adds the source onto the destination; otherwise standard alpha blending
                // applies.
                if (sceneNode.additive) {
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                } else {
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                }
                ShaderProgram shaderProgram = ShaderRegistry.colorProgram;
                GLES20.glUseProgram(shaderProgram.programId);
                // The attribute pointer is recorded while the VBO is bound, so unbinding
                // afterwards leaves it reading that buffer; without buffer objects a client-side
                // array is passed instead.
                if (Screen.useBufferObjects) {
                    GLES20.glBindBuffer(34962, ImageTexture.vertexVbo.handle);
                    GLES20.glVertexAttribPointer(shaderProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glBindBuffer(34962, 0);
                } else {
                    GLES20.glVertexAttribPointer(shaderProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer);
                }
                GLES20.glEnableVertexAttribArray(shaderProgram.positionLoc);
                GLES20.glUniformMatrix4fv(shaderProgram.transformLoc, 1, false, this.renderer.getBuffer());
                if (sceneNode.color != null) {
                    GLES20.glUniform4f(shaderProgram.uniformLocations2[0], color.red, color.green, color.blue, f);
                } else {
                    GLES20.glUniform4f(shaderProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, sceneNode.scaleX);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }
        }
    }

    public ShapeRenderer() {
        this.dirty = true;
    }
}
