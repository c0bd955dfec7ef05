package app.records;

import java.io.Serializable;

/** The player's best time-trial run on a track with a car class: the ghost file "<class>_<trackId>". */
public final class BestTimeRecord implements Serializable {
    public long time = 0;
    public int trackId;
    /** Index of the car in GameConfig.carSpecs. */
    public int laps;
}
