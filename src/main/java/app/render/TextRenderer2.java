/*
 * Draws a TextLabel's string one glyph at a time from a GlyphBatch atlas, through the GL10
 * fixed-function pipeline in drawFixed or a GLES20 texture program in drawShader. Both paths use
 * the label's own font, or the shared ResourceManager font when it has none. They scale glyphs to
 * textSize, shift them for the label's alignment and append a '|' while the label is pending. Each
 * newline moves the pen down one baseline and re-aligns the next line from label.measureLine. Each
 * glyph is drawn as its own six-vertex slice of the font's vertex data.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class TextRenderer2 extends Renderer {
   /**
    * Matrix reused by every drawShader call for the label's position and scale.
    */
   public Matrix4 transform;

   public TextRenderer2() {
      this.transform = new Matrix4();
      this.dirty = true;
   }

   /**
    * Fixed-function path: sets up modelview, colour and arrays, then walks the string advancing a
    * pen. A null text or null context draws nothing.
    */
   @Override
   public final void drawFixed(SceneNode2 node, app.layout.Renderer context) {
      TextLabel label = (TextLabel)node;
      float alpha = label.scaleX;
      double rotation = 0.0F;
      String text = label.text;
      if(text == null) {
         return;
      }

      float x = node.posX;
      float y = node.posY;
      // A pending label gets a trailing '|' drawn as part of the text.
      if(label.pending) {
         text = text + "|";
      }

      GlyphBatch font = label.font;
      if(font == null) {
         int[] bufferIds = ResourceManager.bufferIds;
         font = null;

         try {
            font = ResourceManager.glyphBatch;
         } catch (Exception ignored) {
         }
      }

      float textSize = label.textSize;
      float lineHeight = font.baseline;
      float scale;
      // A textSize of zero keeps the font's native size; otherwise glyphs scale to it, e.g. 24
      // over baseline 32 gives 0.75.
      if(textSize == 0.0F) {
         scale = 1.0F;
      } else {
         scale = textSize / lineHeight;
      }

      int length = text.length();
      Color color = node.color;
      if(context != null) {
         GL10 gl = context.gl10;
         // Converts the top-down posY into GL's bottom-up y.
         int screenY = (int)(Screen.screenHeight - y);
         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glLoadIdentity();
         if(rotation != 0.0D) {
            gl.glRotatef((float)(360.0D - rotation), 0.0F, 0.0F, 1.0F);
         }

         gl.glTranslatef(x, (float)screenY, 0.0F);
         gl.glActiveTexture('蓀');
         gl.glEnable(GL10.GL_TEXTURE_2D);
         gl.glAlphaFunc(516, 0.0F);
         if(color != null) {
            gl.glColor4f(color.red, color.green, color.blue, alpha);
         } else {
            gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);
         }

         gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);
         gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glFrontFace(GL10.GL_CCW);
         FloatBuffer vertices = font.vertexBuffer;
         int index = 0;
         gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
         gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.texCoordBuffer);
         gl.glScalef(scale, scale, 1.0F);
         // Alignment 1 shifts the text left by its full width, 2 by half its width and half its
         // height, and any other value leaves it at the origin.
         int alignment = label.alignment;
         float alignY = alignment == 2?label.textHeight * 0.5F:0.0F;
         float alignX;
         if(alignment == 1) {
            alignX = label.textWidth;
         } else if(alignment == 2) {
            alignX = label.textWidth * 0.5F;
         } else {
            alignX = 0.0F;
         }

         float penX = 0.0F;
         float penY = 0.0F;

         for(; index < length; index++) {
            char ch = text.charAt(index);
            int[] indexByChar = font.indexByChar;
            // Characters past the end of the glyph table are drawn as spaces instead of indexing
            // outside it.
            if(ch >= indexByChar.length) {
               ch = ' ';
            }

            int glyph = indexByChar[ch];
            int bearingX = font.bearingX[glyph];
            int bearingY = -font.bearingY[glyph];
            // Subtracting alignX shifts the glyph left by the alignment amount, and penY carries
            // it down for later lines.
            float offsetX = bearingX + penX - alignX;
            float offsetY = bearingY + penY + alignY;
            // The offset is applied, the six vertices for glyph n drawn from vertex n*6, and the
            // offset undone, so every glyph is placed relative to the label origin.
            gl.glTranslatef(offsetX, offsetY, 0.0F);
            gl.glDrawArrays(GL10.GL_TRIANGLES, glyph * 6, 6);
            gl.glTranslatef(-offsetX, -offsetY, 0.0F);
            // The pen advances by the glyph's pageIndices width, including for the newline glyph
            // itself.
            penX += (float)font.pageIndices[glyph];
            // A newline at the very end changes nothing, since no line follows it to align.
            if(ch == '\n') {
               int next = index + 1;
               if(next < length) {
                  // Re-align the following line by its own width.
                  alignX = label.measureLine(next);
                  int lineAlignment = label.alignment;
                  if(lineAlignment != 1) {
                     if(lineAlignment == 2) {
                        alignX *= 0.5F;
                     } else {
                        alignX = 0.0F;
                     }
                  }

                  // Lines step down by the font baseline in font units; alignY stays as computed
                  // for the whole block.
                  penY -= lineHeight;
                  penX = 0.0F;
               }
            }
         }

         // Turns off the client arrays and texturing enabled above.
         gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glDisable(GL10.GL_TEXTURE_2D);
      }
   }

   /**
    * Shader path: binds the texture program and font buffers, uploads colour and transform once,
    * then sets an offset uniform per glyph, applying the same alignment and newline rules as
    * drawFixed.
    */
   @Override
   public final void drawShader(SceneNode2 node, app.layout.Renderer context) {
      TextLabel label = (TextLabel)node;
      if(label == null) {
         return;
      }

      String text = label.text;
      if(text == null) {
         return;
      }

      // Positions are taken from the screen centre: x is shifted left by half the width and
      // screenY becomes half the height minus posY.
      float x = node.posX - Screen.screenWidth * 0.5F;
      float y = node.posY;
      float centerY = Screen.screenHeight * 0.5F + y;
      if(label.pending) {
         text = text + "|";
      }

      GlyphBatch font = label.font;
      // Without a font of its own the label uses the shared one, as in drawFixed.
      if(font == null) {
         font = ResourceManager.glyphBatch;
      }
      float textSize = label.textSize;
      float lineHeight = font.baseline;
      float scale;
      if(textSize == 0.0F) {
         scale = 1.0F;
      } else {
         scale = textSize / lineHeight;
      }

      int length = text.length();
      if(context != null) {
         int screenY = (int)(Screen.screenHeight - centerY);
         GLES20.glActiveTexture('蓀');
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, font.texture.textureId);
         ShaderProgram program = ShaderRegistry.textureProgram;
         GLES20.glUseProgram(program.programId);
         // With buffer objects the pointers are offsets into the font's GPU meshes; otherwise they
         // are its client-side FloatBuffers. Unbinding afterwards leaves each attribute on the
         // buffer it was given.
         if(Screen.useBufferObjects) {
            GLES20.glBindBuffer(34962, font.fontMesh.handle);
            GLES20.glVertexAttribPointer(program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(34962, font.fontTexMesh.handle);
            GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(34962, 0);
         } else {
            GLES20.glVertexAttribPointer(program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, font.vertexBuffer);
            GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, font.texCoordBuffer);
         }

         GLES20.glEnableVertexAttribArray(program.positionLoc);
         GLES20.glEnableVertexAttribArray(program.texCoordLoc);
         Color color = node.color;
         if(color != null) {
            GLES20.glUniform4f(program.uniformLocations2[0], color.red, color.green, color.blue, node.scaleX);
         } else {
            GLES20.glUniform4f(program.uniformLocations2[0], 1.0F, 1.0F, 1.0F, node.scaleX);
         }

         GLES20.glUniform1i(program.textureLoc, 0);
         int alignment = label.alignment;
         float alignY = alignment == 2?label.textHeight * 0.5F:0.0F;
         float alignX;
         if(alignment == 1) {
            alignX = label.textWidth;
         } else if(alignment == 2) {
            alignX = label.textWidth * 0.5F;
         } else {
            alignX = 0.0F;
         }

         // The transform carries position and scale for the whole label; only the glyph offset
         // uniform changes per character.
         this.transform.setScaleTranslate(x, screenY, scale, scale, context.scratchA.m);
         GLES20.glUniformMatrix4fv(program.transformLoc, 1, false, this.transform.getBuffer());
         float penX = 0.0F;
         float penY = 0.0F;

         for(int index = 0; index < length; index++) {
            char ch = text.charAt(index);
            int[] indexByChar = font.indexByChar;
            if(ch >= indexByChar.length) {
               ch = ' ';
            }

            int glyph = indexByChar[ch];
            int bearingX = font.bearingX[glyph];
            int bearingY = -font.bearingY[glyph];
            // Same offset as the fixed path's translate, passed to the shader as a two-component
            // uniform.
            GLES20.glUniform2f(program.uniformLocations3[0], bearingX + penX - alignX, bearingY + penY + alignY);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, glyph * 6, 6);
            penX += (float)font.pageIndices[glyph];
            if(ch == '\n') {
               int next = index + 1;
               if(next < length) {
                  // Re-align the following line by its own width.
                  alignX = label.measureLine(next);
                  int lineAlignment = label.alignment;
                  if(lineAlignment != 1) {
                     if(lineAlignment == 2) {
                        alignX *= 0.5F;
                     } else {
                        alignX = 0.0F;
                     }
                  }

                  penY -= lineHeight;
                  penX = 0.0F;
               }
            }
         }
      }
   }
}
