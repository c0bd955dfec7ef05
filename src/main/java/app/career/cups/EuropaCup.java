/*
 * Configures the Europa cup in initCup: six track entries from gameConfig.renderers, three cars,
 * handling 0.025, speed factor 0.88 and a 25-point qualifying mark. getMessages returns the intro
 * array only for (0, 0).
 */
package app.career.cups;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public final class EuropaCup extends Cup {
    public EuropaCup(GameConfig gameConfig) {
        super(gameConfig);
    }

    @Override
    public final void initCup(GameConfig gameConfig) {
        this.name = "Europa Cup";
        this.messages = new String[]{"Europa Cup unlocked!\nCar class D unlocked!", "Well... Congratulations son, you've made it.\n We are now on Europa. It's cold and there's snow everywhere.\n", "Anyway, there is a new car available to buy. \nTank's not fast but handles well and is pretty tough.\n Enough talking... Let's rock!"};
        PlayerRecord[] playerRecordArr = new PlayerRecord[6];
        PlayerRecord[] playerRecordArr2 = gameConfig.renderers;
        // Takes indices 6, 7, 11, 9, 10 and 8 in that order, so the array is not in index order.
        // gameConfig.renderers needs at least 12 entries.
        playerRecordArr[0] = playerRecordArr2[6];
        playerRecordArr[1] = playerRecordArr2[7];
        playerRecordArr[2] = playerRecordArr2[11];
        playerRecordArr[3] = playerRecordArr2[9];
        playerRecordArr[4] = playerRecordArr2[10];
        playerRecordArr[5] = playerRecordArr2[8];
        this.tracks = playerRecordArr;
        // Offers carSpecs 0, 1 and 2.
        this.cars = new CarSpec[]{GameConfig.carSpecs[0], GameConfig.carSpecs[1], GameConfig.carSpecs[2]};
        this.handling = 0.025f;
        this.speedFactor = 0.88f;
        this.pointsToQualify = 25;
    }

    @Override
    public final String[] getMessages(int i, int i2) {
        // Any pair other than (0, 0) returns null.
        if (i2 == 0 && i == 0) {
            return this.messages;
        }
        return null;
    }
}
