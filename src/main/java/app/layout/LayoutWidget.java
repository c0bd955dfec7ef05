package app.layout;

import app.font2.TextSprite;

/**
 * Scene node with geometry and an attached {@link TextSprite} behaviour.
 */
public final class LayoutWidget extends SceneNode {
    public boolean dirty = false;
    public boolean pendingLayout = false;
    public TextSprite behavior;
    /** The pivot (centerX/Y/Z) is applied around the body's own rotation and scale. */
    public boolean pivotFirst = true;
    /** 1 / (maxX - minX) and 1 / (maxZ - minZ): scale the ground position to this part's shadow texture. */
    public float inverseWidth, inverseDepth;
    public boolean needsUpdate, updated;

    public LayoutWidget() {
        super(0.0F, 0.0F, 0.0F);
    }

    @Override
    public final LayoutWidget clone() {
        // The copy carries bounds, inverse extents, centre, depth, flags and behavior. pendingLayout and any field
        // not listed keep a new widget's starting values.
        LayoutWidget clone = new LayoutWidget();

        clone.minX = this.minX;
        clone.minY = this.minY;
        clone.minZ = this.minZ;
        clone.maxX = this.maxX;
        clone.maxY = this.maxY;
        clone.maxZ = this.maxZ;
        clone.inverseWidth = this.inverseWidth;
        clone.inverseDepth = this.inverseDepth;
        clone.centerX = this.centerX;
        clone.centerY = this.centerY;
        clone.centerZ = this.centerZ;
        clone.dirty = this.dirty;
        clone.visible = this.visible;
        clone.boundsDepth = this.boundsDepth;
        // The behavior reference is shared, not copied, so changes to it affect both widgets.
        clone.behavior = this.behavior;
        clone.enabled = this.enabled;
        return clone;
    }

    public final TextSprite getBehavior() {
        return this.behavior;
    }

    public final void setBehavior(TextSprite t) {
        this.behavior = t;
    }

    /** Takes the update asked for by WidgetGroup.invalidateLayout. */
    public final void commitLayout() {
        this.needsUpdate = false;
        this.updated = true;
    }
}
