package settings;

import java.io.Serializable;

/** The "config2" settings file; it holds no values yet. */
public final class SecondarySettings implements Serializable {
}
