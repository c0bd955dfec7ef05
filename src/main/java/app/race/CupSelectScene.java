/*
 * Runs the cup selection screen. loadResources builds a background layer and a content layer,
 * including a five-item carousel for the first five configured cups, and createObjects loads each
 * cup's preview image. reset selects cup 0 and then calls onFocus, which places every node from
 * the current screen size. When onDetach receives the carousel, it refreshes the preview, lock
 * state, up to six de-duplicated track names and three trophy images for the current index.
 * onApply hands off by writing static fields of RaceScene or TrackSelectMenu and setting
 * host.nextScreen.
 */
package app.race;

import app.input.KeyInput;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.LapStats;
import app.career.cups.Cup;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.Carousel;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;
import java.io.IOException;
import java.util.HashSet;
import net.po.pequenosvelozesttrdemo.R;

/**
 * Listens to the carousel and to both buttons (registered in loadResources), so onApply and
 * onDetach receive those nodes.
 */
public class CupSelectScene extends Scene implements NodeBehavior {

    /**
     * When true, the trophy slots and difficulty labels are shown and filled from the selected
     * cup, and accept takes the class-menu path; reset reads it each time it runs.
     */
    public static boolean hasCups;
    /**
     * When true, accept also opens the track menu with TrackSelectMenu.networked set and
     * traialType cleared; it takes precedence over buttonControl.
     */
    public static boolean touchControl;
    /**
     * When true and touchControl is false, accept opens the track menu with networked cleared and
     * traialType set.
     */
    public static boolean buttonControl;
    
    /**
     * Loaded in loadResources; a slot gets gold, silver or bronze for a value of 3, 2 or 1, and
     * trophyNone for any other value.
     */
    public ImageTexture trophyGold;
    public ImageTexture trophySilver;
    public ImageTexture trophyBronze;
    /**
     * Layer 0 holds only the background sprite; contentGroup, at layer 1, holds every other node.
     */
    public GlRootStage backgroundGroup;
    public GlRootStage contentGroup;
    public SceneNode2 backgroundSprite = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
    /**
     * Slots one, two and three sit beside the easy, normal and hard labels and show a trophy for
     * the selected cup's cupsWon, racesPlayed and bestPosition values, in that order.
     */
    public SceneNode2 trophySlotOne = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
    public SceneNode2 trophySlotTwo = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
    public SceneNode2 trophySlotThree = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
    public TextLabel easyLabel = new TextLabel(Screen.getString(R.string.gen_easy), 0.0F, 0.0F);
    public TextLabel normalLabel = new TextLabel(Screen.getString(R.string.gen_normal), 0.0F, 0.0F);
    public TextLabel hardLabel = new TextLabel(Screen.getString(R.string.gen_hard), 0.0F, 0.0F);
    /**
     * reset rebuilds this text from gameData.difficulty; it starts with the easy wording.
     */
    public TextLabel difficultyLabel = new TextLabel(Screen.getString(R.string.gen_curDiff) + " " + Screen.getString(R.string.gen_easy), 0.0F, 0.0F);
    /**
     * Shown together with lockOverlay over the preview while the selected cup's tier is not
     * unlocked.
     */
    public TextLabel lockedLabel = new TextLabel(Screen.getString(R.string.gen_locked) + "\n" + Screen.getString(R.string.gen_playtounlock), 0.0F, 0.0F);
    /**
     * Indexed like cups and the carousel items: entry i is cup i's preview, loaded into
     * cupTextures[i] in createObjects and released in unloadResources.
     */
    public String[] cupImageFiles = {"cup1.jpg", "cup2.jpg", "cup3.jpg", "cup4.jpg", "cup5.jpg"};
    public ImageTexture[] cupTextures = new ImageTexture[5];
    public SceneNode2 cupPreview = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
    public Quad lockOverlay = new Quad(1, 1);
    public TextButton backButton = new TextButton(Screen.getString(R.string.gen_back), 200.0F, 30.0F);
    public TextButton acceptButton = new TextButton(Screen.getString(R.string.gen_accept), 200.0F, 30.0F);
    public TextLabel titleLabel = new TextLabel(Screen.getString(R.string.cup_select), 0.0F, 0.0F);
    /**
     * Six track-name slots: labels one to three form a column at 5% of the screen width and labels
     * four to six a column at 30%, each on list rows 2 to 4; the starting digits are cleared in
     * loadResources.
     */
    public TextLabel cupTrackLabelOne = new TextLabel("1", 0.0F, 0.0F);
    public TextLabel cupTrackLabelTwo = new TextLabel("2", 0.0F, 0.0F);
    public TextLabel cupTrackLabelThree = new TextLabel("3", 0.0F, 0.0F);
    public TextLabel cupTrackLabelFour = new TextLabel("4", 0.0F, 0.0F);
    public TextLabel cupTrackLabelFive = new TextLabel("5", 0.0F, 0.0F);
    public TextLabel cupTrackLabelSix = new TextLabel("6", 0.0F, 0.0F);
    /**
     * Holds gameData.playerName, which createObjects sets.
     */
    public TextLabel cupNameLabel = new TextLabel("", 0.0F, 0.0F);
    public SceneNode2 controlPanel = new SceneNode2();
    public SceneNode2 frameSprite = new SceneNode2();
    public GameConfig gameData;
    /**
     * Its tier1 to tier4 flags gate carousel indices 1 to 4 in onDetach.
     */
    public LapStats unlockState;
    /**
     * Created in loadResources, so onFocus, reset and onDetach need that call first. Its rowCount
     * serves as the selected cup index throughout this class.
     */
    public Carousel cupCarousel;
    /**
     * Refers to the same array as config.rendererSets. Indices 0 to 4 must exist for the carousel,
     * and each cup needs at least three tracks for the track-label code.
     */
    public Cup[] cups;
    public ImageTexture trophyNone;

    /**
     * Reads config and achievement state from GameManager's static fields, not from context; cups
     * is the config's array itself, not a copy.
     */
    public CupSelectScene(GameContext context) {
        super(context);
        GameManager manager = (GameManager) context;
        GameConfig config = this.gameData = GameManager.config;
        this.unlockState = GameManager.achievements;
        this.cups = config.rendererSets;
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void onStep() {
    }

    @Override
    public final void onFocus() {
        // Every position is a fraction of Screen.screenWidth or screenHeight, recomputed on each
        // call, so a new screen size applies the next time this runs; the background covers the
        // full screen.
        SceneNode2 background = this.backgroundSprite;
        float width = Screen.screenWidth;
        float height = Screen.screenHeight;
        background.sizeXScale = width;
        background.sizeYScale = height;
        background.posX = 0.0F;
        background.posY = 0.0F;
        // Title text is 12% of the height, and its y equals that size: 57.6 on a 480-pixel-high
        // screen.
        this.titleLabel.setTextSize(height * 0.12F);
        TextLabel title = this.titleLabel;
        title.posX = 0.35F * Screen.screenWidth;
        title.posY = title.textSize;
        title.alignment = 2;

        // The preview and lockOverlay share the same box, so the overlay lies over the preview
        // image.
        SceneNode2 preview = this.cupPreview;
        preview.sizeXScale = Screen.screenWidth * 0.38F;
        preview.sizeYScale = Screen.screenHeight * 0.38F;
        preview.posX = Screen.screenWidth * 0.515F;
        preview.posY = Screen.screenHeight * 0.37F;

        Quad overlay = this.lockOverlay;
        overlay.sizeXScale = Screen.screenWidth * 0.38F;
        overlay.sizeYScale = Screen.screenHeight * 0.38F;
        overlay.posX = Screen.screenWidth * 0.515F;
        overlay.posY = Screen.screenHeight * 0.37F;
        overlay.scaleX = 0.6F;
        overlay.color = Color.BLACK;

        TextLabel locked = this.lockedLabel;
        locked.posX = Screen.screenWidth * 0.705F;
        locked.posY = Screen.screenHeight * 0.56F;
        locked.setTextSize(Screen.screenWidth * 0.04F);
        this.lockedLabel.alignment = 2;

        // The panel's y is minus 22.5% of the height, which is half of its 45% height.
        SceneNode2 panel = this.controlPanel;
        panel.sizeXScale = Screen.screenWidth * 0.46F;
        panel.sizeYScale = Screen.screenHeight * 0.45F;
        panel.posX = Screen.screenWidth * 0.6F;
        panel.posY = -Screen.screenHeight * 0.225F;

        this.cupNameLabel.setTextSize(Screen.screenHeight * 0.08F);
        TextLabel cupName = this.cupNameLabel;
        cupName.posX = Screen.screenWidth * 0.8F;
        height = Screen.screenHeight;
        cupName.posY = 0.1F * height;
        cupName.alignment = 2;

        // the list area starts below the title and is split into eight rows
        float top = this.titleLabel.posY + this.titleLabel.textSize;
        // Worked example on an 800x480 screen: title size 57.6 gives top = 115.2, so rowHeight =
        // (480 - 115.2) / 8 = 45.6.
        float rowHeight = (height - top) / 8.0F;

        SceneNode2 frame = this.frameSprite;
        frame.posX = 0.0F;
        // The frame starts 5% of the height above top, and its height adds that 5% to the rest of
        // the screen, so it ends at the bottom edge: 91.2 + 388.8 = 480 in the example.
        frame.posY = top - height * 0.05F;
        frame.sizeXScale = Screen.screenWidth;
        height = Screen.screenHeight;
        frame.sizeYScale = height * 0.05F + (height - top);

        Carousel carousel = this.cupCarousel;
        carousel.posX = 0.0F;
        carousel.posY = top;
        // The carousel fills the first list row at 90% of a row's height, 41.04 in the example.
        carousel.sizeYScale = 0.9F * rowHeight;
        carousel.sizeXScale = Screen.screenWidth;

        float labelSize = rowHeight * 0.65F;
        // Track labels sit on rows 2, 3 and 4 below top, with text 65% of a row's height; in the
        // example secondRow is 2 * 45.6 + 115.2 = 206.4.
        float secondRow = 2.0F * rowHeight + top;
        float thirdRow = rowHeight * 3.0F + top;
        float fourthRow = 4.0F * rowHeight + top;

        TextLabel trackLabel = this.cupTrackLabelOne;
        trackLabel.posX = Screen.screenWidth * 0.05F;
        trackLabel.posY = secondRow;
        trackLabel.setTextSize(labelSize);
        trackLabel = this.cupTrackLabelTwo;
        trackLabel.posX = Screen.screenWidth * 0.05F;
        trackLabel.posY = thirdRow;
        trackLabel.setTextSize(labelSize);
        trackLabel = this.cupTrackLabelThree;
        trackLabel.posX = Screen.screenWidth * 0.05F;
        trackLabel.posY = fourthRow;
        trackLabel.setTextSize(labelSize);
        trackLabel = this.cupTrackLabelFour;
        trackLabel.posX = Screen.screenWidth * 0.3F;
        trackLabel.posY = secondRow;
        trackLabel.setTextSize(labelSize);
        trackLabel = this.cupTrackLabelFive;
        trackLabel.posX = Screen.screenWidth * 0.3F;
        trackLabel.posY = thirdRow;
        trackLabel.setTextSize(labelSize);
        trackLabel = this.cupTrackLabelSix;
        trackLabel.posX = Screen.screenWidth * 0.3F;
        trackLabel.posY = fourthRow;
        trackLabel.setTextSize(labelSize);

        // Each trophy is one fifth of the preview width, 60.8 on an 800-wide screen; halfTrophy
        // moves each difficulty label to its slot's middle.
        float trophySize = this.cupPreview.sizeXScale / 5.0F;
        float halfTrophy = 0.5F * trophySize;
        TextLabel difficulty = this.difficultyLabel;
        difficulty.posX = Screen.screenWidth * 0.65F + trophySize + halfTrophy;
        // Placed 5.8 rows below top: y = 379.68 in the example, above the buttons at 408.
        difficulty.posY = 5.8F * rowHeight + top;
        difficulty.setTextSize(labelSize);
        this.difficultyLabel.alignment = 2;

        // Slots start at 55% of the width and step 1.5 trophy widths apart, giving x = 440, 531.2
        // and 622.4 in the example; all are level with the carousel's top.
        SceneNode2 slotOne = this.trophySlotOne;
        width = Screen.screenWidth;
        slotOne.posX = width * 0.55F;
        slotOne.posY = this.cupCarousel.posY;
        slotOne.sizeXScale = trophySize;
        slotOne.sizeYScale = trophySize;
        TextLabel easy = this.easyLabel;
        easy.posX = width * 0.55F + halfTrophy;
        easy.posY = this.cupCarousel.posY + halfTrophy;
        // The easy, normal and hard labels use 80% of a row's height, larger than the track
        // labels' 65%.
        float difficultyTextSize = rowHeight * 0.8F;
        easy.setTextSize(difficultyTextSize);
        this.easyLabel.alignment = 2;

        SceneNode2 slotTwo = this.trophySlotTwo;
        width = Screen.screenWidth;
        float secondOffset = 1.5F * trophySize;
        slotTwo.posX = width * 0.55F + secondOffset;
        slotTwo.posY = this.cupCarousel.posY;
        slotTwo.sizeXScale = trophySize;
        slotTwo.sizeYScale = trophySize;
        TextLabel normal = this.normalLabel;
        normal.posX = width * 0.55F + secondOffset + halfTrophy;
        normal.posY = this.cupCarousel.posY + halfTrophy;
        normal.setTextSize(difficultyTextSize);
        this.normalLabel.alignment = 2;

        SceneNode2 slotThree = this.trophySlotThree;
        width = Screen.screenWidth;
        float thirdOffset = 3.0F * trophySize;
        slotThree.posX = width * 0.55F + thirdOffset;
        slotThree.posY = this.cupCarousel.posY;
        slotThree.sizeXScale = trophySize;
        slotThree.sizeYScale = trophySize;
        TextLabel hard = this.hardLabel;
        hard.posX = width * 0.55F + thirdOffset + halfTrophy;
        hard.posY = this.cupCarousel.posY + halfTrophy;
        hard.setTextSize(difficultyTextSize);
        this.hardLabel.alignment = 2;

        // Both buttons sit 15% of the height above the bottom and are 12% of the height tall.
        // Being 30% of the width wide, back spans 2% to 32% and accept spans 68% to 98%.
        TextButton back = this.backButton;
        back.posX = Screen.screenWidth * 0.02F;
        height = Screen.screenHeight;
        back.posY = height - height * 0.15F;
        back.sizeYScale = height * 0.12F;
        back.sizeXScale = Screen.screenWidth * 0.3F;
        back.setTextSize(Screen.screenHeight * 0.07F);

        TextButton accept = this.acceptButton;
        accept.posX = Screen.screenWidth * 0.68F;
        height = Screen.screenHeight;
        accept.posY = height - 0.15F * height;
        accept.sizeYScale = height * 0.12F;
        accept.sizeXScale = Screen.screenWidth * 0.3F;
        accept.setTextSize(Screen.screenHeight * 0.07F);

        this.backButton.text.alignment = 2;
        this.acceptButton.text.alignment = 2;
    }

    @Override
    public final void onApply(UiNode node) {
        // The accept checks are separate ifs, so both can run. When hasCups and a control flag are
        // both true, the later host.nextScreen = "trackMenu" replaces "classMenu".
        if (node == this.backButton) {
            host.nextScreen = "menu";
        }
        if (node == this.acceptButton && hasCups) {
            // rowCount is read as the cup index, matching the item indices 0 to 4 added in
            // loadResources.
            int selected = this.cupCarousel.rowCount;
            // Prepares RaceScene for the cup's first track: the index is reset to 0 and the four
            // arrays are zeroed for six entries, so no values from an earlier cup carry over. Each
            // array must hold at least six entries.
            RaceScene.cameraState = this.cups[selected].tracks[0];
            RaceScene.replayIndex = 0;
            for (int i = 0; i < 6; i++) {
                RaceScene.bestLapTimes[i] = 0;
                RaceScene.lapTimes[i] = 0;
                RaceScene.racePoints[i] = 0;
                RaceScene.cupPoints[i] = 0;
            }
            RaceScene.inReplay = true;
            RaceScene.isNetworked = false;
            RaceScene.canSave = false;
            String[] labels = RaceScene.finalLapLabel;
            // The whole cup is handed over as well, and ClassSelectMenu is told its caller is
            // "cupMenu".
            RaceScene.inputState = this.cups[selected];
            ClassSelectMenu.trackMenuId = "cupMenu";
            host.nextScreen = "classMenu";
        }
        if (node == this.acceptButton) {
            boolean touch = touchControl;
            if (touch || buttonControl) {
                int selected = this.cupCarousel.rowCount;
                // touchControl wins when both flags are set; the two TrackSelectMenu flags are
                // always set opposite to each other.
                if (touch) {
                    TrackSelectMenu.networked = true;
                    TrackSelectMenu.traialType = false;
                } else {
                    TrackSelectMenu.networked = false;
                    TrackSelectMenu.traialType = true;
                }

                String[] labels = RaceScene.finalLapLabel;
                TrackSelectMenu.curCup = this.cups[selected];
                TrackSelectMenu.caller = "cupMenu";
                host.nextScreen = "trackMenu";
            }
        }
    }

    @Override
    public void onDetach(UiNode node) {
        // Acts only when the node is the carousel. It recomputes every per-cup widget from the
        // current index, so repeated calls give the same result.
        Carousel carousel = this.cupCarousel;
        if (node == carousel) {
            int selected = carousel.rowCount;
            LapStats stats = this.unlockState;
            // Index 0 is never locked, and indices 1 to 4 are locked while tier1 to tier4
            // respectively are false. For example, index 2 with tier2Unlocked false shows the
            // overlay and disables accept. Because && binds tighter than ||, each flag-and-index
            // pair is tested on its own.
            if (!stats.tier1Unlocked && selected == 1 || !stats.tier2Unlocked && selected == 2
                    || !stats.tier3Unlocked && selected == 3 || !stats.tier4Unlocked && selected == 4) {
                this.lockOverlay.enabled = true;
                this.lockedLabel.enabled = true;
                this.acceptButton.enabled = false;
            } else {
                this.lockOverlay.enabled = false;
                this.lockedLabel.enabled = false;
                this.acceptButton.enabled = true;
            }

            // The preview image comes from cupTextures, which createObjects fills.
            this.cupPreview.bounds = this.cupTextures[selected];
            // All labels are cleared first so no names from the previous cup linger. The set
            // records tracks already shown, so a repeated track appears once and its later slot
            // stays empty. For example, tracks [A, B, A, C] fill labels one, two and four, and
            // label three stays blank.
            HashSet<Object> shownTracks = new HashSet<>();
            this.cupTrackLabelOne.setText("");
            this.cupTrackLabelTwo.setText("");
            this.cupTrackLabelThree.setText("");
            this.cupTrackLabelFour.setText("");
            this.cupTrackLabelFive.setText("");
            this.cupTrackLabelSix.setText("");
            shownTracks.add(this.cups[selected].tracks[0]);
            this.cupTrackLabelOne.setText(this.cups[selected].tracks[0].name);
            // Indices 1 and 2 are read without a length check, so every cup needs at least three
            // tracks; indices 3 to 5 are guarded by the array length.
            if (!shownTracks.contains(this.cups[selected].tracks[1])) {
                shownTracks.add(this.cups[selected].tracks[1]);
                this.cupTrackLabelTwo.setText(this.cups[selected].tracks[1].name);
            }

            if (!shownTracks.contains(this.cups[selected].tracks[2])) {
                shownTracks.add(this.cups[selected].tracks[2]);
                this.cupTrackLabelThree.setText(this.cups[selected].tracks[2].name);
            }

            if (this.cups[selected].tracks.length > 3 && !shownTracks.contains(this.cups[selected].tracks[3])) {
                shownTracks.add(this.cups[selected].tracks[3]);
                this.cupTrackLabelFour.setText(this.cups[selected].tracks[3].name);
            }

            if (this.cups[selected].tracks.length > 4 && !shownTracks.contains(this.cups[selected].tracks[4])) {
                shownTracks.add(this.cups[selected].tracks[4]);
                this.cupTrackLabelFive.setText(this.cups[selected].tracks[4].name);
            }

            if (this.cups[selected].tracks.length > 5 && !shownTracks.contains(this.cups[selected].tracks[5])) {
                shownTracks.add(this.cups[selected].tracks[5]);
                this.cupTrackLabelSix.setText(this.cups[selected].tracks[5].name);
            }

            // Each slot starts at trophyNone and is replaced only for a value of 3, 2 or 1 (gold,
            // silver, bronze); 0 or 4 leaves trophyNone. Without hasCups the images are left as
            // they were, and reset hides the slots.
            if (hasCups) {
                ImageTexture none = this.trophyNone;
                this.trophySlotOne.bounds = none;
                if (this.cups[selected].cupsWon == 3) {
                    this.trophySlotOne.bounds = this.trophyGold;
                }

                if (this.cups[selected].cupsWon == 2) {
                    this.trophySlotOne.bounds = this.trophySilver;
                }

                if (this.cups[selected].cupsWon == 1) {
                    this.trophySlotOne.bounds = this.trophyBronze;
                }

                this.trophySlotTwo.bounds = none;
                if (this.cups[selected].racesPlayed == 3) {
                    this.trophySlotTwo.bounds = this.trophyGold;
                }

                if (this.cups[selected].racesPlayed == 2) {
                    this.trophySlotTwo.bounds = this.trophySilver;
                }

                if (this.cups[selected].racesPlayed == 1) {
                    this.trophySlotTwo.bounds = this.trophyBronze;
                }

                this.trophySlotThree.bounds = none;
                if (this.cups[selected].bestPosition == 3) {
                    this.trophySlotThree.bounds = this.trophyGold;
                }

                if (this.cups[selected].bestPosition == 2) {
                    this.trophySlotThree.bounds = this.trophySilver;
                }

                if (this.cups[selected].bestPosition == 1) {
                    this.trophySlotThree.bounds = this.trophyBronze;
                }
            }
        }
    }

    @Override
    public final void reset() {
        // Returns the screen to cup 0 and repeats onDetach's refresh for that index. It hides the
        // lock overlay and enables accept without checking unlock flags, which matches onDetach
        // never locking index 0. It ends with onFocus, which reapplies the layout.
        Carousel carousel = this.cupCarousel;
        carousel.rowCount = 0;
        carousel.columnCount = 0;
        // cupTextures[0] stays null until createObjects has loaded it.
        this.cupPreview.bounds = this.cupTextures[0];
        this.lockOverlay.enabled = false;
        this.lockedLabel.enabled = false;
        this.acceptButton.enabled = true;
        HashSet<Object> shownTracks = new HashSet<>();
        this.cupTrackLabelOne.setText("");
        this.cupTrackLabelTwo.setText("");
        this.cupTrackLabelThree.setText("");
        this.cupTrackLabelFour.setText("");
        this.cupTrackLabelFive.setText("");
        this.cupTrackLabelSix.setText("");
        shownTracks.add(this.cups[0].tracks[0]);
        this.cupTrackLabelOne.setText(this.cups[0].tracks[0].name);
        if (!shownTracks.contains(this.cups[0].tracks[1])) {
            shownTracks.add(this.cups[0].tracks[1]);
            this.cupTrackLabelTwo.setText(this.cups[0].tracks[1].name);
        }

        if (!shownTracks.contains(this.cups[0].tracks[2])) {
            shownTracks.add(this.cups[0].tracks[2]);
            this.cupTrackLabelThree.setText(this.cups[0].tracks[2].name);
        }

        if (this.cups[0].tracks.length > 3 && !shownTracks.contains(this.cups[0].tracks[3])) {
            shownTracks.add(this.cups[0].tracks[3]);
            this.cupTrackLabelFour.setText(this.cups[0].tracks[3].name);
        }

        if (this.cups[0].tracks.length > 4 && !shownTracks.contains(this.cups[0].tracks[4])) {
            shownTracks.add(this.cups[0].tracks[4]);
            this.cupTrackLabelFive.setText(this.cups[0].tracks[4].name);
        }

        if (this.cups[0].tracks.length > 5 && !shownTracks.contains(this.cups[0].tracks[5])) {
            shownTracks.add(this.cups[0].tracks[5]);
            this.cupTrackLabelSix.setText(this.cups[0].tracks[5].name);
        }

        // Only difficulty values 0, 1 and 2 change the text; any other value keeps the previous
        // text.
        if (this.gameData.difficulty == 0) {
            this.difficultyLabel.setText(Screen.getString(R.string.gen_curDiff) + " "
                    + Screen.getString(R.string.gen_easy));
        }
        if (this.gameData.difficulty == 1) {
            this.difficultyLabel.setText(Screen.getString(R.string.gen_curDiff) + " "
                    + Screen.getString(R.string.gen_normal));
        }
        if (this.gameData.difficulty == 2) {
            this.difficultyLabel.setText(Screen.getString(R.string.gen_curDiff) + " "
                    + Screen.getString(R.string.gen_hard));
        }

        // hasCups turns all six trophy widgets on or off together. When it is true, the slots are
        // filled from cup 0 with the same mapping onDetach uses.
        if (!hasCups) {
            this.trophySlotOne.enabled = false;
            this.trophySlotTwo.enabled = false;
            this.trophySlotThree.enabled = false;
            this.easyLabel.enabled = false;
            this.normalLabel.enabled = false;
            this.hardLabel.enabled = false;
        } else {
            this.trophySlotOne.enabled = true;
            this.trophySlotTwo.enabled = true;
            this.trophySlotThree.enabled = true;
            this.easyLabel.enabled = true;
            this.normalLabel.enabled = true;
            this.hardLabel.enabled = true;
            ImageTexture none = this.trophyNone;
            this.trophySlotOne.bounds = none;
            if (this.cups[0].cupsWon == 3) {
                this.trophySlotOne.bounds = this.trophyGold;
            }

            if (this.cups[0].cupsWon == 2) {
                this.trophySlotOne.bounds = this.trophySilver;
            }

            if (this.cups[0].cupsWon == 1) {
                this.trophySlotOne.bounds = this.trophyBronze;
            }

            this.trophySlotTwo.bounds = none;
            if (this.cups[0].racesPlayed == 3) {
                this.trophySlotTwo.bounds = this.trophyGold;
            }

            if (this.cups[0].racesPlayed == 2) {
                this.trophySlotTwo.bounds = this.trophySilver;
            }

            if (this.cups[0].racesPlayed == 1) {
                this.trophySlotTwo.bounds = this.trophyBronze;
            }

            this.trophySlotThree.bounds = none;
            if (this.cups[0].bestPosition == 3) {
                this.trophySlotThree.bounds = this.trophyGold;
            }

            if (this.cups[0].bestPosition == 2) {
                this.trophySlotThree.bounds = this.trophySilver;
            }

            if (this.cups[0].bestPosition == 1) {
                this.trophySlotThree.bounds = this.trophyBronze;
            }
        }
        onFocus();
    }

    @Override
    public final void loadResources() {
        // Builds both layers and the carousel, and loads the trophy, arrow and button images that
        // onFocus, reset and onDetach rely on.
        this.backgroundGroup = new GlRootStage(0);
        this.contentGroup = new GlRootStage(0);

        ImageTexture right;
        ImageTexture left;
        ImageTexture rightFocused;
        ImageTexture leftFocused;
        ImageTexture buttonTexture;
        // Any failure loading these textures is printed and rethrown as GameException, so the
        // method stops before the carousel or buttons are built.
        try {
            this.backgroundSprite.bounds = ResourceManager.loadTexture("back.jpg");
            right = ResourceManager.loadTexture("right.png");
            left = ResourceManager.loadTexture("left.png");
            rightFocused = ResourceManager.loadTexture("right_f.png");
            leftFocused = ResourceManager.loadTexture("left_f.png");
            this.frameSprite.bounds = ResourceManager.loadTexture("frame.jpg");
            this.trophyNone = ResourceManager.loadTexture("trophynn.png");
            this.trophyGold = ResourceManager.loadTexture("trophygd.png");
            this.trophySilver = ResourceManager.loadTexture("trophysl.png");
            this.trophyBronze = ResourceManager.loadTexture("trophybr.png");
            buttonTexture = ResourceManager.loadTexture("bts.png");
        } catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }

        // Adds five items, one for each of cups 0 to 4, labelled with the cup name and its index
        // as a string; an array with fewer than five cups makes this loop throw.
        this.cupCarousel = new Carousel(5);
        this.cupCarousel.addListener(this);
        this.cupCarousel.addLeftHandler(left);
        this.cupCarousel.addRightHandler(right);
        this.cupCarousel.addLeftView(leftFocused);
        this.cupCarousel.addRightView(rightFocused);
        // Spacing and itemGap are 10% and 6% of the screen width, read once here; onFocus does not
        // recompute them.
        this.cupCarousel.spacing = Screen.screenWidth * 0.1F;
        this.cupCarousel.applyColors();

        for (int i = 0; i < 5; i++) {
            this.cupCarousel.addItem(i, this.cups[i].name, "" + i);
        }

        // Clearing the labels keeps their starting digits from showing before reset or onDetach
        // fills them.
        this.cupTrackLabelOne.setText("");
        this.cupTrackLabelTwo.setText("");
        this.cupTrackLabelThree.setText("");
        this.cupTrackLabelFour.setText("");
        this.cupTrackLabelFive.setText("");
        this.cupTrackLabelSix.setText("");
        this.cupCarousel.itemGap = Screen.screenWidth * 0.06F;
        this.backgroundGroup.addNode(this.backgroundSprite);
        this.contentGroup.addNode(this.frameSprite);
        this.contentGroup.addNode(this.controlPanel);
        this.contentGroup.addNode(this.titleLabel);
        this.contentGroup.addNode(this.cupNameLabel);
        this.contentGroup.addNode(this.cupPreview);
        this.contentGroup.addNode(this.lockOverlay);
        this.contentGroup.addNode(this.lockedLabel);
        this.contentGroup.addNode(this.cupCarousel);
        this.contentGroup.addNode(this.cupTrackLabelOne);
        this.contentGroup.addNode(this.cupTrackLabelTwo);
        this.contentGroup.addNode(this.cupTrackLabelThree);
        this.contentGroup.addNode(this.cupTrackLabelFour);
        this.contentGroup.addNode(this.cupTrackLabelFive);
        this.contentGroup.addNode(this.cupTrackLabelSix);
        this.contentGroup.addNode(this.backButton);
        this.contentGroup.addNode(this.acceptButton);
        this.contentGroup.addNode(this.trophySlotOne);
        this.contentGroup.addNode(this.trophySlotTwo);
        this.contentGroup.addNode(this.trophySlotThree);
        this.contentGroup.addNode(this.difficultyLabel);
        this.contentGroup.addNode(this.easyLabel);
        this.contentGroup.addNode(this.normalLabel);
        this.contentGroup.addNode(this.hardLabel);
        this.backButton.setStateImages(buttonTexture);
        this.acceptButton.setStateImages(buttonTexture);
        // Registering here routes button presses to onApply.
        this.backButton.addListener(this);
        this.acceptButton.addListener(this);
        // The background goes to layer 0 and the content to layer 1, and needsReload is raised
        // after the scenes are invalidated.
        this.setScene(0, this.backgroundGroup);
        this.setScene(1, this.contentGroup);
        this.invalidateScenes();
        this.needsReload = true;
    }

    @Override
    public final void onKeyDown(KeyInput event) {
        // Key code 4 leads to "menu", the same result as the back button.
        if (event.getKeyCode() == 4) {
            host.nextScreen = "menu";
        }

    }

    @Override
    public final void onScreenTouch(TouchEvent event) {
    }

    @Override
    public final void createObjects() {
        // Sets the name label and the buttons' four UV rows, then reloads the background, frame,
        // panel and five cup previews. A failure exits the try block, so previews after the
        // failing index keep their earlier values, and needsReload is still set.
        this.cupNameLabel.setText(this.gameData.playerName);
        this.backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        this.acceptButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);

        try {
            this.backgroundSprite.bounds = ResourceManager.loadTexture("back.jpg");
            this.frameSprite.bounds = ResourceManager.loadTexture("frame.jpg");
            this.controlPanel.bounds = ResourceManager.loadTexture("cpanel.png");
            for (int i = 0; i < 5; i++) {
                this.cupTextures[i] = ResourceManager.loadTexture(this.cupImageFiles[i]);
            }
        } catch (Exception e) {
            // textures that fail to load are left as they were
        }

        this.needsReload = true;
    }

    @Override
    public final void reloadResources() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void unloadResources() {
        // Asks both buttons to reloadResources, then releases each of the five cup previews by its
        // name2.
        this.backButton.reloadResources();
        this.acceptButton.reloadResources();

        for (int i = 0; i < 5; i++) {
            ResourceManager.unloadTextureByName(this.cupTextures[i].name2);
        }

    }
}
