/*
 * Maps touch, joystick-axis and key input onto this node's rectangle, samples a color-map bitmap
 * at that point and writes the result into the tint color, calling the listener's refresh after
 * each change. Every kind of input goes through moveTo. onMotionMove passes raw touch points. tick
 * nudges the thumb or drag node center from the held-direction flags. onKeyDown snaps to a node
 * center when switching modes. The range area moves dragNode and picks the RGB color, while the
 * alt area moves thumbNode and sets a brightness from the sampled pixel. The flags dragging and
 * armed choose which node keyboard steering drives. The latches startDrag and moving tie a pointer
 * drag to one area so it keeps updating after leaving it.
 */
package app.ui.scene;

import app.input.KeyInput;
import app.assets.Screen;
import app.assets.EngineRenderer;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode2;
import app.race.BaseCarMenu;
import app.render.ImageTexture;
import app.render.sprite.LabelRenderer;

/**
 * On-screen color picker, drives the car tint.
 */
public final class ColorPicker extends UiNode {
    /**
     * Keyboard mode in which tick steers dragNode; set by onEnter, and by the first key group
     * while armed.
     */
    public boolean dragging;
    /**
     * Keyboard mode in which tick steers thumbNode with horizontal steps suppressed; entered from
     * dragging by the second key group.
     */
    public boolean armed;
    /**
     * Counts tick calls; direction steps run only when this count is even, so on every second
     * tick.
     */
    public long frameCount = 0L;
    /**
     * RGB last sampled in the range area, packed as 0xRRGGBB; its channels scaled by alpha form
     * the tint.
     */
    public int currentColor = 0xFFFFFF;
    /**
     * Brightness factor from 0 to 255, taken from the low byte of the pixel sampled in the alt
     * area.
     */
    public int alpha = 255;
    /**
     * Range-area bounds in the normalized 0-to-1 coordinates that moveTo derives from this node's
     * rectangle.
     */
    public float rangeMinX;
    public float rangeMinY;
    public float rangeMaxX;
    public float rangeMaxY;
    /**
     * Bitmap sampled by both areas; originX and originY scale a normalized point to pixel
     * coordinates.
     */
    public ImageTexture colorMap;
    public SceneNode2 thumbNode = new SceneNode2();
    public ImageTexture normalLayer;
    public ImageTexture pressedLayer;
    /**
     * Frame of the last axis event or honored key-up; onKeyUp ignores releases within 3 frames of
     * it.
     */
    public long lastEventTime;
    public SceneNode2 dragNode = new SceneNode2();
    public Color tint = new Color(Color.WHITE);
    /**
     * Alt-area bounds, in the same normalized coordinates as the range bounds.
     */
    public float altMinX;
    public float altMinY;
    public float altMaxX;
    public float altMaxY;
    public BaseCarMenu listener = null;
    /**
     * Latch that forces moveTo into the range branch, even for points outside the range area or
     * the node.
     */
    public boolean startDrag = false;
    /**
     * Latch that forces moveTo into the alt branch; it takes priority when both latches are set.
     */
    public boolean moving = false;
    /**
     * Held-direction flags, set by onKeyDown and onGenericMotion and read by tick.
     */
    public boolean leftHeld = false;
    public boolean downHeld = false;
    public boolean upHeld = false;
    public boolean rightHeld = false;

    @Override
    public final boolean onGenericMotion(final TouchEvent touchEvent) {
        this.lastEventTime = EngineRenderer.frameCount;
        final float horizontal = touchEvent.getAxisValue(0);
        final double vertical = touchEvent.getAxisValue(1);
        // Axis values beyond ±0.5 set one flag of each pair and clear its opposite; inside the
        // dead zone both are cleared, so releasing the stick stops tick's stepping.
        if (vertical < -0.5) {
            this.upHeld = true;
            this.downHeld = false;
        } else if (vertical > 0.5) {
            this.upHeld = false;
            this.downHeld = true;
        } else {
            this.downHeld = false;
            this.upHeld = false;
        }
        if (horizontal > 0.5) {
            this.rightHeld = true;
            this.leftHeld = false;
        } else if (horizontal < -0.5) {
            this.leftHeld = true;
            this.rightHeld = false;
        } else {
            this.rightHeld = false;
            this.leftHeld = false;
        }
        return true;
    }

    @Override
    public final boolean onKeyDown(final KeyInput keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        // First key group: from armed it enters dragging with startDrag latched, so moveTo targets
        // the range area. While already dragging, it only stops steering and returns false,
        // leaving the key unconsumed. With neither mode set, the key reaches the direction check
        // below and returns false.
        if (keyCode == 97 || keyCode == 189 || keyCode == 100 || keyCode == 193) {
            if (!this.dragging) {
                if (this.armed) {
                    this.dragging = true;
                    this.armed = false;
                    this.moving = false;
                    this.startDrag = true;
                    return true;
                }
            }
            else {
                this.rightHeld = this.leftHeld = false;
                this.upHeld = this.downHeld = false;
                return false;
            }
        }
        // Second key group: switches from dragging to armed, or from armed to neither mode.
        if (keyCode == 66 || keyCode == 23 || keyCode == 96 || keyCode == 188 || keyCode == 99 || keyCode == 192) {
            if (this.dragging) {
                // startDrag is raised before moveTo so the drag node's center is re-sampled even
                // on an area edge. Afterwards moving stays true, so tick's steps land in the alt
                // area.
                this.startDrag = true;
                this.moving = false;
                final SceneNode2 dragNode = this.dragNode;
                this.moveTo(dragNode.posX + dragNode.sizeXScale * 0.5f, dragNode.posY + dragNode.sizeYScale * 0.5f, 0);
                this.armed = true;
                this.dragging = false;
                this.startDrag = false;
                this.moving = true;
                return true;
            }
            if (this.armed) {
                // With moving latched, moveTo re-samples at the thumb center; then both modes end,
                // steering stops and the key is left unconsumed.
                this.startDrag = false;
                this.moving = true;
                final SceneNode2 thumbNode = this.thumbNode;
                this.moveTo(thumbNode.posX + thumbNode.sizeXScale * 0.5f, thumbNode.posY + thumbNode.sizeYScale * 0.5f, 0);
                this.armed = false;
                this.dragging = false;
                this.rightHeld = this.leftHeld = false;
                this.upHeld = this.downHeld = false;
                return false;
            }
        }
        // Only the four direction codes remain; each sets its held flag, and onKeyUp clears it.
        if (keyCode != 20 && keyCode != 21 && keyCode != 22 && keyCode != 19) {
            return false;
        }
        if (keyCode == 19) {
            this.upHeld = true;
        }
        if (keyCode == 20) {
            this.downHeld = true;
        }
        if (keyCode == 21) {
            this.leftHeld = true;
        }
        if (keyCode == 22) {
            this.rightHeld = true;
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(final KeyInput keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        // A release counts only when more than 3 frames (30 * 0.1) have passed since
        // lastEventTime. For example, an axis event at frame 100 makes a key-up at frame 102
        // return true without clearing its flag.
        if (EngineRenderer.frameCount - this.lastEventTime > 30 * 0.1) {
            this.lastEventTime = EngineRenderer.frameCount;
            if (keyCode == 19) {
                this.upHeld = false;
            }
            if (keyCode == 20) {
                this.downHeld = false;
            }
            if (keyCode == 21) {
                this.leftHeld = false;
            }
            if (keyCode == 22) {
                this.rightHeld = false;
            }
        }
        return true;
    }

    @Override
    public final boolean onMotionDown(final TouchEvent touchEvent) {
        return false;
    }

    @Override
    public final boolean onMotionMove(final TouchEvent touchEvent) {
        final int action = touchEvent.getAction();
        final float x = touchEvent.getX();
        final float y = touchEvent.getY();
        // Action 1 drops both latches and ends the drag without sampling.
        if (action == 1) {
            this.moving = false;
            this.startDrag = false;
            return true;
        }
        // Disabled nodes, and actions other than 0, 1 and 2, are left unconsumed.
        if (!this.enabled || (action != 1 && action != 2 && action != 0)) {
            return false;
        }
        // Action 0 clears both latches, so the area under the new point decides which area moveTo
        // targets, not a previous drag.
        if (action == 0) {
            this.startDrag = false;
            this.moving = false;
        }
        this.state = 2;
        this.moveTo(x, y, action);
        return true;
    }

    /**
     * Converts a screen point to normalized coordinates in this node, then updates the alt or
     * range area; returns whether an area took the point.
     */
    public final boolean moveTo(float x, float y, final int action) {
        // Points on or outside the node's edges are ignored unless a latch is set, so a latched
        // drag keeps tracking past the node.
        if ((x <= this.posX || y <= this.posY || x >= this.posX + this.sizeXScale || y >= this.posY + this.sizeYScale) && !this.startDrag && !this.moving) {
            return false;
        }
        if (x < this.posX) {
            x = this.posX;
        }
        if (y < this.posY) {
            y = this.posY;
        }
        // Right and bottom clamp to one unit inside the edge, keeping the normalized value below
        // 1. With posX 100 and sizeXScale 200, x 350 clamps to 299 and gives 0.995, while x 150
        // gives 0.25.
        float clampedX = x;
        if (x >= this.posX + this.sizeXScale) {
            clampedX = this.posX + this.sizeXScale - 1.0f;
        }
        x = (clampedX - this.posX) / this.sizeXScale;
        float clampedY = y;
        if (y >= this.posY + this.sizeYScale) {
            clampedY = this.posY + this.sizeYScale - 1.0f;
        }
        y = (clampedY - this.posY) / this.sizeYScale;
        // Restores a white tint at full alpha if tint was set to null.
        if (this.tint == null) {
            this.tint = new Color(Color.WHITE);
            this.currentColor = 16777215;
            this.alpha = 255;
        }
        // A press inside one of the two areas latches dragging in that area
        if (!this.startDrag && x >= this.altMinX && x <= this.altMaxX && y >= this.altMinY && y <= this.altMaxY && action == 0) {
            this.moving = true;
        }
        // The range latch is set only on action 0, and only when the alt latch was not set just
        // above.
        if (!this.moving && x >= this.rangeMinX && x <= this.rangeMaxX && y >= this.rangeMinY && y <= this.rangeMaxY && action == 0) {
            this.startDrag = true;
        }
        // Runs when the point lies in the alt area without a range latch, or whenever moving is
        // latched.
        if ((!this.startDrag && x >= this.altMinX && x <= this.altMaxX && y >= this.altMinY && y <= this.altMaxY) || this.moving) {
            // Clamping to the area keeps a latched drag sampling at the area's edge.
            if (x > this.altMaxX) {
                x = this.altMaxX;
            }
            if (x < this.altMinX) {
                x = this.altMinX;
            }
            if (y > this.altMaxY) {
                y = this.altMaxY;
            }
            if (y < this.altMinY) {
                y = this.altMinY;
            }
            final int pixel = this.colorMap.bitmap.getPixel((int)(this.colorMap.originX * x), (int)(this.colorMap.originY * y));
            // Centers thumbNode on the point by subtracting half its size.
            this.thumbNode.posX = x * this.sizeXScale + this.posX - this.thumbNode.sizeXScale * 0.5f;
            this.thumbNode.posY = y * this.sizeYScale + this.posY - this.thumbNode.sizeYScale * 0.5f;
            // Only the low byte of the sampled pixel becomes alpha, which scales currentColor's
            // channels. For example, currentColor 0xFF8000 with a low byte of 128 gives red ≈
            // 0.502, green ≈ 0.252 and blue 0.
            final int pixelAlpha = this.alpha = (pixel & 0xFF);
            this.tint.red = pixelAlpha / 255.0f * (((this.currentColor & 0xFF0000) >> 16) / 255.0f);
            this.tint.green = pixelAlpha / 255.0f * (((this.currentColor & 0xFF00) >> 8) / 255.0f);
            this.tint.blue = pixelAlpha / 255.0f * ((this.currentColor & 0xFF) / 255.0f);
            if (this.listener != null) {
                ((BaseCarMenu)this.listener).refresh();
            }
            return true;
        }
        // Runs when the point lies in the range area with moving clear, or whenever startDrag is
        // latched.
        if ((!this.moving && x >= this.rangeMinX && x <= this.rangeMaxX && y >= this.rangeMinY && y <= this.rangeMaxY) || this.startDrag) {
            if (x > this.rangeMaxX) {
                x = this.rangeMaxX;
            }
            if (x < this.rangeMinX) {
                x = this.rangeMinX;
            }
            if (y > this.rangeMaxY) {
                y = this.rangeMaxY;
            }
            if (y < this.rangeMinY) {
                y = this.rangeMinY;
            }
            final int pixel2 = this.colorMap.bitmap.getPixel((int)(this.colorMap.originX * x), (int)(this.colorMap.originY * y));
            this.dragNode.posX = x * this.sizeXScale + this.posX - this.dragNode.sizeXScale * 0.5f;
            this.dragNode.posY = y * this.sizeYScale + this.posY - this.dragNode.sizeYScale * 0.5f;
            // The sampled pixel replaces currentColor and is scaled by the stored alpha, so the
            // brightness chosen in the alt area carries over.
            this.currentColor = pixel2;
            this.tint.red = this.alpha / 255.0f * (((pixel2 & 0xFF0000) >> 16) / 255.0f);
            this.tint.green = this.alpha / 255.0f * (((pixel2 & 0xFF00) >> 8) / 255.0f);
            this.tint.blue = this.alpha / 255.0f * ((pixel2 & 0xFF) / 255.0f);
            if (this.listener != null) {
                ((BaseCarMenu)this.listener).refresh();
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onMotionUp(final TouchEvent touchEvent) {
        return false;
    }

    @Override
    public final boolean onScroll(final TouchEvent touchEvent) {
        return true;
    }

    /**
     * Starts with zero position and size; clickable is set so the node takes pointer input.
     */
    public ColorPicker() {
        super(LabelRenderer.instance, 0.0f, 0.0f, 0.0f, 0.0f);
        this.clickable = true;
    }

    @Override
    public final void reset() {
        this.moving = false;
        this.startDrag = false;
        this.state = 0;
    }

    @Override
    public final void tick() {
        ++this.frameCount;
        // While any direction is held, moves the current node's center by 0.3% of screen width per
        // axis and feeds it to moveTo as action 0, so a step can also latch the area it lands in.
        // With screenWidth 1080, each step is 3.24 units.
        if (this.frameCount % 2L == 0L && (this.upHeld || this.downHeld || this.rightHeld || this.leftHeld)) {
            SceneNode2 sceneNode = this.thumbNode;
            // dragNode is steered in dragging mode, thumbNode otherwise.
            if (this.dragging) {
                sceneNode = this.dragNode;
            }
            float centerX = sceneNode.posX + sceneNode.sizeXScale * 0.5f;
            float centerY = sceneNode.posY + sceneNode.sizeYScale * 0.5f;
            if (this.upHeld) {
                centerY -= Screen.screenWidth * 0.003f;
            }
            if (this.downHeld) {
                centerY += Screen.screenWidth * 0.003f;
            }
            // While armed, only vertical steps apply.
            if (this.leftHeld && !this.armed) {
                centerX -= Screen.screenWidth * 0.003f;
            }
            if (this.rightHeld && !this.armed) {
                centerX += Screen.screenWidth * 0.003f;
            }
            this.moveTo(centerX, centerY, 0);
        }
    }

    /**
     * Unlike the base test, the right and bottom edges count as inside.
     */
    @Override
    public final boolean hitTest(final float x, final float y) {
        return this.posX <= x && this.posX + this.sizeXScale >= x && this.posY <= y && this.posY + this.sizeYScale >= y;
    }

    /**
     * Entering state 1 starts dragging mode with the range latch set.
     */
    @Override
    public final void onEnter() {
        this.dragging = true;
        this.armed = (this.moving = false);
        this.startDrag = true;
    }

    @Override
    public final void onExit() {
        // Leaving state 1 clears both modes and both latches.
        this.dragging = (this.armed = (this.moving = (this.startDrag = false)));
    }
}
