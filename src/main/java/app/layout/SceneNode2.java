/*
 * Base scene node holding position, size scale, colour, flags, bounds, and either a client-side
 * vertex buffer or a buffer-object mesh. uploadVertices fills the vertex data, copyTo shares it
 * with another node, and reloadResources releases it. In each of these, Screen.useBufferObjects
 * decides whether the data goes through ResourceManager into mesh or stays in vertexBuffer. draw,
 * update, onResume, getChildren and isGroup have empty leaf defaults.
 */
package app.layout;

import app.assets.BufferUtil;
import app.assets.Overlay;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.render.Renderer;
import app.ui.scene.TextButton;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class SceneNode2 {
    public boolean dirtyFlag;
    public String name;
    public float posX;
    public float posY;
    public float posZ;
    public float scaleX;
    public float scaleY;
    public Color color;
    public boolean marked;
    /** Drawn with additive blending instead of alpha blending. */
    public boolean additive;
    /** Set while the node waits for its data; invalidateScenes leaves such nodes alone. */
    public boolean needsUpload;
    public Renderer bounds;
    public boolean visible;
    public boolean active;
    public boolean uploaded;
    public boolean enabled;
    public boolean selected;
    public FloatBuffer vertexBuffer;
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;
    public float sizeXScale;
    public float sizeYScale;
    public float centerX;
    public float centerY;
    public float centerZ;
    public VertexBuffer mesh;
    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public float offsetW;
    public float rotX;
    public float rotY;
    public float rotZ;
    public float rotW;
    public float boundsDepth;
    public float boundsHeight;
    public float boundsRadius;
    public float sizeX;
    public float sizeY;
    public float sizeZ;
    public float sizeW;

    public SceneNode2(Renderer renderer, float x, float y, float z) {
        this.name = null;
        this.visible = true;
        this.active = true;
        this.enabled = false;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.centerX = 0.0F;
        this.centerY = 0.0F;
        this.centerZ = 0.0F;
        this.dirtyFlag = false;
        this.color = null;
        this.uploaded = false;
        this.marked = false;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        // Bounds start as an empty range, with min at Float.MAX_VALUE and max at its negative.
        this.minZ = this.minY = this.minX = Float.MAX_VALUE;
        this.maxZ = this.maxY = this.maxX = -3.4028235E38F;
        this.sizeYScale = this.sizeXScale = 1.0F;
        this.bounds = renderer;
        if (renderer != null) {
            // A renderer's originY becomes the X scale and its originX the Y scale. Without a
            // renderer both stay 1.
            this.sizeXScale = renderer.originY;
            this.sizeYScale = renderer.originX;
        }

    }

    public SceneNode2() {
        this((Renderer) null, 0.0F, 0.0F, 0.0F);
    }

    public void draw(Overlay state) {
    }

    public SceneNode2[] getChildren() {
        return null;
    }

    public final String getName() {
        return this.name;
    }

    public boolean isGroup() {
        return false;
    }

    /**
     * Acts only on uploaded nodes. In buffer-object mode the mesh goes to
     * ResourceManager.removeBuffer, and in either mode the vertex buffer reference is dropped.
     * uploaded and mesh keep their values.
     */
    public void reloadResources() {
        if (this.uploaded) {
            if (Screen.useBufferObjects) {
                ResourceManager.removeBuffer( this.mesh);
            }

            if (this.vertexBuffer != null) {
                this.vertexBuffer = null;
            }
        }

    }

    public void onResume() {
    }

    /**
     * The target shares this node's buffers rather than copies of them. In buffer-object mode it
     * gets mesh and a null vertexBuffer, and a TextButton target also gets mesh in its four
     * texture fields.
     */
    public final void copyTo(SceneNode2 target) {
        TextButton button = null;
        if (target instanceof TextButton) {
            button = (TextButton)target;
        }

        target.uploaded = this.uploaded;
        target.vertexBuffer = this.vertexBuffer;
        if (Screen.useBufferObjects) {
            target.mesh = this.mesh;
            target.vertexBuffer = null;
            if (button != null) {
                VertexBuffer sharedMesh = this.mesh;
                button.diffuseTexture = sharedMesh;
                button.texTexture = sharedMesh;
                button.normalTexture = sharedMesh;
                button.posTexture = sharedMesh;
            }
        }

    }

    /**
     * Marks the node uploaded, then copies the array into a direct buffer at 4 bytes per float, so
     * 12 floats take 48 bytes. In buffer-object mode that buffer is passed to
     * ResourceManager.createBuffer and only the returned mesh is kept. Otherwise the rewound
     * buffer stays in vertexBuffer.
     */
    public final void uploadVertices(float[] vertices) {
        this.uploaded = true;
        if (Screen.useBufferObjects) {
            this.vertexBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4));
            this.vertexBuffer.put(vertices);
            this.vertexBuffer.position(0);
            this.mesh = ResourceManager.createBuffer( "customCT_t",  this.vertexBuffer);
            this.vertexBuffer = null;
        } else {
            this.vertexBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4));
            this.vertexBuffer.put(vertices);
            this.vertexBuffer.position(0);
        }
    }

    /**
     * posZ is left unchanged.
     */
    public final void setPlacement(float x, float y, float scaleX, float scaleY) {
        this.posX = x;
        this.posY = y;
        this.sizeXScale = scaleX;
        this.sizeYScale = scaleY;
    }

    public final void setCarName() {
        this.name = "car0";
    }

    /**
     * Scales only grow: each becomes the larger of its current value and the renderer origin, so 3
     * against 2 stays 3. A null renderer only sets bounds to null.
     */
    public final void setSize(Renderer renderer) {
        this.bounds = renderer;
        if (renderer != null) {
            this.sizeXScale = Math.max((float) renderer.originY, this.sizeXScale);
            this.sizeYScale = Math.max((float) renderer.originX, this.sizeYScale);
        }

    }

    public void setScale(float scaleX, float scaleY) {
        this.sizeXScale = scaleX;
        this.sizeYScale = scaleY;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void update(Overlay state) {
    }
}
