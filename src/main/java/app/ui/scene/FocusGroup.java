/*
 * Keeps an ordered list of child nodes with one focused index and routes input to them. Key and
 * generic-motion events go first to active children, from last to first, and only when none
 * consumes them does the group move focus itself: either it steps through the list with
 * wrap-around, or, with nestedNavigation, it jumps to the nearest child by position above or
 * below. Touch events go to the topmost enabled child under the point, and that child also takes
 * focus. Focus shows in child state, with 1 on the focused child and 0 on the others.
 * lastFocusTime throttles repeated moves in frames of EngineRenderer.frameCount, and
 * lockedDeviceId, when above -10, limits input to one device.
 */
package app.ui.scene;

import android.view.MotionEvent;

import java.util.ArrayList;

import app.input.KeyInput;
import app.assets.EngineRenderer;
import app.assets.Screen;
import app.input.TouchEvent;
import app.render.Renderer;

public abstract class FocusGroup extends UiNode {
    /**
     * Frame number of the last focus move made by key or axis input; it is compared with
     * EngineRenderer.frameCount to throttle repeats.
     */
    public long lastFocusTime = 0L;
    /**
     * Any value above -10 limits key and generic-motion handling to events from that device id;
     * -10 or below accepts every device.
     */
    public long lockedDeviceId = -10L;
    /**
     * When true, key codes 19 and 20 and vertical axis motion pick the nearest child by position
     * instead of stepping through the list.
     */
    public boolean nestedNavigation = false;
    /**
     * Index into children of the focused child; methods that read it reset it to 0 when it falls
     * outside the list, for example after a removal.
     */
    public int focusIndex = 0;
    public ArrayList<UiNode> children = new ArrayList<>();

    /**
     * The size goes both to the base node and to setScale, which GlRootStage overrides.
     */
    public FocusGroup(Renderer renderer, float width, float height) {
        super(renderer, 0.0F, 0.0F, width, height);
        setScale(width, height);
    }

    /**
     * Scans from the last child to the first, so the most recently added child wins where children
     * overlap; disabled children are ignored, and null means nothing was hit.
     */
    public final UiNode findTouchedChild(TouchEvent event) {
        int entries = children.size();
        for (int i = entries - 1; i >= 0; i--) {
            UiNode child = children.get(i);
            if (child.enabled && child.hitTest(event.getX(), event.getY())) {
                return child;
            }
        }

        return null;
    }

    /**
     * An out-of-range index falls back to 0 instead of failing, so the list must not be empty.
     */
    public final UiNode childAt(int index) {
        int size = children.size();
        if (index >= size || index < 0) {
            index = 0;
        }

        return children.get(index);
    }

    /**
     * Returns null only when there are no children; an out-of-range focusIndex is corrected to 0
     * and stored.
     */
    public final UiNode currentChild() {
        if (children.isEmpty()) {
            return null;
        }
        int size = children.size();
        if (focusIndex >= size || focusIndex < 0) {
            focusIndex = 0;
        }

        return children.get(focusIndex);
    }

    /**
     * Locks children, the same lock GlRootStage takes while editing the list. The first child gets
     * state 1 directly, and moveFocus(0) then re-marks whichever child the focus index points at.
     */
    public final void addChild(UiNode node) {
        synchronized (children) {
            if (children.isEmpty()) {
                node.setState((byte) 1);
                focusIndex = 0;
            }
            children.add(node);
            moveFocus(0);
        }
    }

    /**
     * Moves focus by step positions (-1 or 1 from the input handlers) and returns true only when
     * an interactive child took focus; a step of 0 just marks the current child focused and
     * returns false.
     */
    public final boolean moveFocus(int step) {
        ArrayList nodes = children;
        int entries = nodes.size();
        if (entries == 0) {
            return false;
        }
        int index = focusIndex;
        if (index >= entries || index < 0) {
            focusIndex = 0;
        }
        UiNode node = (UiNode) children.get(focusIndex);
        if (step == 0) {
            node.setState((byte) 1);
            return false;
        }
        // The old child loses its mark before the search, so it is marked again only if the walk
        // comes back to it.
        node.setState((byte) 0);
        // Walk in the given direction, wrapping around, until an interactive child is found
        for (int i = 0; i < children.size(); i++) {
            // Wraps at both ends: with 3 children, focus 2 and step 1 give index 0, and focus 0
            // and step -1 give 2. At most children.size() steps are tried.
            focusIndex += step;
            if (focusIndex < 0) {
                focusIndex = entries - 1;
            }
            if (focusIndex >= entries) {
                focusIndex = 0;
            }
            node = (UiNode) children.get(focusIndex);
            if (node.isInteractive()) {
                node.setState((byte) 1);
                // A nested group that receives focus moves its own focus in the same direction, so
                // focus carries on into its children.
                if (node instanceof FocusGroup) {
                    ((FocusGroup) node).moveFocus(step);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the interactive child nearest to the focused one by straight-line distance, on the
     * side given by the key code (20 for larger posY, 19 for smaller), and focuses it through
     * setFocusedChild. Any other key code, or no candidate, returns false. It needs at least one
     * child, because currentChild returns null on an empty list.
     */
    public boolean moveFocusToNearest(int keyCode) {
        int nearestIndex = -1;
        float nearestDistance = 3.4028235E38F;
        if (keyCode == 20) {
            UiNode current = currentChild();
            float top = current.posY;
            float height = current.sizeYScale;
            // The threshold lies a tenth of the height past the focused child's vertical middle.
            // For example, posY 100 and height 40 give 100 + 20 + 4 = 124, so only children whose
            // posY exceeds 124 count.
            float limitY = top + height * 0.5F + height * 0.1F;
            float centerX = current.posX;
            float width = current.sizeXScale;
            centerX += width * 0.5F;

            int i;
            for (i = 0; i < children.size(); i++) {
                current = children.get(i);
                if (current.isInteractive()) {
                    float childY = current.posY;
                    if (childY > limitY) {
                        // Distances run from the focused child's horizontal center and the
                        // threshold to each candidate's center.
                        float dy = current.sizeYScale * 0.5F + childY - limitY;
                        float dx = current.sizeXScale * 0.5F + current.posX - centerX;
                        float distance = (float) Math.sqrt(dy * dy + dx * dx);
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestIndex = i;
                        }
                    }
                }
            }

            if (nearestIndex < 0) {
                return false;
            }

            setFocusedChild(childAt(nearestIndex));
            return true;
        } else if (keyCode == 19) {
            UiNode current = currentChild();
            // In this direction the threshold is a tenth of the height before the focused child's
            // posY, so posY 100 and height 40 give 96. Distances use the candidates' posX and posY
            // as they are, not their centers.
            float limitY = current.posY - current.sizeYScale * 0.1F;
            float originX = current.posX;

            int i;
            for (i = 0; i < children.size(); i++) {
                current = children.get(i);
                if (current.isInteractive()) {
                    float dy = current.posY;
                    if (dy < limitY) {
                        dy -= limitY;
                        float dx = current.posX;
                        dx -= originX;
                        float distance = (float) Math.sqrt(dy * dy + dx * dx);
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestIndex = i;
                        }
                    }
                }
            }

            if (nearestIndex < 0) {
                return false;
            }

            setFocusedChild(childAt(nearestIndex));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when target is already focused, is not in children, or is not interactive.
     * Otherwise it moves state 1 from the old child to target and stores target's index.
     */
    public final void setFocusedChild(UiNode target) {
        int size = children.size();
        if (focusIndex >= size || focusIndex < 0) {
            focusIndex = 0;
        }
        UiNode currentChild = (UiNode) children.get(focusIndex);
        if (currentChild == target) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            if (((UiNode) children.get(i)) == target && target.isInteractive()) {
                focusIndex = i;
                currentChild.setState((byte) 0);
                target.setState((byte) 1);
            }
        }
    }

    /**
     * No child stays marked focused; focusIndex is kept.
     */
    public final void clearFocus() {
        for (int i = 0; i < children.size(); i++) {
            UiNode child = (UiNode) children.get(i);
            if (child.state == 1) {
                child.setState((byte) 0);
            }
        }
    }

    /**
     * Resets every child, from last to first, and then puts focus back on the first child.
     */
    public final void resetChildren() {
        for (int i = children.size() - 1; i >= 0; i--) {
            ((UiNode) children.get(i)).reset();
        }
        focusIndex = 0;
        moveFocus(0);
    }

    /**
     * Resets only children in state 2 and leaves children in states 0 and 1 as they are; the touch
     * handlers call it when a touch misses every child.
     */
    public final void releaseStates() {
        for (int i = 0; i < children.size(); i++) {
            UiNode e = (UiNode) children.get(i);
            if (e.state == 2) {
                e.reset();
            }
        }
    }

    @Override
    public boolean onKeyDown(KeyInput event) {
        int nodeCount = children.size();
        long lowerBits = event.getDeviceId();
        // While a device is locked, events from other devices are refused without reaching any
        // child.
        if (lockedDeviceId > -10 && lowerBits != lockedDeviceId) {
            return false;
        }
        int interactiveCount = 0;
        // Children get the key from last to first, and only those in an active state; the first
        // one that consumes it ends the search.
        for (int i = nodeCount - 1; i >= 0; i--) {
            UiNode node = children.get(i);
            if (node.isActiveState() && node.onKeyDown(event)) {
                return true;
            }
            if (node.isInteractive()) {
                interactiveCount += 1;
            }
        }

        // Focus navigation needs more than one interactive child; with one or none, the key is
        // left unhandled.
        if (interactiveCount > 1) {
            float elapsed = EngineRenderer.frameCount - lastFocusTime;
            int frameRate = Screen.frameRate;
            // Moves must be more than 7.5 frames apart (30 × 0.25). A key arriving 7 frames after
            // the last move is consumed with no move, and one arriving at 8 frames is allowed.
            if (!(elapsed > 30 * 0.25F)) {
                return true;
            }
            int keyCode = event.getKeyCode();
            // Confirm, gamepad button and d-pad key codes
            if (keyCode == 66 || keyCode == 23 || keyCode == 96 || keyCode == 188 || keyCode == 99
                    || keyCode == 192 || keyCode == 19 || keyCode == 20 || keyCode == 22 || keyCode == 21) {
                lastFocusTime = EngineRenderer.frameCount;
                // With nestedNavigation, 19 and 20 use the nearest-by-position search instead of
                // list steps.
                if (nestedNavigation && (keyCode == 19 || keyCode == 20)) {
                    return moveFocusToNearest(keyCode);
                }
                // Key codes 19 and 21 step backward, and the other accepted codes step forward.
                return moveFocus(keyCode == 19 || keyCode == 21 ? -1 : 1);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(KeyInput event) {
        int count = children.size();
        long lowerBits = event.getDeviceId();
        if (lockedDeviceId > -10
                && lowerBits != lockedDeviceId) {
            return false;
        }
        // Key release only goes to active children, from last to first; the group does no
        // navigation on release.
        for (int j = count - 1; j >= 0; --j) {
            UiNode node = children.get(j);
            if (node.isActiveState() && node.onKeyUp(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onGenericMotion(TouchEvent ev) {
        int count = children.size();
        MotionEvent rawMotion = ev.motionEvent;
        // Without a raw MotionEvent, the device id is built from the source id with bit 16 set, so
        // sourceId 3 gives 65539; it must match lockedDeviceId when one is set.
        long lowerBits = rawMotion != null ? rawMotion.getDeviceId() : ev.source.sourceId | (1L << 16);
        if (lockedDeviceId > -10
                && lowerBits != lockedDeviceId) {
            return false;
        }
        int interactiveCount = 0;
        for (int j = count - 1; j >= 0; --j) {
            UiNode node = children.get(j);
            if (node.isActiveState() && node.onGenericMotion(ev)) {
                return true;
            }
            if (node.isInteractive()) {
                ++interactiveCount;
            }
        }
        // Gamepad or joystick input
        if (((interactiveCount > 1) && (ev.getSource() == 1025))
                || (ev.getSource() == 0x1000010)) {
            // Either axis past ±0.25 moves focus. Each check runs in turn, so a diagonal makes two
            // moves, and handled keeps the result of the last one.
            boolean handled = false;
            float axisY = ev.getAxisValue(1);
            float axisX = ev.getAxisValue(0);
            double elapsed = EngineRenderer.frameCount - lastFocusTime;
            int frameRate = Screen.frameRate;
            // Here the throttle needs more than 8.4 frames (30 × 0.28) since the last move; inside
            // that window the event is consumed without a move.
            if (elapsed > 30 * 0.28) {
                if (axisY > 0.25f) {
                    handled = nestedNavigation && !children.isEmpty() ? moveFocusToNearest(20) : moveFocus(1);
                }
                if (axisY < -0.25f) {
                    handled = nestedNavigation && !children.isEmpty() ? moveFocusToNearest(19) : moveFocus(-1);
                }
                // Horizontal motion always steps through the list, even with nestedNavigation.
                if (axisX > 0.25f) {
                    handled = moveFocus(1);
                }
                if (axisX < -0.25f) {
                    handled = moveFocus(-1);
                }
                if (handled) {
                    lastFocusTime = EngineRenderer.frameCount;
                }
                return handled;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(TouchEvent event) {
        // Scroll focuses the topmost hit child and forwards the event to it. Unlike the other
        // touch handlers, it releases state-2 children whether or not anything was hit.
        UiNode child = findTouchedChild(event);
        boolean scrolled;
        if (child != null) {
            setFocusedChild(child);
            scrolled = child.onScroll(event);
        } else {
            scrolled = false;
        }
        releaseStates();
        return scrolled;
    }

    @Override
    public boolean onMotionMove(TouchEvent event) {
        // Move, up and down touches all focus the hit child before forwarding, so touch and keys
        // share one focus index; a miss releases state-2 children and returns false.
        UiNode child = findTouchedChild(event);
        if (child != null) {
            setFocusedChild(child);
            return child.onMotionMove(event);
        } else {
            releaseStates();
            return false;
        }
    }

    @Override
    public boolean onMotionUp(TouchEvent event) {
        UiNode child = findTouchedChild(event);
        if (child != null) {
            setFocusedChild(child);
            return child.onMotionUp(event);
        } else {
            releaseStates();
            return false;
        }
    }

    @Override
    public boolean onMotionDown(TouchEvent event) {
        UiNode child = findTouchedChild(event);
        if (child != null) {
            setFocusedChild(child);
            return child.onMotionDown(event);
        } else {
            releaseStates();
            return false;
        }
    }

    @Override
    public final void tick() {
        // Ticks every child in list order, including disabled ones.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).tick();
        }
    }
}
