/*
 * Input-blocking node drawn by ShapeRenderer that consumes every touch, scroll and key event but
 * lets generic motion pass on. Its quad geometry lives in static direct buffers built by the first
 * constructor call and shared by later instances.
 */
package app.ui.scene;

import app.input.KeyInput;
import app.assets.BufferUtil;
import app.input.TouchEvent;
import app.render.sprite.ShapeRenderer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final public class QuadWidget extends UiNode {

	public static FloatBuffer vertexBuffer4, normalBuffer;
	public static ByteBuffer indexBuffer;

	/**
	 * These arrays belong to each instance, but only the first instance's values are put into the
	 * static buffers.
	 */
	public float vertices[] = {-0.5f,-0.5f, 0.5f,0.5f, -0.5f,0.5f, -0.5f,0.5f,  0.5f,0.5f, 0.5f,0.5f};
	public byte indices[] = {0,1,3, 0,3,2};
	public float normals[] = {0.0f, 0.0f, 1.0f,  0.0f, 0.0f, -1.0f,  0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f};

	public String toString () {
		// Formats position then size as four comma-separated numbers, for example
		// 0.0,0.0,200.0,30.0.
		return posX +","+ posY +","+ sizeXScale +"," + sizeYScale;
	}

	public QuadWidget(int id, int _layer) {
		super(ShapeRenderer.instance, 0,0, id, _layer);
		// the geometry buffers are shared by all instances and built once
		if (vertexBuffer4 == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length*4);
			vertexBuffer4 = BufferUtil.asFloatBuffer(byteBuffer);
			vertexBuffer4.put(vertices);
			vertexBuffer4.position(0);
			ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(normals.length * 4);
			normalBuffer = BufferUtil.asFloatBuffer(byteBuffer2);
			normalBuffer.put(normals);
			normalBuffer.position(0);
			// One byte per entry, matching the byte-typed index array.
			indexBuffer = ByteBuffer.allocateDirect(indices.length*1);
			byteBuffer2.order(ByteOrder.nativeOrder());
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}
	}

	@Override public boolean onMotionUp(TouchEvent event) {
		return true;
	}

	@Override public boolean onMotionDown(TouchEvent event) {
		return true;
	}

	@Override public boolean onMotionMove(TouchEvent event) {
		return true;
	}

	@Override public boolean onScroll(TouchEvent event) {
		return true;
	}

	@Override public boolean onGenericMotion(TouchEvent event) {
		return false;
	}

	@Override public boolean onKeyDown(KeyInput event) {
		return true;
	}

	@Override public boolean onKeyUp(KeyInput event) {
		return true;
	}

}
