/*
 * Holds DEFAULT_VALUE, fixed at zero in a static initializer.
 */
package game;

import java.util.HashMap;

import app.assets.BaseComponent;

public final class Defaults extends BaseComponent {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new HashMap<>();
    }
}
