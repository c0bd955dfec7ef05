/*
 * Draws a TextButton according to its state: for states 0 to 4 it may swap the node's vertexBuffer
 * and mesh to that state's set, runs the matching optional animation layer and picks the label
 * colour. The label is then placed on the button and drawn through its own bounds renderer, and
 * its text size is restored afterwards so a temporary enlargement lasts for one draw. drawFixed
 * and drawShader follow the same steps for the two pipelines and differ only in the state 0 label
 * colour.
 */
package app.render.sprite;

import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;

import app.render.ImageTexture;
import app.render.Renderer;

import app.ui.scene.TextButton;

/**
 * There is no static instance; the five layers are per-instance, start null and are assigned from
 * outside.
 */
public final class StateAnimationRenderer extends Renderer {
    /**
     * Overlay drawn in state 1 when the button is selected, after pressAnim.
     */
    public ImageTexture disabledAnim = null;
    public ImageTexture hoverAnim = null;
    public ImageTexture idleAnim = null;
    public ImageTexture pressAnim = null;
    public ImageTexture releaseAnim = null;

    @Override
    public final void drawFixed(SceneNode2 sceneNode, app.layout.Renderer renderer) {
        // The cast requires a TextButton; its text label is the one positioned and drawn below.
        TextButton textButton = (TextButton) sceneNode;
        TextLabel textLabel = textButton.text;
        // The size on entry is kept so it can be put back after the label is drawn.
        float f = textLabel.textSize;
        switch (textButton.state) {
            case 0:
                // Buffers are swapped only when the node is uploaded; otherwise it keeps whatever
                // vertexBuffer and mesh it already had.
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.vertexBuffer3;
                    sceneNode.mesh = textButton.normalTexture;
                }
                if (this.idleAnim != null) {
                    this.idleAnim.drawFixed(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.LIGHT_GRAY);
                break;
            // State 1 shares its buffers and pressAnim with state 4 but adds the locked and
            // selected handling.
            case 1:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.texBuffer;
                    sceneNode.mesh = textButton.texTexture;
                }
                if (this.pressAnim != null) {
                    this.pressAnim.drawFixed(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                // Locked enlarges the label by 30% for this draw only: textSize 20 becomes 26 and
                // is reset to 20 at the end.
                if (textButton.locked) {
                    textLabel.setTextSize(f * 1.3f);
                }
                if (textButton.selected) {
                    // uploaded is cleared only for the overlay draw and restored right after, so
                    // the rest of this method and later draws see the flag unchanged.
                    boolean z = sceneNode.uploaded;
                    sceneNode.uploaded = false;
                    this.disabledAnim.drawFixed(sceneNode, renderer);
                    sceneNode.uploaded = z;
                    break;
                }
                break;
            case 2:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.posBuffer;
                    sceneNode.mesh = textButton.posTexture;
                }
                if (this.releaseAnim != null) {
                    this.releaseAnim.drawFixed(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                break;
            case 3:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.diffuseBuffer;
                    sceneNode.mesh = textButton.diffuseTexture;
                }
                if (this.hoverAnim != null) {
                    this.hoverAnim.drawFixed(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.DARK_GRAY);
                break;
            case 4:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.texBuffer;
                    sceneNode.mesh = textButton.texTexture;
                }
                if (this.pressAnim != null) {
                    this.pressAnim.drawFixed(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                break;
        }
        // alignment 2 centres the label on the button
        if (textLabel.alignment == 2) {
            // Centring example: posX 100 with width 80 gives label posX 140; posY 50 with height
            // 40 gives 70.
            textLabel.posX = sceneNode.posX + (sceneNode.sizeXScale * 0.5f);
            textLabel.posY = (0.5f * sceneNode.sizeYScale) + sceneNode.posY;
        } else {
            textLabel.posX = sceneNode.posX;
            textLabel.posY = sceneNode.posY;
        }
        textLabel.bounds.drawFixed(textLabel, renderer);
        // The reset must follow the label's draw, or a locked button would keep the enlarged size
        // on its next draw.
        textLabel.setTextSize(f);
    }

    @Override
    public final void drawShader(SceneNode2 sceneNode, app.layout.Renderer renderer) {
        TextButton textButton = (TextButton) sceneNode;
        TextLabel textLabel = textButton.text;
        float f = textLabel.textSize;
        switch (textButton.state) {
            case 0:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.vertexBuffer3;
                    sceneNode.mesh = textButton.normalTexture;
                }
                // On this path the idle label is white when an idle layer exists and light gray
                // only without one, whereas drawFixed always uses light gray.
                if (this.idleAnim != null) {
                    this.idleAnim.drawShader(sceneNode, renderer);
                    textLabel.setColorProvider(Color.WHITE);
                    break;
                } else {
                    textLabel.setColorProvider(Color.LIGHT_GRAY);
                    break;
                }
            case 1:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.texBuffer;
                    sceneNode.mesh = textButton.texTexture;
                }
                if (this.pressAnim != null) {
                    this.pressAnim.drawShader(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                if (textButton.locked) {
                    textLabel.setTextSize(1.3f * f);
                }
                if (textButton.selected) {
                    boolean z = sceneNode.uploaded;
                    sceneNode.uploaded = false;
                    // Same temporary clear of uploaded as on the fixed path.
                    this.disabledAnim.drawShader(sceneNode, renderer);
                    sceneNode.uploaded = z;
                    break;
                }
                break;
            case 2:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.posBuffer;
                    sceneNode.mesh = textButton.posTexture;
                }
                if (this.releaseAnim != null) {
                    this.releaseAnim.drawShader(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                break;
            case 3:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.diffuseBuffer;
                    sceneNode.mesh = textButton.diffuseTexture;
                }
                if (this.hoverAnim != null) {
                    this.hoverAnim.drawShader(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.DARK_GRAY);
                break;
            case 4:
                if (sceneNode.uploaded) {
                    sceneNode.vertexBuffer = textButton.texBuffer;
                    sceneNode.mesh = textButton.texTexture;
                }
                if (this.pressAnim != null) {
                    this.pressAnim.drawShader(sceneNode, renderer);
                }
                textLabel.setColorProvider(Color.WHITE);
                break;
        }
        if (textLabel.alignment == 2) {
            textLabel.posX = sceneNode.posX + (sceneNode.sizeXScale * 0.5f);
            textLabel.posY = (0.5f * sceneNode.sizeYScale) + sceneNode.posY;
        } else {
            textLabel.posX = sceneNode.posX;
            textLabel.posY = sceneNode.posY;
        }
        textLabel.bounds.drawShader(textLabel, renderer);
        // Restores the size the label had on entry, undoing any 1.3x from state 1.
        textLabel.setTextSize(f);
    }

    public StateAnimationRenderer() {
        this.dirty = true;
    }
}
