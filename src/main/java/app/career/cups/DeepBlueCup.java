/*
 * Configures the Deep Blue cup in initCup: six track entries from gameConfig.renderers, three
 * cars, handling 0.03, speed factor 0.89 and a 30-point qualifying mark. getMessages returns the
 * intro array only for (0, 0).
 */
package app.career.cups;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public final class DeepBlueCup extends Cup {
    public DeepBlueCup(GameConfig gameConfig) {
        super(gameConfig);
    }

    @Override
    public final void initCup(GameConfig gameConfig) {
        this.name = "Deep Blue Cup";
        this.messages = new String[]{"Deep Blue Cup unlocked!\nCar class C unlocked!", "Races have now 5 laps!", "Good work! We are now on Terra. Things are\ngoing to get a little harder from now on.\n", "There is also a new car available for you to buy.\nCerberus is faster and have area damage mines.", "Area damage mines don't least long\nbut have a huge area of damage.\nThey are great for when you are ahead."};
        PlayerRecord[] playerRecordArr = new PlayerRecord[6];
        PlayerRecord[] playerRecordArr2 = gameConfig.renderers;
        // Takes indices 12 to 17, with 16 placed before 15, so the fourth and fifth entries are
        // swapped against index order. gameConfig.renderers needs at least 18 entries.
        playerRecordArr[0] = playerRecordArr2[12];
        playerRecordArr[1] = playerRecordArr2[13];
        playerRecordArr[2] = playerRecordArr2[14];
        playerRecordArr[3] = playerRecordArr2[16];
        playerRecordArr[4] = playerRecordArr2[15];
        playerRecordArr[5] = playerRecordArr2[17];
        this.tracks = playerRecordArr;
        // Offers carSpecs 1, 2 and 3, which needs at least four specs in GameConfig.carSpecs.
        this.cars = new CarSpec[]{GameConfig.carSpecs[1], GameConfig.carSpecs[2], GameConfig.carSpecs[3]};
        this.handling = 0.03f;
        this.speedFactor = 0.89f;
        this.pointsToQualify = 30;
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
