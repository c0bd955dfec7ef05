/*
 * Holds the player's unlock flags and lifetime race counters as plain public fields with no logic.
 * A fresh instance has every flag false and every counter 0, as for a first run.
 */
package app.career;

import java.io.Serializable;

/**
 * The "achievements" file: what the player has unlocked, and play statistics. Stored through
 * StateSerializer(2).
 */
public final class LapStats implements Serializable {

    /**
     * Reaching cup 2..5 in a career (tier1..tier4) unlocks that cup for free play and the next car
     * class (tier1 class D .. tier4 class A).
     */
    public boolean tier1Unlocked = false;
    /**
     * tier2 to tier4 follow tier1Unlocked's rule for the later cups and classes.
     */
    public boolean tier2Unlocked = false;
    public boolean tier3Unlocked = false;
    public boolean tier4Unlocked = false;
    /** The career's last cup is done. */
    public boolean cupComplete = false;

    /**
     * The class declares no serialVersionUID, so under Java serialization its default id comes
     * from the class's shape. Adding, removing or retyping a field therefore stops older saved
     * files from being read.
     */
    public long bestLapTime = 0;
    public long lastLapTime = 0;
    public long totalRaceTime = 0;
    public long totalLaps = 0;
    public long totalDistance = 0;
    public long topSpeed = 0;
    public long racesStarted = 0;
    /**
     * RaceScene.handOn adds one here each time the player finishes a race, and one to racesWon
     * when the place is 1, then saves through GameManager.saveAchievements.
     */
    public long racesFinished = 0;
    public long racesWon = 0;
    public long podiumFinishes = 0;
    public long polePositions = 0;
    public long fastestLapCount = 0;
    public long overtakeCount = 0;
    public long collisionCount = 0;
    public long pitStopCount = 0;
    public long penaltyCount = 0;
    public long retirementCount = 0;
    public boolean firstRaceCompleted = false;
    public boolean firstWinEarned = false;
    public boolean firstPodiumEarned = false;
    public boolean firstPoleEarned = false;
    public boolean firstFastestLap = false;
    public boolean cleanRaceCompleted = false;
    public boolean perfectStartDone = false;
    public boolean comebackWinEarned = false;
    public boolean wetRaceWon = false;
    public boolean nightRaceWon = false;
    public boolean noPitStopWin = false;
    public boolean lightsToFlagWin = false;
    public boolean hatTrickEarned = false;
    public boolean grandSlamEarned = false;
    public boolean allTracksRaced = false;
    public boolean allTracksWon = false;
    public boolean allCarsOwned = false;
    public boolean maxEngineReached = false;
    public boolean maxGearboxReached = false;
    public boolean maxBrakesReached = false;
    public boolean maxSuspensionReached = false;
    public boolean maxAeroReached = false;
    public boolean cupWon = false;
    public boolean seasonCompleted = false;
    public boolean seasonWon = false;
    public boolean tutorialSeen = false;
    public boolean ratingPrompted = false;
}
