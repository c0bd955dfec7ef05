/*
 * Base for car menu scenes. The constructor builds the statistic panels, labels, sliders, colour
 * picker, four material buttons and preview panel with zero placement or empty text. loadTextures
 * later fills them with images and wires the arrow images into carSkinSelector. Subclasses supply
 * refresh(). They must assign carSkinSelector before loadTextures runs, since no code in this
 * class creates it.
 */
package app.race;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.render.ImageTexture;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.ui.scene.Carousel;
import app.ui.scene.ColorPicker;
import app.ui.scene.NodeBehavior;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;

import net.po.pequenosvelozesttrdemo.R;

public abstract class BaseCarMenu extends Scene implements NodeBehavior
{
    /**
     * Resolved once, when the class is initialised, so Screen must already be able to read string
     * resources at that point.
     */
    public static final String CAR_SKIN_TEXT = Screen.getString(R.string.car_skin);

    /* Car panel components and statistics bars */
    public SceneNode2 statsPanel;
    /**
     * Never assigned in this class, yet loadTextures dereferences it, so a subclass must set it
     * before that call.
     */
    public Carousel carSkinSelector;
    public SceneNode2 speedPanel;
    public SceneNode2 handlePanel;
    public SceneNode2 accelPanel;
    public SceneNode2 stabPanel;
    public QuadWidget speedSlider;
    public QuadWidget handleSlider;
    public QuadWidget accelSlider;

    public TextLabel loadingLabel;
    public TextLabel speedLabel;
    public TextLabel handleLabel;
    public TextLabel accelLabel;
    public TextLabel stabLabel;


    /**
     * The four arrow images stay null from construction until loadTextures runs.
     */
    public ImageTexture arrowRight;
    public ImageTexture arrowLeft;
    public ImageTexture arrowRightFocus;
    public ImageTexture arrowLeftFocus;

    /**
     * Set to 0 here and again in the constructor; nothing in this class reads or changes it
     * afterwards.
     */
    public int selectedIndex = 0;

    public ColorPicker colorPicker;

    public TextButton material1Button;
    public TextButton material2Button;
    public TextButton material3Button;
    public TextButton material4Button;

    public SceneNode2 previewPanel;

    public BaseCarMenu(GameContext context)
    {
        super(context);
        // Panels start with null bounds and zero values; loadTextures gives each one its image
        // later.
        this.statsPanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
        this.speedPanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
        this.handlePanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
        this.accelPanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
        this.stabPanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
        // Label texts come from string resources, while positions are left at 0 for later layout.
        this.speedLabel = new TextLabel(Screen.getString(R.string.car_speed), 0, 0);
        this.handleLabel = new TextLabel(Screen.getString(R.string.car_handle), 0, 0);
        this.accelLabel = new TextLabel(Screen.getString(R.string.car_accel), 0, 0);
        this.stabLabel = new TextLabel(Screen.getString(R.string.car_stab), 0, 0);
        // Repeats the field defaults; the arrows stay null until loadTextures.
        this.arrowRight = null;
        this.arrowLeft = null;
        this.arrowRightFocus = null;
        this.arrowLeftFocus = null;
        this.selectedIndex = 0;

        this.colorPicker = new ColorPicker();
        // The material buttons get empty labels; their look comes from the images set in
        // loadTextures.
        this.material1Button = new TextButton("");
        this.material2Button = new TextButton("");
        this.material3Button = new TextButton("");
        this.material4Button = new TextButton("");

        this.previewPanel = new SceneNode2();

        this.speedSlider = new QuadWidget(1, 1);
        this.handleSlider = new QuadWidget(1, 1);
        this.accelSlider = new QuadWidget(1, 1);

        this.loadingLabel = new TextLabel(Screen.getString(R.string.gen_loading), 0, 0);
    }

    public final void loadTextures()
    {
        // Plain and focus versions of each arrow are loaded separately, so the carousel can swap
        // between them.
        this.arrowRight = ResourceManager.loadTexture("right.png");
        this.arrowLeft = ResourceManager.loadTexture("left.png");
        this.arrowRightFocus = ResourceManager.loadTexture("right_f.png");
        this.arrowLeftFocus = ResourceManager.loadTexture("left_f.png");

        // The colour map is marked loaded directly, right after loading and before it is handed to
        // the picker.
        ImageTexture colorMap = ResourceManager.loadTexture("colors.jpg");
        colorMap.loaded = true;
        this.colorPicker.colorMap = colorMap;

        this.colorPicker.pressedLayer = ResourceManager.loadTexture("colorMarkerActive.png");
        this.colorPicker.normalLayer = ResourceManager.loadTexture("colorMarker.png");

        this.material1Button.setStateImages(ResourceManager.loadTexture("mat1.png"));
        this.material2Button.setStateImages(ResourceManager.loadTexture("mat2.png"));
        this.material3Button.setStateImages(ResourceManager.loadTexture("mat3.png"));
        this.material4Button.setStateImages(ResourceManager.loadTexture("mat4.png"));

        // Each material button loads mask.png through its own call and uses it as its active
        // image.
        this.material1Button.setActiveImage(ResourceManager.loadTexture("mask.png"));
        this.material2Button.setActiveImage(ResourceManager.loadTexture("mask.png"));
        this.material3Button.setActiveImage(ResourceManager.loadTexture("mask.png"));
        this.material4Button.setActiveImage(ResourceManager.loadTexture("mask.png"));

        // The gap between carousel items is 3% of screen width; for example, 24 px on an 800 px
        // wide screen.
        this.carSkinSelector.itemGap = Screen.screenWidth * 0.03f;
        this.carSkinSelector.addLeftHandler(arrowLeft);
        this.carSkinSelector.addRightHandler(arrowRight);
        this.carSkinSelector.addLeftView(arrowLeftFocus);
        this.carSkinSelector.addRightView(arrowRightFocus);

        this.statsPanel.bounds = ResourceManager.loadTexture("stats.png");
        // The four statistic panels each get their own load call on the same image file.
        this.speedPanel.bounds = ResourceManager.loadTexture("boost.jpg");
        this.handlePanel.bounds = ResourceManager.loadTexture("boost.jpg");
        this.accelPanel.bounds = ResourceManager.loadTexture("boost.jpg");
        this.stabPanel.bounds = ResourceManager.loadTexture("boost.jpg");
    }

    /**
     * Subclasses implement this to update their widgets; nothing in this class calls it.
     */
    public abstract void refresh();
}
