/*
 * Prioritised queued call whose subclasses decide, for a given connection, whether it is supported
 * and which features it reports.
 */
package api;

import feature.Feature;

public abstract class FeatureCheck extends QueuedCall {
  public FeatureCheck(int priority) {
    super(priority);
  }
  public abstract boolean isSupported(ApiConnection<?> client);

  public abstract Feature[] getFeatures(ApiConnection<?> client);
}
