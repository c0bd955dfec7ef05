/*
 * Plain mutable holder pairing an invocation source with a timestamp, a count and flags.
 */
package api;

import common.Invocation;

public final class EventCounter {
  public Invocation source;
  public long timestamp;
  public int count;
  public int flags;
}
