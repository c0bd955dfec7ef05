/*
 * Keeps one player's career state alongside fixed tables that race setup reads from: five-step
 * level tables, cup rival names and a five-by-five TYRE_TABLE. Most per-racer arrays hold six
 * entries, with index 0 for the player and 1 to 5 for rivals. reset restarts a cup by zeroing
 * finishOrder, renumbering positions and loading rival values for difficulty 1 to 4.
 * getRaceDescription builds its text from raceIndex and getPositionOrdinal, which ranks the player
 * by comparing finishOrder entries. The class is Serializable, so transient fields are skipped
 * when written and read back as false or null.
 */
package app.career;

import java.io.Serializable;
import java.util.Arrays;

import app.rentatia.FlatTable;
import app.layout.Color;

public final class Career implements Serializable {

    /**
     * Five factors rising by 0.1 from 1.0 to 1.4; the three long tables below also have five
     * entries each, so one index from 0 to 4 fits all four.
     */
    public static final float[] BOOST_LEVELS = {1.0F, 1.1F, 1.2F, 1.3F, 1.4F};

    /**
     * Steps of 5000, so entry n is 5000 * (n + 1); the largest, 25000, is also the starting value
     * of bestTimes[0].
     */
    public static final long[] RACE_TIMES = {5000L, 10000L, 15000L, 20000L, 25000L};

    /**
     * Steps of 3000, and each entry is exactly twice the BONUS_TIMES entry at the same index, for
     * example 9000 against 4500 at index 2.
     */
    public static final long[] DELAY_TIMES = {3000L, 6000L, 9000L, 12000L, 15000L};

    public static final long[] BONUS_TIMES = {1500L, 3000L, 4500L, 6000L, 7500L};

    // Racer names per cup; index 0 is the player.
    public static String[][] RIVAL_NAMES = {
            {"You", "Crazy Ed", "Hot Shot", "Mad Larry", "Saboteur", "Kamikaze"},
            {"You", "Crazy Ed", "Chronos", "Frost", "Saboteur", "Hot Shot"},
            {"You", "Chonos", "Fast Jack", "Crazy Ed", "Sand Rider", "Dude"},
            {"You", "Dark Lord", "Athena", "Chonos", "Night Hawk", "Fast Jack"},
            {"You", "Black Knight", "Athena", "Hell Hound", "Dark Lord", "Chronos"}};

    /**
     * Five rows of five FlatTable entries, each built either from a Color and two ints or from
     * three floats and two ints; the field is public and not final, so any code can replace rows
     * or entries at run time.
     */
    public static FlatTable[][] TYRE_TABLE = {

            {new FlatTable(Color.WHITE, 0, 1),
                    new FlatTable(Color.BLACK, 2, 0),
                    new FlatTable(0.6F, 0.3F, 0.1F, 1, 1),
                    new FlatTable(0.1F, 0.8F, 0.6F, 1, 0),
                    new FlatTable(0.2F, 0.3F, 0.9F, 2, 1)},

            {new FlatTable(Color.WHITE, 0, 1),
                    new FlatTable(Color.RED, 2, 1),
                    new FlatTable(Color.LIGHT_BLUE, 1, 2),
                    new FlatTable(0.4F, 0.1F, 0.6F, 0, 0),
                    new FlatTable(0.9F, 0.3F, 0.6F, 0, 2)},

            {new FlatTable(Color.RED, 2, 3),
                    new FlatTable(Color.LIGHT_GREEN, 3, 3),
                    new FlatTable(Color.DARK_RED, 2, 2),
                    new FlatTable(Color.WHITE, 1, 3),
                    new FlatTable(Color.LIGHT_BLUE, 1, 2)},

            {new FlatTable(Color.DARK_GRAY, 2, 4),
                    new FlatTable(0.9F, 0.7F, 0.4F, 3, 3),
                    new FlatTable(Color.RED, 1, 4),
                    new FlatTable(Color.DARK_GREEN, 0, 3),
                    new FlatTable(Color.DARK_BLUE, 1, 4)},

            {new FlatTable(Color.BLACK, 2, 5),
                    new FlatTable(0.9F, 0.7F, 0.4F, 3, 4),
                    new FlatTable(Color.YELLOW, 3, 5),
                    new FlatTable(Color.BLUE, 2, 4),
                    new FlatTable(Color.RED, 1, 5)}};

    /**
     * Transient, so it is false after a saved career is read back, whatever it was when written.
     */
    public transient boolean isStarted = false;

    /** Title and text of the last race's bonus, shown on the result screen. */
    public transient String title;

    public transient String description;

    /**
     * Stays null until assigned elsewhere; nothing in this class supplies a default name.
     */
    public String playerName = null;

    /**
     * Six entries; only index 0 starts non-zero.
     */
    public long[] bestTimes = {25000, 0, 0, 0, 0, 0};

    public boolean isCupMode = false;

    /**
     * reset changes none of the counters from here through coins except raceIndex, so they keep
     * their values when a cup restarts.
     */
    public long elapsedTime = 0;

    /**
     * Selects the rival setup in reset: values 1 to 4 each load a fixed profile, while 0 or any
     * other value leaves rival entries as they already are.
     */
    public int difficulty = 0;

    /**
     * Zero-based race number within a cup; getRaceDescription prints it plus one, and from 6
     * upward reports the cup as over.
     */
    public int raceIndex = 0;

    public int wins = 0;

    public int losses = 0;

    public int draws = 0;

    public int retries = 0;

    public long speed = 1;

    public long points = 0;

    public long totalPoints = 0;

    public long podiums = 0;

    public long poles = 0;

    public long fastestLaps = 0;

    public long crashes = 0;

    public long overtakes = 0;

    public long distance = 0;

    public long pitStops = 0;

    public long wheelSpins = 0;

    public long tyreWear = 0;

    public long fuel = 0;

    public long penalties = 0;

    public long bonus = 0;

    public long cash = 0;

    public long rating = 0;

    public long rank = 0;

    public long streak = 0;

    public long coins = 0;

    /**
     * Five entries, unlike the six-entry arrays below; reset sets each entry to its own index, 0
     * through 4.
     */
    public int[] positions = {0, 0, 0, 0, 0};

    /**
     * Read by getPositionOrdinal, with index 0 as the player and 1 to 5 as rivals.
     */
    public int[] finishOrder = {0, 0, 0, 0, 0, 0};

    /**
     * Defaults for all six racers; reset overwrites only indices 1 to 5 and only when difficulty
     * is 1 to 4, so the player's entry at index 0 keeps whatever it holds.
     */
    public byte[] tyreTypes = {3, 3, 3, 3, 3, 3};

    public byte[] tyreGrip = {0, 0, 0, 0, 0, 0};

    public byte[] engineLevels = {0, 0, 0, 0, 0, 0};

    public byte[] gearLevels = {0, 0, 0, 0, 0, 0};

    /**
     * Brake, suspension and aero levels start at 1, while tyreGrip, engineLevels and gearLevels
     * above start at 0.
     */
    public byte[] brakeLevels = {1, 1, 1, 1, 1, 1};

    public byte[] suspensionLevels = {1, 1, 1, 1, 1, 1};

    public byte[] aeroLevels = {1, 1, 1, 1, 1, 1};

    public byte[] colorSlots = {0, 0, 0, 0, 0, 0};

    public int bestRace = -1;

    public int bestCup = -1;

    public FlatTable currentTyre = new FlatTable(1);

    /**
     * Example: raceIndex 2 with the player ranked second gives "Race 3, 2nd", and raceIndex 6
     * gives "Cup Over, 2nd"; the ordinal is computed before the branch so both texts use it.
     */
    public final String getRaceDescription() {
        final String position = getPositionOrdinal();
        if (raceIndex >= 6)
            return "Cup Over, " + position;
        return "Race " + (raceIndex + 1) + ", " + position;
    }

    /**
     * Counts rivals (indices 1 to 5) whose finishOrder value is at least the player's, so a higher
     * value ranks the player better and a tie puts the rival ahead. Example: player 7 against 9,
     * 7, 3, 2, 1 counts 9 and 7, giving 2 and "3rd"; five rivals give at most 5, which falls
     * through to "6th".
     */
    public final String getPositionOrdinal() {
        int position = 0;
        for (int i = 1; i < finishOrder.length; i++) {
            if (finishOrder[0] <= finishOrder[i])
                position++;
        }
        return position == 0 ? "1st" : position == 1 ?
                "2nd" : position == 2 ? "3rd" : position == 3 ?
                "4th" : position == 4 ? "5th" :
                "6th";
    }

    /**
     * Starts the cup over and sets the rivals' values (indices 1 to 5) for the current difficulty.
     */
    public final void reset() {
        raceIndex = 0;
        // With every entry at 0, each rival ties with the player, so getPositionOrdinal reports
        // "6th" until new values are written.
        Arrays.fill(finishOrder, 0);
        // Writes 0, 1, 2, 3, 4 into positions, bounded by its own length of five.
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        // The four blocks below are separate ifs, but their levels exclude each other, so at most
        // one runs; none of them writes index 0.
        final int level = difficulty;
        // Level 1 keeps every rival on tyre type 3 and engine, brake and suspension 1; racer 3
        // gets grip 0 and gear 2, and racers 1, 3 and 5 get aero 2.
        if (level == 1) {
            tyreTypes[1] = 3;
            tyreTypes[2] = 3;
            tyreTypes[3] = 3;
            tyreTypes[4] = 3;
            tyreTypes[5] = 3;
            tyreGrip[1] = 1;
            tyreGrip[2] = 1;
            tyreGrip[3] = 0;
            tyreGrip[4] = 1;
            tyreGrip[5] = 1;
            engineLevels[1] = 1;
            engineLevels[2] = 1;
            engineLevels[3] = 1;
            engineLevels[4] = 1;
            engineLevels[5] = 1;
            gearLevels[1] = 1;
            gearLevels[2] = 1;
            gearLevels[3] = 2;
            gearLevels[4] = 1;
            gearLevels[5] = 1;
            brakeLevels[1] = 1;
            brakeLevels[2] = 1;
            brakeLevels[3] = 1;
            brakeLevels[4] = 1;
            brakeLevels[5] = 1;
            aeroLevels[1] = 2;
            aeroLevels[2] = 1;
            aeroLevels[3] = 2;
            aeroLevels[4] = 1;
            aeroLevels[5] = 2;
            suspensionLevels[1] = 1;
            suspensionLevels[2] = 1;
            suspensionLevels[3] = 1;
            suspensionLevels[4] = 1;
            suspensionLevels[5] = 1;
        }
        // Level 2 sets most rival values to 2; racers 3 and 5 get tyre type 4 with brake and
        // suspension 3, and racers 4 and 5 get engine and aero 3.
        if (level == 2) {
            tyreTypes[1] = 3;
            tyreTypes[2] = 3;
            tyreTypes[3] = 4;
            tyreTypes[4] = 3;
            tyreTypes[5] = 4;
            tyreGrip[1] = 2;
            tyreGrip[2] = 2;
            tyreGrip[3] = 2;
            tyreGrip[4] = 2;
            tyreGrip[5] = 2;
            engineLevels[1] = 2;
            engineLevels[2] = 2;
            engineLevels[3] = 2;
            engineLevels[4] = 3;
            engineLevels[5] = 3;
            gearLevels[1] = 2;
            gearLevels[2] = 2;
            gearLevels[3] = 2;
            gearLevels[4] = 2;
            gearLevels[5] = 2;
            brakeLevels[1] = 2;
            brakeLevels[2] = 2;
            brakeLevels[3] = 3;
            brakeLevels[4] = 2;
            brakeLevels[5] = 3;
            aeroLevels[1] = 2;
            aeroLevels[2] = 2;
            aeroLevels[3] = 2;
            aeroLevels[4] = 3;
            aeroLevels[5] = 3;
            suspensionLevels[1] = 2;
            suspensionLevels[2] = 2;
            suspensionLevels[3] = 3;
            suspensionLevels[4] = 2;
            suspensionLevels[5] = 3;
        }
        // Level 3 puts every rival on tyre type 4, engine 3 and gear 4, with grip, brake, aero and
        // suspension mixing 3 and 4.
        if (level == 3) {
            tyreTypes[1] = 4;
            tyreTypes[2] = 4;
            tyreTypes[3] = 4;
            tyreTypes[4] = 4;
            tyreTypes[5] = 4;
            tyreGrip[1] = 3;
            tyreGrip[2] = 3;
            tyreGrip[3] = 3;
            tyreGrip[4] = 4;
            tyreGrip[5] = 4;
            engineLevels[1] = 3;
            engineLevels[2] = 3;
            engineLevels[3] = 3;
            engineLevels[4] = 3;
            engineLevels[5] = 3;
            gearLevels[1] = 4;
            gearLevels[2] = 4;
            gearLevels[3] = 4;
            gearLevels[4] = 4;
            gearLevels[5] = 4;
            brakeLevels[1] = 3;
            brakeLevels[2] = 3;
            brakeLevels[3] = 4;
            brakeLevels[4] = 3;
            brakeLevels[5] = 4;
            aeroLevels[1] = 3;
            aeroLevels[2] = 3;
            aeroLevels[3] = 3;
            aeroLevels[4] = 4;
            aeroLevels[5] = 4;
            suspensionLevels[1] = 4;
            suspensionLevels[2] = 3;
            suspensionLevels[3] = 3;
            suspensionLevels[4] = 4;
            suspensionLevels[5] = 3;
        }
        // Level 4 gives racers 1 and 4 tyre type 5 and all rivals engine 4 and gear 5; grip,
        // brake, aero and suspension alternate 4, 5, 4, 5, 4.
        if (level == 4) {
            tyreTypes[1] = 5;
            tyreTypes[2] = 4;
            tyreTypes[3] = 4;
            tyreTypes[4] = 5;
            tyreTypes[5] = 4;
            tyreGrip[1] = 4;
            tyreGrip[2] = 5;
            tyreGrip[3] = 4;
            tyreGrip[4] = 5;
            tyreGrip[5] = 4;
            engineLevels[1] = 4;
            engineLevels[2] = 4;
            engineLevels[3] = 4;
            engineLevels[4] = 4;
            engineLevels[5] = 4;
            gearLevels[1] = 5;
            gearLevels[2] = 5;
            gearLevels[3] = 5;
            gearLevels[4] = 5;
            gearLevels[5] = 5;
            brakeLevels[1] = 4;
            brakeLevels[2] = 5;
            brakeLevels[3] = 4;
            brakeLevels[4] = 5;
            brakeLevels[5] = 4;
            aeroLevels[1] = 4;
            aeroLevels[2] = 5;
            aeroLevels[3] = 4;
            aeroLevels[4] = 5;
            aeroLevels[5] = 4;
            suspensionLevels[1] = 4;
            suspensionLevels[2] = 5;
            suspensionLevels[3] = 4;
            suspensionLevels[4] = 5;
            suspensionLevels[5] = 4;
        }
    }
}
