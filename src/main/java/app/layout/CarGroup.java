/*
 * Scene node with GlyphRenderer.instance as its renderer. It keeps a Car array by reference,
 * starts enabled, and stores ResourceManager.glyphBatch, falling back to null if that read throws.
 */
package app.layout;

import app.assets.ResourceManager;
import app.font2.GlyphBatch;
import app.render.GlyphRenderer;

public final class CarGroup extends SceneNode2 {
    public Car[] cars;
    public GlyphBatch texture;

    public CarGroup(Car[] cars) {
        super(GlyphRenderer.instance, 0F, 0F, 0F);
        this.cars = cars;
        this.enabled = true;
        int[] ids = ResourceManager.bufferIds;
        GlyphBatch texture = null;
        try {
            texture = ResourceManager.glyphBatch;
        } catch (Exception e) {
            texture = null;
        }
        this.texture = texture;
    }
}
