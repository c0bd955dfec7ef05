/*
 * Loads, caches and releases the assets a 3D Android app draws with: textures (plain images or
 * ETC1 mipmap chains), pooled sounds, sound effects, GL vertex buffers and materials. All of these
 * live in static maps that act as process-wide caches. loadObject parses a binary model stream
 * into a SceneNode with one Body and one LayoutWidget per attachment. It picks shader programs
 * from optional companion textures and property files, and registers each vertex stream through
 * createBuffer so uploadBuffers can later push it to the GPU. Texture loads share the fixed
 * openStreams slots and empty them with closeOpenStreams before the next load. The remaining
 * methods save and restore gzip-compressed serialized objects in private or external storage.
 */
package app.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.khronos.opengles.GL10;

import app.layout.LayoutWidget;
import app.layout.SceneNode;
import app.layout.VertexBuffer;
import app.render.Body;
import app.render.ImageTexture;
import app.font2.GlyphBatch;
import app.font2.LabelValue;
import app.font2.TextSlots;
import app.font2.TextSprite;
import app.font2.Triangle;
import app.font2.TriangleGroup;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;
import app.geom.TextureUploader;
import app.geom.TrigTable;
import app.race.CarSelectScreen;
import audio.AudioGroup;
import audio.AudioSource;
import audio.SoundEffect;
import audio.SoundManager;

/**
 * Holds only static state and static methods, so every caller shares the same caches and stream
 * slots.
 */
public final class ResourceManager {

	/**
	 * GL texture names from the last reloadPendingTextures pass; that pass replaces the array with
	 * a new one sized to the texture cache and hands the old one to TextureUploader.
	 */
	public static int[] bufferIds;
	public static int[] spareIds;
	public static GlyphBatch glyphBatch;
	/**
	 * Both flags are refreshed by updateStorageState; saveSerializable and loadSerializable use
	 * external storage only when both are true.
	 */
	public static boolean storageReadable = false;
	public static boolean storageWritable = false;
	/**
	 * Scratch slots shared by every texture load: slot i holds mip level i of an ETC1 chain, or
	 * slot 0 holds a plain image. One load must finish, and call closeOpenStreams, before the next
	 * one reuses the slots.
	 */
	public static final InputStream[] openStreams = new InputStream[20];

	/**
	 * Keyed by the file name that actually loaded. A request for "a.jpg" that falls back to
	 * "a.pkm" is stored under "a.pkm", and unloadTextureByName follows the same renames to find
	 * it.
	 */
	public static final HashMap<String, ImageTexture> textures = new HashMap<String, ImageTexture>();
	/**
	 * Keyed by the unique names that createBuffer hands out; writers lock on this map, and
	 * uploadBuffers gives each entry its GL handle.
	 */
	public static final HashMap<String, VertexBuffer> buffers = new HashMap<String, VertexBuffer>();
	/**
	 * Keyed by the requested file name; loadSound fills it, and nothing shown here removes
	 * entries.
	 */
	public static HashMap<String, AudioGroup> sounds = new HashMap<String, AudioGroup>();
	public static HashMap<Integer, GlyphBatch> objectsById = new HashMap<Integer, GlyphBatch>();
	/**
	 * Keyed by the requested file name; entries come from loadVideo and are dropped by
	 * releaseVideo.
	 */
	public static HashMap<String, SoundEffect> videos = new HashMap<String, SoundEffect>();
	/**
	 * Keys carry the loadCount prefix, so bodies within one loadObject call share a material per
	 * texture path, while separate loads never share one.
	 */
	public static HashMap<String, TextSprite> materials = new HashMap<String, TextSprite>();
	/**
	 * LoadRecords queued for reloadPendingTextures, which drains the set while holding its lock.
	 */
	public static final HashSet<LoadRecord> pendingTextures = new HashSet<LoadRecord>();

	/**
	 * Incremented once per loadObject call and used as the material key prefix.
	 */
	public static int loadCount = 0;

	static {
		new HashMap<>();
		new HashSet<>();
		new HashSet<>();
		new HashSet<>();
		new HashSet<>();
		new HashMap<>();
		new HashMap<>();
		new HashSet<>();
		new HashSet<>();
		new HashSet<>();
	}

	/**
	 * Drops the map entries for every vertex stream of the node's bodies, under the map lock. A
	 * null root or a null attachments array does nothing, and nothing is removed when buffer
	 * objects are off.
	 */
	public static void releaseBuffers(final SceneNode root)
	{
		synchronized (buffers) {
			if (root == null)
				return;

			Body[] attach = root.attachments;

			if (attach != null)
				for (int i = 0; i < attach.length; i++) {

					final Body body = attach[i];

					// With buffer objects off, loadObject creates no VertexBuffers, so there is
					// nothing to remove.
					if (!Screen.useBufferObjects)
						continue;

					if (body == null)
						continue;

					if (body.positionBuffer != null)
						buffers.remove(body.positionBuffer.name);
					if (body.normalBuffer != null)
						buffers.remove(body.normalBuffer.name);
					// One texture coordinate buffer exists per UV layer, matching the buffers
					// createBuffer made for uvLayers.
					for (int c = 0; c < body.uvLayers; c++)
						if (body.uvBuffers != null)
							buffers.remove(body.uvBuffers[c].name);
					if (body.tangentBuffer != null)
						buffers.remove(body.tangentBuffer.name);
					if (body.binormalBuffer != null)
						buffers.remove(body.binormalBuffer.name);

				}
		}
	}

	public static void removeBuffer(final VertexBuffer vertexBuffer2) {

		synchronized (buffers) {
			buffers.remove(vertexBuffer2.name);
		}

	}

	/**
	 * Unknown names do nothing. The pool sound is unloaded only while its descriptor is still in
	 * the manager's cache, so it is unloaded once and the cache forgets it.
	 */
	public static void releaseVideo(final SoundEffect sound) {

		SoundEffect file = videos.remove(sound.name);
		if (file != null) {
			SoundManager mgr = SoundManager.getInstance();
			// The cache is keyed by the AssetFileDescriptor, not by name, as loadVideo stores it.
			if (mgr.soundCache.containsKey(file.descriptor)) {
				mgr.soundCache.remove(file.descriptor);
				SoundManager.soundPool.unload(file.soundId);
			}
		}

	}

	/**
	 * Wraps the data in a VertexBuffer and stores it under a name no other entry uses. The chosen
	 * name is written back to the buffer so releaseBuffers can find it later.
	 */
	public static VertexBuffer createBuffer(String name, FloatBuffer buffer) {

		VertexBuffer vertexBuffer = new VertexBuffer(buffer);
		// Appends "_c" until the name is free and non-empty: "" becomes "_c", and "wheel_t"
		// becomes "wheel_t_c" or "wheel_t_c_c" if those are taken.
		while ((name.length() == 0 || buffers.containsKey(name)))
			name = name + "_c";

		synchronized (buffers) {
			buffers.put(name, vertexBuffer);
		}

		vertexBuffer.name = name;
		return vertexBuffer;

	}

	/**
	 * Closes every occupied slot, ignoring close failures, and nulls all 20 slots so the next load
	 * starts empty.
	 */
	public static void closeOpenStreams()
	{
		int l = openStreams.length;
		for (int i = 0; i < l; ++i) {
			if (openStreams[i] != null) {
				try {
					openStreams[i].close();
				} catch (IOException e) {
				}
			}
			// Nulled even when close threw, so a failed stream is never reused.
			openStreams[i] = null;
		}
	}

	/**
	 * Direct buffer, because GL calls need memory outside the Java heap; a float takes
	 * Float.SIZE/8 = 4 bytes, so 9 elements allocate 36 bytes.
	 */
	public static FloatBuffer allocateFloatBuffer(final int numberOfElements)
	{

		return BufferUtil.asFloatBuffer(
			ByteBuffer
				.allocateDirect(numberOfElements * (Float.SIZE / 8))
		);
	}

	public static InputStream openAsset(String filename) throws IOException {
		return Screen.assets.open(filename);
	}

	public static ShortBuffer allocateShortBuffer(final int numberOfElements) {
		final ShortBuffer buff = ByteBuffer.allocateDirect(numberOfElements * (Short.SIZE / 8)) // num of bytes in the
																								// buffer
				.order(ByteOrder.nativeOrder()) // return with the native byte order
				.asShortBuffer(); // interpret the byte buffer as a short buffer
		return buff;
	}

	/**
	 * Maps the placeholder name "no-name" to "no-name.jpg". An OutOfMemoryError is rethrown with
	 * the file name in its message and the original error as its cause.
	 */
	public static ImageTexture loadTexture(String filename) {
		try {
			if (filename.equals("no-name")) {
				filename = "no-name.jpg";
			}
			return loadTextureInternal(filename);
		} catch (OutOfMemoryError ex) {
			Error myEx = new OutOfMemoryError("Error Loading " + filename);
			myEx.initCause(ex);
			throw myEx;
		}
	}

	/**
	 * Returns the cached texture when the name is known. Otherwise it builds one from an ETC1
	 * mipmap chain or a single image stream, then caches it under that name.
	 */
	public static ImageTexture loadTextureInternal(String filename) {
		if (textures.containsKey(filename)) {
			return textures.get(filename);
		}
		ImageTexture texture;
		try {
			// ETC1 levels sit in separate files named after the base: for "car.pkm" the loader
			// opens "car_mip_0.pkm", "car_mip_1.pkm" and so on, up to Screen.maxStreams.
			if (filename.endsWith(".pkm") || filename.endsWith(".pkz")) {
				String ext = ".pkm";
				if (filename.endsWith(".pkz")) {
					ext = ".pkz";
				}
				// este é um arquivo de textura etc1
				int streamsSize = openMipmapStreams(filename.replaceAll(ext, "_mip_"), ext);
				if (streamsSize == 0) {
					throw new IOException("File not found: " + filename);
				}
				texture = new ImageTexture(openStreams, streamsSize, filename);
				// With just one level the texture is built but its enabled flag is cleared.
				if (streamsSize == 1) {
					texture.enabled = false;
				}

				// The constructor has consumed the streams; closing them here frees the shared
				// slots for the next load.
				closeOpenStreams();
			} else {
				// imagem qualquer
				openStreams[0] = openAsset(filename);
				// Offset 0 is passed with the single stream; the stream is closed and its slot
				// cleared right after decoding.
				texture = new ImageTexture(openStreams[0], 0, filename);
				openStreams[0].close();
				openStreams[0] = null;
			}

		} catch (IOException ex) {
			// Tenta formato etc1 mesmo q o arquivo nao tenha esse formato
			if (filename.endsWith(".pkm")) {
				// Fallback chain on a missing file: ".jpg" and ".png" retry as ".pkm", and ".pkm"
				// retries as ".pkz". For "a.jpg" the loader tries a.jpg, then a_mip_N.pkm, then
				// a_mip_N.pkz. If all fail, the ".pkz" attempt throws.
				return loadTextureInternal(filename.replaceAll(".pkm", ".pkz"));
			}
			if (filename.endsWith(".jpg")) {
				return loadTextureInternal(filename.replaceAll(".jpg", ".pkm"));
			}
			if (filename.endsWith(".png")) {
				return loadTextureInternal(filename.replaceAll(".png", ".pkm"));
			}
			// Any other failure, including the last ".pkz" attempt, escapes unchecked through
			// sneakyThrow, since this method declares no IOException.
			throw sneakyThrow(ex);
		}
		// name2 holds the name that actually loaded; unloadTexture and model tags rely on it to
		// find the cache entry.
		texture.name2 = filename;
		synchronized (textures) {
			textures.put(filename, texture);
		}
		return texture;
	}

	/**
	 * A null texture is ignored.
	 */
	public static void unloadTexture(ImageTexture texture) {
		if (texture != null) {
			unloadTextureByName(texture.name2);
		}
	}

	/**
	 * Caches one AudioGroup per file name. It first opens the name as an app asset, and on any
	 * exception treats it as a file system path instead.
	 */
	public static AudioGroup loadSound(String filename) {

		AudioGroup sound;
		if (!sounds.containsKey(filename)) {
			try {
				SoundManager mgr = SoundManager.getInstance();
				AssetFileDescriptor afd = Screen.assets.openFd(filename);
				sound = new AudioSource(afd, mgr);
			} catch (Exception ex) {
				File af = new File(filename);
				SoundManager mgr = SoundManager.getInstance();
				sound = new AudioSource(af, mgr);
			}
			sounds.put(filename, sound);
		} else {
			sound = sounds.get(filename);
		}
		return sound;
	}

	/**
	 * Returns the cached effect for a known name. Otherwise it reuses an effect from the manager's
	 * descriptor cache, or loads the asset into the shared SoundPool and records it there.
	 */
	public static SoundEffect loadVideo(String filename) throws IOException {
		SoundEffect sound;
		if (!videos.containsKey(filename)) {
			SoundManager mgr = SoundManager.getInstance();
			AssetFileDescriptor afd = Screen.assets.openFd(filename);
			// A cache hit skips the metadata read and the pool load, and the effect is reused
			// under the new name.
			if(mgr.soundCache.containsKey(afd)){
				sound = mgr.soundCache.get(afd);
			}else{
			// The duration stays 0 when the metadata read fails or the duration key is absent,
			// since parseLong on null throws a RuntimeException that is swallowed here.
			long duration = 0;
			MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
			try {
				metaRetriver.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				duration = Long
						.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (RuntimeException ex) {
			} finally {
				try {
					metaRetriver.release();
				} catch (Exception exc) {
				}
			}
			// Priority 1 is passed to SoundPool.load; the returned id is what releaseVideo later
			// unloads.
			int soundId = SoundManager.soundPool.load(afd, 1);
			sound = new SoundEffect(afd, soundId, mgr);
			sound.duration = duration;
			mgr.soundCache.put(afd, sound);
			// The pool load has already taken the descriptor, so it is closed here and any close
			// failure is ignored.
			try {
				afd.close();
			}catch(Exception exc){}
			}
			sound.name = filename;
			videos.put(filename, sound);
		} else {
			sound = videos.get(filename);
		}
		return sound;
	}

	/**
	 * Same as the full overload with no texture substitution.
	 */
	public static SceneNode loadObject(SceneNode object, String objectPath, HashMap groups, float scale)
			throws IOException {
		return loadObject(object, objectPath, null, null, groups, scale);
	}

	/**
	 * Reads the model file in the order it was written: a 6-byte header and an attachment count,
	 * then per attachment a name, an optional material block, triangle and quad vertex data, and,
	 * from version 4, a matrix block. Each attachment becomes a Body plus a LayoutWidget whose
	 * bounds feed the node's bounds.
	 */
	public static SceneNode loadObject(SceneNode object, String objectPath, String fromTexture, String toTexture,
			HashMap groups, float scale) throws IOException {
		// dirPath is the model's folder with backslashes turned into '/', or "" when the path has
		// no parent. It prefixes every texture and property-file lookup.
		File file2 = new File(objectPath);
		File dir = file2.getParentFile();
		File pdcFile = new File(objectPath.replace(".jet", ".pdc"));
		
		String dirPath = dir == null ? "" : dir.getPath().replace('\\', '/');

		long cur = System.nanoTime();
		System.out.println("iniciando carga de objeto (po3)");
		// The increment comes before any material is made, so this load's material keys get a
		// prefix no earlier load used.
		loadCount++;

		// Scratch vectors reused for every vertex's binormal, which avoids allocating per vertex.
		final float[] normal = new float[] { 0, 0, 0 };
		final float[] normal_l = new float[] { 0, 0, 0 };
		final float[] normal_b = new float[] { 0, 0, 0 };

    	// The top tier (detailLevel above 3 and deviceClass above 2) selects the blur program;
    	// every other device selects the selected program.
    	ShaderRegistry.activeProgram = ((Screen.detailLevel > 3 && Screen.deviceClass > 2) ? ShaderRegistry.blurProgram : ShaderRegistry.selectedProgram);
		
		InputStream inputStream = openAsset(objectPath);
		try {


		// ".jet" and ".zet" files are gzip-compressed; any other extension is read raw. Both are
		// then read as a Java object stream made of primitive values only.
		if (objectPath.endsWith(".jet") || objectPath.endsWith(".zet")) {
			inputStream = new GZIPInputStream(inputStream);
		}

		// The ObjectInputStream constructor reads the stream's serialization header, so the file
		// must begin with one.
		ObjectInputStream stream = new ObjectInputStream(inputStream);

		byte[] header = new byte[6];
		stream.read(header);

		// the sixth header byte holds the format version as an ASCII digit
		int defMaterialVersion = 2;
		// Only '5', '4' and '3' are recognised; any other byte, including '2', falls back to
		// version 2.
		if (header[5] == (byte) 53) {
			defMaterialVersion = 5;
		} else if (header[5] == (byte) 52) {
			defMaterialVersion = 4;
		} else if (header[5] == (byte) 51) {
			defMaterialVersion = 3;
		}

		// Loading into an existing node replaces its attachments and bones; a null node starts a
		// new one at the origin.
		SceneNode model = object == null ? new SceneNode(0, 0, 0) : object;
		// Read as a signed short, so a model holds at most 32767 attachments.
		short attachCount = stream.readShort();
		Body[] subjects = new Body[attachCount];
		LayoutWidget[] connections = new LayoutWidget[attachCount];
		model.setAttachments(subjects);
		model.setBones(connections);

		android.util.Log.w("OM", "LOADING");
		
		for (int j = 0; j < attachCount; ++j) {

			subjects[j] = new Body();
			connections[j] = new LayoutWidget();
			Body subject = subjects[j];
			LayoutWidget bone = connections[j];
			bone.setEnabled(true);

			String name = ResourceManager.readString(stream);
			boolean triDirty = false;

			Triangle tr2 = null;
			// A body whose name starts with a group's prefix becomes a Triangle of that group and
			// is hidden and kept out of shadows. If several groups match, the last one sets tr2.
			if (groups != null) {
				for (Object tr_ : groups.values()) {
					TriangleGroup tr3 = (TriangleGroup) tr_;

					String prefix = tr3.findPrefix(name);
					if (prefix != null) {

						subject.setGroupIndex(tr3.indexOfPrefix(name));

						// The name is split on '_' or '.': "door12_left.x" with prefix "door"
						// gives s22 = ["door12","left","x"], nameSuffix "12" and suffixType
						// "left".
						String s22[] = name.split("[_.]");
						String prefix2 = s22[0];
						String nameSuffix = prefix2.substring(prefix.length());
						String suffixType = s22.length > 1 ? s22[1] : "";
						tr2 = new Triangle(nameSuffix, suffixType, tr3);

						tr2.attach(bone, subject);
						tr3.addTriangle(suffixType, tr2);

						triDirty = tr3.dirty;

						subject.setSolid(tr3.isSolid());
						subject.setVisible(false);

						subject.setShadowCaster(false);

					}
				}
			}

			// atribui o nome do subject para reconhecimento
			subject.setName(name);

			// A material block follows only when this byte is 1; with any other value the geometry
			// counts come next.
			byte matFlag = stream.readByte();
			if (matFlag == (byte) 1) {
				
				// Lowercased so material keys and texture names match regardless of case in the
				// file.
				String fullTexturePath = ResourceManager.readString(stream).toLowerCase();

				// A body named "shmap_..." still loads its texture, but that texture's enabled
				// flag is cleared further down.
				boolean shadowMapName = name.startsWith("shmap_");
				String[] matNames = null;
				// A "shm$" name encodes material settings in its first '_' token:
				// "shm$metal$0.5_body" gives matNames ["shm","metal","0.5"]. The path gains the
				// name, model name and nanoTime, so each such body gets its own material.
				if (name.startsWith("shm$")) {
					String[] tmpSplit = name.split("[_]");
					matNames = tmpSplit[0].split("[$]");

					fullTexturePath = fullTexturePath + name
						+ (model.getName() != null ? "_" + model.getName() : "")
						+ System.nanoTime();

				} else {
					// Without a "shm$" body name, the texture path itself may carry the same
					// '$'-separated encoding.
					if (fullTexturePath.startsWith("shm$")) {
						String[] tmpSplit = fullTexturePath.split("[_]");
						matNames = tmpSplit[0].split("[$]");
					}
				}

				// On the third load, "tex.jpg" becomes the key "3_tex.jpg".
				fullTexturePath = loadCount + "_" + fullTexturePath;

				TextSprite mat;
				if (materials.containsKey(fullTexturePath)) {
					mat = materials.get(fullTexturePath);
				} else {
					mat = new TextSprite(fullTexturePath);
					materials.put(fullTexturePath, mat);
				}

				TextSlots fonts = mat.getSlots();

				subject.setSprite(mat);
				bone.setBehavior(mat);

				mat.setName(fullTexturePath);

				// Fills the material's texture slots from the stream and must run before the
				// colour floats below, which follow it in the file.
				readMaterialProperties(defMaterialVersion, stream, fonts);

				boolean makeBoneVisible = fonts.hasTitle();

				// The check ignores case, so "NoCull" matches too.
				if (name.toLowerCase().contains("nocull")) {
					bone.pendingLayout = true;
				}

				Properties properties = new Properties();

				if (makeBoneVisible) {

					String texName = fonts.getTitle();
					// With fromTexture null, any non-null toTexture replaces every title.
					// Otherwise only a title equal to fromTexture is swapped. With both null the
					// title is kept.
					if (fromTexture == null ? (toTexture != null) : texName.equals(fromTexture)) {
						texName = toTexture;
					}

					properties.clear();

					// Text after the last '.'; a name with no dot yields the whole name, since
					// lastIndexOf returns -1.
					String texExt = texName.substring(texName.lastIndexOf('.') + 1);

					boolean enableShadow = false;
					// Caption, hint and label slots each name an optional texture. A failed load
					// returns null and leaves its enable flag false.
					if (fonts.hasCaption()) {
						ImageTexture texShadow = tryLoadTexture(fonts.getCaption(), dirPath, model);
						if (texShadow != null) {
							mat.setShadowFont(texShadow);
							fonts.getCaptionSize();
							enableShadow = true;
						}
					}

					boolean enableBackFont = false;
					if (fonts.hasHint()) {
						ImageTexture texSpecular = tryLoadTexture(fonts.getHint(), dirPath, model);
						if (texSpecular != null) {
							mat.setBackFont(texSpecular);
							fonts.getHintSize();
							enableBackFont = true;
						}
					}

					boolean enableOutline = false;
					if (fonts.hasLabel()) {
						ImageTexture texOutline = tryLoadTexture(fonts.getLabel(), dirPath, model);
						if (texOutline != null) {
							mat.setOutlineFont(texOutline);
							fonts.getLabelSize();
							enableOutline = true;
						}
					}

					// name used to look up the texture variants and the properties file
					String variantName;
					String baseName;
					// matNames[1] picks the shader family: "metal" by device tier, "spec" tint,
					// "glass" overlay or mask, "light" sky. "tbase" takes matNames[2] as the base
					// texture name and skips numeric parameters.
					if (matNames != null && matNames.length > 0) {
						if ("metal".equals(matNames[1])) {
							mat.setMaterial(
								((Screen.detailLevel > 3 && Screen.deviceClass > 2)
									? ShaderRegistry.shadowProgram
									: (Screen.detailLevel > 2
										? ShaderRegistry.dissolveProgram
										: ShaderRegistry.cameraProgram)));
						}

						boolean useMatParams;
						if ("tbase".equals(matNames[1])) {
							baseName = matNames[2];
							useMatParams = false;
						} else {
							useMatParams = true;
							baseName = null;
						}

						if ("spec".equals(matNames[1])) {
							mat.setMaterial(ShaderRegistry.tintProgram);
						}

						if ("glass".equals(matNames[1])) {
							mat.setMaterial((Screen.detailLevel > 2
								? ShaderRegistry.overlayProgram : ShaderRegistry.maskProgram));
						}

						if ("light".equals(matNames[1])) {
							mat.setMaterial((ShaderRegistry.skyProgram));
						}

						// The tokens from index 2 on become uniform values, but only up to the
						// program's uniformValues1 length. "shm$spec$0.8$1.2" gives
						// listcolor[0]=0.8 and listcolor[1]=1.2 when the tint program has at least
						// two values.
						if (matNames.length > 2) {
							ShaderProgram material = mat.material;
							if (material != null && useMatParams) {
								mat.listcolor = new float[material.uniformValues1.length];
								for (int c = 2; c < matNames.length; c++) {
									if (mat.listcolor.length > c - 2) {
										mat.listcolor[c - 2] = Float.parseFloat(matNames[c]);
									}
								}
							}
						}
						variantName = texName;

					} else {
						// Without an encoded name, the body name chooses the program: "metalMask"
						// or "metal" endings go by tier, "water" gets fog above detail 1, and
						// "glass" gets mask.
						if (texName.startsWith("grass")) {
							variantName = "grass." + texExt;
						} else {
							variantName = texName;
							if (name.endsWith("metalMask")) {
								mat.setMaterial(((Screen.detailLevel > 3 && Screen.deviceClass > 2)
									? ShaderRegistry.shadowProgram
									: (Screen.detailLevel > 2
										? ShaderRegistry.dissolveProgram
										: ShaderRegistry.cameraProgram)));
							} else if (name.startsWith("water")) {
								variantName = "water." + texExt;
								mat.setMaterial((Screen.detailLevel > 1
									? ShaderRegistry.fogProgram : null));
							} else if (name.startsWith("glass")) {
								mat.setMaterial(ShaderRegistry.maskProgram);
							} else if (name.endsWith("metal")) {
								mat.setMaterial(((Screen.detailLevel > 3 && Screen.deviceClass > 2)
									? ShaderRegistry.shadowProgram
									: (Screen.detailLevel > 2
										? ShaderRegistry.dissolveProgram
										: ShaderRegistry.cameraProgram)));
							}
						}
						baseName = null;
					}

					// Terrain textures collapse to shared variant names so one property file and
					// one set of layers serve them all: "road_wet.jpg" becomes "road.jpg", and
					// "offroad..." becomes "dirt.<ext>".
					if (variantName.startsWith("ground")) {
						variantName = "ground." + texExt;
					}
					if (variantName.startsWith("road")) {
						variantName = "road." + texExt;
					}
					if (variantName.startsWith("field")) {
						variantName = "field." + texExt;
					}
					if (variantName.startsWith("offroad")) {
						variantName = "dirt." + texExt;
					}
					if (variantName.startsWith("gravel")) {
						variantName = "gravel." + texExt;
					}

					// The base is the variant name without its extension, so "road.jpg" gives
					// "road". A name starting with '.' or with no dot yields no base, and the
					// layer lookup is skipped.
					int last = variantName.lastIndexOf('.');
					if (baseName == null && last > 0 && last < variantName.length()) {
						baseName = variantName.substring(0, last);
					}

					// Optional "<base>.txt" properties file beside the model. When it is missing
					// or unreadable the properties stay empty.
					if (baseName != null) {
						String[] exts = new String[] { "jpg", "png" };
						try {
							InputStream propertiesStream;
							if (dirPath.isEmpty()) {
								propertiesStream = openAsset(baseName + "." + "txt");
							} else {
								propertiesStream = openAsset(dirPath + "/" + baseName + "." + "txt");
							}
							properties.load(propertiesStream);
							propertiesStream.close();
						} catch (Exception e) {

						}
						// textureBase redirects every layer lookup below to another base name;
						// forceMat forces flags used in choosing the shader.
						if (properties.containsKey("textureBase")) {
							baseName = properties.getProperty("textureBase");
						}

						String forceMat = null;
						if (properties.containsKey("forceMat")) {
							forceMat = properties.getProperty("forceMat");
						}

						// Companion layers are probed by suffix, jpg before png: _b, _ba, _bs,
						// _bas, _t, _ta, _ts, _tas, _a, _s, _ms. Each probe that loads sets
						// shadowFont, so the last qualifying layer wins, and the "a" variants also
						// set arrange to 1.
						if (EngineRenderer.isGlesReady() && !name.endsWith("noeffect")) {
							ImageTexture texShadowMap = loadTextureWithSuffix(baseName + "_b.",
									exts, dirPath, model);
							// Water accepts _b at any detail; other bodies need detail above 3.
							// Below that, a found _b clears any shadow texture taken from the
							// caption slot.
							if (texShadowMap != null && (name.startsWith("water") || Screen.detailLevel > 3)) {

								mat.setShadowFont(texShadowMap);
								enableShadow = true;

							} else if (texShadowMap != null) {

								mat.setShadowFont(null);

							}

							// Every probe runs tryLoadTexture, which tags the model with what it
							// loads even when the detail check then discards the layer.
							texShadowMap = loadTextureWithSuffix(baseName + "_ba.",
									exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								mat.arrange = 1;
								enableShadow = true;
							}

							boolean bsMap = false;
							texShadowMap = loadTextureWithSuffix(baseName + "_bs.",
									exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								bsMap = true;
							}
							texShadowMap = loadTextureWithSuffix(baseName
									+ "_bas.", exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								bsMap = true;
								mat.arrange = 1;
							}

							boolean tMap = false;
							texShadowMap = loadTextureWithSuffix(baseName   + "_t.",
									exts, dirPath, model);
							if (texShadowMap != null && (name.startsWith("water") || Screen.detailLevel > 3)) {

								mat.setShadowFont(texShadowMap);
								tMap = true;
							} else if (texShadowMap != null) {
								mat.setShadowFont(null);
							}

							texShadowMap = loadTextureWithSuffix(baseName + "_ta.",
									exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								tMap = true;
								mat.arrange = 1;
							}

							boolean tsMap = false;
							texShadowMap = loadTextureWithSuffix(baseName  + "_ts.",
									exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								tsMap = true;
							}

							texShadowMap = loadTextureWithSuffix(baseName  + "_tas.",
									exts, dirPath, model);
							if (texShadowMap != null && Screen.detailLevel > 3) {
								mat.setShadowFont(texShadowMap);
								tsMap = true;
								mat.arrange = 1;
							}

							// The _a layer becomes the outline texture only when no shadow layer
							// was enabled.
							texShadowMap = loadTextureWithSuffix(baseName  + "_a.",
									exts, dirPath, model);
							if (texShadowMap != null && !enableShadow) {
								mat.setOutlineFont(texShadowMap);
								mat.activate();
								enableOutline = true;
							}

							ImageTexture texSpecular = loadTextureWithSuffix(baseName   + "_s.",
									exts, dirPath, model);
							if (texSpecular != null) {
								mat.setBackFont(texSpecular);

								enableBackFont = true;
							}
							// forceMat values: "spec" forces back font; "spec3tu" adds the dds
							// flag; "add3tu" forces outline with dds; "add" forces outline without
							// it; "bumpSpec" forces the bump path without dds. A found bump map
							// without bumpSpec sets dds.
							if (forceMat != null && "spec".equals(forceMat)) {
								enableBackFont = true;
							}
							boolean dds = false;
							if (forceMat != null && "spec3tu".equals(forceMat)) {
								dds = true;
								enableBackFont = true;
							}
							if (forceMat != null && "add3tu".equals(forceMat)) {

								dds = true;
								enableOutline = true;
							}
							if (forceMat != null && "add".equals(forceMat)) {

								dds = false;
								enableOutline = true;
							}

							if (forceMat != null && "bumpSpec".equals(forceMat)) {

								dds = false;
								bsMap = true;
							} else if (bsMap) {
								dds = true;
								bsMap = true;
							}

							// An _ms layer supplies a highlight texture and also turns on the
							// back-font path.
							boolean hasHighlight = false;
							texShadowMap = loadTextureWithSuffix(baseName  + "_ms.",
									exts, dirPath, model);
							if (texShadowMap != null) {
								mat.setHighlightFont(texShadowMap);
								hasHighlight = true;
								enableBackFont = true;
							}

							// pick the shader from the loaded texture layers and the device tier
							if (enableShadow && !name.startsWith("water") && mat.shadowFont != null) {

								// Branches are tried in order and the first match wins. With
								// detailLevel 4 and deviceClass 3, a body "rock" with rock_b.jpg
								// gets bloom. At detailLevel 2 the same file clears shadowFont, so
								// if rock_s.jpg exists the tint program is chosen instead.
								mat.setMaterial(
										((Screen.detailLevel > 3 && Screen.deviceClass > 2) ? ShaderRegistry.bloomProgram
												: (Screen.detailLevel > 1 ? ShaderRegistry.particleProgram : null)));

							} else if (bsMap && mat.shadowFont != null) {
								mat.setMaterial(
										((dds && Screen.detailLevel > 3 && Screen.deviceClass > 2)
												? ShaderRegistry.depthProgram
												: (Screen.detailLevel > 1 ? ShaderRegistry.particleProgram : null)));

							} else if (tMap && !name.startsWith("water") && mat.shadowFont != null) {
								mat.setMaterial(
										((Screen.detailLevel > 3 && Screen.deviceClass > 2) ? ShaderRegistry.bloomProgram
												: (Screen.detailLevel > 1 ? ShaderRegistry.mirrorProgram : null)));
							} else if (tsMap && mat.shadowFont != null) {
								mat.setMaterial(
										((Screen.detailLevel > 3 && Screen.deviceClass > 2) ? ShaderRegistry.bloomProgram
												: (Screen.detailLevel > 1 ? ShaderRegistry.mirrorProgram : null)));
							} else if ((enableBackFont || mat.backFont != null
									|| mat.highlightFont != null)) {
								mat.setMaterial(
										((hasHighlight && mat.highlightFont != null)
												? ((dds && Screen.detailLevel > 3 && Screen.deviceClass > 2)
														? ShaderRegistry.reflectionProgram
														: ShaderRegistry.lineProgram)
												: ((dds && Screen.detailLevel > 3 && Screen.deviceClass > 2)
														? ShaderRegistry.spriteProgram
														: ShaderRegistry.tintProgram)));

							} else if (enableOutline && mat.outlineFont != null) {
								mat.setMaterial((dds && Screen.detailLevel > 3 && Screen.deviceClass > 2)
										? ShaderRegistry.normalProgram
										: ((Screen.detailLevel >= 2 ? ShaderRegistry.glowProgram : null)));

							}
						}

						// Each uniform the chosen program names takes its value from the
						// properties file when present, or else the program's default. For example
						// a uniform named shine with "shine=0.3" in the file gets 0.3.
						if (!properties.isEmpty() ) {
							ShaderProgram pl = mat.getMaterial();
							if (pl != null && pl.uniformNames1 != null && pl.uniformNames1.length > 0) {
								mat.listcolor = new float[pl.uniformValues1.length];
								for (int c = 0; c < pl.uniformNames1.length; c++) {
									String s = pl.uniformNames1[c];
									if (properties.containsKey(s)) {
										mat.listcolor[c] = Float.parseFloat(properties.getProperty(s));
									}else{
										mat.listcolor[c] = pl.uniformValues1[c];
									}
								}

							}
						}
					}

					// ".dds" names load as ".jpg". The regex replace runs before the folder prefix
					// is added.
					String fixedPath = texName.replaceAll(".dds", ".jpg");
					android.util.Log.e("OM", "Texture load: " + fixedPath);
					if (!dirPath.equals("")) {
						fixedPath = dirPath + "/" + fixedPath;
					}

					ImageTexture texture = loadTexture(fixedPath);
					if (shadowMapName) {
						texture.enabled = false;
					}

					// The tag lets unloadObject release this texture later.
					model.addTag(texture.name2);

					mat.setFont(texture);

					mat.getSlots().setDirty(triDirty);

				}

				// Fixed tail of every material block, read even when no title was present: one
				// float, ambient, diffuse and specular RGBA, three floats, then an int of flags.
				// That is 16 floats and an int, 68 bytes.
				stream.readFloat();

				float[] ambient = new float[4];
				for (int c = 0; c < 4; ++c)
					ambient[c] = stream.readFloat();
				mat.setAmbient(ambient);

				float[] diffuse = new float[4];
				for (int c = 0; c < 4; ++c)
					diffuse[c] = stream.readFloat();
				mat.setDiffuse(diffuse);

				float[] specular = new float[4];
				for (int c = 0; c < 4; ++c)
					specular[c] = stream.readFloat();
				mat.setSpecular(specular);

				stream.readFloat();
				stream.readFloat();
				stream.readFloat();
				mat.setFlags(stream.readInt());
			}

			// Triangles are stored unindexed, three vertices each, so 10 triangles mean 30 index
			// entries and 90 position floats.
			final int triCount = stream.readInt();
			subject.triangleCount = triCount;
			subject.triangleIndexCount = triCount * 3;

			final int quadCount = stream.readInt();
			subject.quadCount = quadCount;
			subject.quadVertexCount = quadCount * 4;
			int uvCount = 1;

			// Files before version 3 carry exactly one UV layer.
			if (defMaterialVersion >= 3) {
				uvCount = stream.readInt();
			}
			subject.uvLayers = uvCount;

			// Indices are simply 0,1,2,... in read order, so no vertex is shared between
			// triangles.
			subject.indices = ResourceManager.allocateShortBuffer(subject.triangleCount * 3);

			subject.positions = ResourceManager.allocateFloatBuffer(subject.triangleCount * 3 * 3);
			subject.normals = ResourceManager.allocateFloatBuffer(subject.triangleCount * 3 * 3);
			for (int uvSet = 0;
				uvSet < uvCount;
				++uvSet) {
				subject.uvs[uvSet] = ResourceManager
					.allocateFloatBuffer(subject.triangleCount * 2 * 3);
			}
			// Tangents are kept only when the node's paused flag is set, and binormals only when
			// reversed is set. The file carries the tangent data either way, so it is read
			// regardless.
			if (model.paused) {
				subject.tangents = ResourceManager.allocateFloatBuffer(subject.triangleCount * 3 * 3);
			}

			if (model.reversed) {
				subject.binormals = ResourceManager.allocateFloatBuffer(subject.triangleCount * 3 * 3);
			}

			subject.quadPositions = ResourceManager.allocateFloatBuffer(subject.quadCount * 4 * 3);
			subject.quadNormals = ResourceManager.allocateFloatBuffer(subject.quadCount * 4 * 3);
			subject.quadUvs = ResourceManager.allocateFloatBuffer(subject.quadCount * 4 * 2);

			int z = 0;
			// Each triangle vertex record is position (3, scaled), normal (3), uvCount pairs,
			// tangent (3) and three more floats. With one UV layer that is 14 floats, or 56 bytes.
			for (int l = 0; l < subject.triangleIndexCount; ++l) {

				final float v1 = scale * stream.readFloat();
				final float v2 = scale * stream.readFloat();
				final float v3 = scale * stream.readFloat();

				subject.indices.put((short) (z++));

				bone.minX = v1 < bone.minX ? v1 : bone.minX;
				bone.minY = v2 < bone.minY ? v2 : bone.minY;
				bone.minZ = v3 < bone.minZ ? v3 : bone.minZ;
				bone.maxX = v1 > bone.maxX ? v1 : bone.maxX;
				bone.maxY = v2 > bone.maxY ? v2 : bone.maxY;
				bone.maxZ = v3 > bone.maxZ ? v3 : bone.maxZ;

				subject.positions.put(v1);
				subject.positions.put(v2);
				subject.positions.put(v3);
				final float n1 = stream.readFloat();
				final float n2 = stream.readFloat();
				final float n3 = stream.readFloat();
				// Normals are rescaled to unit length here; quad normals below are stored as read.
				float Vlen = (float) (1 / Math.sqrt(n1 * n1 + n2 * n2 + n3 * n3));
				final float nn1 = n1 * Vlen;
				final float nn2 = n2 * Vlen;
				final float nn3 = n3 * Vlen;
				subject.normals.put(nn1);
				subject.normals.put(nn2);
				subject.normals.put(nn3);

				for (int uv = 0; uv < uvCount; ++uv) {
					final float tc1x = stream.readFloat();
					final float tc1y = stream.readFloat();

					subject.uvs[uv].put(tc1x);
					// V is flipped (1 - v) to match GL's bottom-left texture origin; quad UVs
					// below are not flipped.
					subject.uvs[uv].put(1 - tc1y);

				}

				// Tangents are stored as read, without normalising.
				float tangent1 = stream.readFloat();
				float tangent2 = stream.readFloat();
				float tangent3 = stream.readFloat();

				if (model.paused) {
					subject.tangents.put(tangent1);
					subject.tangents.put(tangent2);
					subject.tangents.put(tangent3);
				}

				// Three floats per vertex are skipped so the next vertex starts at the right
				// offset.
				stream.readFloat();
				stream.readFloat();
				stream.readFloat();

				if (model.reversed) {
					// binormal = normalize(cross(normal, tangent))
					normal[0] = nn1;
					normal[1] = nn2;
					normal[2] = nn3;
					normal_l[0] = tangent1;
					normal_l[1] = tangent2;
					normal_l[2] = tangent3;

					// The binormal is rebuilt from the unit normal and the tangent, and the
					// skipped floats above are not used for it.
					TrigTable.cross3(normal, normal_l, normal_b);
					float vlen = (float) (1 / Math
						.sqrt(normal_b[0] * normal_b[0] + normal_b[1] * normal_b[1] + normal_b[2] * normal_b[2]));
					normal_b[0] = vlen * normal_b[0];
					normal_b[1] = vlen * normal_b[1];
					normal_b[2] = vlen * normal_b[2];
					subject.binormals.put(normal_b[0]);
					subject.binormals.put(normal_b[1]);
					subject.binormals.put(normal_b[2]);
				}

			}

			if (subject.quadVertexCount > 0)
			{
				Log.e("OM", "Object " + objectPath + " has quads " + subject.quadVertexCount);
			}

			// Quad vertices use a shorter record: scaled position, normal and UV, 8 floats with no
			// tangent data.
			for (int l = 0; l < subject.quadVertexCount; ++l) {

				{

					final float v1 = scale * stream.readFloat();

					final float v2 = scale * stream.readFloat();

					final float v3 = scale * stream.readFloat();

					{
						bone.minX = v1 < bone.minX ? v1 : bone.minX;
						bone.minY = v2 < bone.minY ? v2 : bone.minY;
						bone.minZ = v3 < bone.minZ ? v3 : bone.minZ;
						bone.maxX = v1 > bone.maxX ? v1 : bone.maxX;
						bone.maxY = v2 > bone.maxY ? v2 : bone.maxY;
						bone.maxZ = v3 > bone.maxZ ? v3 : bone.maxZ;

						subject.quadPositions.put(v1);
						subject.quadPositions.put(v2);
						subject.quadPositions.put(v3);
					}
				}

				{
					final float n1 = stream.readFloat();
					final float n2 = stream.readFloat();
					final float n3 = stream.readFloat();

					subject.quadNormals.put(n1);
					subject.quadNormals.put(n2);
					subject.quadNormals.put(n3);

				}

				{
					final float tc1x = stream.readFloat();
					final float tc1y = stream.readFloat();

					subject.quadUvs.put(tc1x);
					subject.quadUvs.put(tc1y);

				}

			}

			// From version 4 a matrix block follows: a short count and, if positive, an int m4, m4
			// matrices of 16 floats, and one float. It is consumed so the next attachment starts
			// at the right offset.
			if (defMaterialVersion >= 4) {
				short mat4Count = stream.readShort();
				if (mat4Count > 0) {
					
					int m4 = stream.readInt();
					float[] mat4 = new float[16];
					for (int ni = 0; ni < m4; ni++) {

						for (int nc = 0; nc < 16; nc++) {
							mat4[nc] = stream.readFloat();
						}
						// Elements 3, 7 and 11 hold the translation of a row-major 4x4 matrix, so
						// only they are scaled with the model.
						mat4[3] *= scale;
						mat4[7] *= scale;
						mat4[11] *= scale;
					}
					
					stream.readFloat();
				}

			}

			// The centre is the midpoint of the box: x in [-1,3] gives centerX 1.
			bone.centerX = (bone.maxX + (bone.minX)) * 0.5f;
			bone.centerY = (bone.maxY + (bone.minY)) * 0.5f;
			bone.centerZ = (bone.maxZ + (bone.minZ)) * 0.5f;

            // Stored as reciprocals so later code can multiply instead of divide.
            bone.inverseWidth = 1f /
                    (bone.maxX - bone.minX);
                    
		    bone.inverseDepth = 1f /
                    (bone.maxZ - bone.minZ);

			// The node's box grows to enclose each bone box in turn.
			model.minX = (model.minX < bone.minX ? model.minX : bone.minX);
			model.minY = (model.minY < bone.minY ? model.minY : bone.minY);
			model.minZ = (model.minZ < bone.minZ ? model.minZ : bone.minZ);
			model.maxX = (model.maxX > bone.maxX ? model.maxX : bone.maxX);
			model.maxY = (model.maxY > bone.maxY ? model.maxY : bone.maxY);
			model.maxZ = (model.maxZ > bone.maxZ ? model.maxZ : bone.maxZ);
            // The radius encloses the box around the origin, not the centre: x in [-1,3], y in
            // [0,2] and z in [-2,1] give the vector (3,2,2) and a radius of sqrt(17), about 4.12.
            float tmp0 = Math.max(Math.abs(bone.maxX),
                    Math.abs(bone.minX));
                float tmp1 = Math.max(Math.abs(bone.maxY),
                    Math.abs(bone.minY));
                float tmp2 = Math.max(Math.abs(bone.maxZ),
                    Math.abs(bone.minZ));
                bone.boundsRadius = (float) Math.sqrt((tmp0 * tmp0) + (tmp1 * tmp1) + (tmp2 * tmp2));

			// Buffer names come from the body name plus "_t", "_tn", "_tc<n>", "_tg" and "_bi".
			// createBuffer adds "_c" when another body already used that name.
			if (Screen.useBufferObjects) {

				subject.positionBuffer = createBuffer(name + "_t", subject.positions);
				subject.normalBuffer = createBuffer(name + "_tn", subject.normals);
				for (int c = 0; c < uvCount; c++) {
					subject.uvBuffers[c] = createBuffer(name + "_tc" + c, subject.uvs[c]);
				}

				if (model.paused) {
					subject.tangentBuffer = createBuffer(name + "_tg", subject.tangents);
				}

				if (model.reversed) {
					subject.binormalBuffer = createBuffer(name + "_bi", subject.binormals);
				}

			}

			// flip sets each limit to the data written and the position to 0, so readers see
			// exactly the loaded vertices.
			subject.indices.flip();
			subject.positions.flip();
			subject.normals.flip();
			for (int c = 0; c < uvCount; c++) {
				subject.uvs[c].flip();
			}
			subject.quadPositions.flip();
			subject.quadNormals.flip();
			subject.quadUvs.flip();
			if (model.paused) {
				subject.tangents.flip();
			}

			if (model.reversed) {
				subject.binormals.flip();
			}

			// A locked group receives the flipped positions, before they may be dropped below.
			if (tr2 != null && tr2.getGroup().locked) {

				tr2.loadVertices(subject.positions);
			}

			// With buffer objects on, the Body keeps only its buffer references and its CPU-side
			// arrays are dropped.
			if (Screen.useBufferObjects) {
				subject.positions = null;
				subject.normals = null;
				subject.uvs = null;
				subject.quadPositions = null;
				subject.quadNormals = null;
				subject.quadUvs = null;
				subject.tangents = null;
				subject.binormals = null;
			}
		}

		model.centerX = (model.maxX + (model.minX)) * 0.5f;
		model.centerY = (model.maxY + (model.minY)) * 0.5f;
		model.centerZ = (model.maxZ + (model.minZ)) * 0.5f;

        float tmp0 = Math.max(Math.abs(model.maxX),
            Math.abs(model.minX));
        float tmp1 = Math.max(Math.abs(model.maxY),
            Math.abs(model.minY));
        float tmp2 = Math.max(Math.abs(model.maxZ),
            Math.abs(model.minZ));
        model.boundsRadius = (float) Math.sqrt((tmp0 * tmp0) + (tmp1 * tmp1) + (tmp2 * tmp2));

		System.out.println((System.nanoTime() - cur) / 1e9 + " segundos");
		stream.close();

		// Runs after the stream is closed to reclaim the large temporary buffers the load created.
		System.gc();
		Thread.yield();
		return model;
		} finally {
			// Closes the file stream even when parsing throws partway through.
			inputStream.close();
		}
	}

	/**
	 * Fills the title, caption, label, hint and footer slots from one of three encodings chosen by
	 * the file version. The reader must consume exactly the bytes of its encoding, or every later
	 * read in loadObject is misaligned.
	 */
	public static void readMaterialProperties(int defMaterialVersion, ObjectInputStream in, TextSlots fonts)
			throws IOException {
		LabelValue filename = fonts.title;
		LabelValue filename2 = fonts.caption;
		LabelValue filename3 = fonts.label;
		LabelValue filename4 = fonts.hint;
		LabelValue filename5 = fonts.footer;
		// Version 2 holds one flag byte and, when it is non-zero, the title string.
		if (defMaterialVersion == 2) {

			if ((char) in.readByte() > 0) {
				filename.text = readString(in);
			}

		} else if (defMaterialVersion == 3 || defMaterialVersion == 4) {
			// Leitura de nome de texturas por tag. ao inves de sequencial
			char tag = 0;
			// Versions 3 and 4 hold tagged records until a zero tag: T title, B caption, A label,
			// S hint, each a size byte then a string. Any other non-zero tag consumes nothing
			// else.
			do {
				tag = (char) in.readByte();

				if (tag == 'T') {
					filename.size = in.readByte();
					filename.text = readString(in);
				}

				if (tag == 'B') {
					filename2.size = in.readByte();
					filename2.text = readString(in);
				}

				if (tag == 'A') {
					filename3.size = in.readByte();
					filename3.text = readString(in);
				}

				if (tag == 'S') {
					filename4.size = in.readByte();
					filename4.text = readString(in);
				}
			} while (tag > 0);

		} else if (defMaterialVersion >= 5) {
			// Version 5 holds a version byte and an entry count. Each entry is a tag byte and
			// another byte, and for a known tag (D, N, A, S, M) a size byte and a string follow.
			byte version = in.readByte();
			char tl = (char) in.readByte();
			for (int t2 = 0; t2 < tl; t2++) {
				char tag = (char) in.readByte();
				byte size = in.readByte();

				if (tag == 'D') {
					filename.size = in.readByte();
					filename.text = readString(in);
				}

				if (tag == 'N') {
					filename2.size = in.readByte();
					filename2.text = readString(in);
				}

				if (tag == 'A') {
					filename3.size = in.readByte();
					filename3.text = readString(in);
				}

				if (tag == 'S') {
					filename4.size = in.readByte();
					filename4.text = readString(in);
				}

				if (tag == 'M') {
					filename5.size = in.readByte();
					filename5.text = readString(in);
				}
			}

		}

	}

	/**
	 * A cached name is removed and recycled. Otherwise the name is retried under the fallback
	 * names loadTextureInternal uses. For "a.jpg" both "a.pkm" and "a.pkz" are tried, because the
	 * reassigned path also triggers the ".pkm" branch.
	 */
	public static void unloadTextureByName(String fullTexturePath) {
		if (textures.containsKey(fullTexturePath)) {
			ImageTexture remove = textures.remove(fullTexturePath);
			if (remove != null) {
				remove.recycle();
			}
		} else {

			if (fullTexturePath.endsWith(".jpg")) {

				fullTexturePath = fullTexturePath.replaceAll(".jpg", ".pkm");
				unloadTextureByName(fullTexturePath);
			}

			if (fullTexturePath.endsWith(".pkm")) {

				String gleName = fullTexturePath.replaceAll(".pkm", ".pkz");
				unloadTextureByName(gleName);
			} else if (fullTexturePath.endsWith(".png")) {

				String gleName = fullTexturePath.replaceAll(".png", ".pkm");
				unloadTextureByName(gleName);
			}
		}
	}

	/**
	 * Releases every texture the model recorded as a tag during loading, then its vertex buffer
	 * entries when buffer objects are on.
	 */
	public static void unloadObject(SceneNode object) {
		for (String tag : object.tags) {
			unloadTextureByName(tag);
		}
		if (Screen.useBufferObjects) {
			releaseBuffers(object);
		}
	}

	/**
	 * Reads a signed short length, then that many two-byte Java chars. Length 3 consumes 8 bytes
	 * in all, and a negative length yields "".
	 */
	public static String readString(ObjectInputStream in) throws IOException {
		String ret = "";
		// Lengths above 4096 are rejected, so a misread length stops the load instead of looping.
		short size = in.readShort();
			if(size>4096)
			throw new IOException("File is probably corrupt or unsuported."); 
		
		for (int i = 0; i < size; i++) {
			ret = ret + in.readChar();
		}

		return ret;
	}

	/**
	 * Drains the queue under its lock: each record's texture is loaded and handed to its callback
	 * by index, and a failure is printed and skipped. Afterwards every cached texture is uploaded
	 * with a fresh id array.
	 */
	public static void reloadPendingTextures(final GL10 gl) {

		synchronized (pendingTextures) {

			for (Iterator<LoadRecord> iterator = pendingTextures.iterator(); iterator.hasNext();) {
				LoadRecord r = iterator.next();
				// The record is removed before loading, so a failing record is not retried on the
				// next call.
				iterator.remove();
				try {
					ScreenListener parentScreen = r.callback;
					int i = r.index;
					String name = r.name;
					ImageTexture tex = loadTexture(name);
					parentScreen.setCarTexture(i, tex);

				} catch (Exception v) {
					v.printStackTrace();
				}
			}

			pendingTextures.clear();
			int oldM[] = bufferIds;
			// Sized to the whole texture cache, not just the records just loaded.
			int[] newIds = new int[textures.size()];
			bufferIds = newIds;
			TextureUploader.uploadTextures(gl, textures, newIds, oldM);
			bufferIds = newIds;
		}

		System.gc();
	}

	/**
	 * Deletes the GL buffers in spareIds, then creates one GL buffer per map entry. Each entry's
	 * data is uploaded and its handle stored on the VertexBuffer and in _buffers in map iteration
	 * order. _buffers must hold at least one slot per entry.
	 */
	public static int[] uploadBuffers(HashMap<String, VertexBuffer> buffers2, int[] _buffers, int[] spareIds) {
		IntBuffer ib;
		int s = buffers2.size();

		// Ids go to GL through a direct native-order IntBuffer, as the GLES20 bindings require.
		int unloadCount = spareIds != null ? spareIds.length : 0;
		// desaloca buffers antigos
		if (spareIds != null && spareIds.length > 0) {

			ByteBuffer unloadDirect = ByteBuffer.allocateDirect(
				(unloadCount) * (Integer.SIZE / 8) // num of bytes in the
				// buffer
			);
			unloadDirect.order(ByteOrder.nativeOrder()); // return with the native byte order
			IntBuffer unload = unloadDirect.asIntBuffer();

			unload.position(0);
			for (int i = 0; i < unloadCount; i++) {
				unload.put(spareIds[i]);
			}
			unload.position(0);
			GLES20.glDeleteBuffers(unloadCount, unload);
		}

		// With an empty map only the deletion happens, and the array comes back unchanged.
		if (s == 0) {
			return _buffers;
		}

		ByteBuffer directBufferBytes = ByteBuffer.allocateDirect(
			s * (Integer.SIZE / 8) // num of bytes in the buffer
		);
		directBufferBytes.order(ByteOrder.nativeOrder()); // return with the native byte order
		ib = directBufferBytes.asIntBuffer();

		ib.position(0);

		GLES20.glGenBuffers(s, (ib));
		int index = 0;
		for (VertexBuffer vbuf1 : buffers2.values()) {
			int vbuf = ib.get();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbuf);

			// The size comes from the buffer's capacity, not its limit, at 4 bytes per float: 9
			// floats upload 36 bytes.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
				vbuf1.data.capacity() * (Float.SIZE / 8), vbuf1.data,
				vbuf1.usage
			);

			// Unbinding keeps later client-side vertex array calls from reading this buffer.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			vbuf1.handle = vbuf;
			_buffers[index] = vbuf;
			index++;

		}

		return _buffers;
	}

	public static void clearMaterials() {
		materials.clear();
	}

	/**
	 * Deletes a file in the app's private storage; any exception is turned into false.
	 */
	public static boolean deleteFile(String filename) {
		updateStorageState();
		try {
			return Screen.context.deleteFile(filename);
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Writes through the given codec into a gzip-compressed object stream in private storage,
	 * replacing any earlier file.
	 */
	public static void saveWithWriter(String filename, ObjectCodec writer, Object serializable) throws IOException {

		updateStorageState();

		ObjectOutputStream o = new ObjectOutputStream(
				new GZIPOutputStream(Screen.context.openFileOutput(filename, Context.MODE_PRIVATE)));
		writer.write(serializable, o);
		o.close();
	}

	/**
	 * Writes to external storage when userPath is given, external storage is enabled and the media
	 * is mounted read-write; otherwise to private storage. Paths are plain concatenation, so
	 * "/game/" plus "save.dat" gives <external>/game/save.dat.
	 */
	public static void saveSerializable(String filename, String userPath, Serializable serializable)
			throws IOException {

		updateStorageState();

		if (userPath != null && Screen.externalStorageEnabled && storageReadable && storageWritable) {

			File dir = new File(Environment.getExternalStorageDirectory() + userPath);
			File file = new File(Environment.getExternalStorageDirectory() + userPath + filename);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			ObjectOutputStream out = new ObjectOutputStream(
					new GZIPOutputStream(new FileOutputStream(file)));
			try {
				out.writeObject(serializable);
			} finally {
				out.close();
			}
		} else {
			ObjectOutputStream o = new ObjectOutputStream(
					new GZIPOutputStream(Screen.context.openFileOutput(filename, Context.MODE_PRIVATE)));
			try {
				o.writeObject(serializable);
			} finally {
				o.close();
			}
		}
	}

	/**
	 * Private storage only; a missing or unreadable file returns null.
	 */
	public static Object readSerializable(String filename) {
		updateStorageState();

		try {
			ObjectInputStream in = new ObjectInputStream(
					new GZIPInputStream(Screen.context.openFileInput(filename)));

			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception ex) {
		}
		return null;

	}

	/**
	 * Reads from the same place saveSerializable would write. On any failure a new class1 instance
	 * is made through its no-arg constructor, saved back to that place and returned, so an
	 * unreadable file is replaced with defaults.
	 */
	public static Object loadSerializable(String filename, String userPath, Class class1)
			throws IOException, IllegalAccessException, InstantiationException {

		updateStorageState();

		try {
			FileInputStream fis;
			if (userPath != null && Screen.externalStorageEnabled && storageReadable && storageWritable) {
				File file = new File(Environment.getExternalStorageDirectory() + userPath + filename);
				fis = new FileInputStream(file);
			} else {
				fis = Screen.context.openFileInput(filename);
			}

			// The file may lie in shared storage, so only the expected class is read from it.
			ObjectInputStream objectIn = new ObjectInputStream(new GZIPInputStream(fis)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream is checked, including those of field
					// types, so any class other than class1 fails the read and leads to the
					// defaults.
					if (!desc.getName().equals(class1.getName())) {
						throw new InvalidClassException(desc.getName(), "not " + class1.getName());
					}
					return super.resolveClass(desc);
				}
			};
			Object object = objectIn.readObject();
			objectIn.close();
			return object;
		} catch (Exception ex) {
			System.out.println(ex);
			Log.w("TLRDS", ex);
			// Exceptions from the constructor or the save here are not caught and reach the
			// caller.
			Object out = class1.newInstance();
			saveSerializable(filename, userPath, ((Serializable) out));
			return out;
		}
	}

	/**
	 * Private storage only; the codec decodes the object, and any failure returns null.
	 */
	public static Object readWithReader(String filename, ObjectCodec reader) {
		updateStorageState();

		try {
			FileInputStream fis = Screen.context.openFileInput(filename);
			ObjectInputStream objectIn = new ObjectInputStream(new GZIPInputStream(fis));
			Object object = reader.read(objectIn);
			objectIn.close();
			return object;
		} catch (Exception ex) {
		}
		return null;

	}

	/**
	 * Mounted media sets both flags, read-only media sets just readable, and any other state
	 * clears both.
	 */
	public static void updateStorageState() {
		String state = Environment.getExternalStorageState();
		String SDCard = Environment.getExternalStorageDirectory().getAbsolutePath();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ResourceManager.storageWritable = true;
			ResourceManager.storageReadable = true;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			ResourceManager.storageReadable = true;
			ResourceManager.storageWritable = false;
		} else {
			// we can neither read nor write
			ResourceManager.storageWritable = false;
			ResourceManager.storageReadable = false;
		}
	}

	/**
	 * Reads a PKM header and then the ETC1 payload into a direct native-order buffer. The header
	 * must arrive in a single read of 16 bytes.
	 */
	public static ETC1Util.ETC1Texture readEtc1Texture(InputStream stream) throws IOException {
		byte[] tmp = new byte[4096];
		int bytesRead = stream.read(tmp, 0, ETC1.ETC_PKM_HEADER_SIZE);
		if (bytesRead != 16) {
			throw new IOException("Unable to read PKM file header.");
		}
		ByteBuffer header = ByteBuffer.allocateDirect(ETC1.ETC_PKM_HEADER_SIZE)
				.order(ByteOrder.nativeOrder());
		header.put(tmp, 0, ETC1.ETC_PKM_HEADER_SIZE).position(0);
		final int width = ETC1.getWidth(header);
		final int height = ETC1.getHeight(header);
		// ETC1 stores 8 bytes per 4x4 block, so a 256x256 image needs 64*64*8 = 32768 bytes, read
		// here in 4096-byte chunks.
		final int encodedImageSize = ETC1.getEncodedDataSize(width, height);
		final ByteBuffer data = ByteBuffer.allocateDirect(encodedImageSize)
				.order(ByteOrder.nativeOrder());
		int pos = 0;
		while (pos < encodedImageSize) {
			int n = Math.min(tmp.length, encodedImageSize - pos);
			n = stream.read(tmp, 0, n);
			data.put(tmp, 0, n);
			pos += n;
		}
		data.position(0);
		return new ETC1Util.ETC1Texture(width, height, data);
	}

	/**
	 * Loads from dirPath when it is set and records the loaded name in the model's tags so
	 * unloadObject can release it. Exceptions give null, but an OutOfMemoryError still propagates.
	 */
	public static ImageTexture tryLoadTexture(String name, String dirPath, SceneNode model) {
		try {
			ImageTexture texture2 = loadTexture(dirPath.length() > 0 ? dirPath + "/" + name : name);
			if (texture2 != null) {
				model.tags.add(texture2.name2);
			}
			return texture2;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Extensions are tried in order and the first hit wins: "rock_b." tries rock_b.jpg, then
	 * rock_b.png.
	 */
	public static ImageTexture loadTextureWithSuffix(String name, String[] 
            exts, String dirPath, SceneNode model) {
		for (String i : exts) {
			ImageTexture texture2 = tryLoadTexture(name + i, dirPath, model);
			if (texture2 != null)
				return texture2;
		}
		return null;
	}

	// opens every mipmap level up to the stream limit, skipping missing files
	public static int openMipmapStreams(String mipmap, String extension) {

		int streamsSize = 0;
		// Level i goes into slot i, and the return value counts how many levels opened.
		for (int i = 0; i < Screen.maxStreams; ++i) {
			try {
				openStreams[i] = openAsset(mipmap + i + extension);
				streamsSize++;
			} catch (IOException ex) {
			}
		}
		return streamsSize;
	}

	public static boolean hasPendingTextures() {
		return !pendingTextures.isEmpty();
	}

	/**
	 * Rebuilds an existing texture in place at the given quality, using the same file layout as
	 * loadTextureInternal but without its fallback names. An IOException leaves the texture as it
	 * was.
	 */
	public static void reloadTexture(ImageTexture tex, int quality2) {

		String filename = tex.name2;
		String ext = ".pkm";
		try {
			if (filename.endsWith(".pkm") || filename.endsWith(".pkz")) {

				if (filename.endsWith(".pkz")) {
					ext = ".pkz";
				}

				// este é um arquivo de textura etc1
				int streamsSize = openMipmapStreams(filename.replaceAll(ext, "_mip_"), ext);

				// A single opened level clears enabled, as in loadTextureInternal.
				tex.loadEtcTextures(openStreams, streamsSize, quality2, filename);
				if (streamsSize == 1) {
					tex.enabled = false;
				}

				closeOpenStreams();
			} else {
				// imagem qualquer
				openStreams[0] = openAsset(filename);
				tex.decodeBitmap(openStreams[0], quality2);
				openStreams[0].close();
				openStreams[0] = null;
			}

		} catch (IOException ex) {
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception object is thrown
		// unchanged. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(ex)" so the compiler sees the branch end.
		throw (T) thrown;
	}

}
