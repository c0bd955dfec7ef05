/*
 * Configures the Dark Colony cup in initCup: six track entries from gameConfig.renderers, three
 * cars, handling 0.03, speed factor 0.9 and a 35-point qualifying mark. getMessages serves only
 * the intro text.
 */
package app.career.cups;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public final class DarkColonyCup extends Cup {
    public DarkColonyCup(GameConfig gameConfig) {
        super(gameConfig);
    }

    @Override
    public final void initCup(GameConfig gameConfig) {
        this.name = "Dark Colony Cup";
        this.messages = new String[]{"Dark Colony Cup unlocked!\nCar class B unlocked!", "Hey... you are doing great. We have now\nreached Dark Colony. Don't give up now... you are\nvery close to\nbecoming the ultimate champion.", "Guess what... you have access to a new car to buy.\nThor is a well armed and still very fast car."};
        // Takes indices 24 through 29 in ascending order, so gameConfig.renderers needs at least
        // 30 entries or this throws.
        PlayerRecord[] playerRecordArr = new PlayerRecord[6];
        PlayerRecord[] playerRecordArr2 = gameConfig.renderers;
        playerRecordArr[0] = playerRecordArr2[24];
        playerRecordArr[1] = playerRecordArr2[25];
        playerRecordArr[2] = playerRecordArr2[26];
        playerRecordArr[3] = playerRecordArr2[27];
        playerRecordArr[4] = playerRecordArr2[28];
        playerRecordArr[5] = playerRecordArr2[29];
        this.tracks = playerRecordArr;
        // Offers carSpecs 2, 3 and 4, and raises the qualifying mark from the base default of 20
        // to 35.
        this.cars = new CarSpec[]{GameConfig.carSpecs[2], GameConfig.carSpecs[3], GameConfig.carSpecs[4]};
        this.handling = 0.03f;
        this.speedFactor = 0.9f;
        this.pointsToQualify = 35;
    }

    @Override
    public final String[] getMessages(int i, int i2) {
        // Only (0, 0) returns text; every other pair returns null.
        if (i2 == 0 && i == 0) {
            return this.messages;
        }
        return null;
    }
}
