/*
 * Draws a ButtonGroup by walking its children in list order and handing each enabled child to the
 * renderer held in that child's bounds; drawFixed and drawShader follow the same path, one for
 * each graphics pipeline.
 */
package app.render.sprite;

import java.util.Iterator;

import app.layout.SceneNode2;

import app.ui.scene.ButtonGroup;
import app.ui.scene.UiNode;

import app.render.Renderer;

public final class ChildGroupRenderer extends Renderer {
    public static ChildGroupRenderer instance = new ChildGroupRenderer();

    @Override
    public final void drawFixed(SceneNode2 node, app.layout.Renderer renderer) {
        // The cast requires the node to be a ButtonGroup; disabled children are skipped entirely
        // rather than drawn hidden.
        Iterator<UiNode> it = ((ButtonGroup) node).children.iterator();
        while (it.hasNext()) {
            UiNode uiNode = (UiNode) it.next();
            if (uiNode.enabled) {
                uiNode.bounds.drawFixed(uiNode, renderer);
            }
        }
    }

    @Override
    public final void drawShader(SceneNode2 node, app.layout.Renderer renderer) {
        Iterator<UiNode> it = ((ButtonGroup) node).children.iterator();
        while (it.hasNext()) {
            UiNode uiNode = (UiNode) it.next();
            if (uiNode.enabled) {
                uiNode.bounds.drawShader(uiNode, renderer);
            }
        }
    }

    public ChildGroupRenderer() {
        this.dirty = true;
    }
}
