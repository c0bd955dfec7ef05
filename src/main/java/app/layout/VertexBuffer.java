/*
 * Pairs a float buffer with a name, a handle and a usage value that starts at the named
 * static-draw constant.
 */
package app.layout;

import java.nio.FloatBuffer;

public final class VertexBuffer {
  public String name;
  public int handle;
  public int usage;
  public FloatBuffer data;

  public VertexBuffer(FloatBuffer data) {
    int x3d_vertex_buffer_usage_static_draw = 0x88E4;
    this.usage = x3d_vertex_buffer_usage_static_draw;
    this.data = data;
  }
}
