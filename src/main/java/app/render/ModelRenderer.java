/*
 * Draws the bodies attached to a scene node, either through the fixed-function GL10 pipeline
 * (drawFixed) or through GLES 2.0 shader programs (drawShader). Both paths build the node's
 * transform from its position, rotations and uniform scale. They then walk the attachments
 * together with the parallel bones array, skip invisible or culled bodies, apply each body's own
 * transform when it is marked dirty, and set up material state only when the body's sprite differs
 * from the previous one. Nodes whose initialized flag is set act as lights: drawFixed configures a
 * GL light for them and drawShader ignores them. The static workMatrix and normalMatrix are
 * overwritten for every body, so draw calls must not overlap.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Screen;
import app.font2.TextSprite;
import app.layout.Camera;
import app.layout.Color;
import app.layout.LayoutWidget;
import app.layout.Renderer;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

/** Draws the bodies of scene nodes, either with the fixed-function GL10 pipeline or with GLES 2.0 shaders. */
public final class ModelRenderer extends app.render.Renderer {
  /**
   * Refilled for each body in drawShader from the upper 3x3 of workMatrix when the shader asks for
   * a normal matrix, then uploaded to itvTransformLoc; being static, one matrix is shared by every
   * instance.
   */
  public static Matrix4 normalMatrix = new Matrix4();
  public ModelRenderer() { dirty = true; }

  /**
   * Maps node.frameCounter to a fixed-function light slot, for example frameCounter 2 selects
   * GL_LIGHT2; any value outside 0..7 throws ArrayIndexOutOfBoundsException.
   */
  public static int[] lightIds = {
        GL10.GL_LIGHT0,
        GL10.GL_LIGHT1,
        GL10.GL_LIGHT2,
        GL10.GL_LIGHT3,
        GL10.GL_LIGHT4,
        GL10.GL_LIGHT5,
        GL10.GL_LIGHT6,
        GL10.GL_LIGHT7 
      };

  // Model matrix of the body currently being drawn
  public static Matrix4 workMatrix = new Matrix4();

  /**
   * Pushes one matrix, applies the node transform, draws every visible body with client-side
   * vertex arrays, then switches off the last material's texture units and pops the matrix. For
   * shadow nodes the modelview is reset to a look-at from the origin along the camera direction,
   * so only the camera's orientation affects them, never its position.
   */
  @Override
  public final void drawFixed(SceneNode2 parentSprite, Renderer renderer) {
    // Throws ClassCastException if the node is not a SceneNode.
    SceneNode node = (SceneNode) parentSprite;
    // scaleY serves as a uniform scale, and sizeY/sizeZ/sizeW are the X, Y and Z rotation angles
    // in degrees, as glRotatef expects.
    final float scale = node.scaleY;
    final float rotateX = node.sizeY;
    final float rotateY = node.sizeZ;
    final float rotateZ = node.sizeW;
    final float x = node.posX, y = node.posY, z = node.posZ;
    final boolean hasShadow = node.hasShadow;
    final Camera camera = renderer.camera;

    TextSprite sprite;
    final GL10 gl10 = renderer.gl10;
    
    // Light nodes return before glPushMatrix, so there is no matching pop to skip.
    if (node.initialized) { // Light sprites:
      int lightNum = lightIds[node.frameCounter];
      gl10.glEnable(GL10.GL_LIGHTING);
      gl10.glEnable(lightNum);
      gl10.glLightfv(lightNum,GL10.GL_AMBIENT, node.ambientColor, 0);
      gl10.glLightfv(lightNum,GL10.GL_DIFFUSE, node.diffuseColor, 0);
      gl10.glLightfv(lightNum,GL10.GL_SPECULAR, node.specularColor, 0);
      // GL transforms the light position by the modelview matrix current at this call, so the
      // light follows whatever transform the caller has set.
      gl10.glLightfv(lightNum,GL10.GL_POSITION, node.lightPosition, 0);
      return; // Light sprites cannot draw graphics.
    }

    // Balanced by the glPopMatrix at the end of this method; per-body matrices are pushed and
    // popped inside this one.
    gl10.glPushMatrix();
    if (hasShadow) {
      // Discarding the current modelview before the look-at means the camera's translation is
      // never applied to shadow nodes.
      gl10.glLoadIdentity(); // Identity matrix
      if (camera != null) {
        GLU.gluLookAt(gl10, 0, 0, 0, camera.dirX, camera.dirY, camera.dirZ, camera.upX, camera.upY, camera.upZ);
      }
      gl10.glDisable(GL10.GL_LIGHTING);
      gl10.glDisable(GL10.GL_FOG);
      gl10.glDisable(GL10.GL_CULL_FACE);
      gl10.glActiveTexture(GL10.GL_TEXTURE0);
      gl10.glEnable(GLES20.GL_TEXTURE_2D);
      gl10.glTranslatef(x, y, z);
      gl10.glRotatef(rotateY, 0, 1, 0); // Only the y rotation is applied here
      gl10.glColor4f(1,1,1,1);
    }
    else {
      gl10.glEnable(GL10.GL_LIGHTING);

      gl10.glTranslatef(x, y, z);
      // When neither order flag is set the node is drawn without rotation, though translation and
      // scale still apply.
      if (node.rotationOrderXYZ) {
        gl10.glRotatef(rotateX, 1, 0, 0);
        gl10.glRotatef(rotateY, 0, 1, 0);
        gl10.glRotatef(rotateZ, 0, 0, 1);
      } else if (node.rotationOrderYXZ) {
        gl10.glRotatef(rotateY, 0, 1, 0);
        gl10.glRotatef(rotateX, 1, 0, 0);
        gl10.glRotatef(rotateZ, 0, 0, 1);
      }
      gl10.glScalef(scale, scale, scale);
    } 

    final Body[] bodies = node.attachments;
    final LayoutWidget[] spritInfo = node.bones;
    TextSprite curTxtr = null;

    // The blend function is chosen once per node; each material only decides whether blending is
    // on.
    if (node.additive) gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    else gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // Textures of the current material
    ImageTexture texture = null, shadowTxtre = null, highlightTxtre = null, outlineTxtre = null, multiTxtre = null;
    // -1 means no outline unit is in use; it takes sprite.numState whenever a new material starts.
    int outlineColor = -1;

    if (bodies != null) {
      for (int entryIndex = 0; entryIndex < bodies.length; entryIndex++) {
        final Body body = bodies[entryIndex];
        // bones must be at least as long as attachments, because entries are paired by index.
        final LayoutWidget bodyInfo = spritInfo[entryIndex];

        if (!bodyInfo.visible || !body.visible) continue;
        // A testVisibility result of 0 means the body is outside the view, so it is skipped;
        // shadow nodes are never culled.
        if (!hasShadow && node.frustumCulling && camera.testVisibility(x, y, z, bodyInfo, node.cullingMargin) == 0) continue;

        // Only dirty bodies get a nested matrix, which is popped after the draw under the same
        // test, so the node transform is restored for the next body.
        if (bodyInfo.dirty) {
          gl10.glPushMatrix();
          // With pivotFirst, translating to the center, rotating and scaling, then translating
          // back makes the body turn about its center; a point at center (1,0,0) stays at (1,0,0)
          // after any rotation.
          if (bodyInfo.pivotFirst) gl10.glTranslatef(bodyInfo.centerX, bodyInfo.centerY, bodyInfo.centerZ);
          if (bodyInfo.rotationOrderXYZ) {
            gl10.glRotatef(bodyInfo.sizeY, 1, 0, 0);
            gl10.glRotatef(bodyInfo.sizeZ, 0, 1, 0);
            gl10.glRotatef(bodyInfo.sizeW, 0, 0, 1);
          } else if (bodyInfo.rotationOrderYXZ) { // YXZ
            gl10.glRotatef(bodyInfo.sizeZ, 0, 1, 0);
            gl10.glRotatef(bodyInfo.sizeY, 1, 0, 0);
            gl10.glRotatef(bodyInfo.sizeW, 0, 0, 1);
          }
          final float bodyScale = bodyInfo.scaleY;
          gl10.glScalef(bodyScale, bodyScale, bodyScale);
          if (bodyInfo.pivotFirst) gl10.glTranslatef(-bodyInfo.centerX, -bodyInfo.centerY, -bodyInfo.centerZ);
        }

        sprite = bodyInfo.behavior;
        // A body that repeats the previous sprite reuses the state already set up; a null sprite
        // instead selects an untextured, blended, color-only path and forgets the cached material.
        if (curTxtr == sprite || sprite == null) {
          if (sprite == null) {
            gl10.glEnable(GL10.GL_BLEND);
            gl10.glAlphaFunc(GL10.GL_GREATER, .2f);
            
            final Color color = node.color;
            // The node's scaleX supplies the alpha of the flat color.
            if (color != null) gl10.glColor4f(color.red, color.green, color.blue, node.scaleX);
            // The texture units are switched off before the textures are forgotten, and the cached
            // material is cleared so the next material is set up again.
            disableTextureUnits(gl10, texture, outlineTxtre, shadowTxtre, multiTxtre, highlightTxtre, outlineColor);
            texture = shadowTxtre = highlightTxtre = outlineTxtre = multiTxtre = null;
            curTxtr = null;
          }
        } else { // Set a few other things when we start to draw a new material:          
          // The alpha-test threshold comes from the material's sc value.
          gl10.glAlphaFunc(GL10.GL_GREATER, sprite.sc);
          // Units left enabled by the previous material are switched off before the new textures
          // are read, since the helper needs the old texture references.
          disableTextureUnits(gl10, texture, outlineTxtre, shadowTxtre, multiTxtre, highlightTxtre, outlineColor);
          curTxtr = sprite;

          texture = sprite.font;
          outlineTxtre = sprite.outlineFont;
          shadowTxtre = sprite.shadowFont;
          multiTxtre = sprite.backFont;
          highlightTxtre = sprite.highlightFont;
          outlineColor = sprite.numState;

          // Shadow nodes keep lighting off even for lit materials.
          if (!sprite.lit) gl10.glDisable(GL10.GL_LIGHTING); // Unlit materials switch lighting off
          else if (!hasShadow) gl10.glEnable(GL10.GL_LIGHTING);

          if (texture != null) {            
            final int cullFaces = sprite.numState;
            // Back-face culling is skipped for alpha textures, shadow nodes, bodies with a pending
            // layout, and nodes that do not cull back faces.
            if (texture.hasAlpha || hasShadow || bodyInfo.pendingLayout || !node.cullBackFaces) gl10.glDisable(GL10.GL_CULL_FACE);
            else gl10.glEnable(GL10.GL_CULL_FACE);
             
            // numState of 1 or -1 turns blending on; any other value turns it off.
            if (cullFaces == 1 || cullFaces == -1) gl10.glEnable(GL10.GL_BLEND); // Turn on blending for this material.
            else gl10.glDisable(GL10.GL_BLEND); // Turn off blending for this material.
          
            gl10.glActiveTexture(GL10.GL_TEXTURE0);
            gl10.glEnable(GL10.GL_TEXTURE_2D); // Enable textures
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);            
          }

          // Extra units are assigned fixed slots: 1 outline, 2 shadow, 3 multi and 4 highlight;
          // all are ignored unless Screen.multiTexture is set.
          if (Screen.multiTexture) {
            if (shadowTxtre != null) {
              gl10.glActiveTexture(GL10.GL_TEXTURE2);
              gl10.glEnable(GL10.GL_TEXTURE_2D);
              gl10.glBindTexture(GL10.GL_TEXTURE_2D, shadowTxtre.textureId);  
            }
            if (multiTxtre != null) {
              gl10.glActiveTexture(GL10.GL_TEXTURE3);
              gl10.glEnable(GL10.GL_TEXTURE_2D);
              gl10.glBindTexture(GL10.GL_TEXTURE_2D, multiTxtre.textureId);             
            }
            if (highlightTxtre != null) {
              gl10.glActiveTexture(GL10.GL_TEXTURE4);
              gl10.glEnable(GL10.GL_TEXTURE_2D);
              gl10.glBindTexture(GL10.GL_TEXTURE_2D, highlightTxtre.textureId);  
            }   
            // The outline unit also needs outlineColor other than -1, the same test
            // disableTextureUnits uses to switch it off.
            if (outlineTxtre != null && outlineColor != -1) {
              gl10.glActiveTexture(GL10.GL_TEXTURE1);
              gl10.glEnable(GL10.GL_TEXTURE_2D);
              gl10.glBindTexture(GL10.GL_TEXTURE_2D, outlineTxtre.textureId);
            }                  
          }
        }

        // Client states are enabled just around this draw and disabled right after it, so they do
        // not leak into other drawing; only the first UV layer is used here.
        if (body.triangleCount > 0) {
          gl10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
          gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                 
          gl10.glFrontFace(GL10.GL_CCW);

          gl10.glNormalPointer(GL10.GL_FLOAT, 0, body.normals);
          
          gl10.glTexCoordPointer(2,GL10.GL_FLOAT, 0, body.uvs[0]);         
          gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, body.positions);
          gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, body.triangleIndexCount);
          
          gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
          gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          gl10.glDisableClientState(GL10.GL_NORMAL_ARRAY);            
        }
        // Matches the push made for dirty bodies above.
        if (bodyInfo.dirty) gl10.glPopMatrix();
      }
    }

    // Switch off the texture units of the last material
    disableTextureUnits(gl10, texture, outlineTxtre, shadowTxtre, multiTxtre, highlightTxtre, outlineColor);
    // Restores the modelview pushed at the start of the node.
    gl10.glPopMatrix();
  }

  /**
   * Switches off the texture units that a material with these textures switched on. Nothing
   * happens without a base texture. The outline unit is only ever enabled when outlineColor is
   * not -1, so it is disabled under the same test.
   */
  private static void disableTextureUnits(GL10 gl10, ImageTexture texture, ImageTexture outlineTxtre, ImageTexture shadowTxtre,
      ImageTexture multiTxtre, ImageTexture highlightTxtre, int outlineColor) {
    if (texture != null) {
      if (Screen.multiTexture) {
        // Units are switched off from 4 down to 1, and unit 0 comes last, so unit 0 is always the
        // active unit when a base texture was present.
        if (highlightTxtre != null) { gl10.glActiveTexture(GL10.GL_TEXTURE4); gl10.glDisable(GL10.GL_TEXTURE_2D); }
        if (multiTxtre != null) { gl10.glActiveTexture(GL10.GL_TEXTURE3); gl10.glDisable(GL10.GL_TEXTURE_2D); }
        if (shadowTxtre != null) { gl10.glActiveTexture(GL10.GL_TEXTURE2); gl10.glDisable(GL10.GL_TEXTURE_2D); }
        if (outlineTxtre != null && outlineColor != -1) { gl10.glActiveTexture(GL10.GL_TEXTURE1); gl10.glDisable(GL10.GL_TEXTURE_2D); }
      }
      gl10.glActiveTexture(GL10.GL_TEXTURE0); gl10.glDisable(GL10.GL_TEXTURE_2D);
    }
  }

  /**
   * Builds the node's model matrix in node.tmpVector, copies it into workMatrix for each body,
   * adds the body transform, then selects a shader and binds textures and uniforms on a material
   * change. It sets vertex attributes from buffer objects or from client arrays, uploads the
   * normal, model and combined transform matrices, and draws the triangles.
   */
  @Override
  public final void drawShader(SceneNode2 parentSprite, Renderer renderer) {
    SceneNode node = (SceneNode) parentSprite;
    // Light nodes draw nothing here; their GL light setup exists only in the fixed-function path.
    if (node.initialized) return; // Light sprites are handled in drawFixed();
    
    final float scale = node.scaleY;
    final float rotateX = node.sizeY;
    final float rotateY = node.sizeZ;
    final float rotateZ = node.sizeW;
    final float x = node.posX, y = node.posY, z = node.posZ;
    final boolean hasShadow = node.hasShadow;
    final Camera camera = renderer.camera;
    final Body[] bodies = node.attachments;
    final LayoutWidget[] spritInfo = node.bones;
    // The node's own matrix is reused every call, so its previous contents are rebuilt below.
    final Matrix4 modelMatrix =  node.tmpVector;
    
    if (hasShadow) {
      // Shadow nodes get a look-at from the origin, translation and Y rotation only, with no
      // scale, and culling off.
      modelMatrix.setIdentity(); // Identity matrix
      if (camera != null) modelMatrix.setLookAt(0, 0, 0, camera.dirX, camera.dirY, camera.dirZ, camera.upX, camera.upY, camera.upZ);
      GLES20.glDisable(GL10.GL_CULL_FACE);
      modelMatrix.translate(x, y, z);
      modelMatrix.rotateY(rotateY); // Only the y rotation is applied here
    } else {
      modelMatrix.setTranslation(x, y, z);
      if (node.rotationOrderXYZ) modelMatrix.rotateXYZ(rotateX, rotateY, rotateZ);
      else if (node.rotationOrderYXZ) modelMatrix.rotateYXZ(rotateX, rotateY, rotateZ);
      // A scale of exactly 1 is skipped because it would leave the matrix unchanged.
      if (scale != 1.0f) modelMatrix.scale(scale, scale, scale);        
    }

    TextSprite sprite;
    TextSprite curTxtr = null;
    ShaderProgram shader = null;

    if (bodies != null) {
      for (int entryIndex = 0; entryIndex < bodies.length; entryIndex++) {
        final Body body = bodies[entryIndex];
        final LayoutWidget bodyInfo = spritInfo[entryIndex];

        if (!bodyInfo.visible || !body.visible) continue;
        if (!hasShadow && node.frustumCulling && camera.testVisibility(x, y, z, bodyInfo, node.cullingMargin) == 0) continue;

        // Copying the node matrix for every body keeps one body's pivot, rotation and scale from
        // accumulating into the next.
        workMatrix.set(modelMatrix);

        if (bodyInfo.dirty) { // Apply the body's own pivot, rotation and scale
          final float rx = bodyInfo.sizeY;
          final float ry = bodyInfo.sizeZ;
          final float rz = bodyInfo.sizeW;

          if (bodyInfo.pivotFirst) workMatrix.translate(bodyInfo.centerX, bodyInfo.centerY, bodyInfo.centerZ);
          if (bodyInfo.rotationOrderXYZ) workMatrix.rotateXYZ(rx, ry, rz);
          else if (bodyInfo.rotationOrderYXZ) workMatrix.rotateYXZ(rx, ry, rz);
          workMatrix.scale(bodyInfo.scaleY, bodyInfo.scaleY, bodyInfo.scaleY);
          if (bodyInfo.pivotFirst) workMatrix.translate(-bodyInfo.centerX, -bodyInfo.centerY, -bodyInfo.centerZ);
        }

        sprite = bodyInfo.behavior;
        // As in drawFixed, a repeated sprite keeps the current shader and material; a null sprite
        // switches to the active program with its own float uniform values and blending on.
        if (curTxtr == sprite || sprite == null) {
          if (sprite == null) {
            shader = ShaderRegistry.activeProgram;
            GLES20.glUseProgram(shader.programId); // Use shader program
            GLES20.glUniform1i(shader.textureLoc, 0);
            int floatLen = shader.uniformLocations1.length;
            if (floatLen > 0) {
              for (int f = 0; f < floatLen; f++) {
                GLES20.glUniform1f(shader.uniformLocations1[f], shader.uniformValues1[f]);
              }
            }
            GLES20.glEnable(GL10.GL_BLEND);
            curTxtr = null;
          }
        } else { // Set a few other things when we start to draw a new material:
          ImageTexture texture = sprite.font;
          final ImageTexture normalMap = sprite.assignedSpriteSheet;          

          // A material's own shader wins. Otherwise shadow nodes use defaultProgram, and others
          // use activeProgram on GL version 2 or higher when the texture is absent or opaque, else
          // skyProgram; for example, a texture with alpha on a normal node selects skyProgram.
          shader = sprite.material;
          if (shader == null) {
            if (!hasShadow) {
              if (Screen.glVersion >= 2 && (texture == null || !texture.hasAlpha)) {
                shader = ShaderRegistry.activeProgram;
              } else {
                shader = ShaderRegistry.skyProgram;
              }
            } else {
              shader = ShaderRegistry.defaultProgram;
            }
          }
          GLES20.glUseProgram(shader.programId); // Use shader program

          if (texture != null) {
            int cullFaces = sprite.numState;
            if (!texture.hasAlpha && !bodyInfo.pendingLayout && !hasShadow && node.cullBackFaces) {
              GLES20.glEnable(GL10.GL_CULL_FACE);
            } else {
              GLES20.glDisable(GL10.GL_CULL_FACE);
            }

            // Unlike drawFixed, the blend function is set here per material, following
            // node.additive.
            if (cullFaces == 1 || cullFaces == -1) { // Turn on blending for this material.
              GLES20.glEnable(GL10.GL_BLEND);
              if (node.additive) GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
              else GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            } else {
              GLES20.glDisable(GL10.GL_BLEND); // Turn off blending for this material.
            }

            GLES20.glActiveTexture(GL10.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
          }
          // The sampler points at unit 0 even when the material has no texture, so unit 0 keeps
          // whatever was bound before.
          GLES20.glUniform1i(shader.textureLoc, 0);

          // Environment, add, bump and mult textures all share unit 1, so when a shader sets
          // several of these flags, the last one bound is what unit 1 holds at draw time; without
          // a normal map the environment binding uses renderer.frameCount as the texture name.
          if (shader.useEnvironmentTexture) {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, (normalMap != null) ? normalMap.textureId : renderer.frameCount);
            GLES20.glUniform1i(shader.environmentLoc, 1);
          }
          if (shader.useAddTexture) {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, sprite.outlineFont.textureId);
            GLES20.glUniform1i(shader.textureAddLoc, 1);
          }

          if (shader.useBumpTexture) {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, sprite.shadowFont.textureId);
            GLES20.glUniform1i(shader.textureBumpLoc, 1);
          }
          if (shader.useMultTexture) {
            GLES20.glActiveTexture(GL10.GL_TEXTURE1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, sprite.highlightFont.textureId);
            GLES20.glUniform1i(shader.textureMultLoc, 1);
          }

          int floatLen = shader.uniformLocations1.length;
          int vec3Len = shader.uniformLocations2.length;

          // The lists are uploaded only when their lengths match the shader's uniform counts
          // exactly; any mismatch skips the whole list.
          if (floatLen > 0 && floatLen == sprite.listcolor.length)
            for (int f = 0; f < floatLen; f++) GLES20.glUniform1f(shader.uniformLocations1[f], sprite.listcolor[f]);
          if (vec3Len > 0 && vec3Len == sprite.uj.length)
            for (int f = 0; f < vec3Len; f++) {
              float[] v = sprite.uj[f];
              GLES20.glUniform3f(shader.uniformLocations2[f], v[0], v[1], v[2]);
            }
          // Set commonly used uniforms:
          if (shader.useEyeDirection)
            GLES20.glUniform3f(shader.eyeDirLoc, camera.dirX, camera.dirY, camera.dirZ);

          if (shader.useColor) {
            final Color pivot = bodyInfo.pivot;
            if (pivot != null)
              GLES20.glUniform3f(shader.colorLoc, pivot.red, pivot.green, pivot.blue);
          }
          if (shader.useEyePosition)
            GLES20.glUniform3f(shader.eyePosLoc, camera.posX, camera.posY, camera.posZ);
          if (shader.useAbsolutePosition)
            GLES20.glUniform3f(shader.absPosLoc, x, y, z);
          if (shader.useAddCoords)
            GLES20.glUniform1i(shader.addCoordsLoc, sprite.arrange);

          if (shader.useLightDirection)
            GLES20.glUniform3f(shader.lightLoc, SceneNode.lightDirection[0], SceneNode.lightDirection[1], SceneNode.lightDirection[2]);
          if (shader.useLightPosition)
            GLES20.glUniform3f(shader.lightPosLoc, SceneNode.cameraOffset[0], SceneNode.cameraOffset[1], SceneNode.cameraOffset[2]);
        
          // Recorded only after setup finishes, so the next body with the same sprite skips all of
          // the above.
          curTxtr = sprite;
        }

        // Shadow-map state is set for every body, outside the material check, because the target
        // differs per body; -1 for the inverse sizes marks a body without a shadow target.
        if (shader.useShadow && Screen.deviceClass > 2) {
          if (bodyInfo.targetBone != null) {
            final LayoutWidget targetSprite = bodyInfo.targetNode;
            GLES20.glActiveTexture(GL10.GL_TEXTURE2);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, bodyInfo.targetBone.textureId);
            GLES20.glUniform1i(shader.textureShadowLoc, 2);
            GLES20.glUniform4f(shader.shadowInfoLoc, targetSprite.minX, targetSprite.minZ, targetSprite.inverseWidth, targetSprite.inverseDepth);
          } else {
            GLES20.glUniform4f(shader.shadowInfoLoc, 0, 0, -1, -1);
          }
        }

        if (body.triangleCount > 0) {
          // With buffer objects, the last argument of glVertexAttribPointer is an offset into the
          // bound buffer, and the buffer is unbound afterwards so later client-array pointers are
          // not read as offsets.
          if (Screen.useBufferObjects) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.positionBuffer.handle);
            GLES20.glVertexAttribPointer(shader.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);

            for (int u = 0; u < body.uvLayers; u++) {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.uvBuffers[u].handle);
              // UV layers use consecutive attribute locations starting at texCoordLoc, so layer 1
              // goes to texCoordLoc + 1.
              GLES20.glVertexAttribPointer(shader.texCoordLoc + u, 2, GL10.GL_FLOAT, false, 0, 0);
            }

            if (shader.useNormals) {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.normalBuffer.handle);
              GLES20.glVertexAttribPointer(shader.normalLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(shader.normalLoc);
            }
            // Tangents are sent only when node.paused is set and binormals only when node.reversed
            // is set, and each also needs a valid attribute location.
            if (shader.useTangents && node.paused && (shader.tangentLoc >= 0)) {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.tangentBuffer.handle);
              GLES20.glVertexAttribPointer(shader.tangentLoc, 3, GL10.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(shader.tangentLoc);
            }
            if (shader.useBinormals && node.reversed && (shader.binormalLoc >= 0)) {
              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.binormalBuffer.handle);
              GLES20.glVertexAttribPointer(shader.binormalLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
              GLES20.glEnableVertexAttribArray(shader.binormalLoc);
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
          } else {
            GLES20.glVertexAttribPointer(shader.positionLoc, 3, GLES20.GL_FLOAT, false, 0, body.positions);

            for (int u = 0; u < body.uvLayers; u++)
              GLES20.glVertexAttribPointer(shader.texCoordLoc + u, 2, GL10.GL_FLOAT, false, 0, body.uvs[u]);

            if (shader.useNormals) {
              GLES20.glVertexAttribPointer(shader.normalLoc, 3, GLES20.GL_FLOAT, false, 0, body.normals);
              GLES20.glEnableVertexAttribArray(shader.normalLoc);
            }
            if (shader.useBinormals && node.reversed && (shader.binormalLoc >= 0)) {
              GLES20.glVertexAttribPointer(shader.binormalLoc, 3, GL10.GL_FLOAT, false, 0, body.binormals);
              GLES20.glEnableVertexAttribArray(shader.binormalLoc);
            }
            if (shader.useTangents && node.paused && (shader.tangentLoc >= 0)) {
              GLES20.glVertexAttribPointer(shader.tangentLoc, 3, GL10.GL_FLOAT, false, 0, body.tangents);
              GLES20.glEnableVertexAttribArray(shader.tangentLoc);
            }
          }
          // Position and UV arrays are enabled after every pointer is set; the optional normal,
          // tangent and binormal arrays were enabled in their own branches.
          GLES20.glEnableVertexAttribArray(shader.positionLoc);
          for (int u = 0; u < body.uvLayers; u++)
            GLES20.glEnableVertexAttribArray(shader.texCoordLoc + u);

          if (shader.useTimer) {
            // The timer grows by one for each body drawn with this shader, not once per frame;
            // three such bodies in a frame advance it by 3.
            shader.timeValue += 1.0f;
            GLES20.glUniform1f(shader.timer1Loc, shader.timeValue);
          }
          
          if (shader.useNormalMatrix) {            
            // Normal matrix from the upper 3x3 part of the body's model matrix
            final float[] src = workMatrix.m;
            // The products are cofactor terms of the upper 3x3 (indices 0,1,2,4,5,6,8,9,10); for
            // an identity rotation det is 1 and the diagonal of dst becomes 1.
            final float m5m10 = src[5] * src[10];
            final float m4m9 = src[4] * src[9];
            final float m1m6 = src[1] * src[6];
            final float m8m5 = src[8] * src[5];
            final float m1m10 = src[1] * src[10];
            final float m0m9 = src[0] * src[9];
            final float det = src[8] * m1m6 + (src[2] * m4m9 + src[0] * m5m10) - src[2] * m8m5 - src[4] * m1m10 - src[6] * m0m9;
            final float[] dst = normalMatrix.m;
            dst[0] = (m5m10 - src[9] * src[6]) * det;
            dst[4] = -(m1m10 - src[9] * src[2]) * det;
            dst[8] = (m1m6 - src[5] * src[2]) * det;
            dst[12] = 0.0f;
            dst[1] = -(src[4] * src[10] - src[8] * src[6]) * det;
            dst[5] = (src[0] * src[10] - src[8] * src[2]) * det;
            dst[9] = -(src[0] * src[6] - src[4] * src[2]) * det;
            dst[13] = 0.0f;
            dst[2] = (m4m9 - m8m5) * det;
            dst[6] = -(m0m9 - src[8] * src[1]) * det;
            dst[10] = (src[0] * src[5] - src[4] * src[1]) * det;
            dst[14] = 0.0f;
            // The last column holds the translation run through the new 3x3 and negated; with
            // identity rotation and translation (2,0,0), dst[3] becomes -2.
            dst[3] = -(src[14] * dst[2] + (src[13] * dst[1] + src[12] * dst[0]));
            dst[7] = -(src[14] * dst[6] + (src[13] * dst[5] + src[12] * dst[4]));
            dst[11] = -(src[14] * dst[10] + (src[13] * dst[9] + src[12] * dst[8]));
            dst[15] = 1.0f;
            GLES20.glUniformMatrix4fv(shader.itvTransformLoc, 1, false, normalMatrix.getBuffer());
          }

          // The renderer's scratchB matrix is uploaded unchanged as the model-view.
          if (shader.useModelView)
            GLES20.glUniformMatrix4fv(shader.modelViewLoc, 1, false, renderer.scratchB.getBuffer());

          // The pure model matrix is uploaded as simpleTransform before workMatrix is combined in
          // place with scratchA for shadow nodes or scratchC otherwise; that combined result
          // becomes the main transform.
          if (node.hasShadow) {
            workMatrix.mul(workMatrix.m,renderer.scratchA.m);
          } else {
            if (shader.useModelTransform)
              GLES20.glUniformMatrix4fv(shader.simpleTransformLoc, 1, false, workMatrix.getBuffer());
            workMatrix.mul(workMatrix.m,renderer.scratchC.m);
          }
          GLES20.glUniformMatrix4fv(shader.transformLoc, 1, false, workMatrix.getBuffer());

          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, body.triangleIndexCount);
        }
      }
    }
  }
  
  /**
   * Shared instance; it needs no per-instance state because the working matrices are static.
   */
  public static final ModelRenderer INSTANCE = new ModelRenderer();
}
