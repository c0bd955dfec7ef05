/*
 * Draws a ColorPicker on the shader path only: its colour map first, then two handle nodes, each
 * with either the pressed or the normal layer.
 */
package app.render.sprite;

import app.layout.SceneNode2;

import app.ui.scene.ColorPicker;

import app.render.Renderer;

public final class LabelRenderer extends Renderer {
    public static final LabelRenderer instance = new LabelRenderer();

    /**
     * Empty body: on the fixed-function path this node draws nothing.
     */
    @Override
    public final void drawFixed(SceneNode2 sceneNode, app.layout.Renderer renderer) {
    }

    @Override
    public final void drawShader(SceneNode2 sceneNode, app.layout.Renderer renderer) {
        ColorPicker colorPicker = (ColorPicker) sceneNode;
        // The colour map is issued before the handles, and the handles also need isActiveState(),
        // otherwise staying on normalLayer even while dragging or armed is set.
        colorPicker.colorMap.drawShader(colorPicker, renderer);
        // each drag handle uses the pressed look only while it is being dragged
        (colorPicker.isActiveState() && colorPicker.dragging ? colorPicker.pressedLayer : colorPicker.normalLayer).drawShader(colorPicker.dragNode, renderer);
        (colorPicker.isActiveState() && colorPicker.armed ? colorPicker.pressedLayer : colorPicker.normalLayer).drawShader(colorPicker.thumbNode, renderer);
    }

    public LabelRenderer() {
        this.dirty = true;
    }
}
