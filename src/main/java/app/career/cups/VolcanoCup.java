/*
 * Configures the Volcano cup in initCup: the first six track entries of gameConfig.renderers,
 * three cars, handling 0.03, speed factor 0.91 and a 39-point qualifying mark. getMessages returns
 * the intro array or the static final-message array.
 */
package app.career.cups;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public final class VolcanoCup extends Cup {
    public static String[] finalMessages = new String[]{"This is it. You have made it! \nCongratulations... I knew it from the start!"};

    public VolcanoCup(GameConfig gameConfig) {
        super(gameConfig);
    }

    @Override
    public final void initCup(GameConfig gameConfig) {
        this.name = "Volcano Cup";
        this.messages = new String[]{"Volcano Cup unlocked!\nCar class A unlocked!", "Races have now 6 laps!", "Welcome to Volcano. This will be your final challenge.\nWin this cup and you will be the\nTLR Battle Racing Ultimate champion!!", "And we have a new car available!\nHawk is simply the best car available. Enough said..."};
        PlayerRecord[] playerRecordArr = new PlayerRecord[6];
        PlayerRecord[] playerRecordArr2 = gameConfig.renderers;
        // Takes indices 0 through 5 in ascending order, so gameConfig.renderers needs at least 6
        // entries.
        playerRecordArr[0] = playerRecordArr2[0];
        playerRecordArr[1] = playerRecordArr2[1];
        playerRecordArr[2] = playerRecordArr2[2];
        playerRecordArr[3] = playerRecordArr2[3];
        playerRecordArr[4] = playerRecordArr2[4];
        playerRecordArr[5] = playerRecordArr2[5];
        this.tracks = playerRecordArr;
        // Offers carSpecs 3, 4 and 5, so GameConfig.carSpecs needs at least six entries.
        this.cars = new CarSpec[]{GameConfig.carSpecs[3], GameConfig.carSpecs[4], GameConfig.carSpecs[5]};
        this.handling = 0.03f;
        this.speedFactor = 0.91f;
        this.pointsToQualify = 39;
    }

    @Override
    public final String[] getMessages(int i, int i2) {
        if (i2 == 0 && i == 0) {
            return this.messages;
        }
        // Unlike the other checks, this ignores i2: both (6, 0) and (6, 3) return finalMessages.
        // (0, 0) is caught first by the intro check, and any other pair returns null.
        if (i == 6) {
            return finalMessages;
        }
        return null;
    }
}
