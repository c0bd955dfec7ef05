package app.layout;

import app.render.BufferedSpriteRenderer;
import app.render.ImageTexture;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The car's ground shadow: two triangles whose 18 corner coordinates the screens rewrite every
 * frame in vertexData, drawn with shadowTexture by BufferedSpriteRenderer.
 */
public final class BufferedEntity extends SceneNode {
    public ImageTexture shadowTexture;
    /** Corners (3 floats each) of the triangles (LB, RB, RF) and (LB, RF, LF). */
    public float[] vertexData = new float[18];
    /** Texture coordinates of the same six corners. */
    public FloatBuffer texCoords = newBuffer(new float[]{0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1});

    public BufferedEntity() {
        super(0, 0, 0);
        this.bounds = BufferedSpriteRenderer.instance;
        this.vertexBuffer = newBuffer(vertexData);
    }

    private static FloatBuffer newBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
