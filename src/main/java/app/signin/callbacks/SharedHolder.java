/*
 * Holds one shared Entry and a one-element array containing it.
 */
package app.signin.callbacks;

import app.common.Entry;

public final class SharedHolder {
    public static final Entry instance = new Entry();
    public static final Entry[] instances = {SharedHolder.instance};
}
