package app.settings;

import java.io.Serializable;

/** The "tvconfig" file: the picture scale chosen on the TV adjust screen (Screen.uiScale). */
public final class TvConfig implements Serializable {
    public float scale = 1.0f;
}
