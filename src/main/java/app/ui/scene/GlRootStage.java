/*
 * Root of a scene drawn with OpenGL ES 2.0 that also acts as the top focus group for UI input.
 * Nodes enter through addNode: group nodes are drawn onto the overlay view and kept in
 * pendingNodes, while other nodes go into syncedNodes for GL drawing and, when they are UiNodes,
 * into the inherited children list for focus. drawFrame runs under the syncedNodes lock. It sets
 * up projection and view matrices from flatMode and cameraObject and rebuilds framebuffers when
 * pause has flagged it. It then draws either one pass over syncedNodes or the chain of passes
 * built with createFramebuffer and addRenderPass. Every method here that changes the node lists
 * takes syncedNodes before children.
 */
package app.ui.scene;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashSet;

import app.assets.EngineRenderer;
import app.assets.Overlay;
import app.assets.Screen;
import app.layout.Camera;
import app.layout.SceneNode;
import app.layout.RemoveViewTask;
import app.layout.SceneNode2;
import app.layout.Slot;
import app.layout.TextLabel;
import app.layout.Toggle;
import app.layout.Triad;
import app.render.ImageTexture;
import app.render.Renderer;
import app.shader.Matrix4;
import app.shader.ShaderProgram;

public class GlRootStage extends FocusGroup {
    /**
     * True draws in 2D with a screen-sized orthographic projection and no culling or depth test;
     * false uses cameraObject's perspective or the view bounds below.
     */
    public boolean flatMode;
    /**
     * Bounds for the orthographic projection used when flatMode is off and the camera is not
     * perspective.
     */
    public float viewLeft;
    public float viewRight;
    public float viewBottom;
    public float viewTop;
    public Camera cameraObject;
    /**
     * Its enabled flag is cleared at the start of every drawFrame.
     */
    public final Toggle frameState;
    /**
     * Set by pause; drawFrame then deletes and recreates the framebuffers once, on a frame that
     * has a GLES20 context.
     */
    public boolean needsLayerRelease;
    /**
     * layersEnabled alone permits framebuffer rebuilds; together with layerPassEnabled it makes
     * drawFrame run one pass per entry in renderPasses.
     */
    public boolean layersEnabled;
    public boolean layerPassEnabled;
    /**
     * Slots made by createFramebuffer, recreated on each rebuild; framebuffersToDelete holds slots
     * that are only deleted then.
     */
    public ArrayList framebuffers;
    public ArrayList framebuffersToDelete;
    public ArrayList renderPasses;
    /**
     * Full view size in pixels, taken from the screen size; it caps the main viewport and sizes
     * both the flat projection and the last layer pass.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * When set, its texture id is copied into the context's frameCount during the 3D camera setup.
     */
    public ImageTexture rootCamera;
    /**
     * Holds the projection last computed by drawFrame; flat mode reuses it while
     * needsViewportUpdate stays false.
     */
    public Matrix4 viewState;
    /**
     * Starts true so the first flat frame builds its projection; drawLayer sets it again because
     * it overwrites the shared scratch matrix.
     */
    public boolean needsViewportUpdate;
    public boolean initialized;
    /**
     * Nodes drawn by the GL loop. pendingNodes holds group nodes drawn through the overlay and
     * resumed each frame, and the syncedNodes lock guards both lists.
     */
    public ArrayList<SceneNode2> syncedNodes;
    public ArrayList<SceneNode2> pendingNodes;

    /**
     * Mode 0 selects flat drawing; any other value selects the camera path.
     */
    public GlRootStage(int mode) {
        super(null, Screen.screenWidth, Screen.screenHeight);
        this.viewState = new Matrix4();
        this.needsViewportUpdate = true;
        this.initialized = true;
        new Camera(0.0F).perspective = true;
        new Matrix4();
        new Matrix4();
        this.syncedNodes = new ArrayList<>(71);
        this.pendingNodes = new ArrayList<>(71);
        new ArrayList<>(71);
        new HashSet<>();
        new HashSet<>();
        this.flatMode = true;
        this.viewLeft = -4.8F;
        this.viewRight = 4.8F;
        this.viewBottom = -8.5F;
        this.viewTop = 8.5F;
        this.cameraObject = new Camera(10.0F);
        new Camera(10.0F);
        this.frameState = new Toggle();
        this.needsLayerRelease = false;
        this.layersEnabled = false;
        this.layerPassEnabled = false;
        this.framebuffers = new ArrayList();
        this.framebuffersToDelete = new ArrayList();
        this.renderPasses = new ArrayList();
        this.viewWidth = (int) Screen.screenWidth;
        this.viewHeight = (int) Screen.screenHeight;
        boolean flat;
        if (mode == 0) {
            flat = true;
        } else {
            flat = false;
        }

        this.flatMode = flat;
        // A stage draws only while enabled.
        this.enabled = true;
    }

    /**
     * A group node is drawn into the overlay view and only queued in pendingNodes. Any other node
     * has its group parts queued the same way. The node itself is then added to syncedNodes and,
     * if it is a UiNode, to the focus list under the same lock.
     */
    public final void addNode(SceneNode2 node) {
        if (node.isGroup()) {
            node.draw(EngineRenderer.overlayView);
            synchronized (this.syncedNodes) {
                this.pendingNodes.add(node);
            }
        } else {
            SceneNode2[] parts = node.getChildren();
            SceneNode2 part;
            if (parts != null && parts.length > 0) {
                for (int i = 0; i < parts.length; ++i) {
                    part = parts[i];
                    if (part.isGroup()) {
                        part.draw(EngineRenderer.overlayView);
                        synchronized (this.syncedNodes) {
                            this.pendingNodes.add(part);
                        }
                    }
                }
            }

            synchronized (this.syncedNodes) {
                this.syncedNodes.add(node);
                if (node instanceof UiNode) {
                    this.addChild((UiNode) node);
                }

            }
        }
    }

    /**
     * Non-label nodes and inactive labels leave both lists, and focus is re-marked in case the
     * removed child held it. An active TextLabel is instead removed from the overlay by a task
     * posted to its own handler, and is dropped from pendingNodes.
     */
    public final void removeNode(SceneNode2 node) {
        if (!(node instanceof TextLabel) || !node.active) {
            synchronized (this.syncedNodes) {
                this.syncedNodes.remove(node);
                if (node instanceof UiNode) {
                    UiNode child = (UiNode) node;
                    synchronized (this.children) {
                        this.children.remove(child);
                        this.moveFocus(0);
                    }
                }

            }
        } else {
            TextLabel label = (TextLabel) node;
            Overlay overlay = EngineRenderer.overlayView;
            if (label.active) {
                RemoveViewTask task = new RemoveViewTask(label, overlay);
                label.handler.post(task);
            }

            synchronized (this.syncedNodes) {
                this.pendingNodes.remove(node);
            }
        }
    }

    public final void drawFrame(app.layout.Renderer context) {
        if (!this.enabled) {
            return;
        }
        // Read once per frame; a negative layer skips drawing every scene node.
        int layer = Screen.layer;
        synchronized (this.syncedNodes) {
            context.camera = this.cameraObject;
            Toggle state = this.frameState;
            if (state.enabled) {
                state.enabled = false;
            }
            // Rebuilding needs a GLES20 context, so the flag stays set across frames that lack
            // one.
            if (this.layersEnabled && this.needsLayerRelease && context.gles20 != null) {
                for (Slot slot : (ArrayList<Slot>) this.framebuffersToDelete) {
                    if (slot != null && slot.index > 0) {
                        EngineRenderer.deleteFramebuffer(slot);
                    }
                }

                // Recreate every framebuffer, releasing the old one first
                for (Slot slot : (ArrayList<Slot>) this.framebuffers) {
                    if (slot != null && slot.index > 0) {
                        EngineRenderer.deleteFramebuffer(slot);
                    }
                    EngineRenderer.createFramebuffer(slot);
                }

                this.needsLayerRelease = false;
            }

            // On every frame, each pending group node is resumed and its enabled state is applied
            // again.
            int pendingCount = this.pendingNodes.size();

            for (int i = 0; i < pendingCount; ++i) {
                SceneNode2 pending = (SceneNode2) this.pendingNodes.get(i);
                pending.onResume();
                pending.setEnabled(pending.enabled);
            }

            context.scratchA = this.viewState;
            if (context.gles20 != null) {
                // Centered, scaled viewport. Example: width 1080 and scale 0.9 give scaledWidth
                // 972, offsetX 54 and a width argument of 972. A scale above 1 gives a
                // negative offset, which is clamped to 0.
                int scaledHeight = (int) (Screen.screenHeight * Screen.uiScale);
                int scaledWidth = (int) (Screen.screenWidth * Screen.uiScale);
                int offsetY = (int) ((Screen.screenHeight - scaledHeight) * 0.5F);
                int offsetX = (int) ((Screen.screenWidth - scaledWidth) * 0.5F);
                GLES20.glViewport(Math.max(0, offsetX), Math.max(0, offsetY), Math.min(this.viewWidth, scaledWidth), Math.min(this.viewHeight, scaledHeight));
                GLES20.glFrontFace(GLES20.GL_CCW);
                Camera camera;
                if (this.flatMode) {
                    GLES20.glDisable(GLES20.GL_CULL_FACE);
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                    // The flat projection is rebuilt only when flagged, and viewState carries it
                    // into later frames through scratchA.
                    if (this.needsViewportUpdate) {
                        context.scratchA.setIdentity();
                        context.scratchA.setOrtho2D(0.0F, this.viewWidth, 0.0F, this.viewHeight);
                        this.viewState.set(context.scratchA);
                        this.needsViewportUpdate = false;
                    }
                } else {
                    camera = this.cameraObject;
                    if (camera.perspective) {
                        // The 3D projection is recomputed on every frame, either from the camera's
                        // field of view and the screen aspect or from the four view bounds.
                        context.scratchA.setPerspective(camera.fovDegrees, Screen.aspect, camera.nearPlane, camera.farPlane);
                    } else {
                        context.scratchA.setOrthoFromViewport(this.viewBottom, this.viewTop, this.viewLeft, this.viewRight, camera.nearPlane, camera.farPlane);
                    }

                    this.needsViewportUpdate = false;
                    this.viewState.set(context.scratchA);
                    context.scratchB.setIdentity();
                    camera = this.cameraObject;
                    if (camera != null) {
                        camera.computePlanes();
                        // The view matrix uses the position as the eye, position plus direction as
                        // the target and the side vector as up; this happens before the direction
                        // is normalized below.
                        context.scratchB.setLookAt(this.cameraObject.posX, this.cameraObject.posY, this.cameraObject.posZ, this.cameraObject.posX + this.cameraObject.dirX, this.cameraObject.posY + this.cameraObject.dirY, this.cameraObject.posZ + this.cameraObject.dirZ, this.cameraObject.sideX, this.cameraObject.sideY, this.cameraObject.sideZ);
                        SceneNode direction = this.cameraObject;
                        float dirX = direction.dirX;
                        float dirY = direction.dirY;
                        float dirZ = direction.dirZ;
                        // inverseLength is infinite only when the length is zero.
                        // For example, (0,0,0) is cleared and (0,0,2) becomes (0,0,1).
                        float inverseLength = (float) (1.0D / Math.sqrt((double) (dirX * dirX + dirY * dirY + dirZ * dirZ)));
                        // Normalize the view direction, or clear it when it is degenerate
                        if (Float.isInfinite(inverseLength) || Float.isNaN(inverseLength)) {
                            direction.dirX = 0.0F;
                            direction.dirY = 0.0F;
                            direction.dirZ = 0.0F;
                        } else {
                            direction.dirX *= inverseLength;
                            direction.dirY *= inverseLength;
                            direction.dirZ *= inverseLength;
                        }

                        // scratchC gets the product of the view and projection matrices, and
                        // scratchD the inverse transpose of the view matrix; origin receives the
                        // point the camera looks at.
                        context.scratchC.mul(context.scratchB.m, context.scratchA.m);
                        context.scratchD.setInvert(context.scratchB.m);
                        context.scratchD.transpose();
                        float[] origin = context.origin;
                        origin[0] = this.cameraObject.posX + this.cameraObject.dirX;
                        origin[1] = this.cameraObject.posY + this.cameraObject.dirY;
                        origin[2] = this.cameraObject.posZ + this.cameraObject.dirZ;
                        ImageTexture texture = this.rootCamera;
                        if (texture != null) {
                            context.frameCount = texture.textureId;
                        }
                    }

                    GLES20.glEnable(GLES20.GL_CULL_FACE);
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                }
            }

            context.camera = this.cameraObject;
            int passCount;
            // Without both layer flags, a single pass draws the scene straight to the bound
            // target; with both flags and an empty renderPasses list, nothing is drawn.
            if (this.layersEnabled && this.layerPassEnabled) {
                passCount = this.renderPasses.size();
            } else {
                passCount = 1;
            }

            Slot previousTarget = null;
            int pass = 0;
            while (pass < passCount) {
                Slot target;
                boolean hasShader;
                Triad nextPass;
                // In a layered pass, m1 is the target and m2 and m3 supply its normal and color
                // data. target.highlighted, set when the slot was made with a shader, marks a
                // shader pass.
                if (this.layersEnabled && this.layerPassEnabled && context.gles20 != null) {
                    Triad current = (Triad) this.renderPasses.get(pass);
                    target = current.m1;
                    hasShader = target.highlighted;
                    int nextIndex = pass + 1;
                    if (nextIndex < passCount) {
                        nextPass = (Triad) this.renderPasses.get(nextIndex);
                    } else {
                        nextPass = null;
                    }

                    // The last pass renders to the screen, earlier ones to their own framebuffer
                    if (nextPass != null) {
                        GLES20.glBindFramebuffer(36160, target.index);
                    } else {
                        GLES20.glBindFramebuffer(36160, 0);
                    }

                    // A pass without a shader clears its own framebuffer at full size; a shader
                    // pass keeps the viewport that drawLayer sets.
                    if (!hasShader) {
                        GLES20.glViewport(0, 0, target.width, target.height);
                        GLES20.glClear(16640);
                    }

                    Slot normalSource = current.m2;
                    if (normalSource != null) {
                        target.normalData = normalSource.vertexData;
                    }

                    Slot colorSource = current.m3;
                    if (colorSource != null) {
                        target.colorData = colorSource.vertexData;
                    }
                } else {
                    target = null;
                    nextPass = null;
                    hasShader = true;
                }

                context.rootSlot = target;
                // A shader pass that follows an earlier pass draws target.normalData through
                // drawLayer, sized to its framebuffer, or to the view for the last pass. The first
                // pass, and any pass without a shader, draws the scene nodes. With passes A (no
                // shader), B and C (shaders): A draws the scene into its framebuffer, B runs
                // drawLayer into its own framebuffer, and C runs drawLayer on screen at viewWidth
                // by viewHeight.
                if (previousTarget != null && hasShader) {
                    if (target != null && context.gles20 != null) {
                        int width;
                        int height;
                        if (nextPass != null) {
                            width = target.width;
                            height = target.height;
                        } else {
                            width = this.viewWidth;
                            height = this.viewHeight;
                        }

                        this.drawLayer(context, width, height);
                    }
                } else {
                    int nodeCount = this.syncedNodes.size();
                    for (int i = 0; i < nodeCount; ++i) {
                        SceneNode2 node = (SceneNode2) this.syncedNodes.get(i);
                        // Nodes are skipped when null, disabled, scaled to zero on x, or groups,
                        // since groups are drawn through the overlay.
                        if (node != null && node.enabled && node.scaleX != 0.0F && layer >= 0 && !node.isGroup()) {
                            Renderer renderer = node.bounds;
                            if (renderer != null) {
                                if (context.gles20 != null) {
                                    // With GLES20, a renderer draws only while its dirty flag is
                                    // set; the fixed path draws it on every frame.
                                    if (renderer.dirty) {
                                        renderer.drawShader(node, context);
                                    }
                                } else {
                                    renderer.drawFixed(node, context);
                                }
                            }
                        }
                    }
                }

                pass++;
                previousTarget = target;
            }

        }
    }

    /**
     * Called when the scene is entered: the framebuffers of the layers are made again on the next
     * frame.
     */
    public final void pause() {
        this.needsLayerRelease = true;
    }

    /** Moves the node to the end of the draw and focus lists, so it is drawn and hit on top. */
    public final void bringToFront(SceneNode2 node) {
        synchronized (this.syncedNodes) {
            if (this.syncedNodes.remove(node)) {
                this.syncedNodes.add(node);
            }
            if (node instanceof UiNode) {
                synchronized (this.children) {
                    if (this.children.remove(node)) {
                        this.children.add((UiNode) node);
                    }
                }
            }
        }
    }

    @Override
    public final void setScale(float width, float height) {
        // Only stores the size, with no further layout; it runs from the FocusGroup constructor.
        sizeXScale = width;
        sizeYScale = height;
    }

    /**
     * Registers the slot so that every rebuild recreates it; passing a shader marks it as a shader
     * pass in drawFrame.
     */
    public final Slot createFramebuffer(int width, int height, boolean visible, ShaderProgram shader) {
        Slot slot = new Slot(width, height);
        slot.highlighted = shader != null;
        slot.visible = visible;
        slot.shape = shader;
        this.framebuffers.add(slot);
        return slot;
    }

    /**
     * Passes run in the order they were added, and the last one renders to the screen.
     */
    public final void addRenderPass(Slot first, Slot second, Slot third) {
        Triad renderPass = new Triad(first, second, third);
        this.renderPasses.add(renderPass);
    }

    /**
     * Draws the current target's normalData with a y-flipped orthographic projection and depth
     * writes off, then leaves depth testing and depth writes on. Because scratchA is overwritten,
     * needsViewportUpdate is set so that flat mode rebuilds its projection on the next frame.
     */
    public final void drawLayer(app.layout.Renderer context, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        context.scratchA.setOrtho2D(0.0F, (float) this.viewWidth, (float) this.viewHeight, 0.0F);
        this.needsViewportUpdate = true;
        GLES20.glDepthMask(false);
        Slot target = context.rootSlot;
        target.normalData.drawShader(target.transform, context);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);
    }
}
