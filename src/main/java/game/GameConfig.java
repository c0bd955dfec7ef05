/*
 * Holds the player's settings and records as a serializable object, and keeps the car specs shared
 * by the whole game in static fields. initCars builds the six spec objects once and fixes their
 * career order in carSpecs. initRenderers must follow it on a loaded config: it replaces missing
 * records or cups with defaults, derives the five class arrays from carSpecs, and then runs init,
 * initCup and populate on everything. layoutWidgets does not touch the stored state; it sizes and
 * places six on-screen control nodes from the current screen size.
 */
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

import app.assets.EngineRenderer;
import app.assets.Screen;

/**
 * Stored through Java serialization and the config codec. The static car-spec fields are not part
 * of the stored state and are built by initCars and initRenderers.
 */
public final class GameConfig implements Serializable {

    public static final Color defaultColor = new Color(Color.WHITE);
    /**
     * Thirty records, one lap, one race and one ghost record for each index 0 to 9, in the same
     * order as the array initRenderers creates when renderers is null.
     */
    public static PlayerRecord[] defaultRecords = new PlayerRecord[]{new RaceRecord(3), new LapRecord(7), new GhostRecord(7), new LapRecord(8), new RaceRecord(8), new GhostRecord(8), new LapRecord(9), new RaceRecord(9), new GhostRecord(9), new LapRecord(0), new RaceRecord(0), new GhostRecord(0), new LapRecord(1), new RaceRecord(1), new GhostRecord(1), new LapRecord(2), new RaceRecord(2), new GhostRecord(2), new LapRecord(3), new GhostRecord(3), new LapRecord(4), new RaceRecord(4), new GhostRecord(4), new LapRecord(5), new RaceRecord(5), new GhostRecord(5), new LapRecord(6), new RaceRecord(6), new GhostRecord(6), new RaceRecord(7)};

    /**
     * 1 turns sound effects on. GameManager.loadConfig sets the sound manager flag only when this
     * equals 1, so any other value counts as off; musicOn works the same way.
     */
    public int soundOn = 1;
    public int musicOn = 1;
    /**
     * Player records, null on a fresh config, in which case initRenderers fills in the thirty
     * defaults. Every element must be non-null, because initRenderers calls init on each one.
     */
    public PlayerRecord[] renderers;
    public int difficulty = 0;
    /**
     * 0 VirtualPad, 1 Sensor, 2 VirtualJoy, 3 VirtualWheel. Only the value 1 makes create() call
     * setControlMode(true).
     */
    public int controlType = 2;
    public int steerAssist = 0;
    public int brightness = 0;
    /** The player's level, shown as "Lvl N" beside the nickname. */
    public int level = 1;
    /**
     * Opacity of the on-screen controls, 0.3 to 1. initRenderers resets any value below 0.3 to 0.6.
     */
    public float controlOpacity = 0.6f;
    /** The nickname; null until the player sets one. */
    public String playerName;
    /** Sensor sensitivity, 0 Low to 3 Very High. */
    public int opacityLevel = 0;
    /** Button layout of the on-screen controls, 0 to 3. */
    public int controlConfig = 0;
    /** 1 puts the steering buttons side by side. */
    public int buttonTogether = 0;

    public int resolutionIndex = 0;

    /**
     * Set to 1 on a config created when nothing could be loaded. Once defaults have been created,
     * GameManager sets it from Screen.performanceRating: 1 above 3.5, otherwise 0.
     */
    public int antialias = 0;
    public int graphicsQuality = 2;
    /** 1 is the chase camera; any other value the classic one. */
    public int chaseCamera = 3;
    /** Post effects: bloom and depth of field. */
    public boolean dofOn = false;
    public boolean bloomOn = false;
    /**
     * Set once GameManager has chosen targetLevel, bloom and depth of field from the screen size,
     * so that step runs only on the first launch with a given stored config.
     */
    public boolean autoConfigured = false;
    /**
     * Detail level copied to Screen.detailLevel at startup. Starts at 2, or 3 when the constructor
     * sees memoryClass above 10, and GameManager may overwrite it from the screen size or from
     * detectQualityLevel.
     */
    public int targetLevel = 2;
    /**
     * The cups. initRenderers discards the whole array for five new cups when it is null or
     * shorter than five, and calls initCup on each entry.
     */
    public Cup[] rendererSets;
    /**
     * All six specs in creation order: cerberus, mercenary, thor, avenger, hawk, then the tank.
     * Being static and transient, it is rebuilt by initCars rather than stored.
     */
    public static transient CarSpec[] allSpecs;
    /** The cars of each class, E to A, as indices into carSpecs: {0,1}, {0,1,2}, {1,2,3}, {2,3,4}, {3,4,5}. */
    public static transient CarSpec[] classCCars;
    public static transient CarSpec[] classDCars;
    public static transient CarSpec[] classECars;
    public static transient CerberusSpec cerberus;
    public static transient MercenarySpec mercenary;
    public static transient ThorSpec thor;
    public static transient HawkSpec hawk;
    public static transient AvengerSpec avenger;
    /**
     * The six cars in the order the cups bring them in (the career's car index). Built once by
     * initCars, before any Career is loaded: Career's rival table reads it.
     */
    public static transient CarSpec[] carSpecs;
    public static transient CarSpec[] classACars;
    public static transient CarSpec[] classBCars;

    public GameConfig() {
        if (EngineRenderer.memoryClass > 10) {
            this.targetLevel = 3;
        }
    }

    /**
     * Sizes and places six control nodes, with posY chosen so that each node's bottom sits margin
     * above the bottom screen edge. A and B are 0.2h squares and C to F are 0.3h by 0.15h, where h
     * is Screen.screenHeight. index 2 selects a compact arrangement confined to one half or to two
     * columns; any other index spreads the nodes across the full width, and layout picks which
     * node goes in which slot.
     */
    public static void layoutWidgets(int layout, int index, boolean flipY, boolean spread, SceneNode2 widgetA, SceneNode2 widgetB, SceneNode2 widgetC, SceneNode2 widgetD, SceneNode2 widgetE, SceneNode2 widgetF, float margin) {
        float screenHeight = Screen.screenHeight;
        widgetB.sizeXScale = screenHeight * 0.2f;
        widgetB.sizeYScale = screenHeight * 0.2f;
        widgetA.sizeXScale = screenHeight * 0.2f;
        widgetA.sizeYScale = 0.2f * screenHeight;
        widgetD.sizeXScale = screenHeight * 0.3f;
        widgetD.sizeYScale = screenHeight * 0.15f;
        widgetC.sizeXScale = screenHeight * 0.3f;
        widgetC.sizeYScale = screenHeight * 0.15f;
        widgetE.sizeXScale = screenHeight * 0.3f;
        widgetE.sizeYScale = screenHeight * 0.15f;
        float unitSize = screenHeight * 0.3f;
        widgetF.sizeXScale = unitSize;
        widgetF.sizeYScale = 0.15f * screenHeight;
        // In the compact arrangement A and B grow to 0.3h tall but keep their 0.2h width.
        if (index == 2) {
            widgetB.sizeYScale = screenHeight * 0.3f;
            float tallHeight = widgetA.sizeYScale = 0.3f * screenHeight;
            widgetB.posY = screenHeight - widgetB.sizeYScale - margin;
            widgetA.posY = screenHeight - tallHeight - margin;

            // With flipY, B sits at the left edge; otherwise B starts at the horizontal middle and
            // A ends 0.1 of B's width short of the right edge. Example on a 1280 by 720 screen: B
            // is 144 wide, so with flipY and no spread, A lands at 640 - 158.4 = 481.6.
            if (flipY) {
                float widthB = widgetB.sizeXScale;
                widgetB.posX = widthB * 0.1f;

                if (!spread) {
                    widgetA.posX = Screen.screenWidth * 0.5f - widthB * 1.1f;
                } else {
                    widgetA.posX = widthB * 2.0f;
                }
            } else {
                float screenWidth = Screen.screenWidth;
                float widthB = widgetB.sizeXScale;
                widgetB.posX = widthB * 0.1f + screenWidth * 0.5f;
                float offset = widthB * 1.1f;
                if (spread) {
                    widgetA.posX = screenWidth - offset;
                } else {
                    widgetA.posX = screenWidth - offset;
                }
            }
        } else {
            widgetB.posX = widgetB.sizeXScale * 0.1f;
            widgetB.posY = screenHeight - widgetB.sizeYScale - margin;
            widgetA.posX = Screen.screenWidth - widgetA.sizeXScale * 1.1f;
            widgetA.posY = Screen.screenHeight - widgetA.sizeYScale - margin;
        }

        float right;
        if (index == 2) {
            float bottom = Screen.screenHeight;
            widgetD.posY = bottom - widgetD.sizeYScale * 1.0f - margin;
            widgetC.posY = bottom - widgetC.sizeYScale * 1.0f - margin;
            widgetE.posY = bottom - widgetE.sizeYScale * 2.0f - margin;
            widgetF.posY = bottom - widgetF.sizeYScale * 2.0f - margin;

            float left;
            // Example with unitSize 216 on a 1280 wide screen: spread with flipY gives left 826.4
            // and right 1042.4; spread alone gives 21.6 and 237.6; flipY alone gives 661.6 and
            // 1042.4; neither gives 21.6 and 402.4.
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

            // Layout 1, and any value above 2, places all four nodes and returns. Layouts 0 and 2
            // set C and D here, then put F beside left and, after the branch, E at right.
            if (layout != 0) {
                if (layout == 1) {
                    widgetC.posX = left;
                    widgetD.posX = right - unitSize * 0.1f;
                    widgetF.posX = right;
                    widgetE.posX = unitSize * 0.1f + left;
                    return;
                }
                if (layout != 2) {
                    widgetC.posX = right - unitSize * 0.1f;
                    widgetD.posX = left;
                    widgetF.posX = right;
                    widgetE.posX = unitSize * 0.1f + left;
                    return;
                }
                widgetC.posX = right - unitSize * 0.1f;
                widgetD.posX = left;
            } else {
                widgetC.posX = left;
                widgetD.posX = right - unitSize * 0.1f;
            }
            widgetF.posX = unitSize * 0.1f + left;
        } else {
            float bottom = Screen.screenHeight;
            // Full-width arrangement: C to F share one row 2.3 node heights up, in columns at
            // 0.1u, 1.1u, width - 2.1u and width - 1.1u. With h = 720 and margin 10 the row sits
            // at 720 - 248.4 - 10 = 461.6.
            widgetD.posY = bottom - widgetD.sizeYScale * 2.3f - margin;
            widgetC.posY = bottom - widgetC.sizeYScale * 2.3f - margin;
            widgetE.posY = bottom - widgetE.sizeYScale * 2.3f - margin;
            widgetF.posY = bottom - widgetF.sizeYScale * 2.3f - margin;
            float first = 0.1f * unitSize;
            float second = unitSize * 1.1f;
            float screenWidth = Screen.screenWidth;
            right = screenWidth - 2.1f * unitSize;
            float last = screenWidth - unitSize * 1.1f;
            // Reading the columns left to right, layout 0 orders C, D, E, F; layout 1 gives C, D,
            // F, E; layout 2 gives D, C, E, F; any other value gives D, C, F, E.
            if (layout != 0) {
                if (layout == 1) {
                    widgetC.posX = first;
                    widgetD.posX = second;
                    widgetE.posX = last;
                    widgetF.posX = right;
                    return;
                }
                widgetD.posX = first;
                widgetC.posX = second;
                if (layout != 2) {
                    widgetE.posX = last;
                    widgetF.posX = right;
                    return;
                }
            } else {
                widgetC.posX = first;
                widgetD.posX = second;
            }
            widgetF.posX = last;
        }
        // Reached only for layouts 0 and 2; the other layouts have already placed E and returned.
        widgetE.posX = right;
    }


    /** Builds the tracks, cups and car groups; returns true if default records or cups had to be created. */
    public final boolean initRenderers() {
        // Returns true when the records were null or there were fewer than five cups. Spec objects
        // are created once, by initCars.
        boolean wasDefault;
        // A stored opacity below the 0.3 minimum is treated as unset and reset to the 0.6 default.
        if (this.controlOpacity < 0.3f) {
            this.controlOpacity = 0.6f;
        }

        wasDefault = false;
        if (this.renderers == null) {
            this.renderers = new PlayerRecord[]{new RaceRecord(3), new LapRecord(7), new GhostRecord(7), new LapRecord(8), new RaceRecord(8), new GhostRecord(8), new LapRecord(9), new RaceRecord(9), new GhostRecord(9), new LapRecord(0), new RaceRecord(0), new GhostRecord(0), new LapRecord(1), new RaceRecord(1), new GhostRecord(1), new LapRecord(2), new RaceRecord(2), new GhostRecord(2), new LapRecord(3), new GhostRecord(3), new LapRecord(4), new RaceRecord(4), new GhostRecord(4), new LapRecord(5), new RaceRecord(5), new GhostRecord(5), new LapRecord(6), new RaceRecord(6), new GhostRecord(6), new RaceRecord(7)};
            wasDefault = true;
        }
        // Must run before the class arrays below, which read carSpecs; it returns at once if the
        // specs already exist.
        GameConfig.initCars();
        if (this.rendererSets == null || (this.rendererSets.length < 5)) {
            // A shorter stored array is replaced entirely, not extended; every new cup is built
            // from this config.
            this.rendererSets = new Cup[]{new AridPlainsCup(this), new EuropaCup(this), new DeepBlueCup(this), new DarkColonyCup(this), new VolcanoCup(this)};
            wasDefault = true;
        }

        // The class arrays are static and built only when null, so they keep the spec objects from
        // the first call for every later config. With carSpecs in career order, class E is
        // mercenary and avenger.
        if (GameConfig.classECars == null) {
            GameConfig.classECars = new CarSpec[]{GameConfig.carSpecs[0], GameConfig.carSpecs[1]};
        }
        if (GameConfig.classDCars == null) {
            GameConfig.classDCars = new CarSpec[]{GameConfig.carSpecs[0], GameConfig.carSpecs[1], GameConfig.carSpecs[2]};
        }
        if (GameConfig.classCCars == null) {
            GameConfig.classCCars = new CarSpec[]{GameConfig.carSpecs[1], GameConfig.carSpecs[2], GameConfig.carSpecs[3]};
        }
        if (GameConfig.classBCars == null) {
            GameConfig.classBCars = new CarSpec[]{GameConfig.carSpecs[2], GameConfig.carSpecs[3], GameConfig.carSpecs[4]};
        }
        if (GameConfig.classACars == null) {
            GameConfig.classACars = new CarSpec[]{GameConfig.carSpecs[3], GameConfig.carSpecs[4], GameConfig.carSpecs[5]};
        }
        PlayerRecord[] records = this.renderers;
        int recordCount = records.length;
        int position = 0;
        while (position < recordCount) {
            records[position].init();
            ++position;
        }

        Cup[] cups = this.rendererSets;
        int count = cups.length;
        position = 0;

        while (position < count) {
            cups[position].initCup(this);
            ++position;
        }

        CarSpec[] allCarSpecs = GameConfig.allSpecs;
        count = allCarSpecs.length;

        for (position = 0; position < count; ++position) {
            allCarSpecs[position].populate();
        }

        CarSpec[] groupedSpecs = GameConfig.carSpecs;
        count = groupedSpecs.length;

        // carSpecs holds the same six objects as allSpecs, so each spec's populate runs twice per
        // call.
        for (position = 0; position < count; ++position) {
            groupedSpecs[position].populate();
        }

        return wasDefault;
    }

    /**
     * Creates the car specs once. GameManager calls it before loading any Career, whose rival table
     * reads carSpecs when the class loads.
     */
    public static void initCars() {
        // carSpecs doubles as the done flag. Once it is set, later calls keep the existing spec
        // objects that the class arrays and RenderGroups already hold.
        if (GameConfig.carSpecs != null) {
            return;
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
        // Uses a different order than allSpecs: the order the cups bring the cars in and the
        // prices rise. The class arrays index into it.
        GameConfig.carSpecs = new CarSpec[]{GameConfig.mercenary, GameConfig.avenger, tank, GameConfig.cerberus, GameConfig.thor, GameConfig.hawk};
    }
}
