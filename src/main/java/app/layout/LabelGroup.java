/*
 * Groups an array of text labels under one scene node drawn by TextRenderer.INSTANCE. The labels
 * array is returned as the node's children, and the glyph batch is read once at construction.
 */
package app.layout;

import app.assets.ResourceManager;
import app.font2.GlyphBatch;
import app.render.TextRenderer;

public final class LabelGroup extends SceneNode2 {
  
  public TextLabel[] labels;
  
  public GlyphBatch font;
  
  public LabelGroup(TextLabel[] labels) {
    
    super(TextRenderer.INSTANCE, 0.0f, 0.0f, 0.0f);
    
    this.labels = labels;
    this.enabled = true;
    GlyphBatch batch = null;
    try {
      batch = ResourceManager.glyphBatch;
    }catch(Exception e) {}
    font = batch;
  }
  
  @Override
  public SceneNode2[] getChildren() {
    return labels;
  }
}
