package records;

import java.io.Serializable;

/**
 * A track of the game with the player's best times and trophies on it. The subclasses are the three
 * variants of each of the ten layouts (their int); init rebuilds what is not stored.
 */
public abstract class PlayerRecord implements Serializable {
    /** Unique per track (layout * 3 + variant); also the key of the track's ghost file. */
    public int trackId;
    public transient String name;
    /** A race runs lastLapIndex + 1 laps. */
    public transient int lastLapIndex;
    public long bestLapTime = 0;
    /** Best time-trial time, shown when a trial ends. */
    public long bestTrialTime = 0;
    public long bestRaceTime = 0;
    /** Trophy per difficulty: 3 gold, 2 silver, 1 bronze, 0 none. */
    public int easyTrophy = 0;
    public int normalTrophy = 0;
    public int hardTrophy = 0;

    protected PlayerRecord(int trackId) {
        this.trackId = trackId;
    }

    public void init() {
        this.name = "Track " + (this.trackId + 1);
        this.lastLapIndex = 2;
    }
}
