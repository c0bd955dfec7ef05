/*
 * Uploads every ImageTexture in a map to OpenGL while holding the map's lock. Old ids are deleted
 * and one new id is generated per entry. Each texture, in map iteration order, is bound, reloaded
 * through ResourceManager if its data is gone, and given wrap, filter and anisotropy parameters.
 * It is then filled from a Bitmap or from ETC1 levels before it receives its id. The texture's
 * enabled flag chooses both the mipmapped filter and whether extra levels are uploaded, so the two
 * stay in step.
 */
package app.geom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import app.assets.ResourceManager;
import app.assets.Screen;
import app.render.ImageTexture;

public final class TextureUploader {
	public static Paint filterPaint = new Paint();

	static {
		new Rect(0, 0, 1, 1);
		new Canvas();
		Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		filterPaint.setFilterBitmap(true);
	}

	/**
	 * idArray must hold at least hashMap.size() slots, because glGenTextures fills it from index 0
	 * and ids are handed out by position.
	 */
	public static int[] uploadTextures(GL10 gl10, HashMap<String, ImageTexture> hashMap, int[] idArray, int[] idArrayOld) {
		synchronized (hashMap) {
			if (idArrayOld != null && idArrayOld.length > 0) {
				gl10.glDeleteTextures(idArrayOld.length, idArrayOld, 0);
			}

			// An empty map returns at once, after the old ids have already been deleted.
			int textureSize = hashMap.size();
			if (textureSize <= 0) {
				return idArray;
			}

			gl10.glEnable(GL10.GL_TEXTURE_2D);
			gl10.glGenTextures(textureSize, idArray, 0);
			int currentTextureIndex = 0;

			for (ImageTexture texture : hashMap.values()) {

				gl10.glBindTexture(GL10.GL_TEXTURE_2D, idArray[currentTextureIndex]);

				if (texture.name2 == null) {
					throw new RuntimeException("ERRO");
				}

				// Data counts as present when there is a live bitmap or there is ETC1 data.
				boolean isLoaded = texture.bitmap != null && !texture.bitmap.isRecycled() || texture.etcTextures != null;
				if (!isLoaded) {
					try {
						ResourceManager.reloadTexture(texture,texture.sampleSize);
					} catch (Exception e) {
						// A texture that fails to reload is skipped but still takes its generated
						// textureId, so later textures keep their own ids.
						texture.textureId = idArray[currentTextureIndex];
						currentTextureIndex++;
						continue;
					}
				}

				if (texture.mirrored) {
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				}

				if (texture.enabled) {
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
				} else {
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				}

				// Anisotropy is the smaller of 8 and the device maximum: a maximum of 16 gives 8,
				// and a maximum of 4 gives 4.
				if (Screen.anisotropySupported) {
					float maxAnisotropy = 8.0f;
					float[] maxSupported = new float[1];
					// GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT
					GLES20.glGetFloatv(34047, maxSupported, 0);
					if (!(maxSupported[0] > 8.0f)) {
						maxAnisotropy = maxSupported[0];
					}
					// GL_TEXTURE_MAX_ANISOTROPY_EXT
					gl10.glTexParameterf(GL10.GL_TEXTURE_2D, 34046, maxAnisotropy);
				}

				try {
					Bitmap bitmap = texture.bitmap;
					if (bitmap != null) {
						boolean isMipmapped = texture.enabled;
						int maxTextureSize = Screen.maxTextureSize;
						// Sizes are rounded up to powers of two for the fit test: a 300x100 bitmap
						// with a maximum of 256 becomes 512x128, is halved once, is scaled to
						// 256x64, and is then uploaded.
						int height = nextPowerOfTwo(bitmap.getHeight());
						int width = nextPowerOfTwo(bitmap.getWidth());
						int level = 0;
						Bitmap current = bitmap;
						Bitmap scaled = null;
						// Halve until the image fits, then upload a level. With mipmaps, keep
						// halving and uploading until both sides reach 1. Intermediate bitmaps are
						// recycled; the source bitmap never is.
						while (height >= 1 || width >= 1) {
							if (height > maxTextureSize || width > maxTextureSize) {
								height = (int) ((float) height * 0.5f);
								width = (int) ((float) width * 0.5f);
								scaled = Bitmap.createScaledBitmap(current, width, height, true);
								if (current != bitmap) {
									current.recycle();
								}
								current = scaled;
								continue;
							}

							GLUtils.getInternalFormat(current);
							GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, current, 0);
							if (!isMipmapped) {
								// a single-level upload stops here; a scaled bitmap is recycled below
								scaled = current != bitmap ? current : null;
								break;
							} else if (height != 1 || width != 1) {
								level++;
								height = Math.max(1, (int) ((float) height * 0.5f));
								width = Math.max(1, (int) ((float) width * 0.5f));
								scaled = Bitmap.createScaledBitmap(current, width, height, true);
								if (current != bitmap) {
									current.recycle();
								}
								current = scaled;
							} else {
								break;
							}
						}
						// The last scaled bitmap is not recycled inside the loop, so it is
						// released here.
						if (scaled != null) {
							scaled.recycle();
						}
					} else {
						boolean isMipmapped = texture.enabled;
						ETC1Util.ETC1Texture[] etcTextures = texture.etcTextures;
						int maxTextureSize = Screen.maxTextureSize;
						for (int level = 0; level < etcTextures.length; level++) {
							ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, level, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, etcTextures[level]);
							if (!isMipmapped) {
								break;
							}
						}
					}
				} catch (Throwable t) {
					// An upload failure only prints the name; the texture still receives its id
					// below.
					System.out.println(texture.name);
				}

				// Textures not flagged loaded release their image data once they are uploaded.
				if (!texture.loaded) {
					texture.recycle();
					System.gc();
				}

				texture.textureId = idArray[currentTextureIndex];
				currentTextureIndex++;
			}

			gl10.glDisable(GL10.GL_TEXTURE_2D);
			return idArray;
		}
	}

	/**
	 * Returns the smallest power of two not below value, but never less than 2: 0, 1 and 2 give 2,
	 * and 3 gives 4.
	 */
	public static int nextPowerOfTwo(int value) {
		int power = 2;
		while (power < value) {
			power *= 2;
		}
		return power;
	}
}
