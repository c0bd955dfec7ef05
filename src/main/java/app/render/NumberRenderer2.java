/*
 * Draws a TimedNode as a row of digit and ':' glyphs taken from the shared GlyphBatch atlas.
 * drawFixed does this through the GL10 fixed-function pipeline and drawShader through a GLES20
 * texture program. Both paths scale the glyphs from the node's progress and take alpha from
 * scaleX. Both lay the slots out right to left, reading two digits from startTime, then endTime,
 * then lastUpdate, with ':' in slots 2 and 5. Each glyph is drawn as its own six-vertex slice of
 * the font's vertex data.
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
import app.layout.TimedNode;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class NumberRenderer2 extends Renderer {
   /**
    * Shared instance, so callers can draw through one renderer and its one transform matrix.
    */
   public static final NumberRenderer2 instance = new NumberRenderer2();
   /**
    * Matrix reused by every drawShader call, so no matrix is allocated per frame.
    */
   public Matrix4 transform;

   public NumberRenderer2() {
      this.transform = new Matrix4();
      this.dirty = true;
   }

   /**
    * Fixed-function path: sets modelview and colour state, then draws each digit with
    * glDrawArrays, moving to the glyph's offset before the draw and back after it. Nothing is
    * drawn when context is null.
    */
   @Override
   public final void drawFixed(SceneNode2 node, app.layout.Renderer context) {
      TimedNode timed = (TimedNode)node;
      // The node's scaleX is used as the alpha for the whole number.
      float alpha = timed.scaleX;
      double rotation = 0.0F;
      float x = node.posX;
      float y = node.posY;
      int[] bufferIds = ResourceManager.bufferIds;
      GlyphBatch font = null;

      try {
         font = ResourceManager.glyphBatch;
      } catch (Exception ignored) {
      }

      float size = timed.progress;
      float lineHeight = font.baseline;
      float scale;
      // A progress of zero means draw at the font's own size; otherwise the glyph height is scaled
      // to it, e.g. progress 48 over baseline 32 gives 1.5.
      if(size == 0.0F) {
         scale = 1.0F;
      } else {
         scale = size / lineHeight;
      }

      Color color = node.color;
      if(context != null) {
         GL10 gl = context.gl10;
         // Flips the node's top-down y into GL's bottom-up coordinates, e.g. height 800 and posY
         // 100 give 700.
         int screenY = (int)(Screen.screenHeight - y);
         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glLoadIdentity();
         if(rotation != 0.0D) {
            gl.glRotatef((float)(360.0D - rotation), 0.0F, 0.0F, 1.0F);
         }

         gl.glTranslatef(x, (float)screenY, 0.0F);
         gl.glActiveTexture('蓀');
         gl.glEnable(GL10.GL_TEXTURE_2D);
         // Additive nodes add their colour onto what is already drawn; others blend normally by
         // source alpha.
         if(node.additive) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
         } else {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
         }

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
         // Scaling after the translate keeps the node position in screen pixels while every later
         // glyph offset is in unscaled font units.
         gl.glScalef(scale, scale, 1.0F);
         int digitCount = timed.depth;
         long value = timed.startTime;
         int zeroGlyph = font.indexByChar[48];
         // The pen starts at the right edge, found as the pageIndices width of '0' times the slot
         // count, so the slots fill right to left and the number keeps one width.
         float penX = font.pageIndices[zeroGlyph] * digitCount + 0.0F;
         int divisor = 10;
         int place = 1;

         // Digits are laid out right to left; slots 2 and 5 are ':' separators,
         // each group of three slots takes its digits from the next value.
         for(; index < digitCount; index++) {
            if(index == 3) {
               value = timed.endTime;
               divisor = 10;
               place = 1;
            }

            if(index == 6) {
               value = timed.lastUpdate;
               divisor = 10;
               place = 1;
            }

            int glyph;
            if(index != 2 && index != 5) {
               // The divisor and place grow tenfold per digit, so slot 0 takes the ones and slot 1
               // the tens. With startTime 7, endTime 34 and lastUpdate 12 over 8 slots, the row
               // reads 12:34:07.
               int digit = (int)value % divisor / place;
               glyph = font.indexByChar[digit + 48];
               divisor *= 10;
               place *= 10;
            } else {
               glyph = font.indexByChar[58];
            }

            // Slot 0 is drawn at the starting pen position; each later slot first steps left by
            // its own glyph's width.
            if(index != 0) {
               penX -= (float)font.pageIndices[glyph];
            }

            int bearingX = font.bearingX[glyph];
            int bearingY = -font.bearingY[glyph];
            // The glyph's bearings place the quad against the pen; bearingY is negated to suit the
            // y-up space.
            float offsetX = bearingX + penX - 0.0F;
            float offsetY = bearingY + 0.0F + 0.0F;
            gl.glTranslatef(offsetX, offsetY, 0.0F);
            // Each glyph owns six vertices, two triangles, in the shared buffer, so glyph n starts
            // at vertex n*6.
            gl.glDrawArrays(GL10.GL_TRIANGLES, glyph * 6, 6);
            // Undoing the offset keeps the next glyph relative to the scaled node origin rather
            // than to this glyph.
            gl.glTranslatef(-offsetX, -offsetY, 0.0F);
         }

         // Turns off the client arrays and texturing this method turned on, so later
         // fixed-function draws start without them.
         gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glDisable(GL10.GL_TEXTURE_2D);
      }
   }

   /**
    * Shader path: binds the texture program and the font's buffers, uploads colour and transform
    * once, then sets one offset uniform per glyph. A null node or null context draws nothing.
    */
   @Override
   public final void drawShader(SceneNode2 node, app.layout.Renderer context) {
      TimedNode timed = (TimedNode)node;
      if(timed == null) {
         return;
      }

      // The shader path measures from the screen centre, so x is shifted left by half the screen
      // width.
      float x = node.posX - Screen.screenWidth * 0.5F;
      float y = node.posY;
      // Together with screenY this yields half the height minus posY, e.g. height 800 and posY 100
      // give 300.
      float centerY = Screen.screenHeight * 0.5F + y;
      int[] bufferIds = ResourceManager.bufferIds;
      GlyphBatch font = null;

      try {
         font = ResourceManager.glyphBatch;
      } catch (Exception ignored) {
      }

      float size = timed.progress;
      float lineHeight = font.baseline;
      float scale;
      if(size == 0.0F) {
         scale = 1.0F;
      } else {
         scale = size / lineHeight;
      }

      if(context != null) {
         int screenY = (int)(Screen.screenHeight - centerY);
         ShaderProgram program = ShaderRegistry.textureProgram;
         GLES20.glUseProgram(program.programId);
         GLES20.glActiveTexture('蓀');
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, font.texture.textureId);
         Color color = node.color;
         if(color != null) {
            // Colour plus scaleX as alpha in one uniform; a null colour draws white.
            GLES20.glUniform4f(program.uniformLocations2[0], color.red, color.green, color.blue, node.scaleX);
         } else {
            GLES20.glUniform4f(program.uniformLocations2[0], 1.0F, 1.0F, 1.0F, node.scaleX);
         }

         GLES20.glUniform1i(program.textureLoc, 0);
         // With buffer objects the pointers are offsets into the font's GPU meshes; otherwise they
         // are the client-side FloatBuffers.
         if(Screen.useBufferObjects) {
            GLES20.glBindBuffer(34962, font.fontMesh.handle);
            GLES20.glVertexAttribPointer(program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(34962, font.fontTexMesh.handle);
            GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
            // Each attribute keeps the buffer bound when its pointer was set, so unbinding here
            // leaves both attributes in place.
            GLES20.glBindBuffer(34962, 0);
         } else {
            GLES20.glVertexAttribPointer(program.positionLoc, 3, GLES20.GL_FLOAT, false, 0, font.vertexBuffer);
            GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, font.texCoordBuffer);
         }

         GLES20.glEnableVertexAttribArray(program.positionLoc);
         GLES20.glEnableVertexAttribArray(program.texCoordLoc);
         int digitCount = timed.depth;
         long value = timed.startTime;
         // The matrix holds position and scale for the whole number; only the per-glyph offset
         // changes inside the loop.
         this.transform.setScaleTranslate(x, screenY, scale, scale, context.scratchA.m);
         GLES20.glUniformMatrix4fv(program.transformLoc, 1, false, this.transform.getBuffer());
         int zeroGlyph = font.indexByChar[48];
         float penX = font.pageIndices[zeroGlyph] * digitCount + 0.0F;
         int divisor = 10;
         int place = 1;

         // Digits are laid out right to left; slots 2 and 5 are ':' separators,
         // each group of three slots takes its digits from the next value.
         for(int index = 0; index < digitCount; index++) {
            if(index == 3) {
               value = timed.endTime;
               divisor = 10;
               place = 1;
            }

            if(index == 6) {
               value = timed.lastUpdate;
               divisor = 10;
               place = 1;
            }

            int glyph;
            if(index != 2 && index != 5) {
               int digit = (int)value % divisor / place;
               glyph = font.indexByChar[digit + 48];
               divisor *= 10;
               place *= 10;
            } else {
               glyph = font.indexByChar[58];
            }

            if(index != 0) {
               penX -= (float)font.pageIndices[glyph];
            }

            int bearingX = font.bearingX[glyph];
            int bearingY = -font.bearingY[glyph];
            // The per-glyph offset goes in as a uniform, replacing the translate pair the fixed
            // path uses.
            GLES20.glUniform2f(program.uniformLocations3[0], bearingX + penX - 0.0F, bearingY + 0.0F + 0.0F);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, glyph * 6, 6);
         }
      }
   }
}
