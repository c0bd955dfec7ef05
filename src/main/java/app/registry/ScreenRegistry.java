/*
 * Sets up the game manager: it loads saved config and game data, fills in defaults, tunes graphics
 * to the screen size once, saves, then builds the fifteen screens in fixed slots. Exceptions
 * inside the setup block and inside the screen list are printed instead of thrown.
 * detectQualityLevel gives a few device models a fixed level and picks a fallback for all others
 * by API level.
 */
package app.registry;

import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.LapStats;
import app.race.CarSelectScreen;
import app.race.CareerMenu;
import app.race.GhostSelectScreen;
import app.race.LanGameScreen;
import app.race.OptionsScene;
import app.race.SplashScreen;
import app.race.TrackSelectMenu;
import app.race.UpgradeScreen;
import app.screen.AdScreen;
import app.screen.DemoClassSelectMenu;
import app.screen.HubScreen;
import app.screen.MainMenuScreen;
import app.screen.MenuScreen;
import app.screen.RaceOverScreen;
import app.screen.TrackSelectScreen;
import game.GameConfig;
import game.GameManager;
import game.RenderGroups;

import java.util.HashMap;

public final class ScreenRegistry extends GameManager {

    @Override
    public final void create() {
        // One slot per screen added below, indices 0 to 14.
        scenes = new Scene[15];

        GameManager.loadConfig();

        GameManager.loadConfig3();

        this.loadGameData();
        try {
            // Missing stats are created and saved at once; a failed save is only printed.
            if (GameManager.achievements == null) {
                GameManager.achievements = new LapStats();
                try {
                    ResourceManager.saveSerializable("achievements", null, GameManager.achievements);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            if (GameManager.config == null) {
                (GameManager.config = new GameConfig()).antialias = 1;
            }
            int i = Screen.screenSize;
            // Tuning runs once, then autoConfigured stops it: screenSize 720 gives level 4 with
            // bloomOn and dofOn set, 500 gives level 2 with both off, and 640 gives level 4 with
            // both off, because they need a size above 640.
            if(Screen.screenSize >= 400 && !GameManager.config.autoConfigured){
                if (i >= 640) GameManager.config.targetLevel = 4;
                else if(i>=400) GameManager.config.targetLevel = 2;
                GameManager.config.bloomOn = i > 640;
                GameManager.config.dofOn = i > 640;
                GameManager.config.autoConfigured = true;
            }

            saveConfig();
            this.saveConfig3();
            // A true result from initRenderers resets antialias and saves the config a second
            // time.
            if (GameManager.config.initRenderers()) {
                // mode 1 on displays larger than 3.5, otherwise mode 0
                GameManager.config.antialias = Screen.screenSizeInches > 3.5 ? 1 : 0;
                this.saveConfig();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        GameManager.config.rendererSets[0].onCupCompleted();
        RenderGroups.initGroups();
        // Copied into Screen so that rendering reads the chosen level.
        Screen.detailLevel = GameManager.config.targetLevel;
        // controlType 1 turns the tilt control on; any other value turns it off.
        this.setControlMode(GameManager.config.controlType == 1);


        try {
            // Each screen is registered with its slot index and name, in slot order; if a
            // constructor throws, the screens after it are not added.
            this.addScene(0, "opening", new SplashScreen(this));
            this.addScene(1, "racing", new RaceOverScreen(this));
            this.addScene(2, "menu", new MainMenuScreen(this));
            this.addScene(3, "options", new OptionsScene(this));
            this.addScene(4, "cupMenu", new TrackSelectScreen(this));
            this.addScene(5, "trackMenu", new TrackSelectMenu(this));
            this.addScene(6, "carMenu", new CarSelectScreen(this));
            this.addScene(7, "ghostMenu", new GhostSelectScreen(this));
            this.addScene(8, "raceOver", new AdScreen(this));
            this.addScene(9, "upgradeMenu", new UpgradeScreen(this));
            this.addScene(10, "classMenu", new DemoClassSelectMenu(this));
            this.addScene(11, "multiplayer", new LanGameScreen(this));
            this.addScene(12, "careerMenu", new CareerMenu(this));
            this.addScene(13, "career", new HubScreen(this));
            this.addScene(14, "adMenu", new MenuScreen(this));
        } catch (Throwable e) {
            System.out.println(e);
        }
    }

    @Override
    public final int detectQualityLevel(){
        // Models listed here get level 4 whatever the API level.
        HashMap map = new HashMap();
        map.put("GT-I9100", 4);
        map.put("GT-I9300", 4);
        map.put("GT-I9000", 4);
        String model = Screen.deviceModel;
        int fallback = 2;
        // Unlisted devices get 3 above API 10 and 2 otherwise, so an unlisted model on API 9 gets
        // 2.
        if (Screen.apiLevel > 10) {
            fallback = 3;
        }
        return map.containsKey(model) ? (Integer) map.get(model) : fallback;
    }

}
