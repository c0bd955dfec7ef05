/*
 * Scene node with NumberRenderer.INSTANCE as its renderer, carrying a timestamp, a level starting
 * at 1, a speed and a flag that starts true.
 */
package app.layout;

import app.render.NumberRenderer;

public final class Car extends SceneNode2 {
    public long lastTime = 0L;
    public int level = 1;
    public float speed = 0.0F;
    public boolean active3 = true;

    public Car() {
        super(NumberRenderer.INSTANCE, 0F, 0F, 0F);
    }
}
