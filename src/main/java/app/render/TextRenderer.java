/*
 * Draws the labels of a LabelGroup as runs of glyphs from one glyph batch: the group's own font,
 * or else ResourceManager.glyphBatch. Each path binds the batch texture and buffers once. Then,
 * for each visible label, it sets position, colour and size and walks the characters. The pen
 * moves right by each glyph's advance and down a line at every newline. drawFixed places glyphs
 * with GL10 translations, while drawShader sets one matrix per label and passes each glyph offset
 * through a vec2 uniform of textureProgram.
 */
package app.render;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.layout.LabelGroup;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class TextRenderer extends Renderer
{
    public static final TextRenderer INSTANCE;
    public Matrix4 matrix;
    
    static {
        INSTANCE = new TextRenderer();
    }
    
    public TextRenderer() {
        this.matrix = new Matrix4();
        this.dirty = true;
    }
    
    @Override
    public final void drawFixed(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final LabelGroup labelGroup = (LabelGroup)sceneNode2;
        // The cast lets null through, so a null node returns here before anything is drawn.
        if (labelGroup == null) {
            return;
        }
        final TextLabel[] labels = labelGroup.labels;
        if (renderer != null) {
            final GL10 gl10 = renderer.gl10;
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glActiveTexture(GL10.GL_TEXTURE0);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            GlyphBatch loadedScene;
            // A group without its own font falls back to ResourceManager.glyphBatch.
            if (labelGroup.font != null) {
                loadedScene = labelGroup.font;
            }
            else {
                loadedScene = null;
                try {
                    loadedScene = ResourceManager.glyphBatch;
                }
                catch (Exception ex) {
                }
            }
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, loadedScene.texture.textureId);
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glFrontFace(GL10.GL_CCW);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, loadedScene.vertexBuffer);
            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, loadedScene.texCoordBuffer);
            final TextLabel[] array = labels;
            for (int length = array.length, n = 0; n < length; ++n) {
                final TextLabel textLabel = array[n];
                // Labels that are disabled, fully transparent or have active set are skipped; the
                // rest share the batch bound above.
                if (textLabel.enabled && textLabel.scaleX != 0.0f && !textLabel.active) {
                    final String text = textLabel.text;
                    final float scaleX = textLabel.scaleX;
                    final float posX = textLabel.posX;
                    final float posY = textLabel.posY;
                    // Identity per label keeps its translation and scale from stacking on the
                    // previous label's.
                    gl10.glLoadIdentity();
                    final int n3 = (int)(Screen.screenHeight - posY);
                    if (0.0 != 0.0) {
                        gl10.glRotatef((float)(360.0 - 0.0), 0.0f, 0.0f, 1.0f);
                    }
                    gl10.glTranslatef(posX, n3, 0.0f);
                    final int n4 = 770;
                    int n5;
                    // Blending follows the group's additive flag, so every label in a group blends
                    // the same way.
                    if (sceneNode2.additive) {
                        n5 = 1;
                    }
                    else {
                        n5 = 771;
                    }
                    gl10.glBlendFunc(n4, n5);
                    if (textLabel.color != null) {
                        gl10.glColor4f(textLabel.color.red, textLabel.color.green, textLabel.color.blue, scaleX);
                    }
                    else {
                        gl10.glColor4f(1.0f, 1.0f, 1.0f, scaleX);
                    }
                    final float baseline = loadedScene.baseline;
                    float textSize;
                    // textSize is a target size over the font baseline: textSize 24 with baseline
                    // 48 scales by 0.5, and zero keeps the font's size.
                    if (textLabel.textSize == 0.0f) {
                        textSize = 1.0f;
                    }
                    else {
                        textSize = textLabel.textSize / baseline;
                    }
                    final int length2 = text.length();
                    gl10.glScalef(textSize, textSize, 1.0f);
                    // alignment 2 centres the text on its position
                    final int alignment = textLabel.alignment;
                    // Example: textWidth 120 and textHeight 40 give offsets of 60 and 20, so the
                    // first glyph sits at bearingX - 60, -bearingY + 20. Other alignments start at
                    // the label's position.
                    float offsetX = alignment == 2 ? textLabel.textWidth * 0.5f : 0.0f;
                    final float offsetY = alignment == 2 ? textLabel.textHeight * 0.5f : 0.0f;
                    float penX = 0.0f;
                    float penY = 0.0f;
                    for (int i = 0; i < length2; ++i) {
                        final char char1 = text.charAt(i);
                        // The char code indexes indexByChar directly, so the batch needs an entry
                        // for every character in the text, newline included.
                        final int n18 = loadedScene.indexByChar[char1];
                        final float n19 = (float)loadedScene.bearingX[n18];
                        final float n20 = (float)(-loadedScene.bearingY[n18]);
                        final float n21 = penX + n19 - offsetX;
                        final float n22 = penY + n20 + offsetY;
                        // The glyph is drawn at the pen plus its bearing, and the offset is
                        // removed right after, so the pen stays in font units under the label's
                        // scale.
                        gl10.glTranslatef(n21, n22, 0.0f);
                        gl10.glDrawArrays(GL10.GL_TRIANGLES, n18 * 6, 6);
                        gl10.glTranslatef(-n21, -n22, 0.0f);
                        // The pen advances by the glyph's pageIndices entry even for a newline,
                        // before the reset below.
                        penX += (float)loadedScene.pageIndices[n18];
                        // A newline sends x back to the start and recentres the next line with
                        // measureLine on the text after it. It also drops the pen by one baseline,
                        // since GL y grows upward.
                        if (char1 == '\n') {
                            offsetX = textLabel.alignment == 2 ? textLabel.measureLine(i + 1) * 0.5f : 0.0f;
                            penY -= baseline;
                            penX = 0.0f;
                        }
                    }
                }
            }
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
    }
    
    @Override
    public final void drawShader(final SceneNode2 sceneNode2, final app.layout.Renderer renderer) {
        final LabelGroup labelGroup = (LabelGroup)sceneNode2;
        if (labelGroup == null) {
            return;
        }
        // Same font choice as drawFixed, made before the renderer check.
        GlyphBatch loadedScene;
        if (labelGroup.font != null) {
            loadedScene = labelGroup.font;
        }
        else {
            loadedScene = null;
            try {
                loadedScene = ResourceManager.glyphBatch;
            }
            catch (Exception ex) {}
        }
        final TextLabel[] labels = labelGroup.labels;
        if (renderer != null) {
            final ShaderProgram textureProgram = ShaderRegistry.textureProgram;
            GLES20.glUseProgram(textureProgram.programId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadedScene.texture.textureId);
            // Glyph buffers are bound once for all labels. With buffer objects the pointers are
            // offsets into fontMesh and fontTexMesh, and they keep those buffers after the unbind.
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
            final TextLabel[] array = labels;
            for (int length = array.length, i = 0; i < length; ++i) {
                final TextLabel textLabel = array[i];
                if (textLabel.enabled && textLabel.scaleX != 0.0f && !textLabel.active) {
                    final String text = textLabel.text;
                    final float scaleX = textLabel.scaleX;
                    final float n = textLabel.posX - Screen.screenWidth * 0.5f;
                    final float posY = textLabel.posY;
                    final float height = Screen.screenHeight;
                    // Centred y: half the screen height minus posY, cut to a whole pixel.
                    // screenHeight 800 and posY 150 give 250.
                    final int n2 = (int)(height - (height * 0.5f + posY));
                    if (textLabel.color != null) {
                        GLES20.glUniform4f(textureProgram.uniformLocations2[0], textLabel.color.red, textLabel.color.green, textLabel.color.blue, scaleX);
                    }
                    else {
                        GLES20.glUniform4f(textureProgram.uniformLocations2[0], 1.0f, 1.0f, 1.0f, scaleX);
                    }
                    GLES20.glUniform1i(textureProgram.textureLoc, 0);
                    final float baseline = loadedScene.baseline;
                    float textSize;
                    if (textLabel.textSize == 0.0f) {
                        textSize = 1.0f;
                    }
                    else {
                        textSize = textLabel.textSize / baseline;
                    }
                    final int length2 = text.length();
                    // One matrix per label carries its position and size, and glyph offsets go
                    // through uniformLocations3[0], so nothing is undone between glyphs.
                    this.matrix.setScaleTranslate(n, (float)n2, textSize, textSize, renderer.scratchA.m);
                    GLES20.glUniformMatrix4fv(textureProgram.transformLoc, 1, false, this.matrix.getBuffer());
                    // alignment 2 centres the text on its position
                    final int alignment = textLabel.alignment;
                    float offsetX = alignment == 2 ? textLabel.textWidth * 0.5f : 0.0f;
                    final float offsetY = alignment == 2 ? textLabel.textHeight * 0.5f : 0.0f;
                    float penX = 0.0f;
                    float penY = 0.0f;
                    for (int n11 = 0; n11 < length2; ++n11) {
                        final char char1 = text.charAt(n11);
                        final int n12 = loadedScene.indexByChar[char1];
                        final float n13 = (float)loadedScene.bearingX[n12];
                        final float n14 = (float)(-loadedScene.bearingY[n12]);
                        // Same offset as drawFixed: pen plus bearing, shifted by the centring
                        // offsets.
                        GLES20.glUniform2f(textureProgram.uniformLocations3[0], penX + n13 - offsetX, penY + n14 + offsetY);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, n12 * 6, 6);
                        penX += (float)loadedScene.pageIndices[n12];
                        if (char1 == '\n') {
                            // Same newline handling as drawFixed: recentre from the next
                            // character, drop one baseline, restart x.
                            offsetX = textLabel.alignment == 2 ? textLabel.measureLine(n11 + 1) * 0.5f : 0.0f;
                            penY -= baseline;
                            penX = 0.0f;
                        }
                    }
                }
            }
        }
    }
}
