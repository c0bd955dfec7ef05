/*
 * Reports integer progress values and a separate completion signal to the implementer.
 */
package api;

public interface Callback {
  void onProgress(int progress);
  void onComplete();
}
