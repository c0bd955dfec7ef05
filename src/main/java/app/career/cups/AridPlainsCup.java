/*
 * Sets up the first career cup: six track entries taken from the shared GameConfig, two cars,
 * handling and speed values, a 20-point qualifying mark, and the text shown at set points of the
 * cup. The Cup constructor calls initCup, so all of this is in place once the object exists.
 * getMessages returns either the intro array or one of the static arrays. onCupCompleted swaps in
 * a longer static cup-end array, which changes what getMessages later returns for the cup-end case
 * in every instance.
 */
package app.career.cups;

import app.cars.CarSpec;
import game.GameConfig;
import records.PlayerRecord;

public final class AridPlainsCup extends Cup {
    /**
     * These arrays are static, so every instance shares them. getMessages returns the array object
     * itself, so a caller that edits an element changes it for all instances.
     */
    public static String[] firstRaceMessages = new String[]{"You've finished your fist race! You also got some money.\n You can get more money with better results and\nwith special race bonuses.", "You can spend this money either improving your car\nwith upgrades or buying a new one.\nJust don't forget that when you buy a new car you\nwill loose all current upgrades and start over.", "Let's get back to work son...\ngood luck on the next race!"};
    public static String[] secondRaceMessages = new String[]{"Cups have 6 races. To qualify to the next one you have to\neither achieve a required number of points or win the cup.\nIf you don't qualify you will have to retry the cup", "But don't worry... practice makes perfect.\nKeep up the good work!"};
    /**
     * This field is not final because onCupCompleted replaces it with a longer array.
     */
    public static String[] cupEndMessages = new String[]{"So... it has come to this!\n When a cup ends you will always have the\n option to retry it.", "If you beat the needed to qualify points or\nfinished first, you will also be able to advance to\nthe next cup", "Keep in mind that playing the new cup will \nunlock a new car and the cup for free play"};

    public AridPlainsCup(GameConfig gameConfig) {
        super(gameConfig);
    }

    @Override
    public final void initCup(GameConfig gameConfig) {
        this.name = "Arid Plains Cup";
        this.messages = new String[]{"Welcome!\n\nThis will be your first cup! We've heard a lot about you.\nLet's see if you can battle race as well as those\nrumors from your home planet tell us.", "SHOTS\nHere are a few things you need to know.\nUse the S button to shoot. Shooting your\nopponents may slow them down and give you race bonuses.", "MINES\nThere are also mines. The M button will release mines.\nMines will also slow your opponents down\nand give you some nice race bonuses.", "TURBOS\nWhen you use the T button you will release a turbo.\nTurbos give you a small boost for some time.", "BRAKING\nDo you need to brake? It turns out that you\nmight eventually need to. Anyway, pressing the\nB button will brake your car.", "You will also see some curve indicators. Those are\na bit tricky...You will need to remember they always\nindicate the direction relative to\nyour controller instead of to your car.", "Well... that's it for now. Let's go race.\nThis first cup will be on the plains from the Aridius\nplanet. Good luck and let's show them."};
        // Takes indices 20, 19, 18, 21, 22 and 23 in that order, so the first three run backwards.
        // gameConfig.renderers needs at least 24 entries, or this throws
        // ArrayIndexOutOfBoundsException.
        PlayerRecord[] playerRecordArr = new PlayerRecord[6];
        PlayerRecord[] playerRecordArr2 = gameConfig.renderers;
        playerRecordArr[0] = playerRecordArr2[20];
        playerRecordArr[1] = playerRecordArr2[19];
        playerRecordArr[2] = playerRecordArr2[18];
        playerRecordArr[3] = playerRecordArr2[21];
        playerRecordArr[4] = playerRecordArr2[22];
        playerRecordArr[5] = playerRecordArr2[23];
        this.tracks = playerRecordArr;
        this.cars = new CarSpec[]{GameConfig.carSpecs[0], GameConfig.carSpecs[1]};
        this.handling = 0.025f;
        this.speedFactor = 0.87f;
        this.pointsToQualify = 20;
    }

    @Override
    public final String[] getMessages(int i, int i2) {
        // Only pairs with i2 equal to 0 return text: i of 0 gives the intro, 1 and 2 give the race
        // notes, and 6 gives the cup-end array. Any other pair returns null, such as (3, 0) or (1,
        // 1), so callers must handle null.
        if (i2 == 0 && i == 0) {
            return this.messages;
        }
        if (i2 == 0 && i == 1) {
            return firstRaceMessages;
        }
        if (i2 == 0 && i == 2) {
            return secondRaceMessages;
        }
        if (i2 == 0 && i == 6) {
            return cupEndMessages;
        }
        return null;
    }

    @Override
    public final void onCupCompleted() {
        // Keeps the three existing lines and adds two more. The field is static and nothing
        // restores it, so every later getMessages(6, 0) call from any AridPlainsCup gets five
        // messages instead of three.
        cupEndMessages = new String[]{"So... it has come to this!\n When a cup ends you will always have the\n option to retry it.", "If you beat the needed to qualify points or\nfinished first, you will also be able to advance to\nthe next cup", "Keep in mind that playing the new cup will \nunlock a new car and the cup for free play", "On this demo version though the career ends here\nand the option to advance is disabled.", "I hope you liked the demo.\nDon't hesitate to help me and buy the full version!\nThanks for playing!!"};
    }
}
