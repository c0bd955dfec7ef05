/*
 * Runs the career save-slot screen: three panels show the careers held in the shared SaveData as
 * primarySave, backupSave and autoSave, and the player picks one to load, create or delete.
 * loadResources builds two stages and registers this object as listener on the panels and action
 * buttons. createObjects then gives every quad its mesh and texture, and reset sizes everything
 * from the screen dimensions through onFocus and fills the panels through refreshSlots. Taps
 * arrive in onApply, which moves through selecting a slot, loading it or confirming a delete;
 * update watches the profile to hand over to the race screen.
 */
package app.race;

import java.io.IOException;
import java.text.DecimalFormat;

import app.input.KeyInput;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.Career;
import app.career.SaveData;
import app.cars.CarSpec;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;
import game.RenderGroups;
import net.po.pequenosvelozesttrdemo.R;

/**
 * Implements NodeBehavior so that nodes given addListener(this) report taps back through onApply.
 */
public final class CareerMenu extends Scene implements NodeBehavior {
    /**
     * Each array holds six (u,v) pairs, two triangles spanning the full u range 0 to 1 over the v
     * band its name gives, here v 1.0 down to 0.5. createObjects uploads them into template
     * buttons whose meshes are then copied onto real nodes.
     */
    public static float[] uvRegion100To050 = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.0f, 0.5f };
    public static float[] uvRegion050To000 = new float[] { 0.0f, 0.5f, 1.0f, 0.5f, 1.0f, 0.0f, 0.0f, 0.5f, 1.0f, 0.0f, 0.0f, 0.0f };
    /**
     * The four quarter-height bands (1.0–0.75, 0.75–0.5, 0.5–0.25, 0.25–0.0) are loaded into
     * gradientD, gradientC, gradientB and gradientA respectively.
     */
    public static float[] uvRegion100To075 = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.75f };
    public static float[] uvRegion075To050 = new float[] { 0.0f, 0.75f, 1.0f, 0.75f, 1.0f, 0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.0f, 0.5f };
    public static float[] uvRegion050To025 = new float[] { 0.0f, 0.5f, 1.0f, 0.5f, 1.0f, 0.25f, 0.0f, 0.5f, 1.0f, 0.25f, 0.0f, 0.25f };
    public static float[] uvRegion025To000 = new float[] { 0.0f, 0.25f, 1.0f, 0.25f, 1.0f, 0.0f, 0.0f, 0.25f, 1.0f, 0.0f, 0.0f, 0.0f };

    /**
     * Installed as scene 0 and holds only the background and leftFrame; overlayStage is scene 1
     * and holds all the other visible nodes.
     */
    public GlRootStage rootStage;
    public GlRootStage overlayStage;
    /**
     * Set in createObjects and used as panel state images: refreshSlots and applySlotTheme choose
     * among the three by slot content and difficulty. unloadResources releases them by file name.
     */
    public ImageTexture classesTexture1;
    public ImageTexture classesTexture2;
    public ImageTexture classesTexture3;
    /**
     * Read by update and reset, which switch into the waiting/racing state once available is true
     * and busy is false.
     */
    public RenderGroups profile;
    public GameConfig carCatalog;
    /**
     * Index of the chosen slot: 0 for primarySave, 1 for backupSave, 2 for autoSave, and -1 until
     * a panel is first tapped. The load and delete buttons are enabled only by a panel tap, and
     * that tap sets this field first, so the load and yes branches see 0 to 2.
     */
    public int selectedSlot;
    /**
     * Same object as GameManager.gameData. Setting a slot to null here and calling
     * GameManager.saveGameData is how a delete is stored.
     */
    public SaveData careerSaves;

    // Backgrounds
    public SceneNode2 background;

    // Labels de slots
    public TextLabel careerLabel;
    public TextLabel slot3Label;
    public TextLabel slot2Label;
    /**
     * Fixed slot titles; each is placed just past the far edge of its panel in onFocus.
     */
    public TextLabel slot1Label;

    // Labels de informações dos slots
    public TextLabel slot3InfoLabel;
    public TextLabel slot2InfoLabel;
    /**
     * Info labels show the slot's playerName and detail labels its race description plus car name.
     * refreshSlots fills them, and they are empty strings while a slot has no career.
     */
    public TextLabel slot1InfoLabel;
    public TextLabel slot3DetailLabel;
    public TextLabel slot2DetailLabel;
    public TextLabel slot1DetailLabel;
    public TextLabel selectLabel;
    /**
     * Visible only while the delete confirmation is open, between the delete tap and a yes or
     * cancel tap.
     */
    public TextLabel confirmLabel;
    public TextLabel statLabel1;
    public TextLabel statLabel2;
    /**
     * Laid out in onFocus but hidden by updateButtonStates, and no text is assigned to them in
     * this class.
     */
    public TextLabel statLabel3;
    public TextLabel headerLabel;
    public TextButton tilesNormal;
    /**
     * Mesh templates, not added to either stage. tilesNormal carries the v 1.0–0.5 band and
     * tilesAlternate the v 0.5–0.0 band, and copyTo pushes one of them onto a slot panel or mask
     * to pick which half of the class texture it shows.
     */
    public TextButton tilesAlternate;
    public TextButton slot1Panel;
    public TextButton slot2Panel;
    /**
     * Tapping a panel selects its slot in onApply.
     */
    public TextButton slot3Panel;
    public TextButton slot1Mask;
    public TextButton slot2Mask;
    /**
     * Frames drawn around the selected panel; at most one is enabled at a time.
     */
    public TextButton slot3Mask;
    public TextButton gradientA;
    public TextButton gradientB;
    public TextButton gradientC;
    /**
     * Quarter-band mesh holders, not added to either stage. gradientA's mesh is also shared with
     * dividerSprite.
     */
    public TextButton gradientD;
    public SceneNode2 logoSprite;
    public QuadWidget slotsOverlay;
    /**
     * Full-screen quads with scaleX 0.6 and black colour (set in reset). slotsOverlay sits behind
     * the loading label during a load, and dialogOverlay sits behind the delete confirmation.
     */
    public QuadWidget dialogOverlay;
    public TextLabel loadingWaitLabel;
    public TextButton dividerSprite;
    public TextButton backButton;
    public TextButton loadButton;
    public TextButton deleteButton;
    public TextButton yesButton;
    public TextButton cancelButton;
    public SceneNode2 leftFrame;
    public SceneNode2 rightFrame;

    /**
     * Only creates nodes here: each starts with zero size and, where text is dynamic, an empty
     * string. Sizes and positions come from onFocus and textures from loadResources and
     * createObjects. Button labels are looked up through Screen.getString from string resources.
     */
    public CareerMenu(GameContext context) {
        super(context);
        new DecimalFormat("00");
        background = new SceneNode2(null, 0.0F, 0.0F, 0.0F);
        selectedSlot = -1;
        backButton = new TextButton(Screen.getString(R.string.gen_back), 200.0f, 30.0f);
        loadButton = new TextButton(Screen.getString(R.string.gen_load), 200.0f, 30.0f);
        deleteButton = new TextButton(Screen.getString(R.string.gen_delete), 200.0f, 30.0f);
        yesButton = new TextButton(Screen.getString(R.string.gen_yes), 200.0f, 30.0f);
        cancelButton = new TextButton(Screen.getString(R.string.gen_cancel), 200.0f, 30.0f);
        careerLabel = new TextLabel(Screen.getString(R.string.campaign_career), 0.0F, 0.0F);
        slot3Label = new TextLabel(Screen.getString(R.string.campaign_slot3), 0.0F, 0.0F);
        slot2Label = new TextLabel(Screen.getString(R.string.campaign_slot2), 0.0F, 0.0F);
        slot1Label = new TextLabel(Screen.getString(R.string.campaign_slot1), 0.0F, 0.0F);
        slot3InfoLabel = new TextLabel("", 0.0F, 0.0F);
        slot2InfoLabel = new TextLabel("", 0.0F, 0.0F);
        slot1InfoLabel = new TextLabel("", 0.0F, 0.0F);
        slot3DetailLabel = new TextLabel("", 0.0F, 0.0F);
        slot2DetailLabel = new TextLabel("", 0.0F, 0.0F);
        slot1DetailLabel = new TextLabel("", 0.0F, 0.0F);
        selectLabel = new TextLabel(Screen.getString(R.string.campaign_select), 0.0F, 0.0F);
        confirmLabel = new TextLabel(Screen.getString(R.string.campaign_confirm), 0.0F, 0.0F);
        statLabel1 = new TextLabel("", 0.0F, 0.0F);
        statLabel2 = new TextLabel("", 0.0F, 0.0F);
        statLabel3 = new TextLabel("", 0.0F, 0.0F);
        headerLabel = new TextLabel("", 0.0F, 0.0F);
        tilesNormal = new TextButton("");
        tilesAlternate = new TextButton("");
        slot1Panel = new TextButton("");
        slot2Panel = new TextButton("");
        slot3Panel = new TextButton("");
        slot1Mask = new TextButton("");
        slot2Mask = new TextButton("");
        slot3Mask = new TextButton("");
        gradientA = new TextButton("");
        gradientB = new TextButton("");
        gradientC = new TextButton("");
        gradientD = new TextButton("");
        logoSprite = new SceneNode2();
        slotsOverlay = new QuadWidget(1, 1);
        dialogOverlay = new QuadWidget(1, 1);
        loadingWaitLabel = new TextLabel(Screen.getString(R.string.gen_loading_wait), 0.0F, 0.0F);
        dividerSprite = new TextButton("");
        leftFrame = new SceneNode2();
        rightFrame = new SceneNode2();
        GameManager manager = (GameManager) context;
        // The three fields point at static objects owned by GameManager, so changes made here to
        // the saves are seen by every other screen holding the same reference.
        carCatalog = GameManager.config;
        profile = GameManager.config3;
        careerSaves = GameManager.gameData;
    }

    @Override
    public final void loadResources() {
        // Any failure while building the stages is printed and rethrown wrapped in GameException,
        // so the screen is never entered half-built.
        try {
            rootStage = new GlRootStage(0);
            overlayStage = new GlRootStage(0);
            background.bounds = ResourceManager.loadTexture("back.jpg");
            ResourceManager.loadTexture("right.png");
            ResourceManager.loadTexture("left.png");
            leftFrame.bounds = ResourceManager.loadTexture("frame.jpg");
            rightFrame.bounds = ResourceManager.loadTexture("frame.jpg");
            // One sprite sheet serves as the state image of all five action buttons; createObjects
            // later assigns their per-state uvRow buffers.
            ImageTexture sprite = ResourceManager.loadTexture("bts.png");
            rootStage.addNode(background);
            rootStage.addNode(leftFrame);
            // The panels and masks go in first. Buttons, the dialog quad, frames and the loading
            // label follow, and slotsOverlay and loadingWaitLabel come last in the list.
            overlayStage.addNode(slot1Panel);
            overlayStage.addNode(slot2Panel);
            overlayStage.addNode(slot3Panel);
            overlayStage.addNode(slot1Mask);
            overlayStage.addNode(slot2Mask);
            overlayStage.addNode(slot3Mask);
            overlayStage.addNode(careerLabel);
            overlayStage.addNode(headerLabel);
            overlayStage.addNode(slot1Label);
            overlayStage.addNode(slot2Label);
            overlayStage.addNode(slot3Label);
            overlayStage.addNode(slot1InfoLabel);
            overlayStage.addNode(slot2InfoLabel);
            overlayStage.addNode(slot3InfoLabel);
            overlayStage.addNode(slot1DetailLabel);
            overlayStage.addNode(slot2DetailLabel);
            overlayStage.addNode(slot3DetailLabel);
            overlayStage.addNode(selectLabel);
            overlayStage.addNode(statLabel2);
            overlayStage.addNode(statLabel3);
            overlayStage.addNode(statLabel1);
            overlayStage.addNode(dividerSprite);
            overlayStage.addNode(logoSprite);
            overlayStage.addNode(backButton);
            overlayStage.addNode(dialogOverlay);
            overlayStage.addNode(rightFrame);
            overlayStage.addNode(confirmLabel);
            overlayStage.addNode(loadButton);
            overlayStage.addNode(deleteButton);
            overlayStage.addNode(cancelButton);
            overlayStage.addNode(yesButton);
            overlayStage.addNode(slotsOverlay);
            overlayStage.addNode(loadingWaitLabel);
            backButton.setStateImages(sprite);
            loadButton.setStateImages(sprite);
            deleteButton.setStateImages(sprite);
            cancelButton.setStateImages(sprite);
            yesButton.setStateImages(sprite);
            // Only these eight nodes send onApply here. Masks, labels, overlays and frames are
            // passive.
            slot3Panel.addListener(this);
            slot2Panel.addListener(this);
            slot1Panel.addListener(this);
            backButton.addListener(this);
            loadButton.addListener(this);
            deleteButton.addListener(this);
            cancelButton.addListener(this);
            yesButton.addListener(this);
            // Both stages must be installed before invalidateScenes so that the scene picks up the
            // new pair.
            setScene(0, rootStage);
            setScene(1, overlayStage);
            invalidateScenes();
            needsReload = true;
            // Starts from the resting state, with no slot highlighted and the load, delete, yes
            // and cancel buttons hidden.
            updateButtonStates();
        } catch(Exception error) {
            error.printStackTrace();
            throw new GameException(error);
        }
    }

    @Override
    public final void reloadResources() {
    }

    @Override
    public final void createObjects() {
        // All five buttons share the same four uvRow buffers, so they read the same regions of the
        // bts.png sheet.
        backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        loadButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        deleteButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        cancelButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        yesButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        // Every panel and mask first gets the v 1.0–0.5 mesh. refreshSlots later replaces a
        // panel's mesh through applySlotTheme when its slot holds a career.
        tilesNormal.uploadVertices(uvRegion100To050);
        tilesAlternate.uploadVertices(uvRegion050To000);
        tilesNormal.copyTo(slot1Panel);
        tilesNormal.copyTo(slot2Panel);
        tilesNormal.copyTo(slot3Panel);
        tilesNormal.copyTo(slot1Mask);
        tilesNormal.copyTo(slot2Mask);
        tilesNormal.copyTo(slot3Mask);
        gradientA.uploadVertices(uvRegion025To000);
        gradientB.uploadVertices(uvRegion050To025);
        gradientC.uploadVertices(uvRegion075To050);
        gradientD.uploadVertices(uvRegion100To075);
        // dividerSprite gets no upload of its own. It reuses gradientA's mesh and vertexBuffer
        // objects and is marked uploaded, so anything that changes or releases gradientA's data
        // affects it as well.
        dividerSprite.uploaded = true;
        dividerSprite.mesh = gradientA.mesh;
        dividerSprite.vertexBuffer = gradientA.vertexBuffer;
        try {
            // The background and frame textures are fetched again here alongside the textures
            // first needed in this step, so each node's bounds field points at the texture
            // returned in this pass.
            background.bounds = ResourceManager.loadTexture("back.jpg");
            leftFrame.bounds = ResourceManager.loadTexture("frame.jpg");
            rightFrame.bounds = ResourceManager.loadTexture("frame.jpg");
            slot1Mask.bounds = ResourceManager.loadTexture("masks.png");
            slot2Mask.bounds = ResourceManager.loadTexture("masks.png");
            slot3Mask.bounds = ResourceManager.loadTexture("masks.png");
            classesTexture1 = ResourceManager.loadTexture("classes1.jpg");
            classesTexture2 = ResourceManager.loadTexture("classes2.jpg");
            classesTexture3 = ResourceManager.loadTexture("classes3.jpg");
            // Every panel starts on classes1.jpg with mask.png as its active image. refreshSlots
            // swaps the state image per slot afterwards.
            slot1Panel.setStateImages(ResourceManager.loadTexture("classes1.jpg"));
            slot2Panel.setStateImages(ResourceManager.loadTexture("classes1.jpg"));
            slot3Panel.setStateImages(ResourceManager.loadTexture("classes1.jpg"));
            slot1Panel.setActiveImage(ResourceManager.loadTexture("mask.png"));
            slot2Panel.setActiveImage(ResourceManager.loadTexture("mask.png"));
            slot3Panel.setActiveImage(ResourceManager.loadTexture("mask.png"));
        } catch(Exception error) {
            error.printStackTrace();
            throw new GameException(error);
        }
        needsReload = true;
    }

    @Override
    public final void unloadResources() {
        // Each button that owns a mesh gets reloadResources called on it. Only the three class
        // textures and masks.png are then released by name.
        backButton.reloadResources();
        loadButton.reloadResources();
        deleteButton.reloadResources();
        cancelButton.reloadResources();
        yesButton.reloadResources();
        tilesNormal.reloadResources();
        tilesAlternate.reloadResources();
        gradientA.reloadResources();
        gradientB.reloadResources();
        gradientC.reloadResources();
        gradientD.reloadResources();
        ResourceManager.unloadTextureByName("classes1.jpg");
        ResourceManager.unloadTextureByName("classes2.jpg");
        ResourceManager.unloadTextureByName("classes3.jpg");
        ResourceManager.unloadTextureByName("masks.png");
    }

    @Override
    public final void onFocus() {
        // All layout is proportional to Screen.screenWidth and screenHeight, so calling this again
        // after a size change rebuilds the whole screen. For example, on 800×480 each slot panel
        // is 240×134.4 at y 144, with x at 16, 280 and 544.
        background.sizeXScale = Screen.screenWidth;
        background.sizeYScale = Screen.screenHeight;
        background.posX = 0.0F;
        background.posY = 0.0F;
        careerLabel.setTextSize(0.12f * Screen.screenHeight);
        careerLabel.posX = Screen.screenWidth * 0.5f;
        float textSize = careerLabel.textSize;
        // The title's posY equals its own text size, 0.12 × height, for example 57.6 on a
        // 480-pixel screen. contentTop below builds on this value.
        careerLabel.posY = textSize;
        careerLabel.alignment = 2;
        loadingWaitLabel.setTextSize(0.12f * Screen.screenHeight);
        loadingWaitLabel.posX = Screen.screenWidth * 0.5f;
        loadingWaitLabel.posY = Screen.screenHeight * 0.5f;
        loadingWaitLabel.alignment = 2;
        slotsOverlay.sizeXScale = Screen.screenWidth;
        slotsOverlay.sizeYScale = Screen.screenHeight;
        slotsOverlay.scaleX = 0.6f;
        dialogOverlay.sizeXScale = Screen.screenWidth;
        dialogOverlay.sizeYScale = Screen.screenHeight;
        dialogOverlay.scaleX = 0.6f;
        float slot1Width = Screen.screenWidth * 0.3f;
        float slot1Height = 0.28f * Screen.screenHeight;
        slot1Panel.sizeXScale = slot1Width;
        slot1Panel.sizeYScale = slot1Height;
        slot1Panel.posX = Screen.screenWidth * 0.02f;
        slot1Panel.posY = Screen.screenHeight * 0.3f;
        float mask1BaseWidth = Screen.screenWidth;
        float mask1Height = 0.28f * Screen.screenHeight;
        float mask1ScreenWidth = Screen.screenWidth;
        float mask1Margin = mask1ScreenWidth * 0.02f;
        // The mask is the panel plus a 0.01 × width border on every side. On 800×480 it is
        // 256×150.4 at (8,136) against the panel's 240×134.4 at (16,144), so 8 pixels stick out
        // all round. The height margin also uses screen width so that the border is equal in
        // pixels on both axes.
        slot1Mask.sizeXScale = mask1BaseWidth * 0.02f + mask1BaseWidth * 0.3f;
        slot1Mask.sizeYScale = mask1Height + mask1Margin;
        slot1Mask.posX = mask1Margin - mask1ScreenWidth * 0.01f;
        slot1Mask.posY = Screen.screenHeight * 0.3f - Screen.screenWidth * 0.01f;
        // The label positions read slot1Panel's fields, so the panel's size and position must be
        // set first. The title goes at 1.1 × panel height from the panel's posY, the info label at
        // 0.15 and the detail label at 0.85, all centred on the panel's x midpoint.
        slot1Label.posX = slot1Panel.posX + slot1Panel.sizeXScale * 0.5f;
        slot1Label.posY = slot1Panel.posY + slot1Panel.sizeYScale * 1.1f;
        float slot1TitleBase = slot1Panel.sizeYScale;
        slot1Label.setTextSize(slot1TitleBase * 0.2f);
        slot1Label.alignment = 2;
        slot1InfoLabel.posX = slot1Panel.posX + slot1Panel.sizeXScale * 0.5f;
        float slot1InfoTop = slot1Panel.posY;
        slot1InfoLabel.posY = slot1InfoTop + slot1Panel.sizeYScale * 0.15f;
        float slot1InfoBase = slot1Panel.sizeYScale;
        slot1InfoLabel.setTextSize(slot1InfoBase * 0.2f);
        slot1InfoLabel.alignment = 2;
        slot1DetailLabel.posX = slot1Panel.posX + slot1Panel.sizeXScale * 0.5f;
        float slot1DetailTop = slot1Panel.posY;
        slot1DetailLabel.posY = slot1DetailTop + slot1Panel.sizeYScale * 0.85f;
        float slot1DetailBase = slot1Panel.sizeYScale;
        slot1DetailLabel.setTextSize(slot1DetailBase * 0.2f);
        slot1DetailLabel.alignment = 2;
        float slot2Width = Screen.screenWidth * 0.3f;
        float slot2Height = 0.28f * Screen.screenHeight;
        slot2Panel.sizeXScale = slot2Width;
        slot2Panel.sizeYScale = slot2Height;
        // Same sizing as slot 1, shifted to 0.35 × width. With width 0.3 this leaves a 0.03 ×
        // width gap between the panels.
        slot2Panel.posX = Screen.screenWidth * 0.35f;
        slot2Panel.posY = Screen.screenHeight * 0.3f;
        float mask2BaseWidth = Screen.screenWidth;
        float mask2Height = 0.28f * Screen.screenHeight;
        float mask2ScreenWidth = Screen.screenWidth;
        slot2Mask.sizeXScale = mask2BaseWidth * 0.02f + mask2BaseWidth * 0.3f;
        // Same border rule as slot 1's mask, written inline: 0.02 × width is added to the height,
        // and 0.01 × width is taken off posX and posY.
        slot2Mask.sizeYScale = mask2ScreenWidth * 0.02f + mask2Height;
        slot2Mask.posX = mask2ScreenWidth * 0.35f - mask2ScreenWidth * 0.01f;
        slot2Mask.posY = Screen.screenHeight * 0.3f - Screen.screenWidth * 0.01f;
        slot2Label.posX = slot2Panel.posX + slot2Panel.sizeXScale * 0.5f;
        slot2Label.posY = slot2Panel.posY + slot2Panel.sizeYScale * 1.1f;
        float slot2TitleBase = slot2Panel.sizeYScale;
        slot2Label.setTextSize(slot2TitleBase * 0.2f);
        slot2Label.alignment = 2;
        slot2InfoLabel.posX = slot2Panel.posX + slot2Panel.sizeXScale * 0.5f;
        float slot2InfoTop = slot2Panel.posY;
        slot2InfoLabel.posY = slot2InfoTop + slot2Panel.sizeYScale * 0.15f;
        float slot2InfoBase = slot2Panel.sizeYScale;
        slot2InfoLabel.setTextSize(slot2InfoBase * 0.2f);
        slot2InfoLabel.alignment = 2;
        slot2DetailLabel.posX = slot2Panel.posX + slot2Panel.sizeXScale * 0.5f;
        float slot2DetailTop = slot2Panel.posY;
        slot2DetailLabel.posY = slot2DetailTop + slot2Panel.sizeYScale * 0.85f;
        float slot2DetailBase = slot2Panel.sizeYScale;
        slot2DetailLabel.setTextSize(slot2DetailBase * 0.2f);
        slot2DetailLabel.alignment = 2;
        float slot3Width = Screen.screenWidth * 0.3f;
        float slot3Height = 0.28f * Screen.screenHeight;
        slot3Panel.sizeXScale = slot3Width;
        slot3Panel.sizeYScale = slot3Height;
        // Third column at 0.68 × width, so the panel ends at 0.98 × width and mirrors slot 1's
        // 0.02 margin on the left.
        slot3Panel.posX = Screen.screenWidth * 0.68f;
        slot3Panel.posY = Screen.screenHeight * 0.3f;
        float mask3BaseWidth = Screen.screenWidth;
        float mask3Height = 0.28f * Screen.screenHeight;
        float mask3ScreenWidth = Screen.screenWidth;
        float mask3Margin = mask3ScreenWidth * 0.02f;
        slot3Mask.sizeXScale = mask3BaseWidth * 0.02f + mask3BaseWidth * 0.3f;
        slot3Mask.sizeYScale = mask3Height + mask3Margin;
        slot3Mask.posX = mask3ScreenWidth * 0.68f - mask3ScreenWidth * 0.01f;
        slot3Mask.posY = Screen.screenHeight * 0.3f - Screen.screenWidth * 0.01f;
        slot3Label.posX = slot3Panel.posX + slot3Panel.sizeXScale * 0.5f;
        slot3Label.posY = slot3Panel.posY + slot3Panel.sizeYScale * 1.1f;
        float slot3TitleBase = slot3Panel.sizeYScale;
        slot3Label.setTextSize(slot3TitleBase * 0.2f);
        slot3Label.alignment = 2;
        slot3InfoLabel.posX = slot3Panel.posX + slot3Panel.sizeXScale * 0.5f;
        float slot3InfoTop = slot3Panel.posY;
        slot3InfoLabel.posY = slot3InfoTop + slot3Panel.sizeYScale * 0.15f;
        float slot3InfoBase = slot3Panel.sizeYScale;
        slot3InfoLabel.setTextSize(slot3InfoBase * 0.2f);
        slot3InfoLabel.alignment = 2;
        slot3DetailLabel.posX = slot3Panel.posX + slot3Panel.sizeXScale * 0.5f;
        float slot3DetailTop = slot3Panel.posY;
        slot3DetailLabel.posY = slot3DetailTop + slot3Panel.sizeYScale * 0.85f;
        float slot3DetailBase = slot3Panel.sizeYScale;
        slot3DetailLabel.setTextSize(slot3DetailBase * 0.2f);
        slot3DetailLabel.alignment = 2;
        float logoWidth = Screen.screenWidth * 0.07f;
        float logoHeight = 0.12f * Screen.screenHeight;
        logoSprite.sizeXScale = logoWidth;
        logoSprite.sizeYScale = logoHeight;
        logoSprite.posX = Screen.screenWidth * 0.073f;
        logoSprite.posY = Screen.screenHeight * 0.52f;
        float dividerWidth = Screen.screenWidth * 0.3f;
        float dividerHeight = 0.16f * Screen.screenHeight;
        dividerSprite.sizeXScale = dividerWidth;
        dividerSprite.sizeYScale = dividerHeight;
        dividerSprite.posX = Screen.screenWidth * 0.05f;
        dividerSprite.posY = Screen.screenHeight * 0.5f;
        // Stat text sizes derive from slot1Panel's height (0.3 and 0.2 of it), so they must be
        // computed after slot 1's layout above.
        float stat1Size = slot1Panel.sizeYScale * 0.3f;
        statLabel1.setTextSize(stat1Size);
        statLabel1.posX = Screen.screenWidth * 0.05f;
        statLabel1.posY = Screen.screenHeight * 0.25f;
        float stat2Size = slot1Panel.sizeYScale * 0.2f;
        statLabel2.setTextSize(stat2Size);
        statLabel2.posX = Screen.screenWidth * 0.05f;
        statLabel2.posY = Screen.screenHeight * 0.35f;
        float stat3Size = slot1Panel.sizeYScale * 0.2f;
        statLabel3.setTextSize(stat3Size);
        statLabel3.posX = Screen.screenWidth * 0.05f;
        statLabel3.posY = Screen.screenHeight * 0.7f;
        headerLabel.setTextSize(Screen.screenHeight * 0.07f);
        headerLabel.posX = Screen.screenWidth * 0.5f;
        headerLabel.posY = Screen.screenHeight * 0.7f;
        headerLabel.alignment = 2;
        // Area below the title, split into eight rows for text sizing
        float contentTop = careerLabel.posY + careerLabel.textSize;
        // On 800×480, contentTop is 57.6 + 57.6 = 115.2, so rowHeight is (480 − 115.2) / 8 = 45.6.
        // That makes selectLabel's text 43.32 and confirmLabel's 38.76.
        float rowHeight = (Screen.screenHeight - contentTop) / 8.0f;
        leftFrame.posX = 0.0f;
        // leftFrame starts 0.05 × height above contentTop and its height adds the same amount
        // back, so it always reaches the bottom edge. On 800×480 it spans y 91.2 to 480.
        leftFrame.posY = contentTop - Screen.screenHeight * 0.05f;
        leftFrame.sizeXScale = Screen.screenWidth;
        leftFrame.sizeYScale = Screen.screenHeight * 0.05f + (Screen.screenHeight - contentTop);
        rightFrame.posX = Screen.screenWidth * 0.03f;
        rightFrame.posY = Screen.screenHeight * 0.45f;
        rightFrame.sizeXScale = Screen.screenWidth * 0.94f;
        rightFrame.sizeYScale = Screen.screenHeight * 0.45f;
        selectLabel.posX = Screen.screenWidth * 0.5f;
        selectLabel.posY = Screen.screenHeight * 0.72f;
        float selectSize = rowHeight * 0.95f;
        selectLabel.setTextSize(selectSize);
        selectLabel.alignment = 2;
        confirmLabel.posX = Screen.screenWidth * 0.5f;
        confirmLabel.posY = Screen.screenHeight * 0.6f;
        float confirmSize = rowHeight * 0.85f;
        confirmLabel.setTextSize(confirmSize);
        confirmLabel.alignment = 2;
        // Back and load sit on the bottom row at 0.85 × height and delete at the top right. Yes
        // and cancel share the 0.7 × height row of the confirmation, at 0.2 and 0.55 of the width.
        backButton.posX = Screen.screenWidth * 0.02f;
        backButton.posY = Screen.screenHeight * 0.85f;
        backButton.sizeYScale = Screen.screenHeight * 0.12f;
        backButton.sizeXScale = Screen.screenWidth * 0.3f;
        backButton.setTextSize(Screen.screenHeight * 0.07f);
        loadButton.posX = Screen.screenWidth * 0.725f;
        loadButton.posY = Screen.screenHeight * 0.85f;
        loadButton.sizeYScale = Screen.screenHeight * 0.12f;
        loadButton.sizeXScale = Screen.screenWidth * 0.25f;
        loadButton.setTextSize(Screen.screenHeight * 0.07f);
        deleteButton.posX = Screen.screenWidth * 0.725f;
        deleteButton.posY = Screen.screenHeight * 0.05f;
        deleteButton.sizeYScale = Screen.screenHeight * 0.12f;
        deleteButton.sizeXScale = Screen.screenWidth * 0.25f;
        deleteButton.setTextSize(Screen.screenHeight * 0.07f);
        yesButton.posX = Screen.screenWidth * 0.2f;
        yesButton.posY = Screen.screenHeight * 0.7f;
        yesButton.sizeYScale = Screen.screenHeight * 0.12f;
        yesButton.sizeXScale = Screen.screenWidth * 0.25f;
        yesButton.setTextSize(Screen.screenHeight * 0.07f);
        cancelButton.posX = Screen.screenWidth * 0.55f;
        cancelButton.posY = Screen.screenHeight * 0.7f;
        cancelButton.sizeYScale = Screen.screenHeight * 0.12f;
        cancelButton.sizeXScale = Screen.screenWidth * 0.25f;
        cancelButton.setTextSize(Screen.screenHeight * 0.07f);
        // The text alignment is set on each button's inner text label, separately from the
        // button's own size and position.
        backButton.text.alignment = 2;
        loadButton.text.alignment = 2;
        cancelButton.text.alignment = 2;
        yesButton.text.alignment = 2;
        deleteButton.text.alignment = 2;
    }

    @Override
    public final void onBegin() {

    }

    @Override
    public final void update() {
        // Checked on every update call. While the profile is available and not busy, the loading
        // overlay is shown, RaceScene's static crashed flag and pendingCup value ("careerMenu")
        // are set, and the host is sent to "racing". The same writes repeat on each call while the
        // condition holds.
        boolean load = profile.available && !profile.busy;
        if(load) {
            loadingWaitLabel.enabled = true;
            slotsOverlay.enabled = true;
            RaceScene.crashed = true;
            RaceScene.pendingCup = "careerMenu";
            host.nextScreen = "racing";
        }
    }

    @Override
    public final void onLowMemory() {

    }

    @Override
    public final void onKeyDown(KeyInput event) {
        // Only key code 4 is handled; it returns to "menu" the same way the back button does.
        // Other keys are ignored.
        if(event.getKeyCode() == 4) {
            host.nextScreen = "menu";
        }
    }

    @Override
    public final void onApply(UiNode node) {
        int slot;
        TextButton button;
        boolean created;
        if(node == backButton) {
            host.nextScreen = "menu";
        } else {
            boolean matched = node == slot1Panel;
            // Selecting a slot highlights only its mask, enables load, and enables delete only if
            // the slot holds a career. The load button reads gen_load or gen_create to match. For
            // example, tapping slot 2 while backupSave is null sets selectedSlot to 1, shows
            // "create" and keeps delete hidden.
            if(matched) {
                CareerScreen.menuTarget = "careerMenu";
                selectedSlot = 0;
                slot1Mask.enabled = true;
                slot2Mask.enabled = false;
                slot3Mask.enabled = false;
                button = loadButton;
                loadButton.enabled = true;
                Career save = careerSaves.primarySave;
                deleteButton.enabled = save != null;
                String loadButtonText;
                if(save != null) {
                    loadButtonText = Screen.getString(R.string.gen_load);
                } else {
                    loadButtonText = Screen.getString(R.string.gen_create);
                }
                button.setText(loadButtonText);
                // Moves overlay focus to the load button, so the next confirm action lands on load
                // or create.
                overlayStage.setFocusedChild(loadButton);
            } else if(node == slot2Panel) {
                CareerScreen.menuTarget = "careerMenu";
                selectedSlot = 1;
                slot1Mask.enabled = false;
                slot2Mask.enabled = true;
                slot3Mask.enabled = false;
                button = loadButton;
                loadButton.enabled = true;
                Career save = careerSaves.backupSave;
                deleteButton.enabled = save != null;
                String loadButtonText;
                if(save != null) {
                    loadButtonText = Screen.getString(R.string.gen_load);
                } else {
                    loadButtonText = Screen.getString(R.string.gen_create);
                }
                button.setText(loadButtonText);
                overlayStage.setFocusedChild(loadButton);
            } else if(node == slot3Panel) {
                CareerScreen.menuTarget = "careerMenu";
                selectedSlot = 2;
                slot1Mask.enabled = false;
                slot2Mask.enabled = false;
                slot3Mask.enabled = true;
                button = loadButton;
                loadButton.enabled = true;
                Career save = careerSaves.autoSave;
                deleteButton.enabled = save != null;
                String loadButtonText;
                if(save != null) {
                    loadButtonText = Screen.getString(R.string.gen_load);
                } else {
                    loadButtonText = Screen.getString(R.string.gen_create);
                }
                button.setText(loadButtonText);
                overlayStage.setFocusedChild(loadButton);
            } else {
                boolean isLoad = node == loadButton;
                Career save;
                if(isLoad) {
                    // An empty slot gets a fresh Career stored into careerSaves before it is read
                    // back, so CareerScreen.careerState is never left null for slots 0 to 2.
                    // GameManager.saveGameData is not called in this branch.
                    slot = selectedSlot;
                    created = false;
                    if(slot == 0) {
                        created = careerSaves.primarySave == null;
                        if(created) {
                            careerSaves.primarySave = new Career();
                        }
                        save = careerSaves.primarySave;
                        CareerScreen.careerState = save;
                    } else if(slot == 1) {
                        save = careerSaves.backupSave;
                        created = save == null;
                        if(created) {
                            careerSaves.backupSave = new Career();
                        }
                        save = careerSaves.backupSave;
                        CareerScreen.careerState = save;
                    } else if(slot == 2) {
                        save = careerSaves.autoSave;
                        created = save == null;
                        if(created) {
                            careerSaves.autoSave = new Career();
                        }
                        save = careerSaves.autoSave;
                        CareerScreen.careerState = save;
                    }
                    // The loading label and its dark overlay are shown before the screen change,
                    // covering the menu until the next screen takes over.
                    loadingWaitLabel.enabled = true;
                    slotsOverlay.enabled = true;
                    // A career saved before its first car was bought goes to buy one as well.
                    if(created || CareerScreen.careerState.bestCup < 0) {
                        // CarSelectScreen is told which career to equip and that it should
                        // continue to "career" afterwards.
                        CarSelectScreen.pendingScreen = "career";
                        CarSelectScreen.career = CareerScreen.careerState;
                        host.nextScreen = "carMenu";
                    } else {
                        host.nextScreen = "career";
                    }
                } else {
                    boolean isDelete = node == deleteButton;
                    // Opens the confirmation with the frame, dialog quad and text. Load and delete
                    // are hidden so only yes and cancel can be tapped, and selectedSlot stays as
                    // the slot to delete.
                    if(isDelete) {
                        rightFrame.enabled = true;
                        dialogOverlay.enabled = true;
                        deleteButton.enabled = false;
                        loadButton.enabled = false;
                        cancelButton.enabled = true;
                        yesButton.enabled = true;
                        confirmLabel.enabled = true;
                    } else {
                        matched = node == cancelButton;
                        // Closes the dialog and also clears the selection highlight and action
                        // buttons. selectedSlot keeps its value, but a panel tap is needed before
                        // load or delete can be used again.
                        if(matched) {
                            rightFrame.enabled = false;
                            dialogOverlay.enabled = false;
                            slot1Mask.enabled = false;
                            slot2Mask.enabled = false;
                            slot3Mask.enabled = false;
                            deleteButton.enabled = false;
                            loadButton.enabled = false;
                            cancelButton.enabled = false;
                            yesButton.enabled = false;
                            confirmLabel.enabled = false;
                        } else {
                            boolean isYes = node == yesButton;
                            if(isYes) {
                                // Nulls only the selected slot's reference and writes the save
                                // data before the UI is reset. For example, with selectedSlot 2
                                // autoSave becomes null, and refreshSlots then empties slot 3's
                                // labels and returns it to classes1 with the tilesNormal mesh.
                                slot = selectedSlot;
                                if(slot == 0) {
                                    careerSaves.primarySave = null;
                                } else if(slot == 1) {
                                    careerSaves.backupSave = null;
                                } else if(slot == 2) {
                                    careerSaves.autoSave = null;
                                }

                                GameManager.saveGameData();
                                rightFrame.enabled = false;
                                dialogOverlay.enabled = false;
                                slot1Mask.enabled = false;
                                slot2Mask.enabled = false;
                                slot3Mask.enabled = false;
                                deleteButton.enabled = false;
                                loadButton.enabled = false;
                                cancelButton.enabled = false;
                                yesButton.enabled = false;
                                confirmLabel.enabled = false;
                                refreshSlots();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onScreenTouch(TouchEvent event) {

    }

    @Override
    public final void onStep() {

    }

    @Override
    public final void onDetach(UiNode node) {

    }

    @Override
    public final void reset() {
        boolean ready = profile.available && !profile.busy;
        if(ready) {
            loadingWaitLabel.enabled = true;
            slotsOverlay.enabled = true;
        } else {
            loadingWaitLabel.enabled = false;
            slotsOverlay.enabled = false;
        }
        slotsOverlay.color = Color.BLACK;
        dialogOverlay.color = Color.BLACK;
        onFocus();
        refreshSlots();
    }

    public final void refreshSlots() {
        // For each slot, a stored career fills the name and detail labels and its difficulty picks
        // the panel look. bestCup indexes GameConfig.carSpecs to find the car name. An empty slot
        // clears both labels and goes back to classes1.jpg with the tilesNormal mesh, undoing any
        // earlier theme.
        if(careerSaves.primarySave != null) {
            int difficulty = careerSaves.primarySave.difficulty;
            // A career with no car yet (bestCup -1) shows the "no car" string instead of a name.
            CarSpec bestCar = careerSaves.primarySave.bestCup >= 0 ? GameConfig.carSpecs[careerSaves.primarySave.bestCup] : null;
            String carName = bestCar != null ? bestCar.carName : Screen.getString(R.string.car_nocar);
            slot1InfoLabel.setText(careerSaves.primarySave.playerName);
            // The detail line reads as the career's race description followed by the car name in
            // parentheses, for example "<description> (<car name>)".
            slot1DetailLabel.setText(careerSaves.primarySave.getRaceDescription() + " (" + carName + ")");
            applySlotTheme(slot1Panel, difficulty);
        } else {
            slot1InfoLabel.setText("");
            slot1DetailLabel.setText("");
            slot1Panel.setStateImages(classesTexture1);
            tilesNormal.copyTo(slot1Panel);
        }
        if(careerSaves.backupSave != null) {
            int difficulty = careerSaves.backupSave.difficulty;
            CarSpec bestCar = careerSaves.backupSave.bestCup >= 0 ? GameConfig.carSpecs[careerSaves.backupSave.bestCup] : null;
            String carName = bestCar != null ? bestCar.carName : Screen.getString(R.string.car_nocar);
            slot2InfoLabel.setText(careerSaves.backupSave.playerName);
            slot2DetailLabel.setText(careerSaves.backupSave.getRaceDescription() + " (" + carName + ")");
            applySlotTheme(slot2Panel, difficulty);
        } else {
            slot2InfoLabel.setText("");
            slot2DetailLabel.setText("");
            slot2Panel.setStateImages(classesTexture1);
            tilesNormal.copyTo(slot2Panel);
        }
        if(careerSaves.autoSave != null) {
            int difficulty = careerSaves.autoSave.difficulty;
            CarSpec bestCar = careerSaves.autoSave.bestCup >= 0 ? GameConfig.carSpecs[careerSaves.autoSave.bestCup] : null;
            String carName = bestCar != null ? bestCar.carName : Screen.getString(R.string.car_nocar);
            slot3InfoLabel.setText(careerSaves.autoSave.playerName);
            slot3DetailLabel.setText(careerSaves.autoSave.getRaceDescription() + " (" + carName + ")");
            applySlotTheme(slot3Panel, difficulty);
        } else {
            slot3InfoLabel.setText("");
            slot3DetailLabel.setText("");
            slot3Panel.setStateImages(classesTexture1);
            tilesNormal.copyTo(slot3Panel);
        }
        // Finishes by resetting button and mask visibility, so a redraw after a delete also closes
        // the selection state.
        updateButtonStates();
    }

    /**
     * Puts the screen into its resting state. The panels, their three label kinds and selectLabel
     * are visible; action buttons, masks, the dialog parts, the stat labels, the logo, the header
     * and the divider are hidden. loadingWaitLabel and slotsOverlay are left as they are, since
     * update, reset and the load branch control them.
     */
    public final void updateButtonStates() {
        boolean visible = false;
        loadButton.enabled = false;
        deleteButton.enabled = false;
        cancelButton.enabled = false;
        yesButton.enabled = false;
        statLabel2.enabled = visible;
        statLabel3.enabled = visible;
        statLabel1.enabled = visible;
        dialogOverlay.enabled = visible;
        rightFrame.enabled = visible;
        logoSprite.enabled = visible;
        headerLabel.enabled = visible;
        slot3Panel.enabled = true;
        slot2Panel.enabled = true;
        slot1Panel.enabled = true;
        slot1Mask.enabled = visible;
        slot2Mask.enabled = visible;
        slot3Mask.enabled = visible;
        selectLabel.enabled = true;
        confirmLabel.enabled = visible;
        slot3Label.enabled = true;
        slot2Label.enabled = true;
        slot1Label.enabled = true;
        slot3DetailLabel.enabled = true;
        slot2DetailLabel.enabled = true;
        slot1DetailLabel.enabled = true;
        slot3InfoLabel.enabled = true;
        slot2InfoLabel.enabled = true;
        slot1InfoLabel.enabled = true;
        dividerSprite.enabled = visible;
    }

    /**
     * Maps a difficulty tier to a texture and a mesh band: 0 gives classes2 on the lower band, 1
     * gives classes3 on the upper, 2 gives classes2 on the upper, 3 gives classes3 on the lower,
     * and 4 gives classes1 on the lower. The tests are separate ifs on exclusive values, so at
     * most one runs. Any other tier changes nothing and leaves the panel's current texture and
     * mesh in place.
     */
    public final void applySlotTheme(TextButton slot, int tier) {
        if(tier == 0) {
            slot.setStateImages(classesTexture2);
            tilesAlternate.copyTo(slot);
        }
        if(tier == 1) {
            slot.setStateImages(classesTexture3);
            tilesNormal.copyTo(slot);
        }
        if(tier == 2) {
            slot.setStateImages(classesTexture2);
            tilesNormal.copyTo(slot);
        }
        if(tier == 3) {
            slot.setStateImages(classesTexture3);
            tilesAlternate.copyTo(slot);
        }
        if(tier == 4) {
            slot.setStateImages(classesTexture1);
            tilesAlternate.copyTo(slot);
        }
    }
}
