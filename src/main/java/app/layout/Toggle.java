/*
 * Holds one public enabled flag, false until set.
 */
package app.layout;

public final class Toggle {
    public boolean enabled;
}
