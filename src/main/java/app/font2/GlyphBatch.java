/*
 * Loads a bitmap font from a raw resource and prepares one textured quad per glyph. loadFont
 * checks a four-byte magic header and reads the header fields. It then reads each glyph's metrics
 * and atlas coordinates into parallel arrays indexed by glyph number, and builds a table from
 * character code to glyph index. The atlas texture comes next in the same stream and is read from
 * it unless ResourceManager.textures already holds a texture under "loc-" plus the resource id.
 * The quads are written into direct float buffers, and those move into VertexBuffers when
 * Screen.useBufferObjects is set.
 */
package app.font2;

import app.assets.BufferUtil;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.errors.RenderException;
import app.layout.VertexBuffer;
import app.render.ImageTexture;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class GlyphBatch
{
	public int glyphCount;
	public int baseline;
	public int[] offset = new int[2];
	public int[] size = new int[2];
	/**
	 * Maps a character code to a glyph index; codes missing from the file stay 0 and so resolve to
	 * glyph 0, and a repeated code keeps the later glyph.
	 */
	public int[] indexByChar;
	public int[] charCodes;
	public int[] advances;
	public int[] heights;
	public int[] bearingX;
	public int[] bearingY;
	public int[] pageIndices;

	public float[] uMin;
	public float[] vMin;
	public float[] uMax;
	public float[] vMax;

	public ImageTexture texture;

	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;

	public VertexBuffer fontMesh;
	public VertexBuffer fontTexMesh;

	/**
	 * Scratch data for one glyph: six vertices of x, y, z that form two triangles, overwritten for
	 * every glyph in loadFont before being copied into vertexBuffer.
	 */
	public float[] quadVerts = {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0};

	/**
	 * Matching scratch data of six u, v pairs, one for each vertex in quadVerts.
	 */
	public float[] quadUvs = {0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1};

	public final void loadFont(int resId) throws IOException
	{
		InputStream rawFrom = Screen.context.getResources().openRawResource(resId);

		ObjectInputStream bif = new ObjectInputStream(rawFrom);

		byte[] hdr = new byte[4];
		byte[] hdrc = new byte[]{80, 79, 70, 65};

		bif.read(hdr, 0, 4);
		if (hdr[0] != hdrc[0] || hdr[1] != hdrc[1] || hdr[2] != hdrc[2] || hdr[3] != hdrc[3])
			throw new IOException("Invalid file format! " + hdr[0] + hdr[1] + hdr[2] + hdr[3]);

		glyphCount = bif.readInt();
		// Skipped fields must still be read so the later fields stay aligned with the stream.
		bif.readBoolean();
		bif.readBoolean();
		baseline = (int) (bif.readInt());
		bif.readInt();

		offset[0] = bif.readInt();
		offset[1] = bif.readInt();
		size[0] = bif.readInt();
		size[1] = bif.readInt();
		// header values that are read but not used
		bif.readInt();
		bif.readInt();
		bif.readInt();

		// A count above 4096 rejects the file; the characters are only read to move the stream
		// past them.
		short charCount = bif.readShort();
		if (charCount > 4096)
			throw new IOException("File is probably corrupt or unsuported.");

		String chars = "";

		for (int i = 0; i < charCount; i++)
			chars += (char) bif.readChar();

		this.indexByChar = new int[65535];
		charCodes = new int[glyphCount];
		uMin = new float[glyphCount];
		vMin = new float[glyphCount];
		uMax = new float[glyphCount];
		vMax = new float[glyphCount];
		advances = new int[glyphCount];
		heights = new int[glyphCount];
		bearingX = new int[glyphCount];
		bearingY = new int[glyphCount];
		pageIndices = new int[glyphCount];

		for (int i = 0; i < glyphCount; i++)
		{
			charCodes[i] = bif.readInt();
			indexByChar[charCodes[i]] = i;

			advances[i] = bif.readInt();
			heights[i] = bif.readInt();

			bearingX[i] = bif.readInt();
			bearingY[i] = bif.readInt();
			pageIndices[i] = bif.readInt();

			uMin[i] = bif.readFloat();
			vMin[i] = bif.readFloat();
			uMax[i] = bif.readFloat();
			vMax[i] = bif.readFloat();
		}

		bif.readLong();

		String assetPath = "loc-" + resId;

		ImageTexture tex;

		if (ResourceManager.textures.containsKey(assetPath))
			tex = ResourceManager.textures.get(assetPath);
		else
		{
			tex = new ImageTexture(bif, 1, assetPath);
			tex.name2 = assetPath;
			synchronized (ResourceManager.textures)
			{
				ResourceManager.textures.put(assetPath, tex);
			}
		}
		texture = tex;

		texture.loaded = true;

		// Four bytes per float; for example, 96 glyphs need 96 * 18 * 4 = 6912 bytes of vertices
		// and 96 * 12 * 4 = 4608 bytes of coordinates.
		vertexBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(glyphCount * quadVerts.length * Integer.BYTES));
		texCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(glyphCount * quadUvs.length * Integer.BYTES));

		// Each quad spans from the origin to the glyph's advance on x and minus its height on y:
		// advance 10 and height 12 give triangles (0,0),(10,0),(10,-12) and
		// (0,0),(10,-12),(0,-12), with the origin taking uMin, vMax.
		for (int i = 0; i < glyphCount; i++)
		{
			quadUvs[0] = uMin[i];
			quadUvs[1] = vMax[i];

			quadVerts[0] = 0;
			quadVerts[1] = 0;
			quadVerts[2] = 0;

			quadUvs[2] = uMax[i];
			quadUvs[3] = vMax[i];

			quadVerts[3] = advances[i];
			quadVerts[4] = 0;
			quadVerts[5] = 0;

			quadUvs[4] = uMax[i];
			quadUvs[5] = vMin[i];

			quadVerts[6] = advances[i];
			quadVerts[7] = -heights[i];
			quadVerts[8] = 0;

			quadUvs[6] = uMin[i];
			quadUvs[7] = vMax[i];

			quadVerts[9] = 0;
			quadVerts[10] = 0;
			quadVerts[11] = 0;

			quadUvs[8] = uMax[i];
			quadUvs[9] = vMin[i];

			quadVerts[12] = advances[i];
			quadVerts[13] = -heights[i];
			quadVerts[14] = 0;

			quadUvs[10] = uMin[i];
			quadUvs[11] = vMin[i];

			quadVerts[15] = 0;
			quadVerts[16] = -heights[i];
			quadVerts[17] = 0;

			vertexBuffer.put(quadVerts);
			texCoordBuffer.put(quadUvs);
		}
		((Buffer) vertexBuffer).flip();

		((Buffer) texCoordBuffer).flip();

		// When Screen.useBufferObjects is set, the data moves into VertexBuffers and both CPU buffers become
		// null. Otherwise they stay flipped, at position 0 with the limit at the written length.
		if (Screen.useBufferObjects)
		{
			fontMesh = ResourceManager.createBuffer("font_t", vertexBuffer);
			fontTexMesh = ResourceManager.createBuffer("fontT_t", texCoordBuffer);
			vertexBuffer = null;
			texCoordBuffer = null;
		}
		bif.close();

	}

	/**
	 * Turns the checked IOException into a RenderException, so creating a GlyphBatch needs no
	 * throws clause.
	 */
	public GlyphBatch(int resId)
	{
		try
		{
			loadFont(resId);
		}
		catch (IOException e)
		{
			throw new RenderException(e);
		}
	}
}
