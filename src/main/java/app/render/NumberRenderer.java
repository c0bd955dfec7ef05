/*
 * Draws a Car node's lastTime as a fixed count of decimal digits (level of them), using glyphs
 * from ResourceManager.glyphBatch. drawFixed goes through the GL10 fixed-function pipeline and
 * drawShader through GLES20 with ShaderRegistry.textureProgram. Both walk the digits from the
 * lowest up, moving a pen leftward from the right end. The car's speed sets the digit size against
 * the font baseline, and scaleX is used as alpha. active3 chooses between fixed-width and
 * proportional digit spacing.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.layout.Car;
import app.layout.Color;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class NumberRenderer extends Renderer {
    public static final NumberRenderer INSTANCE;
    /**
     * Transform that only drawShader uses; it is rewritten on every call.
     */
    public Matrix4 matrix;

    static {
        INSTANCE = new NumberRenderer();
    }

    public NumberRenderer() {
        this.matrix = new Matrix4();
        this.dirty = true;
    }

    @Override
    public final void drawFixed(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final Car car = (Car)sceneNode2;
        final float scaleX = car.scaleX;
        final float posX = sceneNode2.posX;
        final float posY = sceneNode2.posY;
        GlyphBatch loadedScene = null;
        try {
            loadedScene = ResourceManager.glyphBatch;
        }
        catch (Exception ex) {
        }
        float speed;
        // speed is a target glyph size, and dividing it by the font baseline gives the scale
        // factor: speed 32 with baseline 64 scales by 0.5. Zero keeps the font's own size.
        if (car.speed == 0.0f) {
            speed = 1.0f;
        }
        else {
            speed = car.speed / loadedScene.baseline;
        }
        final Color color = sceneNode2.color;
        if (renderer != null) {
            final GL10 gl10 = renderer.gl10;
            // Starting from identity keeps an earlier renderer's modelview transform from carrying
            // over.
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glLoadIdentity();
            if (0.0 != 0.0) {
                gl10.glRotatef((float)(360.0 - 0.0), 0.0f, 0.0f, 1.0f);
            }
            // Layout y grows downward, so it is flipped against Screen.screenHeight. The int cast snaps
            // the row to a whole pixel.
            gl10.glTranslatef(posX, (int)(Screen.screenHeight - posY), 0.0f);
            gl10.glActiveTexture(GL10.GL_TEXTURE0);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            if (sceneNode2.additive) {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            }
            else {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            gl10.glAlphaFunc(516, 0.0f);
            if (color != null) {
                // scaleX is passed as the alpha, so it fades the digits; a null color falls back
                // to white.
                gl10.glColor4f(color.red, color.green, color.blue, scaleX);
            }
            else {
                gl10.glColor4f(1.0f, 1.0f, 1.0f, scaleX);
            }
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, loadedScene.texture.textureId);
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glFrontFace(GL10.GL_CCW);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, loadedScene.vertexBuffer);
            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, loadedScene.texCoordBuffer);
            // The scale comes after the translation, so the per-glyph offsets below are in font
            // units and are scaled together with the glyphs.
            gl10.glScalef(speed, speed, 1.0f);
            final int level = car.level;
            final long lastTime = car.lastTime;
            // Index of the '0' glyph. Its pageIndices entry is the fixed digit width and also sets
            // where the rightmost digit starts.
            final int zeroGlyph = loadedScene.indexByChar[48];
            final int zeroAdvance = loadedScene.pageIndices[zeroGlyph];
            // digits are drawn from the right end, lowest digit first
            float n4 = zeroAdvance * level + 0.0f;
            int modulus = 10;
            int divisor = 1;
            // Each pass takes one decimal digit. For lastTime 407 and level 3 the digits come out
            // as 7, 0 and 4. A higher level pads with leading zeros, and level 2 would show only 0
            // and 7.
            for (int n2 = 0; n2 < level; ++n2) {
                final int digit = (int)lastTime % modulus / divisor;
                final int n7 = loadedScene.indexByChar[digit + 48];
                final float n8 = (float)loadedScene.bearingX[n7];
                final float n9 = (float)(-loadedScene.bearingY[n7]);
                final float n10 = n8 + n4 - 0.0f;
                final float n11 = n9 + 0.0f + 0.0f;
                // The offset is undone right after the draw, so translations never pile up from
                // one glyph to the next.
                gl10.glTranslatef(n10, n11, 0.0f);
                // Glyphs sit six vertices apart in the batch buffers, so the glyph index times six
                // is where its two triangles start.
                gl10.glDrawArrays(GL10.GL_TRIANGLES, n7 * 6, 6);
                gl10.glTranslatef(-n10, -n11, 0.0f);
                // modulus and divisor move on before the pen step below, so the proportional step
                // uses the advance of the digit about to be drawn. With zeroAdvance 20, level 3
                // and active3 set, the digits sit at 60, 40 and 20.
                modulus *= 10;
                divisor *= 10;
                // With active3 set, every digit steps by the width of '0' so columns stay fixed.
                // Otherwise each step is the next digit's own advance.
                n4 -= (car.active3 ? ((float)zeroAdvance) : loadedScene.pageIndices[loadedScene.indexByChar[(int)lastTime % modulus / divisor + 48]]);
            }
            // Client arrays and texturing are switched off again, so later fixed-function draws
            // start without them.
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    public final void drawShader(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final Car car = (Car)sceneNode2;
        final float scaleX = car.scaleX;
        // Shader coordinates are centred on the screen. x is shifted by half the width, and after
        // the flip below y becomes half the height minus posY, cut to a whole pixel: screenHeight
        // 800 and posY 100 give 300.
        final float n2 = sceneNode2.posX - Screen.screenWidth * 0.5f;
        final float n3 = sceneNode2.posY + Screen.screenHeight * 0.5f;
        GlyphBatch loadedScene = null;
        try {
            loadedScene = ResourceManager.glyphBatch;
        }
        catch (Exception ex) {
        }
        float speed;
        if (car.speed == 0.0f) {
            speed = 1.0f;
        }
        else {
            speed = car.speed / loadedScene.baseline;
        }
        if (renderer != null) {
            final int n5 = (int)(Screen.screenHeight - n3);
            final ShaderProgram textureProgram = ShaderRegistry.textureProgram;
            GLES20.glUseProgram(textureProgram.programId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadedScene.texture.textureId);
            final Color color = sceneNode2.color;
            if (color != null) {
                GLES20.glUniform4f(textureProgram.uniformLocations2[0], color.red, color.green, color.blue, sceneNode2.scaleX);
            }
            else {
                GLES20.glUniform4f(textureProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, sceneNode2.scaleX);
            }
            GLES20.glUniform1i(textureProgram.textureLoc, 0);
            // With buffer objects the pointers are offsets into fontMesh and fontTexMesh. Each
            // attribute keeps the buffer bound when its pointer was set, so unbinding afterwards
            // leaves the glyph data attached and stops later pointer calls from being read as
            // offsets.
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, loadedScene.fontMesh.handle);
                GLES20.glVertexAttribPointer(textureProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, loadedScene.fontTexMesh.handle);
                GLES20.glVertexAttribPointer(textureProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, 0);
            }
            else {
                GLES20.glVertexAttribPointer(textureProgram.positionLoc, 3, GLES20.GL_FLOAT, false, 0, loadedScene.vertexBuffer);
                GLES20.glVertexAttribPointer(textureProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, loadedScene.texCoordBuffer);
            }
            GLES20.glEnableVertexAttribArray(textureProgram.positionLoc);
            GLES20.glEnableVertexAttribArray(textureProgram.texCoordLoc);
            // One transform carries the position and size factor for all digits. Per-digit offsets
            // go through a separate vec2 uniform, so nothing has to be undone between glyphs.
            this.matrix.setScaleTranslate(n2, (float)n5, speed, speed, renderer.scratchA.m);
            GLES20.glUniformMatrix4fv(textureProgram.transformLoc, 1, false, this.matrix.getBuffer());
            final int level = car.level;
            final long lastTime = car.lastTime;
            final int zeroGlyph = loadedScene.indexByChar[48];
            final int zeroAdvance = loadedScene.pageIndices[zeroGlyph];
            // digits are drawn from the right end, lowest digit first
            float n7 = zeroAdvance * level + 0.0f;
            int modulus = 10;
            int divisor = 1;
            for (int n4 = 0; n4 < level; ++n4) {
                final int digit = (int)lastTime % modulus / divisor;
                final int n10 = loadedScene.indexByChar[digit + 48];
                final float n11 = (float)loadedScene.bearingX[n10];
                final float n12 = (float)(-loadedScene.bearingY[n10]);
                GLES20.glUniform2f(textureProgram.uniformLocations3[0], n11 + n7 - 0.0f, n12 + 0.0f + 0.0f);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, n10 * 6, 6);
                modulus *= 10;
                divisor *= 10;
                // Same stepping as drawFixed: the width of '0' under active3, otherwise the next
                // digit's own advance.
                n7 -= (car.active3 ? ((float)zeroAdvance) : loadedScene.pageIndices[loadedScene.indexByChar[(int)lastTime % modulus / divisor + 48]]);
            }
        }
    }
}
