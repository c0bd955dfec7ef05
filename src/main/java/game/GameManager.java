/*
 * Starts the game and keeps the loaded state in static fields that the scenes read. create
 * initialises the car specs, then loads achievements, config, render groups and career saves. It
 * then applies first-launch quality choices, writes everything back and registers fifteen scenes.
 * Each loader prefers a legacy serialized file and rewrites it through its codec when found. Save
 * methods swallow their exceptions, so a failed write never stops startup.
 */
package game;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.race.AdjustMenuScreen;
import app.race.CareerMenu;
import app.race.CareerScreen;
import app.race.CarSelectScreen;
import app.race.ClassSelectMenu;
import app.race.CupSelectScene;
import app.race.GhostSelectScreen;
import app.race.LanGameScreen;
import app.race.MainMenuScreen;
import app.race.OptionsScene;
import app.race.RaceResultScreen;
import app.race.RaceScene;
import app.race.SplashScreen;
import app.race.TrackSelectMenu;
import app.race.UpgradeScreen;

import audio.SoundManager;

import codec.ConfigSerializer;
import codec.RenderGroupsSerializer;

import java.util.HashMap;

import settings.SecondarySettings;

import app.career.Career;
import app.career.LapStats;
import app.career.SaveData;

import api.StateSerializer;

public class GameManager extends GameContext {

    /**
     * loadConfig leaves this null only when an exception escapes its reads; create then replaces
     * it with a new config.
     */
    public static GameConfig config;
    /**
     * saveGameData dereferences this, so a null value makes the whole save count as failed.
     */
    public static SaveData gameData;
    public static RenderGroups config3;
    public static LapStats achievements;
    public static ConfigSerializer configCodec = new ConfigSerializer();
    public static StateSerializer careerCodec = new StateSerializer(3);

    public static StateSerializer achievementsCodec = new StateSerializer(2);
    public static RenderGroupsSerializer config3Codec = new RenderGroupsSerializer();

    /**
     * A legacy serialized "config" is preferred. When one exists, it is rewritten through the
     * codec to "configNew" and deleted only after that write succeeds.
     */
    public static void loadConfig() {
        try {
            config = (GameConfig) ResourceManager.readSerializable("config");
            if (config == null) {
                config = (GameConfig) ResourceManager.readWithReader("configNew", configCodec);
            } else {
                // Migrate the legacy serialized config to the codec-based file.
                GameManager.saveConfig();
                if (!configWriteFailed) {
                    ResourceManager.deleteFile("config");
                }
            }
            // Neither file gave a config, so a fresh one with antialiasing on is used. It is not
            // saved here; create saves it.
            if (config == null) {
                config = new GameConfig();
                config.antialias = 1;
            }
            SoundManager.getInstance().soundEffectsOn = 1 == config.soundOn;
            SoundManager.getInstance().musicOn = 1 == config.musicOn;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    @Override
    public void create() {
        // Fifteen slots, one for each scene index 0 to 14 registered at the end of create.
        this.scenes = new Scene[15];
        // The cars come first: loading a Career reads them (Career.TYRE_TABLE).
        GameConfig.initCars();
        try {
            // A legacy achievements object is written back through the codec by saveAchievements.
            // Exceptions are ignored, and a null result becomes a new LapStats when
            // saveAchievements runs.
            achievements = (LapStats) ResourceManager.readSerializable("achievements");
            if (achievements == null) {
                achievements = (LapStats) ResourceManager.readWithReader("achievements", achievementsCodec);
            } else {
                GameManager.saveAchievements();
            }
        } catch (Exception exception) {
        }
        // The config must be loaded before initRenderers. initRenderers fills
        // the groups that RenderGroups.initGroups reads further down.
        GameManager.loadConfig();
        GameManager.loadConfig3();
        loadGameData();
        try {
            EngineRenderer.secondarySettings = (SecondarySettings) ResourceManager.loadSerializable("config2", "/Android/data/example.racegame/files/", SecondarySettings.class);
        } catch (Exception excecao) {
            System.out.println(excecao);
        }
        try {
            if (config == null) {
                config = new GameConfig();
                config.antialias = 1;
            }
            int screenSize = Screen.screenSize;
            // Runs only once per config. A size of 640 or more gives level 4, and 400-639 gives
            // level 2. Bloom and depth of field need more than 640, so exactly 640 gets level
            // 4 with both off.
            if (screenSize >= 400) {
                if (!config.autoConfigured) {
                    if (screenSize >= 640) {
                        config.targetLevel = 4;
                    } else if (screenSize >= 400) {
                        config.targetLevel = 2;
                    }
                    boolean z = screenSize > 640 ? true : false;
                    config.bloomOn = z;
                    z = screenSize > 640 ? true : false;
                    config.dofOn = z;
                    config.autoConfigured = true;
                }
            }
            GameManager.saveAchievements();
            GameManager.saveConfig();
            GameManager.saveConfig3();
            // When initRenderers had to create defaults, the level from detectQualityLevel
            // replaces the screen-size level chosen above, and the config is saved again.
            if (config.initRenderers()) {
                config.targetLevel = this.detectQualityLevel();
                config.antialias = Screen.performanceRating > 3.5 ? 1 : 0;
                GameManager.saveConfig();
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
        RenderGroups.initGroups();
        Screen.detailLevel = config.targetLevel;
        // Passes true only when controlType is 1.
        setControlMode(1 == config.controlType);
        try {
            // Scene indices match the slots of the array created at the start. A failure in any
            // constructor stops the remaining registrations and is only printed.
            addScene(0, "opening", new SplashScreen(this));
            addScene(1, "racing", new RaceScene(this));
            addScene(2, "menu", new MainMenuScreen(this));
            addScene(3, "options", new OptionsScene(this));
            addScene(4, "cupMenu", new CupSelectScene(this));
            addScene(5, "trackMenu", new TrackSelectMenu(this));
            addScene(6, "carMenu", new CarSelectScreen(this));
            addScene(7, "ghostMenu", new GhostSelectScreen(this));
            addScene(8, "raceOver", new RaceResultScreen(this));
            addScene(9, "upgradeMenu", new UpgradeScreen(this));
            addScene(10, "classMenu", new ClassSelectMenu(this));
            addScene(11, "multiplayer", new LanGameScreen(this));
            addScene(12, "careerMenu", new CareerMenu(this));
            addScene(13, "career", new CareerScreen(this));
            addScene(14, "tvadjustScene", new AdjustMenuScreen(this));
        } catch (Throwable e) {
            System.out.println(e);
        }
    }

    /**
     * Follows loadConfig's legacy-then-codec order and falls back to a new RenderGroups when
     * neither read returns one. A legacy object is resaved, but no file is deleted. Exceptions are
     * ignored, which can leave config3 null until saveConfig3 creates one.
     */
    public static void loadConfig3() {
        try {
            config3 = (RenderGroups) ResourceManager.readSerializable("config3");
            if (config3 == null) {
                RenderGroups config22 = (RenderGroups) ResourceManager.readWithReader("config3", config3Codec);
                config3 = config22;
                if (config22 == null) {
                    config3 = new RenderGroups();
                }
            } else {
                GameManager.saveConfig3();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts at 2 and raises that to 3 when memoryClass exceeds 10; an exact device-model match in
     * qualityByDevice overrides both, so a listed model gets 4 even with little memory.
     */
    public int detectQualityLevel() {
        String devModel = Screen.deviceModel;
        int memClass = EngineRenderer.memoryClass;
        int defLevel = 2;
        if (memClass > 10) {
            defLevel = 3;
        }
        if (qualityByDevice.containsKey(devModel)) {
            defLevel = (Integer) qualityByDevice.get(devModel);
        }
        return defLevel;

    }

    public static void saveAchievements() {
        if (achievements == null) {
            achievements = new LapStats();
        }

        try {
            ResourceManager.saveWithWriter("achievements", achievementsCodec, achievements);
        } catch (Throwable t) {
        }
    }

    /**
     * Cleared at the start of each saveConfig and set when the write throws; loadConfig reads it
     * right after saving.
     */
    private static boolean configWriteFailed;

    public static void saveConfig() {
        configWriteFailed = false;
        try {
            ResourceManager.saveWithWriter("configNew", configCodec, config);
        } catch (Throwable t) {
            configWriteFailed = true;
        }

    }

    public static void saveConfig3() {
        if (config3 == null) {
            config3 = new RenderGroups();
        }
        try {
            ResourceManager.saveWithWriter("config3", config3Codec, config3);
        } catch (Exception e) {
        }

    }

    private static boolean gameDataWriteFailed;

    /**
     * Each of the three slots is written to its file, or that file is deleted when the slot is
     * null. The first exception stops the remaining slots and sets gameDataWriteFailed, so
     * loadGameData keeps the legacy file.
     */
    public static void saveGameData() {
        gameDataWriteFailed = false;
        try {

            if (gameData.primarySave != null) {
                ResourceManager.saveWithWriter("gamedata1", careerCodec, gameData.primarySave);
            } else {
                ResourceManager.deleteFile("gamedata1");
            }

            if (gameData.backupSave != null) {
                ResourceManager.saveWithWriter("gamedata2", careerCodec, gameData.backupSave);
            } else {
                ResourceManager.deleteFile("gamedata2");
            }
            if (gameData.autoSave != null) {
                ResourceManager.saveWithWriter("gamedata3", careerCodec, gameData.autoSave);
            } else {
                ResourceManager.deleteFile("gamedata3");
            }

        } catch (Throwable t) {
            gameDataWriteFailed = true;
        }

    }

    /**
     * A legacy single gamedata object is preferred: saveGameData splits it into the three codec
     * files, and the legacy file is removed only if that save succeeded. Otherwise a new SaveData
     * is filled from the three codec files.
     */
    public final void loadGameData() {
        try {
            gameData = (SaveData) ResourceManager.readSerializable("gamedata");
            if (gameData == null) {
                gameData = new SaveData();
                gameData.primarySave = (Career) ResourceManager.readWithReader("gamedata1", careerCodec);
                gameData.backupSave = (Career) ResourceManager.readWithReader("gamedata2", careerCodec);
                gameData.autoSave = (Career) ResourceManager.readWithReader("gamedata3", careerCodec);
            } else {
                saveGameData();
                if (!gameDataWriteFailed) {
                    ResourceManager.deleteFile("gamedata");
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Maps a device model to a level; detectQualityLevel looks it up with the exact
     * Screen.deviceModel string as key.
     */
    public static final HashMap qualityByDevice = new HashMap();

    static {
        Integer qualitySlot = 4;
        qualityByDevice.put("GT-I9100", qualitySlot);
        qualityByDevice.put("GT-I9300", qualitySlot);
        qualityByDevice.put("GT-I9000", qualitySlot);
        qualityByDevice.put("GT-N7000", qualitySlot);
        qualityByDevice.put("TF201", qualitySlot);
        qualityByDevice.put("NEXUS 7", qualitySlot);

    }
}
