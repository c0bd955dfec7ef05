/*
 * Modal yes/no prompt with two locked buttons, No at index 0 and Yes at index 1, under a question
 * label sized from the widget's dimensions. It starts disabled, and show() recomputes the layout
 * and enables it. While it is disabled, every motion handler returns false, so events pass
 * through. When it is enabled, a touch first gives focus to the child under the pointer and is
 * then forwarded to it, and confirm or back keys notify the listeners of item 0. Quad geometry is
 * held in static direct buffers filled once at class initialisation.
 */
package app.ui.scene;

import app.input.KeyInput;
import app.assets.BufferUtil;
import app.assets.Screen;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.TextLabel;
import app.render.sprite.TexturedSpriteRenderer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final public class ChoiceWidget extends MenuGroup {

    public static float vertices[] = {-0.5f,-0.5f, 0.5f,0.5f, -0.5f,0.5f, -0.5f,0.5f,  0.5f,0.5f, 0.5f,0.5f};
    public static float normals[] = {0.0f, 0.0f, 1.0f,  0.0f, 0.0f, -1.0f,  0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f};
    public static float texCoords[] = {0.0f,1.0f, 1.0f,1.0f, 0.0f,0.0f,   1.0f,0.0f};
    public static byte indices[] = {0,1,3, 0,3,2};
    public static FloatBuffer vertexBuffer5, texCoordBuffer, normalBuffer;
    public static ByteBuffer indexBuffer;

    static {
        // The buffers take 4 bytes per float and 1 byte per index; position(0) rewinds each buffer
        // after filling so that readers start at the first element.
        if (vertexBuffer5 == null) {
            vertexBuffer5 = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4));
            vertexBuffer5.put(vertices);
            vertexBuffer5.position(0);
            texCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(texCoords.length * 4));
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
            ByteBuffer normalBytes = ByteBuffer.allocateDirect(normals.length * 4);
            normalBuffer = BufferUtil.asFloatBuffer(normalBytes);
            normalBuffer.put(normals);
            normalBuffer.position(0);
            indexBuffer = ByteBuffer.allocateDirect(indices.length);
            normalBytes.order(ByteOrder.nativeOrder());
            indexBuffer.put(indices);
            indexBuffer.position(0);
        }
    }

	public boolean selected = false;
	public TextLabel label;

	@Override
	public boolean onKeyDown(KeyInput ev) {

		super.onKeyDown(ev);
		int code = ev.getKeyCode();
		// Codes 23, 66 and 108 and the back key 4 all notify item 0's listeners with item 0 as the
		// source, and the key counts as handled in every case.
		if (code == 23 || code == 66 || code == 108) {
			items[0].notifyListeners(items[0], ev);
		}
		if (code == 4) { //Back
			items[0].notifyListeners(items[0], ev);
		}

		return true;
	}

	@Override
	public void addListener(NodeBehavior listener) {
		// Listeners are attached to each child instead of this widget, so callbacks come from the
		// buttons.
		for (int i=0; i < children.size(); i++) {
			children.get(i).addListener(listener);
		}
	}

	@Override
	public void reloadResources() {

		if (items != null) {
			for (TextButton btn : items) {
				if (btn != null) {
					btn.reloadResources();
				}
			}
		}
	}

	public ChoiceWidget(String question) {

		super(2, Screen.screenWidth, Screen.screenHeight);
		String[] _buttons = {"n", "y"};
		this.needsUpload = true;

		this.addItem(0, "No", _buttons[0]);
		this.addItem(1, "Yes", _buttons[1]);
		for (TextButton button : items) {
			if (button != null) {
				button.locked = true;
			}
		}
		label = new TextLabel(question, 15, 15);
		this.bounds = TexturedSpriteRenderer.instance;

		this.enabled = false;

		this.updateLayout();

		this.color = Color.BLACK;
		this.scaleX = 0.6f;
	}

	public void show() {
		updateLayout();
		enabled = true;
	}

	public void updateLayout() {

		label.alignment = defaultFocus;
		label.posX = sizeXScale * 0.5f;
		label.posY = sizeYScale * 0.25f;
		// Text size is 8% of the smaller side, so a 1080 by 1920 widget gives 86.4.
		label.setTextSize(sizeXScale > sizeYScale ? 0.08f * sizeYScale : sizeXScale * 0.08f);

		this.layoutItems( 2);
	}

	@Override public boolean onKeyUp(KeyInput event) {
		return enabled;
	}

	@Override public boolean onMotionMove(TouchEvent event) {
		if (!enabled) return false;
		UiNode candidate = findTouchedChild(event);
		if (candidate != null) {
			setFocusedChild(candidate);
			candidate.onMotionMove(event);
		}
		// Returns true even when no child is hit, so an enabled prompt consumes every move.
		return true;
	}

	@Override public boolean onMotionDown(TouchEvent event) {
		if (!enabled) return false;
		UiNode candidate = findTouchedChild(event);
		if (candidate != null) {
			setFocusedChild(candidate);
			candidate.onMotionDown(event);
		}
		return true;
	}

	@Override public boolean onMotionUp(TouchEvent event) {
		if (!enabled) return false;
		UiNode candidate = findTouchedChild(event);
		if (candidate != null) {
			setFocusedChild(candidate);
			candidate.onMotionUp(event);
		}
		return true;
	}

	@Override public boolean onScroll(TouchEvent event) {
		if (!enabled) return false;
		UiNode candidate = findTouchedChild(event);
		if (candidate != null) {
			setFocusedChild(candidate);
			candidate.onScroll(event);
		}
		return true;
	}

	@Override
	final public boolean isActiveState() {
		return enabled;
	}
}
