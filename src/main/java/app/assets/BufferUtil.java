package app.assets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Float views of direct buffers for GL.
 */
public final class BufferUtil {
	/** Sets native byte order on the buffer and returns its float view. */
	public static FloatBuffer asFloatBuffer(ByteBuffer buffer) {
		buffer.order(ByteOrder.nativeOrder());
		return buffer.asFloatBuffer();
	}
}
