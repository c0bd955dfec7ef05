/*
 * Draws a ChoiceWidget: a flat coloured background quad, its label, then its enabled item buttons,
 * where a selected widget shows only the first item and an unselected one shows all. drawFixed
 * places the quad with GL10 modelview calls and ChoiceWidget's static vertex and index buffers;
 * drawShader fills the reused Matrix4 with a screen-centred position and draws six vertices with
 * the shared colour shader.
 */
package app.render.sprite;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;

import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;

import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

import app.font2.GlyphBatch;

import app.ui.scene.ChoiceWidget;
import app.ui.scene.TextButton;

import app.render.ImageTexture;
import app.render.Renderer;

public final class TexturedSpriteRenderer extends Renderer {
    public static TexturedSpriteRenderer instance = new TexturedSpriteRenderer();
    /**
     * Created in the constructor and refilled on each drawShader call; the static instance shares
     * it across every widget it draws.
     */
    public Matrix4 renderer;

    @Override
    public final void drawFixed(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        int i;
        ChoiceWidget choiceWidget = (ChoiceWidget) sceneNode;
        TextButton[] textButtonArr = choiceWidget.items;
        SceneNode2 textLabel = choiceWidget.label;
        // Selected collapses the list to the first button, so items must hold at least one entry
        // then; unselected draws every enabled item.
        if (choiceWidget.selected) {
            i = 1;
        } else {
            i = textButtonArr.length;
        }
        // The widget's scaleX becomes the alpha of the background colour on both paths.
        float f = choiceWidget.scaleX;
        float f2 = sceneNode.posX;
        float f3 = sceneNode.posY;
        float f4 = 0.0f;
        int[] iArr = ResourceManager.bufferIds;
        GlyphBatch glyphBatch = null;
        try {
            glyphBatch = ResourceManager.glyphBatch;
        } catch (Exception unused) {
        }
        int i2 = 0;
        Color color = sceneNode.color;
        // The background is skipped when renderer2 is null or the widget is disabled, yet the
        // label and items below are still drawn.
        if (renderer2 != null && choiceWidget.enabled) {
            GL10 gl10 = renderer2.gl10;
            if (glyphBatch == null) {
                int[] iArr2 = ResourceManager.bufferIds;
            }
            // Y flip and centring: screenHeight 800, posY 200, posX 40 and size 300x60 give i3 600
            // and a translation of (190, 570) before scaling by (300, 60).
            int i3 = (int) (Screen.screenHeight - f3);
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glLoadIdentity();
            if (f4 != 0.0d) {
                gl10.glRotatef((float) (360.0d - f4), 0.0f, 0.0f, 1.0f);
            }
            gl10.glTranslatef((choiceWidget.sizeXScale * 0.5f) + f2, (float) (i3 - (choiceWidget.sizeYScale * 0.5f)), 0.0f);
            gl10.glScalef(choiceWidget.sizeXScale, choiceWidget.sizeYScale, 1.0f);
            // Additive adds the colour onto what is already drawn; otherwise standard alpha
            // blending applies.
            if (sceneNode.additive) {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            } else {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            gl10.glAlphaFunc(516, 0.0f);
            if (color != null) {
                gl10.glColor4f(color.red, color.green, color.blue, f);
            } else {
                // Without a colour the quad is white, still faded by scaleX.
                gl10.glColor4f(1.0f, 1.0f, 1.0f, choiceWidget.scaleX);
            }
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glFrontFace(GL10.GL_CCW);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, ChoiceWidget.vertexBuffer5);
            gl10.glDrawElements(4, 6, 5121, ChoiceWidget.indexBuffer);
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
        // The label is drawn before the items, after the background.
        textLabel.bounds.drawFixed(textLabel, renderer2);
        while (i2 < i) {
            if (textButtonArr[i2].enabled) {
                textButtonArr[i2].bounds.drawFixed(textButtonArr[i2], renderer2);
            }
            i2++;
        }
    }

    @Override
    public final void drawShader(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        int i;
        ChoiceWidget choiceWidget = (ChoiceWidget) sceneNode;
        TextButton[] textButtonArr = choiceWidget.items;
        SceneNode2 textLabel = choiceWidget.label;
        if (choiceWidget.selected) {
            i = 1;
        } else {
            i = textButtonArr.length;
        }
        float f = choiceWidget.scaleX;
        // Screen-centred example with screenWidth 480 and the same node: f2 is -200, f3 is -50, f4
        // is 600 and i2 is 200, so the centre is (-50, 170).
        float f2 = sceneNode.posX - (Screen.screenWidth * 0.5f);
        float f3 = (choiceWidget.sizeXScale * 0.5f) + f2;
        float f4 = sceneNode.posY + (Screen.screenHeight * 0.5f);
        int[] iArr = ResourceManager.bufferIds;
        GlyphBatch glyphBatch = null;
        try {
            glyphBatch = ResourceManager.glyphBatch;
        } catch (Exception unused) {
        }
        Color color = sceneNode.color;
        if (renderer2 != null && choiceWidget.enabled) {
            if (glyphBatch == null) {
                int[] iArr2 = ResourceManager.bufferIds;
            }
            int i2 = (int) (Screen.screenHeight - f4);
            this.renderer.setScaleTranslate(f3, ((float) i2) - (choiceWidget.sizeYScale * 0.5f), choiceWidget.sizeXScale, choiceWidget.sizeYScale, renderer2.scratchA.m);
            if (sceneNode.additive) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            } else {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            ShaderProgram shaderProgram = ShaderRegistry.colorProgram;
            GLES20.glUseProgram(shaderProgram.programId);
            // With buffer objects the pointer is captured from the bound VBO, which may then be
            // unbound; otherwise the client-side ImageTexture.vertexBuffer is read.
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, ImageTexture.vertexVbo.handle);
                GLES20.glVertexAttribPointer(shaderProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, 0);
            } else {
                GLES20.glVertexAttribPointer(shaderProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, ImageTexture.vertexBuffer);
            }
            GLES20.glEnableVertexAttribArray(shaderProgram.positionLoc);
            GLES20.glUniformMatrix4fv(shaderProgram.transformLoc, 1, false, this.renderer.getBuffer());
            // Both branches use the same alpha f; only the RGB falls back to white.
            if (color != null) {
                GLES20.glUniform4f(shaderProgram.uniformLocations2[0], color.red, color.green, color.blue, f);
            } else {
                GLES20.glUniform4f(shaderProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, f);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
        textLabel.bounds.drawShader(textLabel, renderer2);
        // Same item count rule as drawFixed: one when selected, all otherwise.
        for (int i3 = 0; i3 < i; i3++) {
            if (textButtonArr[i3].enabled) {
                textButtonArr[i3].bounds.drawShader(textButtonArr[i3], renderer2);
            }
        }
    }

    public TexturedSpriteRenderer() {
        new TextLabel("", 0.0f, 0.0f);
        this.renderer = new Matrix4();
        this.dirty = true;
    }
}
