/*
 * Holds three image textures, a shader program, visibility and highlight flags, a width and
 * height, an index starting at −1, and its own SceneNode2 transform created without a renderer at
 * the origin.
 */
package app.layout;

import app.render.ImageTexture;
import app.shader.ShaderProgram;

public final class Slot {
    public ImageTexture vertexData;
    public ImageTexture normalData;
    public ImageTexture colorData;
    public boolean visible = true;
    public boolean highlighted = false;
    public ShaderProgram shape = null;
    public int width;
    public int height;
    public SceneNode2 transform;
    public int index;

    public Slot(int width, int height) {
        this.width = width;
        this.height = height;
        this.transform = new SceneNode2();
        this.transform.posX = 0F;
        this.transform.posY = 0F;
        this.index = -1;
    }
}
