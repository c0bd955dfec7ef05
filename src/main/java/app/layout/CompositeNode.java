/*
 * Scene node that keeps an array of SceneNode2 children by reference, has
 * SpriteGroupRenderer.INSTANCE as its renderer, and starts enabled.
 */
package app.layout;

import app.render.SpriteGroupRenderer;

public final class CompositeNode extends SceneNode2 {
    public SceneNode2[] children;

    public CompositeNode(SceneNode2[] children) {
        super(SpriteGroupRenderer.INSTANCE, 0F, 0F, 0F);
        this.children = children;
        this.enabled = true;
    }
}
