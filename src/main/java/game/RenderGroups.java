package game;

import java.io.Serializable;

import app.cars.CarSpec;

/**
 * The boolean flags are stored. The groups are static and rebuilt from GameConfig.carSpecs.
 */
public final class RenderGroups implements Serializable {

    public boolean available = false;
    public boolean busy = false;
    public boolean enabledC = false;
    public boolean enabledD = false;
    /** The time-trial classes: Novice {0,1}, Racer {2,3} and Expert {4,5} of carSpecs. */
    public static CarSpec[] groupOne;
    public static CarSpec[] groupThree;
    public static CarSpec[] groupTwo;

    /**
     * Requires GameConfig.initCars to have filled carSpecs.
     */
    public static void initGroups() {
        groupOne = new CarSpec[]{GameConfig.carSpecs[0], GameConfig.carSpecs[1]};
        groupTwo = new CarSpec[]{GameConfig.carSpecs[2], GameConfig.carSpecs[3]};
        groupThree = new CarSpec[]{GameConfig.carSpecs[4], GameConfig.carSpecs[5]};
    }

}
