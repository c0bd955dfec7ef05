package game;

import java.io.Serializable;

import app.layout.Color;
import app.layout.SceneNode2;

import app.cars.CarSpec;
import app.cars.AvengerSpec;
import app.cars.CerberusSpec;
import app.cars.HawkSpec;
import app.cars.MercenarySpec;
import app.cars.TankSpec;
import app.cars.ThorSpec;

import records.GhostRecord;
import records.LapRecord;
import records.PlayerRecord;
import records.RaceRecord;

import app.career.cups.AridPlainsCup;
import app.career.cups.Cup;
import app.career.cups.DarkColonyCup;
import app.career.cups.DeepBlueCup;
import app.career.cups.EuropaCup;
import app.career.cups.VolcanoCup;

import app.assets.Screen;

/**
 * Stored through Java serialization and the config codec. The static car-spec fields are not part
 * of the stored state and are rebuilt by initRenderers.
 */
public final class GameConfig implements Serializable {

    public static final Color defaultColor = new Color(Color.WHITE);
    /**
     * Holds the same entries in the same order as the array initRenderers creates; the two lists
     * must stay in step.
     */
    public static PlayerRecord[] defaultRecords = new PlayerRecord[]{new RaceRecord(3), new LapRecord(7), new GhostRecord(7), new LapRecord(8), new RaceRecord(8), new GhostRecord(8), new LapRecord(9), new RaceRecord(9), new GhostRecord(9), new LapRecord(0), new RaceRecord(0), new GhostRecord(0), new LapRecord(1), new RaceRecord(1), new GhostRecord(1), new LapRecord(2), new RaceRecord(2), new GhostRecord(2), new LapRecord(3), new GhostRecord(3), new LapRecord(4), new RaceRecord(4), new GhostRecord(4), new LapRecord(5), new RaceRecord(5), new GhostRecord(5), new LapRecord(6), new RaceRecord(6), new GhostRecord(6), new RaceRecord(7)};

    /**
     * 1 means on, as read by loadConfig.
     */
    public int sound = 1;
    public int music = 1;
    public PlayerRecord[] renderers;
    public int difficulty = 0;
    /**
     * Only the value 1 makes create() call setControlMode(true).
     */
    public int controlMode = 2;
    public int steerAssist = 0;
    public int brightness = 0;
    public int detailLevel = 1;
    /**
     * initRenderers resets any volume below 0.3 to 0.6.
     */
    public float volume = 0.6f;
    public String label;

    public int resolutionIndex = 0;

    public int antialias = 0;
    public int graphicsQuality = 2;
    public int cameraMode = 3;
    public boolean textureBoost = false;
    public boolean highDetail = false;
    public boolean autoConfigured = false;
    /**
     * Starts at 2. The constructor raises it to 3 when memoryClass is above 10, and create() may
     * override it from screen size or device.
     */
    public int targetLevel = 2;
    public Cup[] rendererSets;
    public static transient CarSpec[] allSpecs;
    public static transient CarSpec[] groupA;
    public static transient CarSpec[] groupB;
    public static transient CarSpec[] groupC;
    public static transient CerberusSpec cerberus;
    public static transient MercenarySpec mercenary;
    public static transient ThorSpec thor;
    public static transient HawkSpec hawk;
    public static transient AvengerSpec avenger;
    public static transient CarSpec[] specGroups;
    public static transient CarSpec[] groupY;
    public static transient CarSpec[] groupZ;

    /**
     * Field initialisers run before this body, so the 2 above is replaced only when memoryClass
     * exceeds 10.
     */
    public GameConfig() {
        if (Screen.memoryClass > 10) {
            this.targetLevel = 3;
        }
    }

    /**
     * All sizes derive from screen height. A and B are 0.2h squares, and C-F are 0.3h by 0.15h.
     * With h = 480, unitSize is 144 and B is 96 wide. Index 2 enlarges A and B to 0.3h tall and
     * splits the screen into halves.
     */
    public static void layoutWidgets(int layout, int index, boolean flipY, boolean spread, SceneNode2 widgetA, SceneNode2 widgetB, SceneNode2 widgetC, SceneNode2 widgetD, SceneNode2 widgetE, SceneNode2 widgetF, float margin) {
        float screenHeight = Screen.screenHeight;
        widgetB.width = screenHeight * 0.2f;
        widgetB.height = screenHeight * 0.2f;
        widgetA.width = screenHeight * 0.2f;
        widgetA.height = 0.2f * screenHeight;
        widgetD.width = screenHeight * 0.3f;
        widgetD.height = screenHeight * 0.15f;
        widgetC.width = screenHeight * 0.3f;
        widgetC.height = screenHeight * 0.15f;
        widgetE.width = screenHeight * 0.3f;
        widgetE.height = screenHeight * 0.15f;
        float unitSize = screenHeight * 0.3f;
        widgetF.width = unitSize;
        widgetF.height = 0.15f * screenHeight;
        if (index == 2) {
            widgetB.height = screenHeight * 0.3f;
            float tallHeight = widgetA.height = 0.3f * screenHeight;
            widgetB.y = screenHeight - widgetB.height - margin;
            widgetA.y = screenHeight - tallHeight - margin;

            if (flipY) {
                float widthB = widgetB.width;
                widgetB.x = widthB * 0.1f;

                if (!spread) {
                    widgetA.x = Screen.screenWidth * 0.5f - widthB * 1.1f;
                } else {
                    widgetA.x = widthB * 2.0f;
                }
            } else {
                float screenWidth = Screen.screenWidth;
                float widthB = widgetB.width;
                widgetB.x = widthB * 0.1f + screenWidth * 0.5f;
                float offset = widthB * 1.1f;
                if (spread) {
                    widgetA.x = offset + screenWidth;
                } else {
                    widgetA.x = screenWidth - offset;
                }
            }
        } else {
            widgetB.x = widgetB.width * 0.1f;
            widgetB.y = screenHeight - widgetB.height - margin;
            widgetA.x = Screen.screenWidth - widgetA.width * 1.1f;
            widgetA.y = Screen.screenHeight - widgetA.height - margin;
        }

        // Every branch below assigns right before it is read.
        float right;
        if (index == 2) {
            float bottom = Screen.screenHeight;
            widgetD.y = bottom - widgetD.height * 1.0f - margin;
            widgetC.y = bottom - widgetC.height * 1.0f - margin;
            widgetE.y = bottom - widgetE.height * 2.0f - margin;
            widgetF.y = bottom - widgetF.height * 2.0f - margin;

            float left;
            if (spread) {
                if (flipY) {
                    left = Screen.screenWidth - 2.1f * unitSize;
                } else {
                    left = unitSize * 0.1f;
                }

                if (!flipY) {
                    right = unitSize * 1.1f;
                } else {
                    right = Screen.screenWidth - 1.1f * unitSize;
                }
            } else {
                if (flipY) {
                    left = unitSize * 0.1f + Screen.screenWidth * 0.5f;
                } else {
                    left = unitSize * 0.1f;
                }

                float limit;
                if (!flipY) {
                    limit = Screen.screenWidth * 0.5f;
                } else {
                    limit = Screen.screenWidth;
                }
                right = limit - 1.1f * unitSize;
            }

            // Layouts 1 and 3+ set all four widgets and return. Layouts 0 and 2 fall through to
            // the shared widgetF and widgetE assignments.
            if (layout != 0) {
                if (layout == 1) {
                    widgetC.x = left;
                    widgetD.x = right - unitSize * 0.1f;
                    widgetF.x = right;
                    widgetE.x = unitSize * 0.1f + left;
                    return;
                }
                if (layout != 2) {
                    widgetC.x = right - unitSize * 0.1f;
                    widgetD.x = left;
                    widgetF.x = right;
                    widgetE.x = unitSize * 0.1f + left;
                    return;
                }
                widgetC.x = right - unitSize * 0.1f;
                widgetD.x = left;
            } else {
                widgetC.x = left;
                widgetD.x = right - unitSize * 0.1f;
            }
            widgetF.x = unitSize * 0.1f + left;
        } else {
            // All of C-F sit in one row 2.3 of their heights above the bottom. With h = 480 and w
            // = 800, first = 14.4, second = 158.4, right = 497.6 and last = 641.6.
            float bottom = Screen.screenHeight;
            widgetD.y = bottom - widgetD.height * 2.3f - margin;
            widgetC.y = bottom - widgetC.height * 2.3f - margin;
            widgetE.y = bottom - widgetE.height * 2.3f - margin;
            widgetF.y = bottom - widgetF.height * 2.3f - margin;
            float first = 0.1f * unitSize;
            float second = unitSize * 1.1f;
            float screenWidth = Screen.screenWidth;
            right = screenWidth - 2.1f * unitSize;
            float last = screenWidth - unitSize * 1.1f;
            if (layout != 0) {
                if (layout == 1) {
                    widgetC.x = first;
                    widgetD.x = second;
                    widgetE.x = last;
                    widgetF.x = right;
                    return;
                }
                widgetD.x = first;
                widgetC.x = second;
                if (layout != 2) {
                    widgetE.x = last;
                    widgetF.x = right;
                    return;
                }
            } else {
                widgetC.x = first;
                widgetD.x = second;
            }
            widgetF.x = last;
        }
        // Shared tail for every layout that did not return early.
        widgetE.x = right;
    }


    /** Rebuilds the car specs and groups; returns true if default records or cups had to be created. */
    public final boolean initRenderers() {
        // Returns true when the records were null or there were fewer than five cups. Spec objects
        // are recreated on every call.
        boolean wasDefault;
        if (this.volume < 0.3f) {
            this.volume = 0.6f;
        }

        wasDefault = false;
        if (this.renderers == null) {
            this.renderers = new PlayerRecord[]{new RaceRecord(3), new LapRecord(7), new GhostRecord(7), new LapRecord(8), new RaceRecord(8), new GhostRecord(8), new LapRecord(9), new RaceRecord(9), new GhostRecord(9), new LapRecord(0), new RaceRecord(0), new GhostRecord(0), new LapRecord(1), new RaceRecord(1), new GhostRecord(1), new LapRecord(2), new RaceRecord(2), new GhostRecord(2), new LapRecord(3), new GhostRecord(3), new LapRecord(4), new RaceRecord(4), new GhostRecord(4), new LapRecord(5), new RaceRecord(5), new GhostRecord(5), new LapRecord(6), new RaceRecord(6), new GhostRecord(6), new RaceRecord(7)};
            wasDefault = true;
        }
        GameConfig.cerberus = new CerberusSpec();
        GameConfig.mercenary = new MercenarySpec();
        GameConfig.thor = new ThorSpec();
        GameConfig.avenger = new AvengerSpec();
        GameConfig.hawk = new HawkSpec();
        TankSpec tank = new TankSpec();
        CarSpec[] specs = new CarSpec[6];
        GameConfig.allSpecs = specs;
        specs[0] = GameConfig.cerberus;
        specs[1] = GameConfig.mercenary;
        specs[2] = GameConfig.thor;
        specs[3] = GameConfig.avenger;
        specs[4] = GameConfig.hawk;
        specs[5] = tank;
        // Uses a different order than allSpecs. All the group arrays below index into this order,
        // and specGroups must hold six entries.
        GameConfig.specGroups = new CarSpec[]{GameConfig.thor, GameConfig.avenger, tank, GameConfig.mercenary, GameConfig.cerberus, GameConfig.hawk};
        // Fewer than five cups replaces every cup, discarding the stored ones.
        if (this.rendererSets == null || (this.rendererSets.length < 5)) {
            this.rendererSets = new Cup[]{new AridPlainsCup(this), new EuropaCup(this), new DeepBlueCup(this), new DarkColonyCup(this), new VolcanoCup(this)};
            wasDefault = true;
        }

        // Groups are built only while null, so after a second call they still hold the spec
        // objects from the first call.
        if (GameConfig.groupC == null) {
            GameConfig.groupC = new CarSpec[]{GameConfig.specGroups[0], GameConfig.specGroups[1]};
        }
        if (GameConfig.groupB == null) {
            GameConfig.groupB = new CarSpec[]{GameConfig.specGroups[0], GameConfig.specGroups[1], GameConfig.specGroups[2]};
        }
        if (GameConfig.groupA == null) {
            GameConfig.groupA = new CarSpec[]{GameConfig.specGroups[1], GameConfig.specGroups[2], GameConfig.specGroups[3]};
        }
        if (GameConfig.groupZ == null) {
            GameConfig.groupZ = new CarSpec[]{GameConfig.specGroups[2], GameConfig.specGroups[3], GameConfig.specGroups[4]};
        }
        if (GameConfig.groupY == null) {
            GameConfig.groupY = new CarSpec[]{GameConfig.specGroups[3], GameConfig.specGroups[4], GameConfig.specGroups[5]};
        }
        PlayerRecord[] records = this.renderers;
        int recordCount = records.length;
        int position = 0;
        // Every record must be non-null, since init is called on each.
        while (position < recordCount) {
            records[position].init();
            ++position;
        }

        Cup[] cups = this.rendererSets;
        int count = cups.length;
        position = 0;

        while (position < count) {
            cups[position].init(this);
            ++position;
        }

        CarSpec[] allCarSpecs = GameConfig.allSpecs;
        count = allCarSpecs.length;

        for (position = 0; position < count; ++position) {
            allCarSpecs[position].init();
        }

        CarSpec[] groupedSpecs = GameConfig.specGroups;
        count = groupedSpecs.length;

        // specGroups holds the same six objects as allSpecs, so each spec's init runs twice per
        // call.
        for (position = 0; position < count; ++position) {
            groupedSpecs[position].init();
        }

        return wasDefault;
    }


}
