package app.render;

import app.font2.TextSprite;
import app.layout.VertexBuffer;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * One mesh part of a model (SceneNode.attachments): its geometry as loaded by ResourceManager,
 * the GL buffers made from it, its material and flags. ModelRenderer draws it.
 */
public final class Body {
    /** The loader fills at most this many UV sets. */
    public static final int MAX_UV_LAYERS = 4;

    public String name;
    public TextSprite sprite;
    public boolean visible = true;
    public boolean solid;
    public boolean shadowCaster = true;
    public int groupIndex = -1;

    public int triangleCount;
    /** Vertices drawn: three per triangle. */
    public int triangleIndexCount;
    public int quadCount;
    public int quadVertexCount;
    public int uvLayers;

    public ShortBuffer indices;
    public FloatBuffer positions, normals, tangents, binormals;
    public FloatBuffer quadPositions, quadNormals, quadUvs;
    public FloatBuffer[] uvs = new FloatBuffer[MAX_UV_LAYERS];

    public VertexBuffer positionBuffer, normalBuffer, tangentBuffer, binormalBuffer;
    public VertexBuffer[] uvBuffers = new VertexBuffer[MAX_UV_LAYERS];

    public void setName(String name) {
        this.name = name;
    }

    public void setSprite(TextSprite sprite) {
        this.sprite = sprite;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}
