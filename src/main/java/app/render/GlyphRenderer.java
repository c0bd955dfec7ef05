/*
 * Draws rows of digit glyphs for each enabled entry of a CarGroup, either through the
 * fixed-function GL10 pipeline (drawFixed) or through a GLES20 program (drawShader). Both paths
 * take the node's GlyphBatch, or ResourceManager.glyphBatch when the node has none, and bind its
 * texture and its vertex and texture-coordinate data once for the whole group. Then, per car, they
 * set blending, colour and a scale derived from the car's size and the batch baseline. They draw
 * the number in lastTime as level zero-padded digits, each glyph a six-vertex slice of the batch
 * mesh. drawShader reuses one transform Matrix4 per instance, rewriting it for each car before
 * uploading it.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.layout.Car;
import app.layout.CarGroup;
import app.layout.Color;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class GlyphRenderer extends Renderer {
    /**
     * Shared instance; its transform field is overwritten on every drawShader call, so it carries
     * no per-node state between calls.
     */
    public static final GlyphRenderer instance = new GlyphRenderer();
    /**
     * Scratch matrix rebuilt for each car in drawShader from position and scale, then uploaded as
     * the program's transform uniform.
     */
    public Matrix4 transform = new Matrix4();

    public GlyphRenderer() {
        dirty = true;
    }

    @Override
    public final void drawFixed(SceneNode2 sn, app.layout.Renderer renderer) {
        GlyphBatch group;
        // The node must be a CarGroup; any other SceneNode2 raises ClassCastException here, even
        // before the null renderer check.
        CarGroup car = (CarGroup) sn;
        Car[] enqueued = car.cars;
        // With no renderer nothing is drawn and no GL state is touched.
        if (renderer != null) {
            GL10 shaderL = renderer.gl10;
            shaderL.glMatrixMode(GL10.GL_MODELVIEW);
            shaderL.glActiveTexture(GL10.GL_TEXTURE0);
            shaderL.glEnable(GL10.GL_TEXTURE_2D);
            // A per-node batch wins; the global batch from ResourceManager is only the fallback.
            group = car.texture;
            if (group == null) {
                try {
                    group = ResourceManager.glyphBatch;
                } catch (Exception e) {
                    group = null;
                }
            }
            // Texture and both client arrays are set once for the whole group, so every car in it
            // draws glyphs from this one batch.
            shaderL.glBindTexture(GL10.GL_TEXTURE_2D, group.texture.textureId);
            shaderL.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            shaderL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            shaderL.glFrontFace(GL10.GL_CCW);
            // Positions are three floats per vertex and texture coordinates two, read tightly
            // packed (stride 0) from the batch buffers.
            shaderL.glVertexPointer(3, GL10.GL_FLOAT, 0, group.vertexBuffer);
            shaderL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, group.texCoordBuffer);
            for (Car car_ : enqueued) {
                if (car_.enabled) {
                    // scaleX serves as the car's alpha; a car with alpha exactly 0 is skipped
                    // without any GL calls.
                    float alpha = car_.scaleX;
                    if (alpha != 0.0f) {
                        float posX = car_.posX;
                        float posY = car_.posY;
                        // Each car starts from an identity model-view matrix, so no translate or
                        // scale from the previous car carries over.
                        shaderL.glLoadIdentity();
                        // Flips layout y to GL's bottom-up y and truncates to whole pixels: with
                        // screenHeight 800 and posY 100.5 the row is placed at 699.
                        int y = (int) (Screen.screenHeight - posY);
                        if (0.0f != 0.0f) {
                            shaderL.glRotatef((float) (360.0d - 0.0f), 0.0f, 0.0f, 1.0f);
                        }
                        shaderL.glTranslatef(posX, (float) y, 0.0f);
                        // Blending here follows each car's own additive flag, as in drawShader.
                        if (car_.additive) {
                            shaderL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                        } else {
                            shaderL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        }
                        // Without a colour the glyphs are drawn white, so only the alpha changes
                        // them.
                        Color color = car_.color;
                        if (color != null) {
                            shaderL.glColor4f(color.red, color.green, color.blue, alpha);
                        } else {
                            shaderL.glColor4f(1.0f, 1.0f, 1.0f, alpha);
                        }
                        // speed is the wanted glyph size relative to the batch baseline: speed 32
                        // with baseline 64 gives half size, and 0 keeps the mesh size.
                        float scale = car_.speed != 0.0f ? car_.speed / group.baseline : 1.0f;
                        // Scaling follows the translate, so the glyph offsets below are in
                        // unscaled batch units and grow with the scale.
                        shaderL.glScalef(scale, scale, 1.0f);
                        int tempInt = car_.level;
                        long tempLong = car_.lastTime;
                        // Char code 48 is '0'; its advance from pageIndices places the rightmost
                        // digit and, when active3 is set, every later step.
                        int zeroAdvance = group.pageIndices[group.indexByChar[48]];
                        // The pen starts level advances to the right: with level 3 and advance 10
                        // the digits sit at x 30, 20 and 10 when active3 is set.
                        float tempFloat = zeroAdvance * tempInt;
                        int tempInt3 = 10;
                        int tempInt2 = 1;
                        // digits are drawn from the least significant one, moving left
                        for (int i = 0; i < tempInt; i++) {
                            // Digit i is (value mod 10^(i+1)) / 10^i on the value cast to int. For
                            // 472 with level 4 this gives 2, 7, 4, then 0, so short numbers get
                            // leading zeros and longer ones lose their high digits.
                            int temp1 = ((int) tempLong) % tempInt3;
                            int temp2 = temp1 / tempInt2;
                            int index = group.indexByChar[temp2 + 48];
                            // bearingY is subtracted, so a larger bearing moves the glyph down in
                            // GL space.
                            float dx = tempFloat + group.bearingX[index];
                            float dy = -group.bearingY[index];
                            shaderL.glTranslatef(dx, dy, 0.0f);
                            // Each glyph owns six consecutive vertices (two triangles) in the
                            // batch buffers, starting at index * 6.
                            shaderL.glDrawArrays(GL10.GL_TRIANGLES, index * 6, 6);
                            // Undoing the offset returns the matrix to the car's base, so offsets
                            // do not pile up from digit to digit.
                            shaderL.glTranslatef(-dx, -dy, 0.0f);
                            tempInt3 *= 10;
                            tempInt2 *= 10;
                            // active3 gives fixed-width digits; otherwise each step moves left by
                            // the width of the next glyph.
                            tempFloat -= car_.active3 ? (float) zeroAdvance : group.pageIndices[group.indexByChar[((int) tempLong) % tempInt3 / tempInt2 + 48]];
                        }
                    }
                }
            }
            // Client arrays and texturing are switched off again so later fixed-function draws
            // start from a known state.
            shaderL.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            shaderL.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            shaderL.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    public final void drawShader(SceneNode2 sn, app.layout.Renderer renderer) {
        GlyphBatch object;
        // Same CarGroup cast and batch fallback as drawFixed, but position goes through a matrix
        // uniform and each glyph offset through a vec2 uniform.
        CarGroup car = (CarGroup) sn;
        Car[] enqueued = car.cars;
        if (renderer != null) {
            float scale;
            object = car.texture;
            if (object == null) {
                try {
                    object = ResourceManager.glyphBatch;
                } catch (Exception e) {
                    object = null;
                }
            }
            // Every glyph is drawn with ShaderRegistry.textureProgram, its sampler tied to texture
            // unit 0.
            ShaderProgram distanceFieldRenderer = ShaderRegistry.textureProgram;
            GLES20.glUseProgram(distanceFieldRenderer.programId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, object.texture.textureId);
            GLES20.glUniform1i(distanceFieldRenderer.textureLoc, 0);
            // With buffer objects the attribute pointers are offsets (0) into the batch's fontMesh
            // and fontTexMesh rather than client memory.
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, object.fontMesh.handle);
                GLES20.glVertexAttribPointer(distanceFieldRenderer.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(34962, object.fontTexMesh.handle);
                GLES20.glVertexAttribPointer(distanceFieldRenderer.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
                // Resetting the binding to 0 makes later pointer calls that pass client buffers
                // read memory, not buffer offsets.
                GLES20.glBindBuffer(34962, 0);
            } else {
                GLES20.glVertexAttribPointer(distanceFieldRenderer.positionLoc, 3, GLES20.GL_FLOAT, false, 0, object.vertexBuffer);
                GLES20.glVertexAttribPointer(distanceFieldRenderer.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, object.texCoordBuffer);
            }
            GLES20.glEnableVertexAttribArray(distanceFieldRenderer.positionLoc);
            GLES20.glEnableVertexAttribArray(distanceFieldRenderer.texCoordLoc);
            for (int n = 0; n < enqueued.length; n++) {
                Car car_2 = enqueued[n];
                if (car_2.enabled) {
                    float alpha = car_2.scaleX;
                    if (alpha != 0.0f) {
                        // Coordinates are relative to the screen centre: x = posX - width/2 and,
                        // through the subtraction below, y = height/2 - posY. With a 480x800
                        // screen and posX 100, posY 100 this gives x -140 and y 300.
                        float f2 = car_2.posX - (Screen.screenWidth * .5f);
                        float f3 = Screen.screenHeight * .5f + car_2.posY;
                        if (car_2.speed != 0.0f) {
                            scale = car_2.speed / object.baseline;
                        } else {
                            scale = 1.0f;
                        }
                        // Builds a translate and uniform-scale matrix with no rotation and uploads
                        // it once per car, before any of its glyphs are drawn.
                        this.transform.setScaleTranslate(f2, (int) (Screen.screenHeight - f3), scale, scale, renderer.scratchA.m);
                        GLES20.glUniformMatrix4fv(distanceFieldRenderer.transformLoc, 1, false, this.transform.getBuffer());
                        if (car_2.additive) {
                            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                        } else {
                            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }
                        Color color = car_2.color;
                        if (color != null) {
                            // The colour goes into the program's first uniform in
                            // uniformLocations2, with the car's scaleX as alpha.
                            GLES20.glUniform4f(distanceFieldRenderer.uniformLocations2[0], color.red, color.green, color.blue, alpha);
                        } else {
                            GLES20.glUniform4f(distanceFieldRenderer.uniformLocations2[0], 1.0f, 1.0f, 1.0f, alpha);
                        }
                        int tempInt = car_2.level;
                        long tempLong = car_2.lastTime;
                        // Digit layout matches drawFixed: the same pen start, digit extraction and
                        // advance rules apply.
                        int zeroAdvance = object.pageIndices[object.indexByChar[48]];
                        float tempFloat = zeroAdvance * tempInt;
                        int tempInt3 = 10;
                        int tempInt2 = 1;
                        // digits are drawn from the least significant one, moving left
                        for (int i2 = 0; i2 < tempInt; i2++) {
                            int temp1 = ((int) tempLong) % tempInt3;
                            int temp2 = temp1 / tempInt2;
                            int index = object.indexByChar[temp2 + 48];
                            // Instead of translating, the pen position plus bearings is sent
                            // through uniformLocations3[0], so the car's matrix stays fixed while
                            // this offset changes per digit.
                            GLES20.glUniform2f(distanceFieldRenderer.uniformLocations3[0], object.bearingX[index] + tempFloat, -object.bearingY[index]);
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, index * 6, 6);
                            tempInt3 *= 10;
                            tempInt2 *= 10;
                            tempFloat -= car_2.active3 ? (float) zeroAdvance : object.pageIndices[object.indexByChar[((int) tempLong) % tempInt3 / tempInt2 + 48]];
                        }
                    }
                }
            }
        }
    }
}
