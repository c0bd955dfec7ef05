package game;

import java.io.Serializable;

import app.cars.CarSpec;

/**
 * The boolean flags are stored. The groups are static and rebuilt from GameConfig.specGroups.
 */
public final class RenderGroups implements Serializable {

    public boolean enabledA = false;
    public boolean enabledB = false;
    public boolean enabledC = false;
    public boolean enabledD = false;
    public static CarSpec[] groupOne;
    public static CarSpec[] groupThree;
    public static CarSpec[] groupTwo;

    /**
     * Requires GameConfig.initRenderers to have filled specGroups with at least six entries.
     */
    public static void initGroups() {
        groupOne = new CarSpec[]{GameConfig.specGroups[0], GameConfig.specGroups[1]};
        groupTwo = new CarSpec[]{GameConfig.specGroups[2], GameConfig.specGroups[3]};
        groupThree = new CarSpec[]{GameConfig.specGroups[4], GameConfig.specGroups[5]};
    }

}
