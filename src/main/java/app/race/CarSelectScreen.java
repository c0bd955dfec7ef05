/*
 * Runs the car selection menu for quick races and for career mode. loadResources builds the three
 * render stages, buttons and carousels, and createObjects needs them: it picks the car list, loads
 * every car model, the platform and the shadow quad, and fills the car carousel. reset re-runs the
 * layout in onFocus and shows the first car through onDetach. Taps arrive in onApply and onDetach,
 * which share carSelectionState and the carousel positions to apply paint, views and skins; on
 * acceptance the choice is copied into RaceScene's player and opponent slots or into the career.
 * update turns the cars and platform, places the one shadow quad under the shown car, and starts
 * the race after a short loading delay.
 */
package app.race;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.RegisterTask;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.assets.ScreenListener;
import app.career.AiDriver;
import app.career.Career;
import app.cars.CarSpec;
import app.errors.GameException;
import app.rentatia.FlatTable;
import app.font2.TextSprite;
import app.geom.TrigTable;
import app.input.TouchEvent;
import app.layout.BufferedEntity;
import app.layout.Camera;
import app.layout.WidgetGroup;
import app.layout.Color;
import app.layout.LayoutWidget;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;
import app.shader2.ShaderVariant;
import app.ui.scene.Carousel;
import app.ui.scene.ColorPicker;
import app.ui.scene.GlRootStage;
import app.ui.scene.MenuGroup;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.RenderGroups;
import game.GameConfig;
import game.GameManager;
import net.po.pequenosvelozesttrdemo.R;

/**
 * Car selection screen: shows the available cars on a rotating platform
 * together with their stats, colour and skin choices, and either starts a
 * race or buys the car when a career is in progress.
 */
public final class CarSelectScreen extends BaseCarMenu implements ScreenListener {

    /** Career in progress, or null outside career mode */
    public static Career career;
    /** Screen to return to when leaving with the back button */
    public static String pendingScreen;
    /** Car class chosen outside career mode */
    public static int selectedClassIndex;

    /** Number of car models to render */
    public int carCount;
    /** Car models displayed in the 3D viewport */
    public AiDriver[] carModels;
    /**
     * Car list chosen in createObjects. Index i here matches carModels[i] and car carousel item i,
     * so the carousel's rowCount indexes both arrays.
     */
    public CarSpec[] carSpecs;
    /**
     * Camera of sceneLayer, taken in loadResources; onFocus places it relative to the first car
     * model.
     */
    public Camera camera;
    /** Rotating platform on which the cars sit */
    public LayoutWidget platform;

    /**
     * Stage installed as scene 0 in loadResources; it holds only the full-screen background and
     * frame quads.
     */
    public GlRootStage backgroundLayer;
    /**
     * Stage installed as scene 2; it holds every label, button, carousel and overlay node of the
     * menu.
     */
    public GlRootStage uiLayer;
    /** Car carousel */
    public Carousel carCarousel;
    /** Paint/skin carousel */
    public Carousel skinCarousel;

    /** Shadow quad rendered under the car */
    public BufferedEntity shadow;
    /** Sky/background texture */
    public ImageTexture skyTexture;

    /**
     * Stage for the 3D content (scene 1): light, platform, car models and shadow. It stays null
     * until loadResources runs, and createObjects, unloadResources and onFocus all rely on it
     * through the nodes they add or remove.
     */
    public GlRootStage sceneLayer = null;

    // ── Labels ────────────────────────────────────────────────────────────────

    public TextLabel titleLabel = new TextLabel("", 0.0F, 0.0F);
    /**
     * Shows the price of the car in the car carousel, set in onDetach; reset hides it outside
     * career mode.
     */
    public TextLabel creditsLabel = new TextLabel("", 0.0F, 0.0F);
    /**
     * Shows the career credits, read from career.bestTimes[0] in reset; hidden outside career
     * mode.
     */
    public TextLabel priceLabel = new TextLabel("", 0.0F, 0.0F);
    public TextLabel driveLabel = new TextLabel("", 0.0F, 0.0F);
    public TextLabel engineLabel = new TextLabel("", 0.0F, 0.0F);
    public TextLabel bodyLabel = new TextLabel("", 0.0F, 0.0F);

    // ── UI — side panels ──────────────────────────────────────────────────────

    public SceneNode2 leftPanel = new SceneNode2();
    public SceneNode2 rightPanel = new SceneNode2();
    /** Full-screen background quad */
    public SceneNode2 backgroundPanel = new SceneNode2(null, 0.0F, 0.0F, 0.0F);

    /**
     * Back and accept belong to the main screen; yes and cancel belong to the buy overlay and are
     * enabled together with it.
     */
    public TextButton backButton = new TextButton(Screen.getString(R.string.gen_back), 200.0F, 30.0F);
    public TextButton acceptButton = new TextButton(Screen.getString(R.string.gen_accept), 200.0F, 30.0F);
    public TextButton yesButton = new TextButton(Screen.getString(R.string.gen_yes), 200.0F, 30.0F);
    public TextButton cancelButton = new TextButton(Screen.getString(R.string.gen_cancel), 200.0F, 30.0F);

    /** "Buy Car" overlay contents */
    public SceneNode2 garagePanel = new SceneNode2();
    /**
     * buyNewLabel and confirmLabel share one position and are never enabled together: onApply
     * shows buyNewLabel when a career car is already owned, and navigateToPending shows
     * confirmLabel when the career is entered without one.
     */
    public TextLabel buyNewLabel = new TextLabel(Screen.getString(R.string.car_buynew), 0.0F, 0.0F);
    public TextLabel confirmLabel = new TextLabel(Screen.getString(R.string.car_confirm), 0.0F, 0.0F);

    /** Colour, view and skin chosen for the displayed car */
    public FlatTable carSelectionState = new FlatTable(1);

    /** Rotated wheel positions used to place the shadow quad */
    public float[] rf = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F};
    /**
     * lf, rb and lb, like rf, are output buffers for TrigTable.rotateEulerFast in update; only
     * their first three entries are read back.
     */
    public float[] lf = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F};
    public float[] rb = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F};
    public float[] lb = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F};

    /**
     * Its text height fixes slotTopY in onFocus, and most of the lower layout is measured from
     * that point.
     */
    public TextLabel selectionLabel = new TextLabel(Screen.getString(R.string.car_selection), 0.0F, 0.0F);
    /**
     * Dimming quad drawn behind the buy overlay and the loading message; reset makes it black and
     * hidden.
     */
    public QuadWidget selectionBox = new QuadWidget(1, 1);

    // ── Loading message ───────────────────────────────────────────────────────

    public TextLabel loadingLabel2 = new TextLabel(Screen.getString(R.string.gen_loading_wait), 0.0F, 0.0F);

    // ── Carousel navigation arrows ────────────────────────────────────────────

    public ImageTexture rightArrowNormal = null;
    public ImageTexture leftArrowNormal = null;
    public ImageTexture rightArrowHover = null;
    public ImageTexture leftArrowHover = null;

    // ── Car info lines ────────────────────────────────────────────────────────

    public TextLabel stepLabel1 = new TextLabel("1", 0.0F, 0.0F);
    public TextLabel stepLabel2 = new TextLabel("2", 0.0F, 0.0F);
    public TextLabel stepLabel3 = new TextLabel("3", 0.0F, 0.0F);
    public TextLabel stepLabel4 = new TextLabel("4", 0.0F, 0.0F);

    /**
     * Frame quad that starts just above slotTopY and reaches the bottom of the screen.
     */
    public SceneNode2 frameBorder = new SceneNode2();
    /** Laid out in onFocus only */
    public TextLabel matLabel1Hint = new TextLabel("", 0.0F, 0.0F);
    /**
     * Laid out in onFocus; the two lines span the screen width at a horizontal scale of 0.9, one
     * above and one below previewPanel.
     */
    public SceneNode2 overlayPanel = new SceneNode2(), upperLine = new SceneNode2(), lowerLine = new SceneNode2();
    /** Frames waited while the loading message is shown */
    public int loadingTicks = 0;
    /**
     * Light node added to sceneLayer in loadResources; its lightPosition also feeds
     * SceneNode.lightDirection and SceneNode.cameraOffset in createObjects.
     */
    public SceneNode lightSourceNode = new SceneNode(0.0F, 0.0F, 0.0F, true, 0);
    /**
     * Placeholder passed to ResourceManager.loadObject in createObjects, which replaces this field
     * with the loaded platform node.
     */
    public SceneNode platformNode = new SceneNode(0.0F, 0.0F, 0.0F);
    /**
     * Shared game configuration, read for the career car sets, the player name and the targetLevel
     * test in shader choice.
     */
    public GameConfig gameData;

    static {
        new DecimalFormat("00");
        selectedClassIndex = 0;
    }

    /**
     * The cast throws ClassCastException for any other GameContext; only the static
     * GameManager.config is kept.
     */
    public CarSelectScreen(GameContext context) {
        super(context);
        // The context must be the game manager
        GameManager manager = (GameManager) context;
        gameData = GameManager.config;
    }

    // ── Layout — positions all UI panels ──────────────────────────────────────

    @Override
    public final void onFocus() {
        // ── Background fills entire screen ────────────────────────────────
        SceneNode2 bg = backgroundPanel;
        // Every position and size below is a fraction of Screen.screenWidth or screenHeight, so
        // calling onFocus again, as reset does, recomputes the whole layout for the current screen
        // size.
        bg.sizeXScale = Screen.screenWidth;
        bg.sizeYScale = Screen.screenHeight;
        bg.posX = 0.0F;
        bg.posY = 0.0F;

        platformNode.enabled = true;

        SceneNode2 lp = leftPanel;
        lp.sizeXScale = Screen.screenWidth * 0.46F;
        lp.sizeYScale = Screen.screenHeight * 0.45F;
        lp.posX = Screen.screenWidth * 0.6F;
        lp.posY = -Screen.screenHeight * 0.225F;

        SceneNode2 cp = rightPanel;
        cp.sizeXScale = Screen.screenWidth * 0.36F;
        cp.sizeYScale = Screen.screenHeight * 0.25F;
        cp.posX = Screen.screenWidth * 0.32F;
        cp.posY = Screen.screenHeight * 0.88F;

        TextLabel tl = titleLabel;
        tl.setTextSize(Screen.screenHeight * 0.08F);
        tl.posX = Screen.screenWidth * 0.8F;
        // The title sits higher in career mode, at 5% of the screen height instead of 10%.
        tl.posY = career != null ? Screen.screenHeight * 0.05F : Screen.screenHeight * 0.1F;
        tl.alignment = 2;

        TextLabel ml = creditsLabel;
        ml.setTextSize(Screen.screenHeight * 0.075F);
        ml.posX = Screen.screenWidth * 0.5F;
        ml.posY = Screen.screenHeight * 0.95F;
        ml.alignment = 2;

        TextLabel ul = priceLabel;
        ul.setTextSize(Screen.screenHeight * 0.07F);
        ul.posX = Screen.screenWidth * 0.85F;
        ul.posY = Screen.screenHeight * 0.13F;
        ul.alignment = 2;

        // ── Camera — straight-on framing of the first car ──────────────────
        camera.copyPosition(carModels[0]);
        // Needs carModels[0] and camera to exist, so onFocus works only after loadResources and
        // createObjects. The camera starts at the first car, looks along -Z, is shifted sideways
        // by 0.6, pulled back by 1.4 and yawed by -12.
        camera.setDirection(0.0F, 0.0F, -1.0F);
        Camera c = camera;
        c.posX += 0.0F * c.upX;
        c.posY += 0.0F * c.upY;
        c.posZ += 0.0F * c.upZ;
        c.moveSideways(0.6F);
        camera.moveForward(-1.4F);
        camera.yaw(-12.0F);

        TextLabel rl = selectionLabel;
        rl.setTextSize(Screen.screenHeight * 0.12F);
        rl.posX = Screen.screenWidth * 0.35F;
        rl.posY = rl.textHeight;
        rl.alignment = 2;

        TextLabel xl = loadingLabel2;
        xl.setTextSize(Screen.screenHeight * 0.12F);
        xl.posX = Screen.screenWidth * 0.5F;
        xl.posY = Screen.screenHeight * 0.5F;
        xl.alignment = 2;

        // ── Selection box — full-screen dimming overlay ───────────────────
        SceneNode2 vl = selectionBox;
        vl.sizeXScale = Screen.screenWidth;
        // The selection box takes the full screen height, and that value is reused as the bottom
        // edge of the eight-row grid.
        float screenHeight = vl.sizeYScale = Screen.screenHeight;
        vl.scaleX = 0.6F;

        // The area below the selection label is split into eight rows
        float slotTopY = selectionLabel.posY + selectionLabel.textHeight;
        // Example: on a 480-pixel-high screen with slotTopY at 120, each row is (480 - 120) / 8 =
        // 45 pixels. The colour picker, view buttons, stats panel and info lines are all placed in
        // these row units.
        float slotHeight = (screenHeight - slotTopY) / 8.0F;
        float slotRight = Screen.screenWidth;
        // Column reference at 43.5% of the width; the view button row is measured from it.
        float rightColumnX = 0.435F * slotRight;

        // ── Colour picker ─────────────────────────────────────────────────
        ColorPicker cp2 = colorPicker;
        // The picker starts 33% of the width from the right edge and 2.2 rows below slotTopY; it
        // is 29% of the width wide and 2.5 rows tall.
        float gridLeftX = cp2.posX = slotRight - 0.33F * slotRight;
        float gridTopY = cp2.posY = 2.2F * slotHeight + slotTopY;
        float gridWidth = cp2.sizeXScale = slotRight * 0.29F;
        cp2.sizeYScale = slotHeight * 2.5F;
        // range and alt bounds are fractions of the picker size. The drag node's first centre, at
        // 0.446 by 0.875 of the picker, lies inside the range bounds, and the thumb's centre, at
        // 0.89 by 0.082, lies inside the alt bounds.
        cp2.rangeMinX = 0.071F;
        cp2.rangeMinY = 0.0865F;
        cp2.rangeMaxX = 0.821F;
        cp2.rangeMaxY = 0.921F;
        SceneNode2 nw = cp2.dragNode;
        // Both markers are squares of 8% of the picker width and are shifted back by half their
        // size, so each computed point is a marker centre.
        float dragSize = gridWidth * 0.08F;
        nw.sizeXScale = dragSize;
        nw.sizeYScale = dragSize;
        float pickerWidth = cp2.sizeXScale;
        float halfDrag = dragSize * 0.5F;
        nw.posX = 0.89199996F * pickerWidth * 0.5F + gridLeftX - halfDrag;
        nw.posY = cp2.sizeYScale * 0.87495F + gridTopY - halfDrag;
        cp2.altMinX = 0.85F;
        cp2.altMinY = 0.0865F;
        cp2.altMaxX = 0.93F;
        cp2.altMaxY = 0.921F;
        SceneNode2 cp3 = cp2.thumbNode;
        float thumbSize = pickerWidth * 0.08F;
        cp3.sizeXScale = thumbSize;
        cp3.sizeYScale = thumbSize;
        float thumbCenterX = cp2.sizeXScale * 1.78F * 0.5F + cp2.posX;
        float halfThumb = thumbSize * 0.5F;
        cp3.posX = thumbCenterX - halfThumb;
        cp3.posY = cp2.sizeYScale * 0.082174994F + cp2.posY - halfThumb;

        // ── View buttons — a row of four to the right ─────────────────────
        float buttonX = slotRight * 0.46F + rightColumnX;
        float buttonY = 5.0F * slotHeight + slotTopY;
        float buttonWidth = 1.3F * slotHeight;
        float buttonHeight = slotHeight * 1.2F;
        SceneNode2 v1 = material2Button;
        v1.posX = buttonX;
        v1.posY = buttonY;
        v1.sizeXScale = buttonWidth;
        v1.sizeYScale = buttonHeight;
        SceneNode2 v2 = material4Button;
        v2.posX = buttonX - 1.6F * slotHeight;
        v2.posY = buttonY;
        v2.sizeXScale = buttonWidth;
        v2.sizeYScale = buttonHeight;
        SceneNode2 v3 = material1Button;
        v3.posX = buttonX - 3.2F * slotHeight;
        v3.posY = buttonY;
        v3.sizeXScale = buttonWidth;
        v3.sizeYScale = buttonHeight;
        SceneNode2 v4 = material3Button;
        v4.posX = buttonX - 4.8F * slotHeight;
        v4.posY = buttonY;
        v4.sizeXScale = buttonWidth;
        v4.sizeYScale = buttonHeight;

        // The skin selector from the base menu shares the view button row and gets defaultFocus 2.
        Carousel a2 = carSkinSelector;
        a2.posX = 0.0F;
        a2.posY = buttonY;
        a2.sizeYScale = slotHeight * 0.9F;
        a2.sizeXScale = slotRight * 0.45F;
        a2.defaultFocus = 2;

        // ── Stats panel with four bars ────────────────────────────────────
        SceneNode2 es = statsPanel;
        // Stats panel: 4% of the width in from the left, 1.5 rows below slotTopY, 25% of the width
        // wide and 3.6 rows tall.
        float statsX = es.posX = 0.04F * slotRight;
        float statsY = es.posY = 1.5F * slotHeight + slotTopY;
        float statsWidth = slotRight * 0.25F;
        float statsHeight = 3.6F * slotHeight;
        es.sizeXScale = statsWidth;
        es.sizeYScale = statsHeight;
        SceneNode2 speedBar = speedPanel;
        // Each bar starts 7.5% into the panel at its own height fraction (0.1, 0.36, 0.62, 0.883)
        // and is 4.2% of the panel tall. Its label is centred over the bar, 1.2 bar heights above
        // it. onDetach later overwrites the bar width with the stat value.
        float speedX = speedBar.posX = statsWidth * 0.075F + statsX;
        float speedY = speedBar.posY = statsHeight * 0.1F + statsY;
        float speedWidth = slotRight * 0.24F;
        float speedHeight = statsHeight * 0.042F;
        speedBar.sizeXScale = speedWidth;
        speedBar.sizeYScale = speedHeight;
        TextLabel sl = speedLabel;
        sl.posX = speedWidth * 0.5F + speedX;
        sl.posY = speedY - speedHeight * 1.2F;
        sl.setTextSize(slotRight * 0.035F);
        speedLabel.alignment = 2;

        SceneNode2 handleBar = handlePanel;
        SceneNode2 stats1 = statsPanel;
        float handleX = handleBar.posX = stats1.sizeXScale * 0.075F + stats1.posX;
        float handleY = handleBar.posY = 0.36F * stats1.sizeYScale + stats1.posY;
        float width1 = Screen.screenWidth;
        float handleWidth = width1 * 0.24F;
        float handleHeight = stats1.sizeYScale * 0.042F;
        handleBar.sizeXScale = handleWidth;
        handleBar.sizeYScale = handleHeight;
        TextLabel hl = handleLabel;
        hl.posX = handleWidth * 0.5F + handleX;
        hl.posY = handleY - handleHeight * 1.2F;
        hl.setTextSize(width1 * 0.035F);
        handleLabel.alignment = 2;

        SceneNode2 accelBar = accelPanel;
        SceneNode2 stats2 = statsPanel;
        float accelX = accelBar.posX = stats2.sizeXScale * 0.075F + stats2.posX;
        float accelY = accelBar.posY = 0.62F * stats2.sizeYScale + stats2.posY;
        float width2 = Screen.screenWidth;
        float accelWidth = width2 * 0.24F;
        float accelHeight = stats2.sizeYScale * 0.042F;
        accelBar.sizeXScale = accelWidth;
        accelBar.sizeYScale = accelHeight;
        TextLabel al = accelLabel;
        al.posX = accelWidth * 0.5F + accelX;
        al.posY = accelY - accelHeight * 1.2F;
        al.setTextSize(width2 * 0.035F);
        accelLabel.alignment = 2;

        SceneNode2 stabBar = stabPanel;
        SceneNode2 stats3 = statsPanel;
        float stabX = stabBar.posX = stats3.sizeXScale * 0.075F + stats3.posX;
        float stabY = stabBar.posY = 0.883F * stats3.sizeYScale + stats3.posY;
        float width3 = Screen.screenWidth;
        float stabWidth = 0.24F * width3;
        float stabHeight = stats3.sizeYScale * 0.042F;
        stabBar.sizeXScale = stabWidth;
        stabBar.sizeYScale = stabHeight;
        TextLabel sfl = stabLabel;
        sfl.posX = stabWidth * 0.5F + stabX;
        sfl.posY = stabY - stabHeight * 1.2F;
        sfl.setTextSize(width3 * 0.035F);
        stabLabel.alignment = 2;

        matLabel1Hint.setTextSize(Screen.screenHeight * 0.06F);
        TextLabel ml2 = matLabel1Hint;
        ml2.posX = Screen.screenWidth * 0.75F;
        ml2.posY = Screen.screenHeight * 0.88F;
        ml2.alignment = 2;

        SceneNode2 op = overlayPanel;
        op.sizeXScale = Screen.screenWidth;
        float overlayHeight = op.sizeYScale = Screen.screenHeight;
        op.scaleX = 0.6F;
        SceneNode2 ul2 = upperLine;
        ul2.posY = overlayHeight * 0.185F;
        ul2.sizeXScale = Screen.screenWidth;
        ul2.sizeYScale = Screen.screenHeight * 0.006F;
        ul2.scaleX = 0.9F;
        SceneNode2 ll = lowerLine;
        // The lower line follows the bottom edge of previewPanel (top at 0.2 H, height 0.25 W)
        // plus 0.02 H; the upper line at 0.185 H sits just above the panel's top.
        float lowerLineTop = Screen.screenWidth * 0.25F + Screen.screenHeight * 0.2F;
        ll.posY = Screen.screenHeight * 0.02F + lowerLineTop;
        ll.sizeXScale = Screen.screenWidth;
        ll.sizeYScale = Screen.screenHeight * 0.006F;
        ll.scaleX = 0.9F;

        SceneNode2 pp = previewPanel;
        pp.sizeXScale = 0.425F * Screen.screenWidth;
        pp.sizeYScale = Screen.screenWidth * 0.25F;
        pp.posX = Screen.screenWidth * 0.125F;
        pp.posY = Screen.screenHeight * 0.2F;

        // ── Drive, body and engine labels — stacked on the right ──────────
        driveLabel.setTextSize(Screen.screenHeight * 0.07F);
        SceneNode2 dl = driveLabel;
        dl.posX = Screen.screenWidth * 0.68F;
        // Drive, body and engine labels start at slotTopY and step down by 6% of the screen height
        // each.
        float infoTopY = 1.0F * slotTopY;
        dl.posY = infoTopY;
        bodyLabel.setTextSize(Screen.screenHeight * 0.07F);
        SceneNode2 bl = bodyLabel;
        bl.posX = Screen.screenWidth * 0.68F;
        bl.posY = 0.06F * Screen.screenHeight + infoTopY;
        engineLabel.setTextSize(Screen.screenHeight * 0.07F);
        SceneNode2 el = engineLabel;
        el.posX = Screen.screenWidth * 0.68F;
        el.posY = Screen.screenHeight * 0.12F + infoTopY;
        // Used later as the offset of stepLabel3.
        float fourRows = 4.0F * slotHeight;

        SceneNode2 fb = frameBorder;
        fb.posX = 0.0F;
        // The frame starts 5% of the screen height above slotTopY and its height adds that 5%
        // back, so it always ends at the bottom edge.
        fb.posY = slotTopY - Screen.screenHeight * 0.05F;
        fb.sizeXScale = Screen.screenWidth;
        fb.sizeYScale = Screen.screenHeight * 0.05F + (Screen.screenHeight - slotTopY);

        SceneNode2 gp = garagePanel;
        gp.posX = Screen.screenWidth * 0.03F;
        gp.posY = Screen.screenHeight * 0.4F;
        gp.sizeXScale = Screen.screenWidth * 0.94F;
        gp.sizeYScale = Screen.screenHeight * 0.45F;
        TextLabel bn = buyNewLabel;
        bn.posX = Screen.screenWidth * 0.5F;
        bn.posY = Screen.screenHeight * 0.54F;
        // Overlay message text is 0.85 rows tall, and both messages are centred on the same point
        // at 54% of the height.
        float messageSize = 0.85F * slotHeight;
        bn.setTextSize(messageSize);
        buyNewLabel.alignment = 2;
        TextLabel fl = confirmLabel;
        fl.posX = Screen.screenWidth * 0.5F;
        fl.posY = Screen.screenHeight * 0.54F;
        fl.setTextSize(messageSize);
        confirmLabel.alignment = 2;

        // ── Car and skin carousels ────────────────────────────────────────
        SceneNode2 cc = carCarousel;
        cc.posX = 0.0F;
        cc.posY = slotTopY;
        // The skin carousel reuses this height of 0.7 rows.
        float carouselHeight = cc.sizeYScale = slotHeight * 0.7F;
        cc.sizeXScale = Screen.screenWidth * 0.65F;
        cc.enabled = true;
        SceneNode2 sc = skinCarousel;
        sc.sizeXScale = Screen.screenWidth * 0.35F;
        // Centres the carousel: 0.5 W minus half of its 0.35 W width gives x = 0.325 W.
        sc.posX = Screen.screenWidth * 0.5F - sc.sizeXScale * 0.5F;
        sc.posY = Screen.screenHeight * 0.78F;
        sc.sizeYScale = carouselHeight;
        sc.enabled = true;

        // ── Car info lines ────────────────────────────────────────────────
        TextLabel sh1 = stepLabel1;
        // The four info lines stand 2, 3, 4 and 5 rows below slotTopY, the last on buttonY, in the
        // column at 40% of the width.
        sh1.posX = Screen.screenWidth * 0.4F;
        sh1.posY = 2.0F * slotHeight + slotTopY;
        float stepSize = 0.65F * slotHeight;
        sh1.setTextSize(stepSize);
        TextLabel sh3 = stepLabel2;
        sh3.posX = Screen.screenWidth * 0.4F;
        sh3.posY = slotHeight * 3.0F + slotTopY;
        sh3.setTextSize(stepSize);
        TextLabel sl2 = stepLabel3;
        sl2.posX = Screen.screenWidth * 0.4F;
        sl2.posY = slotTopY + fourRows;
        sl2.setTextSize(stepSize);
        TextLabel sh2 = stepLabel4;
        sh2.posX = Screen.screenWidth * 0.4F;
        sh2.posY = buttonY;
        sh2.setTextSize(stepSize);

        backButton.posX = Screen.screenWidth * 0.02F;
        // Back and accept share the bottom row, their tops 15% of the height above the bottom edge
        // and 12% tall; yes and cancel sit at 70% of the height inside the overlay.
        backButton.posY = Screen.screenHeight - Screen.screenHeight * 0.15F;
        backButton.sizeYScale = Screen.screenHeight * 0.12F;
        backButton.sizeXScale = Screen.screenWidth * 0.3F;
        backButton.setTextSize(Screen.screenHeight * 0.07F);
        acceptButton.posX = Screen.screenWidth * 0.68F;
        acceptButton.posY = Screen.screenHeight - 0.15F * Screen.screenHeight;
        acceptButton.sizeYScale = Screen.screenHeight * 0.12F;
        acceptButton.sizeXScale = Screen.screenWidth * 0.3F;
        acceptButton.setTextSize(Screen.screenHeight * 0.07F);
        yesButton.posX = Screen.screenWidth * 0.2F;
        yesButton.posY = Screen.screenHeight * 0.7F;
        yesButton.sizeYScale = Screen.screenHeight * 0.12F;
        yesButton.sizeXScale = Screen.screenWidth * 0.25F;
        yesButton.setTextSize(Screen.screenHeight * 0.07F);
        cancelButton.posX = Screen.screenWidth * 0.55F;
        cancelButton.posY = 0.7F * Screen.screenHeight;
        cancelButton.sizeYScale = Screen.screenHeight * 0.12F;
        cancelButton.sizeXScale = Screen.screenWidth * 0.25F;
        cancelButton.setTextSize(Screen.screenHeight * 0.07F);
        backButton.text.alignment = 2;
        acceptButton.text.alignment = 2;
        cancelButton.text.alignment = 2;
        yesButton.text.alignment = 2;
    }

    // ── Screen left — releases the 3D content and textures ────────────────────

    @Override
    public final void unloadResources() {
        // Reverses createObjects: the platform is detached and unloaded, then the menu textures
        // are released by file name.
        sceneLayer.removeNode(platformNode);
        ResourceManager.unloadObject(platformNode);
        ResourceManager.unloadTextureByName("colors.jpg");
        ResourceManager.unloadTextureByName("colorMarker.png");
        ResourceManager.unloadTextureByName("colorMarkerActive.png");
        ResourceManager.unloadTextureByName("lock.png");
        ResourceManager.unloadTextureByName("boost.jpg");
        ResourceManager.unloadTextureByName("stats.png");
        ResourceManager.unloadTextureByName("mask.png");
        ResourceManager.unloadTextureByName("mat1.png");
        ResourceManager.unloadTextureByName("mat2.png");
        ResourceManager.unloadTextureByName("mat3.png");
        ResourceManager.unloadTextureByName("mat4.png");

        // Each model slot is set to null after unloading; update checks carModels[0] before
        // turning the cars, and its shadow loop skips null models.
        for (int k = 0; k < carCount; k++) {
            sceneLayer.removeNode(carModels[k]);
            ResourceManager.unloadObject(carModels[k]);
            carModels[k] = null;
        }
        // sceneLayer.rootCamera holds the sky texture loaded in createObjects, so it is released
        // through unloadTexture as well.
        ResourceManager.unloadTexture(skyTexture);
        ResourceManager.unloadTexture(sceneLayer.rootCamera);
        ResourceManager.unloadTexture((ImageTexture) statsPanel.bounds);

        // back.jpg, cpanel.png and frame.jpg stay loaded when RaceScene.canSave is true.
        if (!RaceScene.canSave) {
            ResourceManager.unloadTextureByName("back.jpg");
            ResourceManager.unloadTextureByName("cpanel.png");
            ResourceManager.unloadTextureByName("frame.jpg");
        }
        // The shadow is taken off the stage and its texture released before the field is cleared;
        // createObjects builds a new one.
        sceneLayer.removeNode(shadow);
        ResourceManager.unloadTextureByName(shadow.shadowTexture.name2);
        ResourceManager.unloadTextureByName("stats.png");
        shadow = null;
        backButton.reloadResources();
        acceptButton.reloadResources();
        yesButton.reloadResources();
        cancelButton.reloadResources();
    }

    // ── Apply paint color and view to the selected car ────────────────────────

    @Override
    public final void refresh() {
        // Applies the picker colour and selectedIndex to the model chosen in the car carousel and
        // records both in carSelectionState, which onApply later copies to the player slot or the
        // career setup.
        Color colorToApply = colorPicker.tint;
        int modelIdx = carCarousel.rowCount;
        AiDriver model = carModels[modelIdx];
        // With no tint set on the picker, GameConfig.defaultColor is used, the same fallback as in
        // createObjects.
        if (colorToApply == null) {
            colorToApply = new Color(GameConfig.defaultColor);
        }
        if (model != null) {
            model.setPivotForBones(colorToApply);
            model.applyMetalMaterial(selectedIndex, skyTexture);
            FlatTable state = this.carSelectionState;
            state.color = colorToApply;
            state.paintIndex = selectedIndex;
        }
        model.enabled = true;
    }

    // ── Swap a single car's skin texture ──────────────────────────────────────

    public final void setCarTexture(int carIdx, ImageTexture newTexture) {
        // Replaces the body skin of car carIdx. Textures whose name starts with the car's
        // modelName count as its skins.
        String modelNameOnly2 = this.carSpecs[carIdx].modelName;
        WidgetGroup widgetGroup = this.carModels[carIdx].leftWing;
        // Remember the skin textures currently used by the body
        HashSet<ImageTexture> set = new HashSet<>();
        // The old skins must be gathered before replaceTarget runs on the body group and on the
        // others group.
        int n1 = 0;
        while (n1 < widgetGroup.nodes.length) {
            TextSprite surface = widgetGroup.nodes[n1].behavior;
            ImageTexture texture = surface.font;
            if (texture != null && texture.name2.startsWith(modelNameOnly2)) {
                set.add(surface.font);
            }
            n1++;
        }
        this.carModels[carIdx].leftWing.replaceTarget(modelNameOnly2, newTexture);
        this.carModels[carIdx].rightWing.replaceTarget(modelNameOnly2, newTexture);

        // Release the old skins that are no longer used
        for (ImageTexture tex : set) {
            // A texture with the same name as the new one is kept, so choosing the current skin
            // again does not unload the texture now in use.
            if (!newTexture.name2.equals(tex.name2)) {
                ResourceManager.unloadTextureByName(tex.name2);
            }
        }
    }

    // ── Button taps ───────────────────────────────────────────────────────────

    @Override
    public final void onApply(UiNode control) {
        if (control == backButton) {
            Career current = career;
            // This equals current == null || current.bestCup >= 0. A career without a purchased
            // car cannot leave through the on-screen back button.
            if (current == null || current != null && current.bestCup >= 0) {
                navigateToPending();
            }
        }
        // Each material button N sets selectedIndex N - 1, the view its mat N image shows.
        // refresh applies the value to the model and stores it in carSelectionState.
        if (control == material2Button) {
            selectedIndex = 1;
            refresh();
        }
        if (control == material4Button) {
            selectedIndex = 3;
            refresh();
        }
        if (control == material1Button) {
            selectedIndex = 0;
            refresh();
        }
        if (control == material3Button) {
            selectedIndex = 2;
            refresh();
        }
        // Any tap while textures are still loading sets needsReload.
        if (ResourceManager.hasPendingTextures()) {
            needsReload = true;
        }
        // Cancel hides every overlay element but leaves the selection unchanged.
        if (control == this.cancelButton) {
            this.garagePanel.enabled = false;
            this.buyNewLabel.enabled = false;
            this.confirmLabel.enabled = false;
            this.selectionBox.enabled = false;
            this.yesButton.enabled = false;
            this.cancelButton.enabled = false;
        }
        // Accept in a career with an owned car (bestCup >= 0) opens the buy overlay instead of
        // buying. Yes then counts as accept only while acceptButton is enabled, and onDetach ties
        // that to the credits covering the price.
        Career current = career;
        if (current != null && current.bestCup >= 0 && control == acceptButton) {
            // A car is already owned: ask before buying another one
            this.garagePanel.enabled = true;
            this.buyNewLabel.enabled = true;
            this.confirmLabel.enabled = false;
            this.selectionBox.enabled = true;
            this.yesButton.enabled = true;
            this.cancelButton.enabled = true;
        } else if (control == acceptButton || control == yesButton && acceptButton.enabled) {
            final int k2 = carCarousel.rowCount;
            String[] names = RaceScene.names;
            FlatTable player = RaceScene.playerSlot;
            // The player gets the shown car plus the colour, view and skin held in
            // carSelectionState.
            player.car = carSpecs[k2];
            FlatTable state = this.carSelectionState;
            player.color = (Color) state.color;
            player.paintIndex = state.paintIndex;
            player.skinIndex = state.skinIndex;
            // lapCounter receives the index of that car in GameConfig.carSpecs, matched by
            // reference; it keeps its old value if the car is not in that list.
            for (int n1 = 0; n1 < GameConfig.carSpecs.length; n1++) {
                if ((CarSpec) RaceScene.playerSlot.car == GameConfig.carSpecs[n1]) {
                    RaceScene.lapCounter = n1;
                }
            }

            // Opponents get random cars from the same list
            CarSpec[] specs = carSpecs;
            // Each of the five opponent slots gets an independent random car, so the same car can
            // be chosen more than once, including the player's own.
            final int l1 = specs.length;
            if (specs.length > 0) {
                float count = l1;
                // Example: with 6 cars and Math.random() at 0.5 the index is 3. The clamp keeps
                // the index at l1 - 1 in case the float product rounds up to l1.
                int pick = (int) ((float) Math.random() * count);
                RaceScene.opponentSlots[0].car = specs[pick >= l1 ? l1 - 1 : pick];
                pick = (int) ((float) Math.random() * count);
                RaceScene.opponentSlots[1].car = specs[pick >= l1 ? l1 - 1 : pick];
                pick = (int) ((float) Math.random() * count);
                RaceScene.opponentSlots[2].car = specs[pick >= l1 ? l1 - 1 : pick];
                pick = (int) ((float) Math.random() * count);
                RaceScene.opponentSlots[3].car = specs[pick >= l1 ? l1 - 1 : pick];
                pick = (int) ((float) Math.random() * count);
                RaceScene.opponentSlots[4].car = specs[pick >= l1 ? l1 - 1 : pick];
            } else {
                FlatTable[] slots = RaceScene.opponentSlots;
                slots[0].car = specs[k2];
                slots[1].car = specs[k2];
                slots[2].car = specs[k2];
                slots[3].car = specs[k2];
                slots[4].car = specs[k2];
            }
            if (career != null) {
                // bestCup records the bought car's index in GameConfig.carSpecs, matched by
                // carName. The price is then taken from bestTimes[0], the value reset shows as
                // credits.
                for (int n1 = 0; n1 < GameConfig.carSpecs.length; n1++) {
                    if (GameConfig.carSpecs[n1].carName.equals(((CarSpec) RaceScene.playerSlot.car).carName)) {
                        career.bestCup = n1;
                        break;
                    }
                }

                // Pay for the car and reset its setup
                career.bestTimes[0] -= ((CarSpec) RaceScene.playerSlot.car).price;
                // The career setup takes the chosen colour, view and skin, and the slot 0 upgrade
                // levels are set to fixed starting values before the screen returns to the career.
                Career owner = career;
                FlatTable setup = owner.currentTyre;
                FlatTable selection = this.carSelectionState;
                setup.color = (Color) selection.color;
                setup.paintIndex = selection.paintIndex;
                setup.skinIndex = selection.skinIndex;
                owner.tyreTypes[0] = 3;
                owner.tyreGrip[0] = 0;
                owner.engineLevels[0] = 0;
                owner.gearLevels[0] = 0;
                owner.brakeLevels[0] = 1;
                owner.suspensionLevels[0] = 1;
                owner.aeroLevels[0] = 1;
                host.nextScreen = "career";
            } else {
                // Without save support the race starts after a short delay. update watches
                // loadingLabel2 and switches to "racing" itself.
                if (!RaceScene.canSave) {
                    // Shows the loading message over the dimmed screen. update counts frames while
                    // it is enabled and then sets nextScreen to racing.
                    this.loadingLabel2.enabled = true;
                    this.selectionBox.enabled = true;
                    return;
                }
                // With save support the next screen is the ghost menu instead.
                host.nextScreen = "ghostMenu";
            }
        }
    }

    // ── Carousel selection changed — update stats panels and textures ─────────

    @Override
    public final void onDetach(UiNode control) {
        // Handles a change in either carousel. reset and createObjects also call it directly with
        // carCarousel to show the current car.
        Carousel ap = this.carCarousel;
        if (control == ap) {
            int selCarIdx = ap.rowCount;
            // Activate only the chosen car model, hide all others
            for (int k = 0; k < carSpecs.length; k++) {
                // Only the selected model stays enabled, and this also decides which car update
                // draws the shadow for.
                if (carModels[k] != null) {
                    carModels[k].enabled = k == selCarIdx;
                }
            }
            // Compute ranges across all cars for the stat bars
            float maxTurn = 0.0F;
            // Ranges come from GameConfig.carSpecs rather than the shown list, so bars compare
            // across classes. Minima use level 0 and maxima level 7 of each scaling, and boost
            // uses baseBoost with a margin of 0.05 each way.
            float maxFuel = 0.0F;
            float maxDamage = 0.0F;
            float maxBoost = 0.0F;
            float minTurn = Float.MAX_VALUE;
            float minFuel = Float.MAX_VALUE;
            float minDamage = Float.MAX_VALUE;
            float minBoost = Float.MAX_VALUE;
            for (int i = 0; i < GameConfig.carSpecs.length; i++) {
                CarSpec spec = GameConfig.carSpecs[i];
                if (minTurn > spec.scaleTurn((byte) 0)) minTurn = spec.scaleTurn((byte) 0);
                if (minFuel > spec.scaleFuel((byte) 0)) minFuel = spec.scaleFuel((byte) 0);
                if (minDamage > spec.scaleDamage((byte) 0)) minDamage = spec.scaleDamage((byte) 0);
                if (minBoost > spec.baseBoost - 0.05F) minBoost = spec.baseBoost - 0.05F;
                if (maxTurn < spec.scaleTurn((byte) 7)) maxTurn = spec.scaleTurn((byte) 7);
                if (maxFuel < spec.scaleFuel((byte) 7)) maxFuel = spec.scaleFuel((byte) 7);
                if (maxDamage < spec.scaleDamage((byte) 7)) maxDamage = spec.scaleDamage((byte) 7);
                if (maxBoost < spec.baseBoost + 0.05F) maxBoost = spec.baseBoost + 0.05F;
            }
            float rangeTurn = maxTurn - minTurn;
            float rangeFuel = maxFuel - minFuel;
            float rangeDamage = maxDamage - minDamage;
            float rangeBoost = maxBoost - minBoost;
            CarSpec cd = carSpecs[selCarIdx];
            // The skin carousel is rebuilt with one item per thumbnail file of the selected car.
            final int skinCount = cd.thumbnailFiles.length;
            MenuGroup skins = this.skinCarousel;
            skins.items = new TextButton[skinCount];
            skins.labels = new String[skinCount];
            skins.itemStates = new int[skinCount];
            for (int ini = 0; ini < skinCount; ini++) {
                this.skinCarousel.setItemText(ini, CAR_SKIN_TEXT + (ini + 1));
            }
            AiDriver cm = carModels[selCarIdx];
            // loadedIndex is the skin last requested for this model; a valid index is reused
            // without starting a new load.
            if (cm.loadedIndex < skinCount) {
                // The car already has a skin loaded
                final int loadedSkin = cm.loadedIndex;
                Carousel skinMenu = this.skinCarousel;
                skinMenu.rowCount = loadedSkin;
                skinMenu.columnCount = loadedSkin;
                this.carSelectionState.skinIndex = loadedSkin;
            } else {
                // ── No skin loaded yet — load the first one in the background ──
                String mainTex = cd.thumbnailFiles[0];
                // Skin files are resolved next to the car's jet file. With jetFile cars/a/car.jet
                // and thumbnail s1.png the path becomes cars/a/s1.png; with no parent folder the
                // bare file name is used.
                File furl = new File(cd.jetFile);
                String uri = (furl.getParentFile() != null
                        ? new File(furl.getParentFile(), mainTex)
                        : new File(mainTex)).getPath();
                int[] buf = ResourceManager.bufferIds;
                // RegisterTask receives this screen and the car index, and it runs on a new
                // thread, so the method goes on while the skin loads.
                RegisterTask wp = new RegisterTask(uri, this, selCarIdx);
                new Thread(wp).start();
                this.skinCarousel.rowCount = 0;
                this.skinCarousel.columnCount = 0;
                this.carSelectionState.skinIndex = 0;
                carModels[selCarIdx].loadedIndex = 0;
            }
            Career current = career;
            if (current != null) {
                // In career mode accept is enabled only if the price does not exceed the credits
                // in bestTimes[0].
                acceptButton.enabled = cd.price <= current.bestTimes[0];
            } else {
                acceptButton.enabled = true;
            }
            String plotName = cd.tagA;
            String modelPart = cd.tagB;
            String carClass = cd.speedGrade;
            // The slot indices pick names from CarSpec's static tables: slotA for engine, slotC
            // for drive, slotB for body.
            creditsLabel.setText(cd.price + " " + Screen.getString(R.string.car_credits));
            engineLabel.setText(CarSpec.shotNames[cd.slotA]);
            driveLabel.setText(CarSpec.boosterNames[cd.slotC]);
            bodyLabel.setText(CarSpec.mineNames[cd.slotB]);
            // Normalize to a 1-10 scale for display
            int turnStat = (int) ((cd.scaleTurn((byte) 0) - minTurn) / rangeTurn * 9.0F) + 1;
            // Worked example: with a minimum of 1.0, a maximum of 2.0 and a value of 1.5, the stat
            // is (int)(0.5 * 9) + 1 = 5. The minimum gives 1 and the maximum 10.
            int fuelStat = (int) ((cd.scaleFuel((byte) 0) - minFuel) / rangeFuel * 9.0F) + 1;
            int dmgStat = (int) ((cd.scaleDamage((byte) 0) - minDamage) / rangeDamage * 9.0F) + 1;
            int boostStat = (int) ((cd.baseBoost - minBoost) / rangeBoost * 9.0F) + 1;
            // Bar widths proportional to the stat value
            float width = Screen.screenWidth;
            // A stat of 5 gives a bar of 5 / 10 * 0.21 W, 84 pixels on an 800-pixel-wide screen.
            // The speed bar shows the damage stat, handle the fuel stat, accel the turn stat and
            // stab the boost stat.
            this.speedPanel.sizeXScale = dmgStat / 10.0F * (width * 0.21F);
            this.handlePanel.sizeXScale = fuelStat / 10.0F * (width * 0.21F);
            this.accelPanel.sizeXScale = turnStat / 10.0F * (width * 0.21F);
            this.stabPanel.sizeXScale = boostStat / 10.0F * (width * 0.21F);
            this.stepLabel1.setText(Screen.getString(R.string.car_class) + carClass);
            this.stepLabel2.setText(plotName);
            this.stepLabel3.setText(modelPart);
            this.stepLabel4.setText("");
            // refresh applies the colour and view to the newly shown model.
            this.refresh();
        }
        if (control == this.skinCarousel) {
            // Skin branch: while any texture load is pending, a new selection starts no load.
            final int k1 = this.carCarousel.rowCount;
            CarSpec cd = carSpecs[k1];
            boolean hasSpec = cd != null;
            boolean pending = ResourceManager.hasPendingTextures();
            // Skip while textures are still loading
            if (!pending & hasSpec) {
                int skinIdx = this.skinCarousel.rowCount;
                String[] files = cd.thumbnailFiles;
                // An index past the car's thumbnail list is ignored.
                if (files != null && files.length > skinIdx) {
                    String pStr = files[skinIdx];
                    File carConfigUrl = new File(cd.jetFile);
                    String pUrl = (carConfigUrl.getParentFile() != null
                            ? new File(carConfigUrl.getParentFile(), pStr)
                            : new File(pStr)).getPath();
                    // Same path rule and background load as above; the chosen index is recorded at
                    // once, before the texture arrives.
                    RegisterTask img = new RegisterTask(pUrl, this, k1);
                    new Thread(img).start();
                    carSelectionState.skinIndex = skinIdx;
                    carModels[k1].loadedIndex = skinIdx;
                }
            }
        }
    }

    // ── Screen shown — resets overlays and selections ─────────────────────────

    @Override
    public final void reset() {
        // Runs each time the screen is shown. It clears the loading state and the overlay, returns
        // both carousels to item 0, and sets the career-specific texts and buttons. It then lays
        // out with onFocus and shows car 0 through onDetach.
        loadingTicks = 0;
        loadingLabel2.enabled = false;
        QuadWidget box = this.selectionBox;
        box.enabled = false;
        box.color = Color.BLACK;
        garagePanel.enabled = false;
        buyNewLabel.enabled = false;
        confirmLabel.enabled = false;
        yesButton.enabled = false;
        cancelButton.enabled = false;
        Carousel cars = this.carCarousel;
        cars.rowCount = 0;
        cars.columnCount = 0;
        Carousel skins = this.skinCarousel;
        skins.rowCount = 0;
        skins.columnCount = 0;
        if (career != null) {
            // Credits text is the raw bestTimes[0] value followed by the credits string.
            priceLabel.setText(career.bestTimes[0] + Screen.getString(R.string.car_credits));
            priceLabel.enabled = true;
            acceptButton.setText(Screen.getString(R.string.car_buy));
            rightPanel.enabled = true;
            creditsLabel.enabled = true;
            // In a career, back is disabled until a car is owned (bestCup >= 0); onKeyDown still
            // reaches navigateToPending in that state.
            backButton.enabled = career.bestCup >= 0;
        } else {
            priceLabel.enabled = false;
            acceptButton.setText(Screen.getString(R.string.gen_accept));
            rightPanel.enabled = false;
            creditsLabel.enabled = false;
            backButton.enabled = true;
        }
        onFocus();
        // onDetach must run after onFocus, because it overwrites the stat bar widths that onFocus
        // sets.
        onDetach(this.carCarousel);
    }

    // ── Per-frame update: rotation, loading delay and car shadow ──────────────

    @Override
    public final void update() {
        // Rotation is skipped once carModels[0] has been cleared by unloadResources.
        if (carModels[0] != null) {
            // Each car turns by 0.5 per frame and wraps to 0 at 360, so a full turn takes 720
            // frames.
            for (int on = 0; on < carCount; on++) {
                AiDriver[] models = carModels;
                models[on].sizeZ += 0.5F;
                if (models[on].sizeZ >= 360.0F) {
                    models[on].sizeZ = 0.0F;
                }
            }
        }
        // The platform turns at the same 0.5 per frame.
        SceneNode2 turntable = platform;
        if (turntable != null) {
            turntable.sizeZ += 0.5F;
        }
        // ── Wait a few frames with the loading label, then start racing ────
        boolean loading = loadingLabel2.enabled;
        // Example: loadingTicks starts at 0 and rises by one per frame. After eleven frames it is
        // 11, so on the twelfth frame nextScreen becomes racing, and it is set again on every
        // later frame while the label stays enabled.
        if (loading && loadingTicks > 10) {
            ShaderRegistry registry = EngineRenderer.shaderRegistry;
            host.nextScreen = "racing";
        } else if (loading) {
            loadingTicks++;
        }
        // The shadow is one shared quad that every enabled model rewrites. Because onDetach
        // enables only the selected car, the quad follows that car.
        for (int i3 = 0; i3 < carCount; i3++) {
            AiDriver m1 = carModels[i3];
            if (m1 != null && m1.enabled) {
                // ── Copy car orientation to the shadow quad ───────────────
                BufferedEntity shadowBuf = this.shadow;
                shadowBuf.enabled = true;
                float dirX = m1.dirX;
                shadowBuf.rotX = dirX;
                // The shadow copies the car's tilt (dirX, dirZ) and its current turn angle sizeZ.
                shadowBuf.sizeZ = m1.sizeZ;
                float dirZ = m1.dirZ;
                shadowBuf.rotZ = dirZ;
                float carY = m1.posY;
                float topY = carY + m1.height;
                float minHeight = m1.floorHeight;
                // carY becomes the lower of posY and floorHeight. stretch is a quarter of the
                // distance from there to the car top and moves the corners along the light
                // direction.
                if (!(carY < minHeight)) {
                    carY = minHeight;
                }
                float heading = m1.sizeZ;
                float stretch = (topY - carY) * 0.25F;
                WidgetGroup front = m1.frontWheels;
                float frontPivotY = front.pivotY;
                // lowParam is the front pivot's height above carY. Subtracting it from each
                // rotated pivot height brings the corners to about carY plus wheelOffset.
                float lowParam = frontPivotY - carY;

                // ── Rotate the wheel pivots by the car orientation ────────
                TrigTable.rotateEulerFast(dirX, heading, dirZ, front.pivotX, frontPivotY, front.pivotZ, this.rb);
                WidgetGroup leftFront = m1.rearWheels;
                // Buffer mapping: rb gets frontWheels (RFWheel in createObjects), lf gets
                // rearWheels (LFWheel), lb gets steerWheels (RBWheel) and rf gets driveWheels
                // (LBWheel).
                TrigTable.rotateEulerFast(dirX, heading, dirZ, leftFront.pivotX, leftFront.pivotY, leftFront.pivotZ, lf);
                WidgetGroup rightRear = m1.steerWheels;
                TrigTable.rotateEulerFast(dirX, heading, dirZ, rightRear.pivotX, rightRear.pivotY, rightRear.pivotZ, this.lb);
                WidgetGroup leftRear = m1.driveWheels;
                TrigTable.rotateEulerFast(dirX, heading, dirZ, leftRear.pivotX, leftRear.pivotY, leftRear.pivotZ, this.rf);

                // ── Lift the shadow slightly more when the car is tilted ──
                float tilt = Math.abs(dirX);
                // The tilt sum of |dirX| and |dirZ| is capped at 20, so wheelOffset runs from
                // 0.005 to 0.085. For example, dirX 5 and dirZ -10 give 15 * 0.004 + 0.005 =
                // 0.065.
                float az2 = Math.abs(dirZ) + tilt;
                if (az2 > 20.0F) {
                    az2 = 20.0F;
                }
                float wheelOffset = az2 * 0.004F + 0.005F;
                float carX = m1.posX;
                float[] p1 = this.rf;
                float[] lightDir = SceneNode.lightDirection;
                // Each corner is the rotated pivot scaled by 2.1 around the car position and moved
                // by stretch along the light direction: x subtracts lightDir[0] * stretch while z
                // adds lightDir[2] * stretch.
                float x1 = p1[0] * 2.1F + carX - lightDir[0] * stretch;
                float y1 = p1[1] - lowParam + wheelOffset;
                float carZ = m1.posZ;
                float z1 = lightDir[2] * stretch + (p1[2] * 2.1F + carZ);
                float[] p2 = this.lb;
                float x2 = p2[0] * 2.1F + carX - lightDir[0] * stretch;
                float y2 = p2[1] - lowParam + wheelOffset;
                float z2 = lightDir[2] * stretch + (p2[2] * 2.1F + carZ);
                float[] p3 = lf;
                float x3 = p3[0] * 2.1F + carX - lightDir[0] * stretch;
                float y3 = p3[1] - lowParam + wheelOffset;
                float z3 = lightDir[2] * stretch + (p3[2] * 2.1F + carZ);
                float[] p4 = this.rb;
                float x4 = p4[0] * 2.1F + carX - lightDir[0] * stretch;
                float y4 = p4[1] - lowParam + wheelOffset;
                float z4 = lightDir[2] * stretch + (p4[2] * 2.1F + carZ);
                // Keep the average shadow height below the car top
                float excess = (y1 + y2 + y3 + y4) * 0.25F - topY;
                // If the corners average above the car top, all four are lowered by the same
                // amount, which keeps the quad's shape.
                if (excess > 0.0F) {
                    y1 -= excess;
                    y2 -= excess;
                    y3 -= excess;
                    y4 -= excess;
                }
                // Two triangles of the shadow quad
                float[] vertices = this.shadow.vertexData;
                // Vertex order is corner 1, 2, 4 and then 1, 4, 3, so the two triangles share the
                // edge from the rf corner to the rb corner.
                vertices[0] = x1;
                vertices[1] = y1;
                vertices[2] = z1;
                vertices[3] = x2;
                vertices[4] = y2;
                vertices[5] = z2;
                vertices[6] = x4;
                vertices[7] = y4;
                vertices[8] = z4;
                vertices[9] = x1;
                vertices[10] = y1;
                vertices[11] = z1;
                vertices[12] = x4;
                vertices[13] = y4;
                vertices[14] = z4;
                vertices[15] = x3;
                vertices[16] = y3;
                vertices[17] = z3;
            }
        }
    }

    // ── Renderer setup — creates GL layers, loads panels, builds car list ──────

    @Override
    public final void reloadResources() {
    }

    /**
     * Creates the stages, wires listeners and loads the shared menu textures without touching car
     * data. It must run before createObjects, which adds nodes to sceneLayer and fills the
     * carousels made here.
     */
    @Override
    public final void loadResources() {
        backgroundLayer = new GlRootStage(0);
        uiLayer = new GlRootStage(0);
        sceneLayer = new GlRootStage(1);

        (carSkinSelector = new Carousel(5)).addListener(this);
        // The selector gets five fixed items; onDetach fills skinCarousel, not this selector.
        carSkinSelector.spacing = Screen.screenWidth * 0.08F;
        for (int n8 = 0; n8 < 5; n8++) {
            carSkinSelector.setItemText(n8, CAR_SKIN_TEXT + (n8 + 1));
        }

        material2Button.addListener(this);
        material4Button.addListener(this);
        material1Button.addListener(this);
        material3Button.addListener(this);
        // The colour picker reports to this screen through its listener field rather than through
        // addListener.
        colorPicker.listener = this;

        ImageTexture buttonTexture;
        // Any loading failure is printed and rethrown as GameException, which ends the setup.
        try {
            this.rightArrowNormal = ResourceManager.loadTexture("right.png");
            this.leftArrowNormal = ResourceManager.loadTexture("left.png");
            this.rightArrowHover = ResourceManager.loadTexture("right_f.png");
            this.leftArrowHover = ResourceManager.loadTexture("left_f.png");
            this.backgroundPanel.bounds = ResourceManager.loadTexture("back.jpg");
            this.frameBorder.bounds = ResourceManager.loadTexture("frame.jpg");
            this.garagePanel.bounds = ResourceManager.loadTexture("frame.jpg");
            buttonTexture = ResourceManager.loadTexture("bts.png");
        } catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }
        (carCarousel = new Carousel(carCount)).addListener(this);
        // Both carousels use the plain arrow textures as handlers and the _f textures as views.
        carCarousel.addLeftHandler(this.leftArrowNormal);
        carCarousel.addRightHandler(this.rightArrowNormal);
        carCarousel.addLeftView(this.leftArrowHover);
        carCarousel.addRightView(this.rightArrowHover);
        carCarousel.spacing = Screen.screenWidth * 0.1F;
        // ── Paint/skin carousel ──────────────────────────────────
        (this.skinCarousel = new Carousel(2)).addListener(this);
        this.skinCarousel.addLeftHandler(this.leftArrowNormal);
        this.skinCarousel.addRightHandler(this.rightArrowNormal);
        this.skinCarousel.addLeftView(this.leftArrowHover);
        this.skinCarousel.addRightView(this.rightArrowHover);
        Carousel skins = this.skinCarousel;
        skins.spacing = Screen.screenWidth * 0.1F;
        // onDetach replaces these two placeholder items with one item per skin of the selected
        // car.
        skins.setItemText(0, "Option 1");
        this.skinCarousel.setItemText(1, "Option 2");

        this.backgroundLayer.addNode(this.backgroundPanel);
        this.backgroundLayer.addNode(this.frameBorder);
        this.uiLayer.addNode(this.leftPanel);
        this.uiLayer.addNode(this.rightPanel);
        this.uiLayer.addNode(this.selectionLabel);
        this.uiLayer.addNode(this.titleLabel);
        this.uiLayer.addNode(this.creditsLabel);
        this.uiLayer.addNode(this.driveLabel);
        this.uiLayer.addNode(this.engineLabel);
        this.uiLayer.addNode(this.bodyLabel);
        this.uiLayer.addNode(this.priceLabel);
        this.uiLayer.addNode(this.material2Button);
        this.uiLayer.addNode(this.material4Button);
        this.uiLayer.addNode(this.material1Button);
        this.uiLayer.addNode(this.material3Button);
        this.uiLayer.addNode(this.carCarousel);
        this.uiLayer.addNode(this.skinCarousel);
        this.uiLayer.addNode(this.backButton);
        this.uiLayer.addNode(this.acceptButton);
        this.uiLayer.addNode(this.statsPanel);
        this.uiLayer.addNode(this.speedPanel);
        this.uiLayer.addNode(this.handlePanel);
        this.uiLayer.addNode(this.accelPanel);
        this.uiLayer.addNode(this.stabPanel);
        this.uiLayer.addNode(this.speedLabel);
        this.uiLayer.addNode(this.handleLabel);
        this.uiLayer.addNode(this.accelLabel);
        this.uiLayer.addNode(this.stabLabel);
        this.uiLayer.addNode(this.colorPicker);
        this.uiLayer.addNode(this.selectionBox);
        this.uiLayer.addNode(this.garagePanel);
        this.uiLayer.addNode(this.buyNewLabel);
        this.uiLayer.addNode(this.confirmLabel);
        this.uiLayer.addNode(this.cancelButton);
        this.uiLayer.addNode(this.yesButton);
        this.uiLayer.addNode(this.loadingLabel2);

        this.backButton.setStateImages(buttonTexture);
        this.acceptButton.setStateImages(buttonTexture);
        this.cancelButton.setStateImages(buttonTexture);
        this.yesButton.setStateImages(buttonTexture);

        this.backButton.addListener(this);
        this.acceptButton.addListener(this);
        this.yesButton.addListener(this);
        this.cancelButton.addListener(this);

        (this.camera = this.sceneLayer.cameraObject).setWideAngle();
        GlRootStage stage = this.sceneLayer;
        // The scene stage is flagged for a viewport update after its camera switches to the wide
        // angle.
        stage.needsViewportUpdate = true;
        SceneNode light = this.lightSourceNode;
        // lightPosition has four components with the last at 0. createObjects normalises the first
        // three into SceneNode.lightDirection.
        light.lightPosition = new float[]{-3000.0F, 4500.0F, -500.0F, 0.0F};
        light.diffuseColor = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        light.ambientColor = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        stage.addNode(light);
        // Stages go into slots 0, 1 and 2: background, 3D scene, then UI.
        setScene(0, this.backgroundLayer);
        setScene(1, this.sceneLayer);
        setScene(2, this.uiLayer);

        this.invalidateScenes();
        this.needsReload = true;
    }

    // ── Load 3D car models and all panel textures ──────────────────────────────

    @Override
    public final void createObjects() {
        // Must follow loadResources. Chooses the car list, loads all models and textures, fills
        // the car carousel and derives the light direction.
        Career currentGameState = career;
        // Select the car list depending on career/game state
        if (currentGameState != null) {
            // Career mode uses the car set for the career's difficulty from gameData.rendererSets.
            carSpecs = gameData.rendererSets[currentGameState.difficulty].cars;
        } else if (RaceScene.canSave) {
            // With save support, class index 0 to 2 picks RenderGroups one to three; any other
            // index leaves carSpecs as it was.
            int classIndex = selectedClassIndex;
            if (classIndex == 0) {
                carSpecs = RenderGroups.groupOne;
            } else if (classIndex == 1) {
                carSpecs = RenderGroups.groupTwo;
            } else if (classIndex == 2) {
                carSpecs = RenderGroups.groupThree;
            }
        } else {
            // Without save support, indices 0 to 3 pick classes E, D, C and B; every other value,
            // negatives included, falls to class A.
            int classIndex = selectedClassIndex;
            if (classIndex == 0) {
                carSpecs = GameConfig.classECars;
            } else if (classIndex == 1) {
                carSpecs = GameConfig.classDCars;
            } else if (classIndex == 2) {
                carSpecs = GameConfig.classCCars;
            } else if (classIndex == 3) {
                carSpecs = GameConfig.classBCars;
            } else {
                carSpecs = GameConfig.classACars;
            }
        }
        // carCount follows the chosen list and sizes carModels and the car carousel below.
        carCount = carSpecs.length;
        this.titleLabel.setText(gameData.playerName);

        try {
            // ── Load UI textures ──────────────────────────────────────────
            loadTextures();
            this.backgroundPanel.bounds = ResourceManager.loadTexture("back.jpg");
            this.frameBorder.bounds = ResourceManager.loadTexture("frame.jpg");
            this.garagePanel.bounds = ResourceManager.loadTexture("frame.jpg");
            // sky01.jpg is passed to applyMetalMaterial in refresh and is also set as the scene
            // stage's rootCamera.
            this.skyTexture = ResourceManager.loadTexture("sky01.jpg");
            this.leftPanel.bounds = ResourceManager.loadTexture("cpanel.png");
            this.rightPanel.bounds = ResourceManager.loadTexture("cpanel.png");
            this.statsPanel.bounds = ResourceManager.loadTexture("stats.png");
            this.sceneLayer.rootCamera = ResourceManager.loadTexture("sky01.jpg");
            this.speedPanel.bounds = ResourceManager.loadTexture("boost.jpg");
            this.handlePanel.bounds = ResourceManager.loadTexture("boost.jpg");
            this.accelPanel.bounds = ResourceManager.loadTexture("boost.jpg");
            this.stabPanel.bounds = ResourceManager.loadTexture("boost.jpg");

            // ── Load platform model ───────────────────────────────────────
            SceneNode node = this.platformNode;
            // The placeholder is paused before loading. loadObject returns the node that replaces
            // platformNode, and its inner child is what update turns.
            node.paused = true;
            LayoutWidget widget = (this.platformNode = ResourceManager.loadObject(node, "platform.jet", null, 0.24F))
                    .getInternalChild();
            this.platform = widget;
            widget.dirty = true;
            widget.visible = true;
            (this.shadow = new BufferedEntity()).shadowTexture = ResourceManager.loadTexture("shadow.png");
            this.carModels = new AiDriver[carCount];

            // ── Load car models ───────────────────────────────────────────
            for (int i = 0; i < carCount; i++) {
                this.carModels[i] = new AiDriver(0.0F, 0.0F, 0.0F);
                // The placeholder AiDriver is replaced by the object loadObject returns, which is
                // finished before its parts are grouped.
                this.carModels[i] = (AiDriver) ResourceManager.loadObject(this.carModels[i], carSpecs[i].jetFile, null, 0.3F);
                this.carModels[i].finish();
                // Wheel groups are found by name prefix. The two front groups are also laid out
                // and made visible, while the rear two only get their bounds updated.
                WidgetGroup rightFront = this.carModels[i].childrenWithPrefix("RFWheel");
                rightFront.markDirty();
                rightFront.updateBounds();
                rightFront.layoutAll();
                rightFront.setVisible(true);
                WidgetGroup leftFront = this.carModels[i].childrenWithPrefix("LFWheel");
                leftFront.markDirty();
                leftFront.updateBounds();
                leftFront.layoutAll();
                leftFront.setVisible(true);
                WidgetGroup leftRear = this.carModels[i].childrenWithPrefix("LBWheel");
                leftRear.markDirty();
                leftRear.updateBounds();
                WidgetGroup rightRear = this.carModels[i].childrenWithPrefix("RBWheel");
                rightRear.markDirty();
                rightRear.updateBounds();

                // Body: everything except the wheels and the "others" parts
                String[] s1 = {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"};
                // leftWing becomes the body group (all parts without the five prefixes) and
                // rightWing the others group; setCarTexture swaps skins in both.
                this.carModels[i].leftWing = this.carModels[i].excludePrefixes(s1);
                this.carModels[i].leftWing.markDirty();
                this.carModels[i].leftWing.invalidateLayout();
                this.carModels[i].leftWing.setVisible(true);
                WidgetGroup body = this.carModels[i].leftWing;
                HashSet<ImageTexture> bodyTextures = new HashSet<>();
                for (int n = 0; n < body.nodes.length; n++) {
                    bodyTextures.add(body.nodes[n].behavior.font);
                }
                this.carModels[i].rightWing = this.carModels[i].childrenWithPrefix("others");
                // The others group is set up only when it is non-null.
                if (this.carModels[i].rightWing != null) {
                    this.carModels[i].rightWing.markDirty();
                    this.carModels[i].rightWing.invalidateLayout();
                    this.carModels[i].rightWing.setVisible(true);
                }

                // light_on gets the flat program; light_off is selected and gets a program chosen
                // by device quality.
                WidgetGroup lightsOn = this.carModels[i].childrenWithPrefix("light_on");
                lightsOn.markDirty();
                lightsOn.updateBounds();
                WidgetGroup lightsOff = this.carModels[i].childrenWithPrefix("light_off");
                lightsOff.markDirty();
                lightsOff.updateBounds();
                lightsOn.applyListener(ShaderRegistry.flatProgram);
                ShaderProgram material;
                // shadowProgram is used only if deviceClass > 2, the program exists and
                // targetLevel > 2. Otherwise detailLevel > 2 picks skyProgram, and any other level
                // picks cameraProgram.
                if (Screen.deviceClass <= 2 || (material = ShaderRegistry.shadowProgram) == null
                        || gameData.targetLevel <= 2) {
                    material = Screen.detailLevel > 2 ? ShaderRegistry.skyProgram : ShaderRegistry.cameraProgram;
                }
                lightsOff.applyListener(material);
                lightsOff.setSelected(true);
                // The wheel and light groups are stored on the model; update reads the four wheel
                // pivots for the shadow.
                AiDriver model = this.carModels[i];
                model.frontWheels = rightFront;
                model.rearWheels = leftFront;
                model.driveWheels = leftRear;
                model.steerWheels = rightRear;
                model.reverseLights = lightsOff;
                model.brakeLights = lightsOn;

                // Each model starts with the picker's tint, or the default colour when none is
                // set.
                Color scc = this.colorPicker.tint;
                if (scc == null) {
                    scc = new Color(GameConfig.defaultColor);
                }
                if (model != null) {
                    model.setPivotForBones(scc);
                }
                TextSprite materialRFWheel = this.carModels[i].findAttachment("RFWheel").sprite;
                TextSprite materialLFWheel = this.carModels[i].findAttachment("LFWheel").sprite;
                TextSprite materialRBWheel = this.carModels[i].findAttachment("RBWheel").sprite;
                TextSprite materialLBWheel = this.carModels[i].findAttachment("LBWheel").sprite;
                // Wheels keep glow and mirror shaders; all others get bump or ambient
                ShaderProgram wheelShader = materialRFWheel.material;
                // If the RFWheel sprite already uses the glow or mirror program, all four wheels
                // keep their programs. Otherwise all four get bumpProgram under the same device
                // tests as above, or ambientProgram.
                if (wheelShader != ShaderRegistry.glowProgram && wheelShader != ShaderRegistry.mirrorProgram) {
                    ShaderVariant bump;
                    ShaderProgram lastShader;
                    if (Screen.deviceClass > 2 && (bump = ShaderRegistry.bumpProgram) != null
                            && gameData.targetLevel > 2) {
                        materialRFWheel.setMaterial(bump);
                        materialLFWheel.setMaterial(ShaderRegistry.bumpProgram);
                        materialRBWheel.setMaterial(ShaderRegistry.bumpProgram);
                        lastShader = ShaderRegistry.bumpProgram;
                    } else {
                        materialRFWheel.setMaterial(ShaderRegistry.ambientProgram);
                        materialLFWheel.setMaterial(ShaderRegistry.ambientProgram);
                        materialRBWheel.setMaterial(ShaderRegistry.ambientProgram);
                        lastShader = ShaderRegistry.ambientProgram;
                    }
                    materialLBWheel.setMaterial(lastShader);
                }
                AiDriver scaled = this.carModels[i];
                float minX = scaled.minX;
                float maxX = scaled.maxX;
                float minZ = scaled.minZ;
                float maxZ = scaled.maxZ;
                float minY = scaled.minY;
                float maxY = scaled.maxY;
                // Vertical scale drops to 70%, and sideSlip is 70% of the model's x extent; an
                // extent of 2.0 gives 1.4.
                scaled.scaleY = scaled.scaleY * 0.7F;
                scaled.sideSlip = (maxX - minX) * 0.7F;
                // Models are added disabled, and onDetach enables the selected one.
                this.carModels[i].enabled = false;
                this.sceneLayer.addNode(this.carModels[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }
        this.shadow.finish();

        // ── Car carousel items ────────────────────────────────────────────
        MenuGroup cl = this.carCarousel;
        final int count = carCount;
        // The item arrays are reallocated to the current carCount, because the carousel was
        // created in loadResources before this car list was chosen.
        cl.items = new TextButton[count];
        cl.labels = new String[count];
        cl.itemStates = new int[count];
        for (int i = 0; i < carCount; i++) {
            // Each item shows the car name and carries its index as a string.
            this.carCarousel.addItem(i, carSpecs[i].carName, "" + i);
        }
        Carousel cars = this.carCarousel;
        cars.rowCount = 0;
        cars.columnCount = 0;
        // Selecting item 0 through onDetach shows the first car and sets the stat bars, the skin
        // list and the accept state.
        onDetach(cars);

        float gap = this.carCarousel.itemGap = Screen.screenWidth * 0.04F;
        this.skinCarousel.itemGap = gap;

        // Same affordability rule as onDetach, applied to the first car.
        Career current = career;
        if (current != null) {
            // ── Enable buy button if the player can afford the first car ──
            this.acceptButton.enabled = carSpecs[0].price <= current.bestTimes[0];
        } else {
            this.acceptButton.enabled = true;
        }
        // Platform and shadow are added to the stage after the cars.
        this.sceneLayer.addNode(this.platformNode);
        this.sceneLayer.addNode(this.shadow);

        TextButton cb = backButton;
        final float[] r13 = Scene.uvRow3;
        final float[] r11 = Scene.uvRow1;
        final float[] r10 = Scene.uvRow0;
        final float[] r12 = Scene.uvRow2;
        // All four buttons share the same four UV rows from Scene.
        cb.setBuffers(r13, r11, r10, r12);
        this.acceptButton.setBuffers(r13, r11, r10, r12);
        this.cancelButton.setBuffers(r13, r11, r10, r12);
        this.yesButton.setBuffers(r13, r11, r10, r12);

        // ── Light direction: unit vector from the light position to the origin ──
        float[] gm = this.lightSourceNode.lightPosition;
        float gx = gm[0];
        float gy = gm[1];
        float gz = gm[2];
        float sq = (float) Math.sqrt(gz * gz + (gy * gy + gx * gx));
        // For the light at (-3000, 4500, -500) the length is about 5431, giving a direction of
        // about (0.552, -0.829, 0.092). update reads it to offset the shadow corners.
        SceneNode.lightDirection = new float[]{-gx / sq, -gy / sq, -gz / sq};
        // cameraOffset gets its own copy of the light position, so later writes to lightPosition
        // leave it unchanged.
        float[] skyInv = new float[3];
        float[] position = this.lightSourceNode.lightPosition;
        skyInv[0] = position[0];
        skyInv[1] = position[1];
        skyInv[2] = position[2];
        SceneNode.cameraOffset = skyInv;
        this.needsReload = true;
    }

    // ── Touch events ──────────────────────────────────────────────────────────

    @Override
    public final void onScreenTouch(TouchEvent event) {
        // Touches are only consumed, reset and recycled here; taps reach onApply and onDetach
        // through the widget listeners.
        event.consume();
        event.reset();
        event.recycle();
    }

    @Override
    public final void onBegin() {}

    @Override
    public final void onStop() {}

    @Override
    public final void onStep() {}

    @Override
    public final void onLowMemory() {}

    // ── Key events — back key leaves the screen ───────────────────────────────

    @Override
    public final void onKeyDown(app.input.KeyInput event) {
        // Key code 4 goes through navigateToPending. Unlike the on-screen back button, this path
        // is taken even in a career without a car.
        if (event.getKeyCode() == 4) {
            navigateToPending();
        }
    }

    // ── Navigate back — respects career purchase state ─────────────────────────

    public final void navigateToPending() {
        // With no pending screen set, the menu screen is the target.
        if (pendingScreen == null) {
            pendingScreen = "menu";
        }
        // Entering the career without a car is blocked. The overlay shows confirmLabel, and yes
        // then buys the displayed car if it is affordable. Only the key path can reach this branch, because the back
        // button calls here only when a car is owned or outside career.
        if (career != null && "career".equals(pendingScreen) && career.bestCup < 0) {
            // Career requires a purchased car before entering — show buy overlay
            this.garagePanel.enabled = true;
            // Yes in this overlay goes through onApply's purchase branch only while acceptButton
            // is enabled.
            this.confirmLabel.enabled = true;
            this.buyNewLabel.enabled = false;
            this.selectionBox.enabled = true;
            this.yesButton.enabled = true;
            this.cancelButton.enabled = true;
            return;
        }
        // Otherwise leaves for pendingScreen, which keeps its value for later calls.
        host.nextScreen = pendingScreen;
    }
}
