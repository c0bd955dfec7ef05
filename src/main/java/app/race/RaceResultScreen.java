/*
 * Drives the post-race results screen: a trophy model in a 3D world layer, a background image
 * layer and a 2D layer of labels and buttons. loadResources builds the three layers and wires the
 * buttons to onApply, and createObjects loads the textures and picks the trophy model from the
 * finishing place. reset aims the camera at the trophy, fills the result and detail text, and then
 * calls onFocus, which lays everything out relative to the screen size and chooses which buttons
 * are active. update reveals the bonus page after the first continue press and, once retry has
 * been pressed, moves to the "racing" screen after a short delay. All race outcome data is read
 * from static RaceScene fields, so they must be set before reset, createObjects and update run.
 */
package app.race;

import java.text.DecimalFormat;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import audio.SoundManager;
import game.GameManager;

import net.po.pequenosvelozesttrdemo.R;

public class RaceResultScreen extends Scene implements NodeBehavior {
    /**
     * Tint applied in createObjects to the bronze model, which is used for any place of 3 or
     * worse.
     */
    public static final Color COLOR_BRONZE = new Color(0.41f, 0.17f, 0.00f);

    public static final Color COLOR_SILVER = new Color(0.74f, 0.74f, 0.74f);

    public static final Color COLOR_GOLD = new Color(0.97f, 0.72f, 0.22f);

    /**
     * Lit node in the world layer; its specularColor also supplies the light direction computed in
     * createObjects.
     */
    public SceneNode background;

    public GlRootStage uiLayer;

    public GlRootStage backLayer;

    /**
     * Holds the trophy, and its camera is repositioned on every reset.
     */
    public GlRootStage worldLayer;

    /**
     * Pads each time component to two digits, so 5 becomes "05".
     */
    public DecimalFormat timeFormat;

    public QuadWidget panel;

    public TextLabel loadingLabel;

    public SceneNode trophyNode;

    public TextLabel resultLabel;

    public TextLabel detailLabel;

    public SceneNode2 backgroundImage;

    public TextLabel bonusTitle;

    public TextLabel bonusValue;

    public TextLabel bonusDetail;

    public SceneNode2 frameImage;

    /**
     * Continue presses since the last reset: at 1, update shows the bonus page, and at 2, onApply
     * leaves for the pending cup.
     */
    public int continueCount;

    /**
     * Frames counted since retry made the loading label visible; update switches screens once this
     * passes 10.
     */
    public int loadingTicks;

    public TextButton backButton;

    public TextButton retryButton;

    public TextButton continueButton;

    /**
     * Widgets get only their text here; positions and sizes come from onFocus, and the "1" texts
     * on the bonus labels are replaced in update.
     */
    public RaceResultScreen(GameContext context) {
        super(context);
        this.timeFormat = new DecimalFormat("00");
        this.panel = new QuadWidget(1, 1);
        this.loadingLabel = new TextLabel(Screen.getString(R.string.gen_loading_wait), 0.0f, 0.0f);
        this.trophyNode = new SceneNode(0.0f, 0.0f, 0.0f);
        this.resultLabel = new TextLabel("", 0.0f, 0.0f);
        this.detailLabel = new TextLabel("", 0.0f, 0.0f);
        this.backgroundImage = new SceneNode2();
        this.bonusTitle = new TextLabel(Screen.getString(R.string.race_bonus), 0.0f, 0.0f);
        this.bonusValue = new TextLabel("1", 0.0f, 0.0f);
        this.bonusDetail = new TextLabel("1", 0.0f, 0.0f);
        this.frameImage = new SceneNode2();
        this.continueCount = 0;
        this.loadingTicks = 0;
        this.backButton = new TextButton(Screen.getString(R.string.gen_back), 200.0f, 30.0f);
        this.retryButton = new TextButton(Screen.getString(R.string.gen_tryagain), 200.0f, 30.0f);
        this.continueButton = new TextButton(Screen.getString(R.string.gen_continue), 200.0f, 30.0f);
    }

    @Override
    public final void onFocus() {
        this.backgroundImage.sizeXScale = Screen.screenWidth;
        this.backgroundImage.sizeYScale = Screen.screenHeight;
        this.loadingLabel.setTextSize(0.12f * Screen.screenHeight);
        this.loadingLabel.posX = 0.5f * Screen.screenWidth;
        this.loadingLabel.posY = 0.5f * Screen.screenHeight;
        this.loadingLabel.alignment = 2;
        this.panel.sizeXScale = Screen.screenWidth;
        this.panel.sizeYScale = Screen.screenHeight;
        this.panel.scaleX = 0.6f;
        this.resultLabel.posX = 0.5f * Screen.screenWidth;
        this.resultLabel.posY = 0.4f * Screen.screenHeight;
        this.resultLabel.setTextSize(0.1f * Screen.screenHeight);
        this.resultLabel.alignment = 2;
        this.bonusTitle.setTextSize((int) (0.1 * Screen.screenHeight));
        this.bonusTitle.posX = 0.1f * Screen.screenWidth;
        // Depends on the text size set on the line above, so the order of these two calls matters.
        this.bonusTitle.posY = 0.3f * this.bonusTitle.textSize;
        this.bonusValue.posX = 0.2f * Screen.screenWidth;
        this.bonusValue.posY = 0.17f * Screen.screenHeight;
        this.bonusValue.setTextSize(0.06f * Screen.screenHeight);
        this.bonusDetail.posX = 0.8f * Screen.screenWidth;
        this.bonusDetail.posY = 0.17f * Screen.screenHeight;
        this.bonusDetail.setTextSize(0.06f * Screen.screenHeight);
        this.bonusDetail.alignment = 1;
        this.detailLabel.posX = 0.9f * Screen.screenWidth;
        // Derived from bonusTitle's position and text size, so these lines must run after the
        // bonusTitle lines.
        this.detailLabel.posY = 1.1f * this.bonusTitle.posY;
        this.detailLabel.setTextSize(0.9f * this.bonusTitle.textSize);
        this.detailLabel.alignment = 1;
        this.backButton.posX = 0.1f * Screen.screenWidth;
        this.backButton.posY = Screen.screenHeight - 0.15f * Screen.screenHeight;
        this.backButton.sizeYScale = 0.12f * Screen.screenHeight;
        this.backButton.sizeXScale = 0.3f * Screen.screenWidth;
        this.backButton.setTextSize(0.07f * Screen.screenHeight);
        // Retry and continue share the same position; the branch below enables only one of them at
        // a time.
        this.retryButton.posX = 0.6f * Screen.screenWidth;
        this.retryButton.posY = Screen.screenHeight - 0.15f * Screen.screenHeight;
        this.retryButton.sizeYScale = 0.12f * Screen.screenHeight;
        this.retryButton.sizeXScale = 0.3f * Screen.screenWidth;
        this.retryButton.setTextSize(0.07f * Screen.screenHeight);
        this.continueButton.posX = 0.6f * Screen.screenWidth;
        this.continueButton.posY = Screen.screenHeight - 0.15f * Screen.screenHeight;
        this.continueButton.sizeYScale = 0.12f * Screen.screenHeight;
        this.continueButton.sizeXScale = 0.3f * Screen.screenWidth;
        this.continueButton.setTextSize(0.07f * Screen.screenHeight);
        this.frameImage.posX = 0.1f * Screen.screenWidth;
        this.frameImage.posY = 0.15f * Screen.screenHeight;
        this.frameImage.sizeXScale = 0.8f * Screen.screenWidth;
        this.frameImage.sizeYScale = 0.7f * Screen.screenHeight;
        this.backButton.text.alignment = 2;
        this.retryButton.text.alignment = 2;
        this.continueButton.text.alignment = 2;
        // In ghost or networked mode only continue is offered at first; back and retry stay hidden
        // until the bonus page logic in update changes that.
        if (RaceScene.hasGhostData || RaceScene.isNetworked) {
            this.backButton.enabled = false;
            this.retryButton.enabled = false;
            this.continueButton.enabled = true;
        }
        else {
            this.backButton.enabled = true;
            this.retryButton.enabled = true;
            this.continueButton.enabled = false;
        }
        // The bonus page labels stay hidden until the first continue press.
        this.bonusValue.enabled = false;
        this.bonusDetail.enabled = false;
        this.resultLabel.enabled = true;
        this.bonusTitle.enabled = false;
    }

    @Override
    public void onApply(final UiNode uiNode) {
        if (uiNode == this.backButton) {
            SoundManager.resetFade();
            this.host.nextScreen = RaceScene.pendingCup;
        }
        if (uiNode == this.retryButton) {
            this.loadingLabel.enabled = true;
            this.panel.enabled = true;
        }
        if (uiNode == this.continueButton) {
            // Press 1 reveals the bonus page in update; press 2 leaves for the pending cup
            // scene.
            ++this.continueCount;
            if (this.continueCount == 2) {
                String[] finalLapLabel = RaceScene.finalLapLabel;
                SoundManager.resetFade();
                this.host.nextScreen = RaceScene.pendingCup;
            }
            if (this.continueCount == 3) {
                final String[] finalLapLabel2 = RaceScene.finalLapLabel;
            }
        }
    }

    /**
     * Clears the retry state first, so the panel and loading label are hidden again when the
     * screen is re-entered.
     */
    @Override
    public final void reset() {
        this.loadingTicks = 0;

        this.loadingLabel.enabled = false;
        this.panel.enabled = false;
        this.panel.color = Color.BLACK;
        // Place the camera in front of the trophy
        final SceneNode cameraObject = this.worldLayer.cameraObject;
        cameraObject.copyPosition(this.trophyNode);
        cameraObject.dirX = this.trophyNode.dirX;
        cameraObject.dirY = this.trophyNode.dirY;
        cameraObject.dirZ = this.trophyNode.dirZ;
        cameraObject.moveSideways(this.trophyNode.sideOffset);
        // Backs the camera 3.7 units along the trophy's direction, then tilts it down with a fixed
        // dirY.
        cameraObject.moveForward(-3.7f);
        cameraObject.dirY = -0.4f;
        final int difficulty = GameManager.config.difficulty;
        // Difficulty 0 reads easy, 1 reads normal, and any other value reads hard.
        final String difficultyName = Screen.getString((difficulty == 0) ? R.string.gen_easy : ((difficulty == 1) ? R.string.gen_normal : R.string.gen_hard));
        // Finishing place: the cup place in replay, otherwise RaceScene.laneCount.
        int laneCount;
        if (RaceScene.inReplay) {
            laneCount = RaceScene.cupPlace;

        }
        else {
            laneCount = RaceScene.laneCount;

        }
        // The trophy is shown only for places 1 to 3, and never in the time-trial save path.
        this.trophyNode.enabled = (laneCount <= 3 && !RaceScene.canSave);
        if (RaceScene.canSave) {
            // Split the times into minutes, seconds and hundredths
            final long recordMillis = RaceScene.cameraState.bestTrialTime;
            // Example: 83456 ms gives minutes 1, seconds (83456 - 60000) / 1000 = 23 and
            // hundredths (83456 - 23000 - 60000) / 10 = 45, shown as "01:23:45".
            final long minutes = recordMillis / 60000L;
            final long minutesMillis = minutes * 60000L;
            final long seconds = (recordMillis - minutesMillis) / 1000L;
            final long hundredths = (recordMillis - seconds * 1000L - minutesMillis) / 10L;
            final long bestLapMillis = RaceScene.bestLapMillis;
            final long lapMinutes = bestLapMillis / 60000L;
            final long lapMinutesMillis = 60000L * lapMinutes;
            final long lapSeconds = (bestLapMillis - lapMinutesMillis) / 1000L;
            final long lapHundredths = (bestLapMillis - 1000L * lapSeconds - lapMinutesMillis) / 10L;
            // forceSave shows only the best time after the ghost-saved text; otherwise the lap
            // time is shown against the best time.
            if (RaceScene.forceSave) {
                this.resultLabel.setText(Screen.getString(R.string.race_ghostsaved) + this.timeFormat.format(minutes) + ":" + this.timeFormat.format(seconds) + ":" + this.timeFormat.format(hundredths));
            }
            else {
                this.resultLabel.setText(Screen.getString(R.string.race_didntmake) + this.timeFormat.format(lapMinutes) + ":" + this.timeFormat.format(lapSeconds) + ":" + this.timeFormat.format(lapHundredths)
                        + "\n" + Screen.getString(R.string.race_besttime) + this.timeFormat.format(minutes) + ":" + this.timeFormat.format(seconds) + ":"
                        + this.timeFormat.format(hundredths));
            }
            this.detailLabel.setText(Screen.getString(R.string.race_race) + RaceScene.cameraState.name + "(" + difficultyName + ")");
        }
        else {
            // Places 1 to 4 have their own text; place 5 adds fifth, and any other value adds
            // sixth, so place 7 or 0 also reads sixth.
            if (laneCount == 1) {
                this.resultLabel.setText(Screen.getString(R.string.race_won));
                
            }
            else if (laneCount == 2) {
                this.resultLabel.setText(Screen.getString(R.string.race_second));
         
            }
            else if (laneCount == 3) {
                this.resultLabel.setText(Screen.getString(R.string.race_third));

            }
            else if (laneCount == 4) {
                this.resultLabel.setText(Screen.getString(R.string.race_fourth));

            }
            else {
                this.resultLabel.setText(new StringBuilder().append(Screen.getString(R.string.race_betterluck)).append(Screen.getString(laneCount == 5 ? R.string.race_fifth : R.string.race_sixth)).toString());

            }
            if (RaceScene.inReplay) {
                // In replay, the detail shows the cup name and the points held at cupPoints[0].
                this.detailLabel.setText(Screen.getString(R.string.race_cup) + RaceScene.inputState.name + "\n" + Screen.getString(R.string.race_points) + RaceScene.cupPoints[0]);
 
            }
            else if (RaceScene.carController != null) {
                this.detailLabel.setText(Screen.getString(R.string.race_race) + RaceScene.cameraState.name);

            }
            else {
                this.detailLabel.setText(Screen.getString(R.string.race_race) + RaceScene.cameraState.name + "(" + difficultyName + ")");

            }
        }
        // Resetting the count and then calling onFocus restores the button states, so each reset
        // starts on the first page.
        this.continueCount = 0;
        this.onFocus();
    }

    @Override
    public final void update() {
        // Advances the trophy node's sizeZ by 1 on every frame.
        this.trophyNode.sizeZ += 1.0f;
        // While continueCount stays at 1, this block reruns on every frame and rewrites the same
        // texts.
        if ((RaceScene.hasGhostData || RaceScene.isNetworked) && this.continueCount == 1) {
            this.resultLabel.enabled = false;
            if (RaceScene.hasGhostData) {
                // Requires RaceScene.carController to be non-null whenever hasGhostData is set.
                this.bonusValue.setText(RaceScene.carController.title);
                this.bonusDetail.setText(RaceScene.carController.description);
            }
            else {
                // A null or empty bonus text shows the no-bonus message and clears the detail.
                if (RaceScene.bonusText == null || RaceScene.bonusText.length() == 0) {
                    this.bonusValue.setText(Screen.getString(R.string.race_no_bonus));
                    this.bonusDetail.setText("");
                }
                else {
                    this.bonusValue.setText(RaceScene.bonusText);
                    this.bonusDetail.setText(RaceScene.bonusDetailText);
                }
                // In networked mode, continue is hidden here and back and retry take over, so the
                // second continue press is reached only in ghost mode.
                this.backButton.enabled = true;
                this.retryButton.enabled = true;
                this.continueButton.enabled = false;
            }
            this.bonusValue.enabled = true;
            this.bonusDetail.enabled = true;
            this.bonusTitle.enabled = true;
        }
        // Switch to the race after the loading label has been shown for a few frames
        if (this.loadingLabel.enabled && this.loadingTicks > 10) {
            SoundManager.resetFade();
            this.host.nextScreen = "racing";
        }
        else if (this.loadingLabel.enabled) {
            // Counting starts at 0 after reset, so the switch happens on the 12th update after
            // retry: 11 increments bring the count to 11, and the next frame passes the check.
            ++this.loadingTicks;
        }
    }

    @Override
    public final void loadResources() {
        this.worldLayer = new GlRootStage(1);
        this.backLayer = new GlRootStage(0);
        this.uiLayer = new GlRootStage(0);
        ImageTexture buttonTexture;
        try {
            (this.background = new SceneNode(0.0f, 0.0f, 0.0f, true, 0)).specularColor = new float[]{-1.5f, -0.6f, 1.5f, 0.0f};
            this.background.diffuseColor = new float[]{1.0f, 1.0f, 0.95f, 1.0f};
            this.background.ambientColor = new float[]{1.0f, 1.0f, 0.95f, 1.0f};
            // Assigned only inside the try; any failure rethrows as GameException, so it is always
            // set by the time it is used below.
            buttonTexture = ResourceManager.loadTexture("bts.png");

            this.frameImage.bounds = ResourceManager.loadTexture("frame.jpg");
            this.worldLayer.addNode(this.background);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }
        this.worldLayer.needsViewportUpdate = true;
        this.uiLayer.addNode(this.resultLabel);
        this.uiLayer.addNode(this.detailLabel);
        this.uiLayer.addNode(this.bonusTitle);
        this.uiLayer.addNode(this.bonusValue);
        this.uiLayer.addNode(this.bonusDetail);
        this.uiLayer.addNode(this.backButton);
        this.uiLayer.addNode(this.retryButton);
        this.uiLayer.addNode(this.continueButton);
        this.uiLayer.addNode(this.panel);
        this.uiLayer.addNode(this.loadingLabel);
        this.backButton.setStateImages(buttonTexture);
        this.retryButton.setStateImages(buttonTexture);
        this.continueButton.setStateImages(buttonTexture);
        // Presses on all three buttons are routed to onApply.
        this.backButton.addListener(this);
        this.retryButton.addListener(this);
        this.continueButton.addListener(this);
        this.backLayer.addNode(this.backgroundImage);
        this.backLayer.addNode(this.frameImage);

        // Scene slots: 0 holds the background images, 1 the 3D world and 2 the UI.
        this.setScene(0, this.backLayer);
        this.setScene(1, this.worldLayer);
        this.setScene(2, this.uiLayer);
        this.invalidateScenes();
        this.needsReload = true;
    }

    @Override
    public final void onScreenTouch(final TouchEvent touchEvent) {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void unloadResources() {
        if (Screen.useBufferObjects) {
            ResourceManager.releaseBuffers(this.trophyNode);
        }
        ResourceManager.unloadTextureByName("sky01.jpg");
        for (String textureName : this.trophyNode.tags) {
            ResourceManager.unloadTextureByName(textureName);
        }
        this.backButton.reloadResources();
        this.retryButton.reloadResources();
        this.continueButton.reloadResources();
        // trophyNode stays null afterwards until createObjects loads a model again; reset and
        // update dereference it.
        this.worldLayer.removeNode(this.trophyNode);
        this.trophyNode = null;
    }

    @Override
    public final void reloadResources() {
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void onDetach(final UiNode uiNode) {
    }

    @Override
    public final void onStep() {
    }

    @Override
    public void onKeyDown(final app.input.KeyInput keyEvent) {
        // 4 is the back key
        if (keyEvent.getKeyCode() == 4) {
            SoundManager.resetFade();
            this.host.nextScreen = RaceScene.pendingCup;
        }
    }

   @Override
    public final void createObjects() {
        try {
            this.backgroundImage.bounds = ResourceManager.loadTexture("back.jpg");
            this.worldLayer.rootCamera = ResourceManager.loadTexture("sky01.jpg");
        } catch (Exception e) {
            throw new GameException(e);
        }
        try {
            // Same place logic as reset, except that canSave forces 4, so the bronze model is
            // loaded even though reset keeps it hidden.
            int laneCount;
            if (RaceScene.inReplay) {
                laneCount = RaceScene.cupPlace;

            } else {
                if (RaceScene.canSave) {
                    laneCount = 4;
                } else {
                    laneCount = RaceScene.laneCount;
                }
            }
            // Place 3 or worse loads bronze, 2 loads silver and 1 loads gold; a place below 1
            // loads no model.
            if (laneCount >= 3) {
                this.trophyNode = ResourceManager.loadObject(this.trophyNode, "trophy_b.jet", null, 1.0f);
                this.trophyNode.setPivotForBones(COLOR_BRONZE);
            }
            if (laneCount == 2) {
                this.trophyNode = ResourceManager.loadObject(this.trophyNode, "trophy_s.jet", null, 1.0f);
                this.trophyNode.setPivotForBones(COLOR_SILVER);
            }
            if (laneCount == 1) {
                this.trophyNode = ResourceManager.loadObject(this.trophyNode, "trophy_g.jet", null, 1.0f);
                this.trophyNode.setPivotForBones(COLOR_GOLD);
            }

            this.frameImage.bounds = ResourceManager.loadTexture("frame.jpg");
        } catch (Exception e) {
            throw new GameException(e);
        }
        // Light direction is the normalised specular vector of the background
        float x = background.specularColor[0];
        float y = background.specularColor[1];
        float z = background.specularColor[2];
        // For the vector (-1.5, -0.6, 1.5), the length is sqrt(4.86) ≈ 2.2045, which gives a
        // direction of about (-0.680, -0.272, 0.680).
        float length = (float) Math.sqrt(z * z + (y * y + x * x));
        SceneNode.lightDirection = new float[]{x / length, y / length, z / length};
        this.backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        this.retryButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        this.continueButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        // Added last, after the model has been loaded; unloadResources removes it again.
        this.worldLayer.addNode(this.trophyNode);
    }

}
