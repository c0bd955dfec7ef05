/*
 * Abstract interactive node that adds a clickable flag, a byte interaction state and a listener
 * list to SceneNode2. Subclasses supply seven input callbacks, each returning whether the event
 * was consumed. setState fires onEnter or onExit only on transitions into or out of state 1.
 * notifyListeners walks the listeners in registration order, calling onBegin then onApply.
 */
package app.ui.scene;

import java.util.ArrayList;

import app.input.KeyInput;
import app.input.TouchEvent;
import app.layout.SceneNode2;
import app.render.Renderer;

/**
 * Base interactive scene node with focus, click and input handling.
 */
public abstract class UiNode extends SceneNode2
{
    public boolean clickable;
    /**
     * Interaction state; moving into or out of 1 through setState fires onEnter or onExit, and 1
     * or 4 count as active.
     */
    public byte state;
    public ArrayList<NodeBehavior> listeners;

    public UiNode(final Renderer renderer, final float posX, final float posY, final float scaleX, final float scaleY) {
        super(renderer, posX, posY, 0.0f);
        this.state = 0;
        this.clickable = false;
        this.listeners = new ArrayList<>();
        this.setScale(scaleX, scaleY);
    }

    public final int hashCode() {
        return super.hashCode();
    }
    
    /**
     * Skips a listener already present by equals, so each one is notified once per event.
     */
    public void addListener(final NodeBehavior nodeBehavior) {
        if (!this.listeners.contains(nodeBehavior)) {
            this.listeners.add(nodeBehavior);
        }
    }

    public void tick()
    {
    }

    public abstract boolean onGenericMotion(final TouchEvent p0);

    public abstract boolean onKeyDown(final KeyInput p0);

    public abstract boolean onKeyUp(final KeyInput p0);

    public abstract boolean onMotionDown(final TouchEvent p0);

    public abstract boolean onMotionMove(final TouchEvent p0);

    public abstract boolean onMotionUp(final TouchEvent p0);

    public abstract boolean onScroll(final TouchEvent p0);

    public void reset() {
        this.state = 0;
    }

    /**
     * The new value is stored before the callbacks run. For example, 0 to 1 calls onEnter, 1 to 2
     * calls onExit and 1 to 1 calls neither.
     */
    public final void setState(final byte b) {
        final byte state = this.state;
        this.state = b;
        if (state == 1 && b != 1) {
            this.onExit();
        }
        if (b == 1 && state != 1) {
            this.onEnter();
        }
    }

    public final void notifyListeners(final UiNode node, final KeyInput keyEvent) {
        for (final NodeBehavior listener : this.listeners) {
            listener.onBegin();
            listener.onApply(node);
        }
    }

    public boolean isActiveState() {
        // Active requires enabled plus state 1 or 4.
        return this.enabled && (this.state == 1 || this.state == 4);
    }
    
    public final boolean isInteractive() {
    	return this.clickable && this.enabled;
    }

    /**
     * Left and top edges are inside and right and bottom edges outside, so two nodes sharing an
     * edge never both match a point on it.
     */
    public boolean hitTest(final float n, final float n2) {
        return this.posX <= n && this.posX + this.sizeXScale > n && this.posY <= n2 && this.posY + this.sizeYScale > n2;
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}
