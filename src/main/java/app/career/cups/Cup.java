/*
 * Base for career cups. Subclasses fill the transient setup fields in initCup, which the
 * constructor calls, while the non-transient counters are the state that serialization keeps.
 */
package app.career.cups;

import java.io.Serializable;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public abstract class Cup implements Serializable {
    public static transient String[] retryMessages = new String[]{"Well... it wasn't this time.\nBut don't get upset, let's retry the cup!\nWe will get them next time!"};
    /**
     * Transient fields are not serialized, and deserialization runs neither this constructor nor
     * these initializers. They stay null or zero until initCup runs again.
     */
    public transient PlayerRecord[] tracks;
    public transient CarSpec[] cars;
    public transient String name;
    public transient String[] messages = new String[]{"Welcome", ""};
    public transient int pointsToQualify = 20;
    public transient float handling = 0.04f;
    public transient float speedFactor = 0.86f;
    public int pointsEarned = 0;
    public int cupsWon = 0;
    public int racesPlayed = 0;
    public int bestPosition = 0;
    public int numberOfShots = 0;
    public int numberOfMines = 0;
    public int numberOfTurbos = 0;

    public abstract String[] getMessages(int i, int i2);

    public abstract void initCup(GameConfig gameConfig);

    public Cup(GameConfig gameConfig) {
        // This runs before the subclass constructor body and any subclass instance field
        // initializers. Cup's own defaults are already set here, so initCup overrides them.
        initCup(gameConfig);
    }

    public void onCupCompleted() {
    }
}
