/*
 * Base of the node renderers: each subclass draws a SceneNode2 with drawFixed for GL10 and
 * drawShader for GLES20. toString reports the class, not name.
 */
package app.render;

import app.layout.SceneNode2;

public abstract class Renderer
{
    public float originX;
    public float originY;
    public boolean dirty;
    public String name;
    
    public abstract void drawFixed(final SceneNode2 sceneNode, final app.layout.Renderer renderer);
    
    public abstract void drawShader(final SceneNode2 sceneNode, final app.layout.Renderer renderer);
    
    public Renderer() {
        this.dirty = false;
        this.name = "";
    }
    
    @Override
    public final String toString() {
        return "no-name(" + this.getClass() + ")";
    }
}
