/*
 * Scene node drawn by NumberRenderer2.instance, carrying start, end and last-update times, a
 * progress value and a depth that starts at 8.
 */
package app.layout;

import app.render.NumberRenderer2;

public final class TimedNode extends SceneNode2 {

  public long startTime;
  public long endTime;
  public long lastUpdate;
  public int depth;
  public float progress;

  public TimedNode() {

    super(NumberRenderer2.instance, 0, 0, 0);

    this.startTime = 0L;
    this.endTime = 0L;
    this.lastUpdate = 0L;
    this.depth = 8;
    this.progress = 0.0f;
  }
}
