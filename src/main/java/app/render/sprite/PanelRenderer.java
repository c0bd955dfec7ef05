/*
 * Draws a TextKeyboard: a flat coloured background quad, then its title, message, cursor area,
 * input area, a blinking text label and its enabled key buttons, each through that child's own
 * bounds renderer. drawFixed issues the quad through GL10 fixed-function calls with a modelview
 * transform; drawShader builds a Matrix4 and uses the shared colour shader. Both paths advance one
 * shared frameCounter to time the blink, and the static instance reuses a single Matrix4 for every
 * keyboard it draws.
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
import app.ui.scene.TextKeyboard;

import app.render.ImageTexture;
import app.render.Renderer;

public final class PanelRenderer extends Renderer {
    public static PanelRenderer instance = new PanelRenderer();
    /**
     * Advances once per drawFixed or drawShader call, so calling both in one frame makes the blink
     * run twice as fast.
     */
    public int frameCounter = 0;
    /**
     * Scratch transform reused on every drawShader call and filled there just before it is
     * uploaded.
     */
    public Matrix4 renderer = new Matrix4();

    @Override
    public final void drawFixed(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        TextKeyboard textKeyboard = (TextKeyboard) sceneNode;
        TextButton[] textButtonArr = textKeyboard.items;
        SceneNode2 sceneNode2 = textKeyboard.titleLabel;
        TextLabel textLabel = textKeyboard.textLabel;
        int length = textButtonArr.length;
        float f = textKeyboard.scaleX;
        float f2 = sceneNode.posX;
        float f3 = sceneNode.posY;
        float f4 = 0.0f;
        int[] iArr = ResourceManager.bufferIds;
        GlyphBatch glyphBatch = null;
        try {
            glyphBatch = ResourceManager.glyphBatch;
        } catch (Exception unused) {
        }
        Color color = sceneNode.color;
        // The background needs a renderer and an enabled keyboard, but the children below are
        // drawn either way and receive renderer2 even when it is null.
        if (renderer2 != null && textKeyboard.enabled) {
            GL10 gl10 = renderer2.gl10;
            if (glyphBatch == null) {
                int[] iArr2 = ResourceManager.bufferIds;
            }
            // Turns the top-down posY into a bottom-up row, then centres: with screenHeight 800,
            // posY 100, posX 10 and a 200x50 size, i3 is 700 and the translation is (110, 675)
            // before scaling by (200, 50).
            int i3 = (int) (Screen.screenHeight - f3);
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glLoadIdentity();
            if (f4 != 0.0d) {
                gl10.glRotatef((float) (360.0d - f4), 0.0f, 0.0f, 1.0f);
            }
            gl10.glTranslatef((textKeyboard.sizeXScale * 0.5f) + f2, (float) (i3 - (textKeyboard.sizeYScale * 0.5f)), 0.0f);
            gl10.glScalef(textKeyboard.sizeXScale, textKeyboard.sizeYScale, 1.0f);
            // The additive flag switches only the destination blend factor; the source factor
            // stays GL_SRC_ALPHA.
            gl10.glBlendFunc(GL10.GL_SRC_ALPHA, sceneNode.additive ? 1 : 771);
            gl10.glAlphaFunc(516, 0.0f);
            if (color != null) {
                gl10.glColor4f(color.red, color.green, color.blue, f);
            } else {
                gl10.glColor4f(1.0f, 1.0f, 1.0f, textKeyboard.scaleX);
            }
            // Vertex array state is enabled just for this indexed draw of 6 indices from
            // ChoiceWidget's static vertex and index buffers and disabled again afterwards.
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glFrontFace(GL10.GL_CCW);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, ChoiceWidget.vertexBuffer5);
            gl10.glDrawElements(4, 6, 5121, ChoiceWidget.indexBuffer);
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
        // Children are drawn after the background, in this fixed order.
        sceneNode2.bounds.drawFixed(sceneNode2, renderer2);
        textKeyboard.messageLabel.bounds.drawFixed(textKeyboard.messageLabel, renderer2);
        textKeyboard.cursorArea.bounds.drawFixed(textKeyboard.cursorArea, renderer2);
        textKeyboard.inputArea.bounds.drawFixed(textKeyboard.inputArea, renderer2);
        // blink: shown for 23 of every 30 frames
        textLabel.pending = ++this.frameCounter % 30 < 23;
        textLabel.bounds.drawFixed(textLabel, renderer2);
        int i5 = 0;
        while (i5 < length) {
            if (textButtonArr[i5].enabled) {
                textButtonArr[i5].bounds.drawFixed(textButtonArr[i5], renderer2);
            }
            i5++;
        }
    }

    @Override
    public final void drawShader(SceneNode2 sceneNode, app.layout.Renderer renderer2) {
        TextKeyboard textKeyboard = (TextKeyboard) sceneNode;
        TextButton[] textButtonArr = textKeyboard.items;
        SceneNode2 sceneNode2 = textKeyboard.titleLabel;
        TextLabel textLabel = textKeyboard.textLabel;
        int length = textButtonArr.length;
        float f = textKeyboard.scaleX;
        int[] iArr = ResourceManager.bufferIds;
        // The shader path uses a screen-centred origin: with screenWidth 480, screenHeight 800,
        // posX 10, posY 100 and a 200x50 size, f2 is -230, f3 is -130, f4 is 500 and i2 is 300, so
        // the centre passed on is (-130, 275).
        float f2 = sceneNode.posX - (Screen.screenWidth * 0.5f);
        float f3 = (textKeyboard.sizeXScale * 0.5f) + f2;
        float f4 = sceneNode.posY + (Screen.screenHeight * 0.5f);
        Color color = sceneNode.color;
        // Unlike drawFixed, this background is drawn without checking enabled.
        if (renderer2 != null) {
            int i2 = (int) (Screen.screenHeight - f4);
            this.renderer.setScaleTranslate(f3, ((float) i2) - (textKeyboard.sizeYScale * 0.5f), textKeyboard.sizeXScale, textKeyboard.sizeYScale, renderer2.scratchA.m);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, sceneNode.additive ? 1 : 771);
            ShaderProgram shaderProgram = ShaderRegistry.colorProgram;
            GLES20.glUseProgram(shaderProgram.programId);
            // With buffer objects the attribute pointer is set while the VBO is bound, so it keeps
            // reading from that buffer after the unbind; otherwise it reads the client-side
            // vertexBuffer.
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
        sceneNode2.bounds.drawShader(sceneNode2, renderer2);
        textKeyboard.messageLabel.bounds.drawShader(textKeyboard.messageLabel, renderer2);
        textKeyboard.cursorArea.bounds.drawShader(textKeyboard.cursorArea, renderer2);
        textKeyboard.inputArea.bounds.drawShader(textKeyboard.inputArea, renderer2);
        // Same counter as drawFixed, so the blink phase is shared between both paths.
        textLabel.pending = ++this.frameCounter % 30 < 23;
        textLabel.bounds.drawShader(textLabel, renderer2);
        int i4 = 0;
        while (i4 < length) {
            if (textButtonArr[i4].enabled) {
                textButtonArr[i4].bounds.drawShader(textButtonArr[i4], renderer2);
            }
            i4++;
        }
    }

    public PanelRenderer() {
        this.dirty = true;
    }
}
