package app.layout;

import app.font2.TextSprite;
import app.render.ImageTexture;
import app.shader.ShaderProgram;

import java.util.ArrayList;

/**
 * A set of {@link LayoutWidget}s handled together, with aggregate
 * min/max bounds and a shared pivot.
 */
public final class WidgetGroup {
    public LayoutWidget[] nodes;
    public float minX = 0f, minY = 0f, minZ = 0f;
    public float maxX = 0f, maxY = 0f, maxZ = 0f;
    public float pivotX, pivotY, pivotZ;

    public WidgetGroup(ArrayList<LayoutWidget> members) {
        // The members are copied into an array, so later changes to the list are not seen here.
        this.nodes = members.toArray(new LayoutWidget[0]);
    }

    /** Mark all members for a layout update. */
    public final void invalidateLayout() {
        for (int i = 0; i < this.nodes.length; ++i) {
            LayoutWidget node = this.nodes[i];
            node.needsUpdate = true;
            // Both flags are set together so each member is treated as needing a fresh update.
            node.updated = false;
        }
    }

    /** Commit deferred layout changes for all members. */
    public final void layoutAll() {
        for (int i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].commitLayout();
        }
    }

    /** Mark all members dirty. */
    public final void markDirty() {
        for (int i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].dirty = true;
        }
    }

    /** Recompute {@code min/max} bounds and {@code pivot} from all members. */
    public final void updateBounds() {
        // -3.4028235E38F equals -Float.MAX_VALUE, so the first member's bounds always replace
        // these seeds. With no members the bounds stay at the extremes and every pivot is 0.
        this.maxX = -3.4028235E38F;
        this.maxY = -3.4028235E38F;
        this.maxZ = -3.4028235E38F;
        this.minX = Float.MAX_VALUE;
        this.minY = Float.MAX_VALUE;
        this.minZ = Float.MAX_VALUE;

        int i;
        for (i = 0; i < this.nodes.length; ++i) {
            this.maxX = Math.max(this.nodes[i].maxX, this.maxX);
            this.maxY = Math.max(this.nodes[i].maxY, this.maxY);
            this.maxZ = Math.max(this.nodes[i].maxZ, this.maxZ);
            this.minX = Math.min(this.nodes[i].minX, this.minX);
            this.minY = Math.min(this.nodes[i].minY, this.minY);
            this.minZ = Math.min(this.nodes[i].minZ, this.minZ);
        }

        // The pivot is the midpoint of the bounds, e.g. minX 2 and maxX 6 give pivotX 4.
        this.pivotX = (this.maxX + this.minX) * 0.5F;
        this.pivotY = (this.maxY + this.minY) * 0.5F;
        this.pivotZ = (this.maxZ + this.minZ) * 0.5F;

        // The pivot is copied into each member's centre fields, so this must run after the bounds
        // loop.
        for (i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].centerX = this.pivotX;
            this.nodes[i].centerY = this.pivotY;
            this.nodes[i].centerZ = this.pivotZ;
        }
    }

    /** Toggle visibility for all members. */
    public final void setVisible(boolean visible) {
        for (int i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].visible = visible;
        }
    }

    /** Toggle enabled state for all members. */
    public final void setSelected(boolean selected) {
        // The selection state is written to each member's enabled field.
        for (int i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].enabled = selected;
        }
    }

    /** Apply the shader program to every member that has a TextSprite. */
    public final void applyListener(ShaderProgram listener) {
        for (int i = 0; i < this.nodes.length; ++i) {
            // Members without a behavior are skipped.
            if (this.nodes[i].behavior != null) {
                this.nodes[i].behavior.setMaterial(listener);
            }
        }
    }

    /** Set the {@code alpha} value for every member. */
    public final void setAlpha(float alpha) {
        for (int i = 0; i < this.nodes.length; ++i) {
            this.nodes[i].sizeY = alpha;
        }
    }

    /**
     * Swap the {@link ImageTexture} on any member whose behavior texture name
     * starts with the given prefix.
     */
    public final void replaceTarget(String namePrefix, ImageTexture texture) {
        for (int i = 0; i < this.nodes.length; ++i) {
            TextSprite textSprite = this.nodes[i].behavior;
            // Every member must have a non-null behavior here. Members whose font is null are left
            // unchanged.
            if (textSprite.font != null && textSprite.font.name2.startsWith(namePrefix)) {
                textSprite.font = texture;
            }
        }
    }
}
