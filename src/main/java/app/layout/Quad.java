/*
 * Unit quad node. Each instance holds the corners of a square of side 1, centred on the origin at
 * z 0.5, and six indices for two triangles. The first instance also copies these into static
 * direct buffers that later instances reuse. Width and height become the size scale.
 */
package app.layout;

import app.assets.BufferUtil;
import app.render.SpriteRenderer2;
import java.nio.FloatBuffer;

public final class Quad extends SceneNode2 {

    public float[] vertices;

    public byte[] indices;

    public static FloatBuffer vertexBuffer2;
    public static java.nio.ByteBuffer indexBuffer;


    public Quad(int width, int height) {
        super(null, 0f, 0f, 0f);

        // Corners are (−0.5,−0.5), (0.5,−0.5), (−0.5,0.5) and (0.5,0.5). Triangles 0,1,3 and 0,3,2
        // split the square along the diagonal from corner 0 to corner 3.
        vertices=new float[]{-0.5f,-0.5f,0.5f,0.5f,-0.5f,0.5f,-0.5f,0.5f,0.5f,0.5f,0.5f,0.5f};
        indices=new byte[]{0,1,3, 0,3,2};


        // Set up vertex buffer, shared by all quads
        if (vertexBuffer2 == null) {

            // Holds 12 floats at 4 bytes each. The index buffer takes one byte per index, six in
            // all, and both buffers are rewound to position 0.
            java.nio.ByteBuffer vb = java.nio.ByteBuffer.allocateDirect(12 * 4);
            vertexBuffer2 = BufferUtil.asFloatBuffer(vb);
            vertexBuffer2.put(vertices);
            vertexBuffer2.position(0);


            // Set up index buffer
            indexBuffer = java.nio.ByteBuffer.allocateDirect(
                    indices.length
            );

            vb.order(java.nio.ByteOrder.nativeOrder());
            indexBuffer.put(indices);
            indexBuffer.position(0);


        }

        // The renderer is assigned here rather than through super, so the size scale is not copied
        // from it and is set from width and height instead.
        this.bounds = SpriteRenderer2.INSTANCE;

        this.sizeXScale = (float) width;
        this.sizeYScale = (float) height;
    }

    @Override
    public final String toString() {
        // Example: a 64 by 32 quad at the origin gives 0.0,0.0,64.0,32.0.
        return this.posX + "," + this.posY + "," + this.sizeXScale + "," + this.sizeYScale;
    }
}
