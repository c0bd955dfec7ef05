/*
 * Holds one image to be drawn as a textured quad, loaded from ETC1 streams (.pkm, or
 * gzip-compressed .pkz), from a bitmap padded to power-of-two sides, or wrapping framebuffer
 * texture ids. All instances share one static unit quad and two texture-coordinate sets, normal
 * and mirrored in u. The first prepareBuffers call puts these into direct buffers and, when
 * Screen.useBufferObjects is set, into buffer objects. Loading sets originX and originY to the
 * image size through prepareBuffers. drawFixed draws the quad with GL10; drawShader picks a GLES20
 * program by image source and alpha, binds textures and camera uniforms, and draws the same six
 * vertices.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.opengles.GL10;

import app.assets.BufferUtil;
import app.assets.EngineRenderer;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.geom.TextureUploader;
import app.layout.Camera;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.Slot;
import app.layout.VertexBuffer;
import app.shader.Matrix4;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class ImageTexture extends Renderer {
    /**
     * Direct buffer for the shared quad; set to null once uploaded when buffer objects are used,
     * so it is only read on the client-memory path.
     */
    public static FloatBuffer vertexBuffer = null;
    public static FloatBuffer texCoordBuffer = null;
    public static FloatBuffer mirroredTexCoordBuffer = null;
    /**
     * Buffer objects for the same data, created only if Screen.useBufferObjects is set during the
     * first prepareBuffers call.
     */
    public static VertexBuffer vertexVbo;
    public static VertexBuffer texCoordVbo;
    public static VertexBuffer mirroredTexCoordVbo;
    /**
     * A unit square centred on the origin, as two counter-clockwise triangles of three floats per
     * vertex; the draws scale and move it to the node's size and place.
     */
    public static float[] vertices = new float[]{
        -0.5f, -0.5f, 0.0f,
        0.5f, -0.5f, 0.0f,
        0.5f, 0.5f, 0.0f,
        -0.5f, -0.5f, 0.0f,
        0.5f, 0.5f, 0.0f,
        -0.5f, 0.5f, 0.0f};
    /**
     * v runs from 1 at the quad's bottom edge to 0 at its top edge.
     */
    public static float[] texCoords = new float[]{
        0.0f, 1.0f,
        1.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 0.0f};
    /**
     * Same as texCoords with u swapped, which flips the image left to right.
     */
    public static float[] mirroredTexCoords = new float[]{
        1.0f, 1.0f,
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f};
    /**
     * Guards one-time creation of the static buffers; every instance shares what the first call
     * builds.
     */
    public static boolean buffersInitialized = false;
    public Bitmap bitmap = null;
    /**
     * Holds at most 10 entries when loadEtcTextures caps the count; only the first one sets the
     * origin.
     */
    public ETC1Util.ETC1Texture[] etcTextures = null;
    public boolean mirrored;
    public Matrix4 transform = new Matrix4();
    /**
     * Sample size passed to the bitmap constructor; stays 0 for ETC1 and framebuffer images.
     */
    public int sampleSize = 0;
    public int textureId;
    /**
     * Texture bound on unit 2 when the chosen program uses a depth texture.
     */
    public int maskTextureId;
    public boolean loaded = false;
    public boolean enabled = true;
    /**
     * Taken from the decoded bitmap; picks flatProgram over lightProgram in drawShader and stays
     * false for ETC1 and framebuffer images.
     */
    public boolean hasAlpha = false;
    /**
     * Makes drawShader take its program and textures from the renderer's root slot instead of
     * textureId.
     */
    public boolean fromFramebuffer = false;
    public String name2;

    public final void setMirrored(boolean value) {
        this.mirrored = value;
    }

    /**
     * Frees the bitmap pixels and drops the ETC1 references; GL texture ids are left untouched.
     */
    public final void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (this.etcTextures != null) {
            for (int i = 0; i < this.etcTextures.length; i++) {
                this.etcTextures[i] = null;
            }
            this.etcTextures = null;
        }
    }

    /**
     * Takes the origin from the bitmap, or from the first ETC1 texture when there is at least
     * one.
     */
    public final void prepareBuffers() {
        // When both a bitmap and ETC1 textures exist, the ETC1 size wins because it is applied
        // second.
        if (this.bitmap != null) {
            originX = this.bitmap.getWidth();
            originY = this.bitmap.getHeight();
        }
        if (this.etcTextures != null && this.etcTextures.length > 0 && this.etcTextures[0] != null) {
            originX = this.etcTextures[0].getWidth();
            originY = this.etcTextures[0].getHeight();
        }
        if (!buffersInitialized) {
            buffersInitialized = true;
            // Byte size is (floats / 3) * 4 * 3, which equals floats * 4 when the length is a
            // multiple of 3: 18 vertex floats give 72 bytes, 12 texture floats give 48.
            vertexBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect((vertices.length / 3) * (Float.SIZE / 8) * 3));
            vertexBuffer.put(vertices);
            // Rewinding to 0 after put makes readers start at the first float.
            vertexBuffer.position(0);
            texCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect((texCoords.length / 3) * (Float.SIZE / 8) * 3));
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
            mirroredTexCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect((mirroredTexCoords.length / 3) * (Float.SIZE / 8) * 3));
            mirroredTexCoordBuffer.put(mirroredTexCoords);
            mirroredTexCoordBuffer.position(0);
            if (Screen.useBufferObjects) {
                vertexVbo = ResourceManager.createBuffer("font_t", vertexBuffer);
                texCoordVbo = ResourceManager.createBuffer("fontT_t", texCoordBuffer);
                mirroredTexCoordVbo = ResourceManager.createBuffer("fontT_t", mirroredTexCoordBuffer);
                // After upload the client buffers for positions and normal coordinates are
                // dropped; the mirrored one is kept.
                vertexBuffer = null;
                texCoordBuffer = null;
            }
        }
    }

    public final void loadEtcTextures(InputStream[] inputStreamArr, int count, int sampleSizeLocal, String nameLocal) throws IOException {
        try {
            // On devices whose memoryClass is 24 or less, an unset sample size (below 1) becomes
            // 2.
            if (sampleSizeLocal < 1 && EngineRenderer.memoryClass <= 24) {
                sampleSizeLocal = 2;
            }
            this.hasAlpha = false;
            // Names with any other ending load nothing and leave etcTextures null.
            if (nameLocal.endsWith(".pkm") || nameLocal.endsWith(".pkz")) {
                // with a reduced sample size and more than 10 streams, only the last 10 are loaded
                int counter;
                // Example: 14 streams with sample size 2 give counter 4, so streams 4 to 13 fill
                // slots 0 to 9. Below sample size 2 every stream is read.
                if (sampleSizeLocal < 2 || count <= 10) {
                    counter = 0;
                } else {
                    int i = count;
                    count = 10;
                    counter = i - count;
                }
                this.etcTextures = new ETC1Util.ETC1Texture[count];
                for (int j = 0; j < count; j++) {
                    if (nameLocal.endsWith(".pkz")) {
                        // .pkz streams are gzip-decompressed before ETC1 parsing; .pkm streams are
                        // read as they are.
                        this.etcTextures[j] = ResourceManager.readEtc1Texture(new GZIPInputStream(inputStreamArr[j + counter]));
                    } else {
                        this.etcTextures[j] = ResourceManager.readEtc1Texture(inputStreamArr[j + counter]);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Format errors raised as IllegalArgumentException reach callers as IOException, so
            // they handle one exception type.
            throw new IOException("Invalid file format! ");
        }
        // Runs after loading so the origin comes from the first ETC1 texture.
        prepareBuffers();
    }

    /**
     * i is the sample size: at most 1 decodes at full size, while larger values are passed as
     * BitmapFactory inSampleSize.
     */
    public final void decodeBitmap(InputStream inputStream, int i) throws IOException {
        try {
            if (i < 1 && EngineRenderer.memoryClass <= 24) {
                i = 2;
            }
            this.hasAlpha = false;
            if (i <= 1) {
                this.bitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = i;
                this.bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            // decodeStream gives null for unreadable data, which is reported as IOException.
            if (this.bitmap == null) {
                throw new IOException("Invalid file format! ");
            }
            // Each side is rounded up with TextureUploader.nextPowerOfTwo, and the bitmap is
            // scaled to those sides when either differs.
            i = this.bitmap.getWidth();
            int nextPowerOfTwo = TextureUploader.nextPowerOfTwo(i);
            int height = this.bitmap.getHeight();
            int nextPowerOfTwoHeight = TextureUploader.nextPowerOfTwo(height);
            // Example: a 300x200 bitmap becomes 512x256, so originX and originY later report the
            // padded size, not the source size.
            if (nextPowerOfTwo != i || nextPowerOfTwoHeight != height) {
                Bitmap original = this.bitmap;
                // Passing false turns filtering off, so the scaled pixels are nearest-neighbour
                // samples.
                this.bitmap = Bitmap.createScaledBitmap(original, nextPowerOfTwo, nextPowerOfTwoHeight, false);
                // createScaledBitmap may return the same object; recycling only a distinct
                // original keeps the kept bitmap usable.
                if (this.bitmap != original) {
                    original.recycle();
                }
            }
            if (this.bitmap == null) {
                throw new IOException("Invalid file format! ");
            }
            // Read after scaling, from the bitmap that is kept.
            this.hasAlpha = this.bitmap.hasAlpha();
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid file format! ");
        }
        prepareBuffers();
    }

    /**
     * Uses sample size 0, which still becomes 2 on low-memory devices and then caps the count at
     * 10.
     */
    public ImageTexture(InputStream[] inputStreamArr, int count, String nameLocal) throws IOException {
        loadEtcTextures(inputStreamArr, count, 0, nameLocal);
        dirty = true;
        this.name2 = nameLocal;
    }

    public ImageTexture(InputStream inputStreamLocal, int sampleSize, String nameLocal) throws IOException {
        this.sampleSize = sampleSize;
        decodeBitmap(inputStreamLocal, sampleSize);
        dirty = true;
        this.name2 = nameLocal;
    }

    /**
     * Wraps existing framebuffer textures: position becomes textureId, sizeX maskTextureId, and
     * sizeY and originLocalX the origin. No bitmap is decoded and prepareBuffers is not called.
     */
    public ImageTexture(int position, int sizeX, int sizeY, int originLocalX) {
        this.textureId = position;
        this.maskTextureId = sizeX;
        this.originX = sizeY;
        this.originY = originLocalX;
        name = "FBO Image";
        fromFramebuffer = true;
        dirty = true;
    }

    @Override
    public final void drawFixed(SceneNode2 sn, app.layout.Renderer renderer) {
        // scaleX is the alpha; at exactly 0 nothing is drawn.
        float scaleX = sn.scaleX;
        GL10 shaderL = renderer.gl10;
        if (scaleX != 0.0f) {
            float px = sn.posX;
            float py = sn.posY;
            float screenHeight = Screen.screenHeight;
            // scaleY multiplies both sides of the node size, and sizeW is the rotation angle in
            // degrees.
            double rotation = sn.scaleY;
            double sw = sn.sizeW;
            double scaleXLocal = sn.sizeXScale;
            double scaleYLocal = sn.sizeYScale;
            Color color = sn.color;
            if (shaderL != null) {
                float pxL = px;
                float scaledWidth = (float) (scaleXLocal * rotation);
                float scaledHeight = (float) ((double) sn.sizeYScale * rotation);
                int logicalY = (int) (screenHeight - py);
                shaderL.glMatrixMode(GL10.GL_MODELVIEW);
                shaderL.glLoadIdentity();
                // The quad is centred on the origin, so it moves to the middle of the node's
                // unscaled box: posX 10 and sizeXScale 100 give centre x 60, with y flipped
                // against the screen height first.
                shaderL.glTranslatef(pxL + (float) (0.5d * scaleXLocal), logicalY - (float) (0.5d * scaleYLocal), 0.0f);
                if (sw != 0.0d) {
                    // 360 - sizeW equals -sizeW, turning the quad clockwise by sizeW degrees.
                    shaderL.glRotatef((float) (360.0d - sw), 0.0f, 0.0f, 1.0f);
                }
                // Applied last, so the unit quad is scaled before rotation and translation and
                // turns about its own centre.
                shaderL.glScalef(scaledWidth, scaledHeight, 1.0f);
                shaderL.glActiveTexture(GL10.GL_TEXTURE0);
                shaderL.glEnable(GL10.GL_TEXTURE_2D);
                // Source-alpha blending, switched to additive by sn.additive, the same choice
                // drawShader makes.
                shaderL.glBlendFunc(GL10.GL_SRC_ALPHA, sn.additive ? 1 : 771);
                shaderL.glAlphaFunc(516, 0.0f);
                shaderL.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                if (color != null) {
                    shaderL.glColor4f(color.red, color.green, color.blue, scaleX);
                } else {
                    shaderL.glColor4f(1.0f, 1.0f, 1.0f, scaleX);
                }
                shaderL.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                shaderL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                shaderL.glFrontFace(GL10.GL_CCW);
                shaderL.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
                // The node's own coordinates win when uploaded; otherwise dirtyFlag picks the
                // mirrored set over the normal one.
                shaderL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sn.uploaded ? sn.vertexBuffer : sn.dirtyFlag ? mirroredTexCoordBuffer : texCoordBuffer);
                shaderL.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
                // Client arrays and texturing are turned off again so the next fixed-function draw
                // starts from a known state.
                shaderL.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                shaderL.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                shaderL.glDisable(GL10.GL_TEXTURE_2D);
            }
        }
    }

    @Override
    public final void drawShader(SceneNode2 sn, app.layout.Renderer renderer) {
        Camera camera;
        int length;
        ShaderProgram shader;
        int i;
        if (sn.scaleX != 0.0f) {
            camera = renderer.camera;
            // x is measured from the screen centre, the same frame GlyphRenderer uses for its
            // GLES20 transform.
            float px = (sn.posX - (Screen.screenWidth * 0.5f));
            float py = sn.posY;
            float screenHeight = Screen.screenHeight;
            double rotation = sn.scaleY;
            double sw = sn.sizeW;
            double scaleXLocal = sn.sizeXScale;
            double scaleYLocal = sn.sizeYScale;
            float scaledWidth = (float) (scaleXLocal * rotation);
            float scaledHeight = (float) ((double) sn.sizeYScale * rotation);
            float centerX = (float) (0.5d * scaleXLocal) + px;
            // This equals Screen.screenHeight/2 - posY - height/2, truncated to int. With height 800,
            // posY 100 and size height 50 it gives 275.
            int logicalY = (int) (screenHeight - ((float) (0.5d * scaleYLocal) + ((0.5f * screenHeight) + py)));
            if (sw != 0.0d) {
                // The rotating variant is used only for a non-zero angle; both write the centre,
                // the scaled size and renderer.scratchA.m into this instance's transform.
                this.transform.setScaleRotateTranslate(centerX, logicalY, scaledWidth, scaledHeight, (float) (360.0d - sw), renderer.scratchA.m);
            } else {
                this.transform.setScaleTranslate(centerX, logicalY, scaledWidth, scaledHeight, renderer.scratchA.m);
            }
            Slot slot = renderer.rootSlot;
            // Program choice: the root slot's shape program for framebuffer images, flatProgram
            // for bitmaps with alpha, lightProgram for the rest.
            if (this.fromFramebuffer) {
                shader = slot.shape;
            } else if (this.hasAlpha) {
                shader = ShaderRegistry.flatProgram;
            } else {
                shader = ShaderRegistry.lightProgram;
            }
            GLES20.glUseProgram(shader.programId);
            if (this.fromFramebuffer) {
                // Framebuffer programs carry their own parameters: each stored float and
                // three-float value goes to the location at the same index.
                length = shader.uniformLocations1.length;
                for (i = 0; i < length; i++) {
                    GLES20.glUniform1f(shader.uniformLocations1[i], shader.uniformValues1[i]);
                }
                length = shader.uniformLocations2.length;
                for (i = 0; i < length; i++) {
                    GLES20.glUniform3f(shader.uniformLocations2[i], shader.uniformValues2[i][0], shader.uniformValues2[i][1], shader.uniformValues2[i][2]);
                }
            }
            if (this.fromFramebuffer) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // The slot's normalData texture goes on unit 0 and colorData, when present, on
                // unit 1; this image's own textureId is not used.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, slot.normalData.textureId);
                GLES20.glUniform1i(shader.textureLoc, 0);
                if (slot.colorData != null) {
                    GLES20.glActiveTexture(33985);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, slot.colorData.textureId);
                    GLES20.glUniform1i(shader.textureAddLoc, 1);
                }
                // The depth sampler is set to unit 2 with the camera's near and far planes, only
                // for programs that use a depth texture.
                if (shader.useDepthTexture && slot.normalData != null) {
                    GLES20.glActiveTexture(33986);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, slot.normalData.maskTextureId);
                    GLES20.glUniform1i(shader.textureDpLoc, 2);
                    GLES20.glUniform1f(shader.nearLoc, camera.nearPlane);
                    GLES20.glUniform1f(shader.farLoc, camera.farPlane);
                }
                // Focus and depth-range uniforms come from the camera the same way in both
                // branches.
                if (shader.useFocus) {
                    GLES20.glUniform1f(shader.focusLoc, camera.viewDistance);
                    GLES20.glUniform1f(shader.lenLoc, camera.minDistance);
                }
                if (shader.useDepthRange) {
                    GLES20.glUniform1i(shader.perspectiveLoc, camera.perspective ? 1 : 0);
                }
            } else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                GLES20.glUniform1i(shader.textureLoc, 0);
                // For other images the depth texture is this instance's maskTextureId.
                if (shader.useDepthTexture) {
                    GLES20.glActiveTexture(33986);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTextureId);
                    GLES20.glUniform1i(shader.textureDpLoc, 2);
                    GLES20.glUniform1f(shader.nearLoc, camera.nearPlane);
                    GLES20.glUniform1f(shader.farLoc, camera.farPlane);
                }
                if (shader.useFocus) {
                    GLES20.glUniform1f(shader.focusLoc, camera.viewDistance);
                    GLES20.glUniform1f(shader.lenLoc, camera.minDistance);
                }
                if (shader.useDepthRange) {
                    GLES20.glUniform1i(shader.perspectiveLoc, camera.perspective ? 1 : 0);
                }
            }
            // Screen-size uniforms take the root slot's width and height, whatever the image
            // source.
            if (shader.useScreenSize) {
                GLES20.glUniform1f(shader.widthLoc, slot.width);
                GLES20.glUniform1f(shader.heightLoc, slot.height);
            }
            if (sn.additive) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            } else {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            GLES20.glEnable(GLES20.GL_BLEND);
            if (Screen.useBufferObjects) {
                GLES20.glBindBuffer(34962, vertexVbo.handle);
                GLES20.glVertexAttribPointer(shader.positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
                // The texture-coordinate source follows the same order as drawFixed: the node's
                // mesh when uploaded, else mirrored on dirtyFlag, else normal.
                GLES20.glBindBuffer(34962, (sn.uploaded ? sn.mesh : sn.dirtyFlag ? mirroredTexCoordVbo : texCoordVbo).handle);
                GLES20.glVertexAttribPointer(shader.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
                // Unbinding returns later pointer calls to client memory.
                GLES20.glBindBuffer(34962, 0);
            } else {
                // Client-memory path: positions come from the static vertexBuffer, which is kept
                // only when buffer objects are off.
                GLES20.glVertexAttribPointer(shader.positionLoc, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                if (sn.uploaded) {
                    GLES20.glVertexAttribPointer(shader.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, sn.vertexBuffer);
                } else if (sn.dirtyFlag) {
                    GLES20.glVertexAttribPointer(shader.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mirroredTexCoordBuffer);
                } else {
                    GLES20.glVertexAttribPointer(shader.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                }
            }
            GLES20.glEnableVertexAttribArray(shader.positionLoc);
            GLES20.glEnableVertexAttribArray(shader.texCoordLoc);
            // The transform built at the top is uploaded here, after the attributes and before the
            // colour and the draw.
            GLES20.glUniformMatrix4fv(shader.transformLoc, 1, false, this.transform.getBuffer());
            // A framebuffer program's vectors are its parameters, set above. Other programs get
            // only the first colour uniform, and its alpha comes from sn.scaleX.
            length = this.fromFramebuffer ? 0 : shader.uniformLocations2.length;
            if (length > 0 && sn.color != null) {
                GLES20.glUniform4f(shader.uniformLocations2[0], sn.color.red, sn.color.green, sn.color.blue, sn.scaleX);
            } else if (length > 0) {
                GLES20.glUniform4f(shader.uniformLocations2[0], 1.0f, 1.0f, 1.0f, sn.scaleX);
            }
            // Draws the six vertices of the shared quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }
}
