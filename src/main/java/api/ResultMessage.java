/*
 * Immutable payload for a dispatcher message, pairing a queued call with an integer slot and a
 * client.
 */
package api;

import service.ServiceClient;

public final class ResultMessage {
  public final QueuedCall owner;
  public final int slot;
  public final ServiceClient<?> key;

  public ResultMessage(QueuedCall owner, int slot,
                       ServiceClient<?> key) {
    this.owner = owner;
    this.slot  = slot;
    this.key   = key;
  }
}
