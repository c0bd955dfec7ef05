/*
 * Runs the options menu as one scene whose widgets are split into pages: general, display, touch
 * controls, a controller note page, and a page of two text labels. Only one page shows at a time,
 * because each page is a RenderGroup that is shown or hidden as a unit. loadResources and
 * createObjects load the textures and wire every node into two stages. reset copies the shared
 * GameConfig into the carousel selections and then lays everything out through onFocus. While the
 * user browses, onApply switches pages and onDetach refreshes the control preview through
 * updateControlLayout; applySettings writes the selections back into GameConfig, applies and saves
 * them, and requests the "menu" screen.
 */
package app.race;

import app.input.KeyInput;
import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import app.font2.RenderGroup;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.Carousel;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import audio.SoundManager;
import game.GameConfig;
import game.GameManager;
import net.po.pequenosvelozesttrdemo.R;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own NodeBehavior: the carousels and text buttons register this scene as listener, so
 * onApply and onDetach receive their events and tell them apart by reference comparison.
 */
public final class OptionsScene extends Scene implements NodeBehavior {
	/**
	 * Controller preview images; they are assigned only in createObjects, so the controller page
	 * in onApply and onCreate depends on createObjects having run first.
	 */
	public ImageTexture mogaTexture;
	public ImageTexture mogaProTexture;

	/**
	 * backgroundLayer holds only the backdrop and widgetLayer holds every other node; both are
	 * created in loadResources and are null until it runs, which matters for the setFocusedChild
	 * call in onApply.
	 */
	public GlRootStage backgroundLayer;
	public GlRootStage widgetLayer;

	public SceneNode2 backdrop = new SceneNode2(null, 0, 0, 0);
	/**
	 * Each carousel's constructor argument equals the number of entries loadResources writes with
	 * setItemText, e.g. 3 for easy/normal/hard and 8 for the 30% to 100% steps.
	 */
	public Carousel difficultyList = new Carousel(3);
	public Carousel soundList = new Carousel(2);
	public Carousel musicList = new Carousel(2);
	public Carousel detailList = new Carousel(5);
	public Carousel postList = new Carousel(4);
	public Carousel cameraList = new Carousel(2);
	public Carousel controlTypeList = new Carousel(4);
	public Carousel opacityList = new Carousel(4);
	public Carousel percentList = new Carousel(8);

	/**
	 * The control preset (Config 1 to 4) and the yes/no grouping option; both are passed to
	 * GameConfig.layoutWidgets in updateControlLayout and stored in applySettings.
	 */
	public Carousel configList = new Carousel(4);
	public Carousel buttonToggleList = new Carousel(2);

	/**
	 * Belongs to no page group, so it stays visible on every page; onApply gives it two meanings
	 * depending on which page is open.
	 */
	public TextButton backButton = new TextButton(Screen.getString(R.string.gen_back), 200, 30);
	public TextButton displayButton = new TextButton(Screen.getString(R.string.options_display));
	public TextButton controlsButton = new TextButton(Screen.getString(R.string.options_controls));
	public TextButton adjustScreenButton = new TextButton(Screen.getString(R.string.options_adjustscreen));

	public TextLabel optionsTitle = new TextLabel(Screen.getString(R.string.options_options), 0, 0);
	public TextLabel difficultyLabel = new TextLabel(Screen.getString(R.string.options_difficulty), 0, 0);
	public TextLabel soundLabel = new TextLabel(Screen.getString(R.string.options_sound), 0, 0);
	public TextLabel musicLabel = new TextLabel(Screen.getString(R.string.options_music), 0, 0);
	public TextLabel detailLabel = new TextLabel(Screen.getString(R.string.option_detaillevel), 0, 0);
	public TextLabel postLabel = new TextLabel(Screen.getString(R.string.option_post), 0, 0);
	public TextLabel cameraLabel = new TextLabel(Screen.getString(R.string.option_camera), 0, 0);
	public TextLabel controlTypeLabel = new TextLabel(Screen.getString(R.string.option_controltype), 0, 0);
	public TextLabel sensorLabel = new TextLabel(Screen.getString(R.string.option_sensor), 0, 0);
	public TextLabel opacityLabel = new TextLabel(Screen.getString(R.string.option_opacity), 0, 0);
	public TextLabel buttonLabel = new TextLabel(Screen.getString(R.string.option_button), 0, 0);
	public TextLabel buttonTogetherLabel = new TextLabel(Screen.getString(R.string.option_buttontogether), 0, 0);

	public TextLabel pledgeLabel = new TextLabel(Screen.getString(R.string.option_pledge), 0, 0);
	/**
	 * Starts empty; loadResources fills it with the external files directory path or with a notice
	 * when no such directory is available.
	 */
	public TextLabel sdCardLabel = new TextLabel("", 0, 0);

	public TextButton howToButton = new TextButton(Screen.getString(R.string.option_howto), 200, 30);
	/**
	 * Pages of the menu, each given its member nodes in loadResources; subGroup is the controller
	 * page made of a full-screen black quad, the preview image and the note text.
	 */
	public RenderGroup generalGroup = new RenderGroup();
	public RenderGroup controlsGroup = new RenderGroup();
	public RenderGroup displayGroup = new RenderGroup();
	public RenderGroup pledgeGroup = new RenderGroup();
	public RenderGroup subGroup = new RenderGroup();

	public SceneNode2 frameImage = new SceneNode2();
	public QuadWidget helpSlider = new QuadWidget(0, 0);
	public SceneNode2 controlsPreview = new SceneNode2();

	/**
	 * Note shown on the controller page; the constructor builds genericControllerLabel from it and
	 * onApply sets it again each time that page opens.
	 */
	public String mogaNote = "When using a MOGA Controller,\ntouch and sensor options are disabled.\n\nTo use a touch or sensor control\nfirst disconnect the controller.";
	public TextLabel genericControllerLabel;

	/**
	 * Preview images of the on-screen controls, all members of controlsGroup; updateControlLayout
	 * enables the ones that belong to the selected control type and places them.
	 */
	public SceneNode2 leftButtonImage = new SceneNode2();
	public SceneNode2 rightButtonImage = new SceneNode2();
	public SceneNode2 wheelImage = new SceneNode2();
	public SceneNode2 brakeButtonImage;
	public SceneNode2 mineButtonImage;
	public SceneNode2 brakeButtonImage2;
	public SceneNode2 turboButtonImage;
	/**
	 * The same GameConfig instance as GameManager.config; reset reads it into the widgets and
	 * applySettings writes it back before GameManager.saveConfig.
	 */
	public GameConfig settings;

	/**
	 * context must be a GameManager, or the cast throws ClassCastException; no textures are loaded
	 * here, which is left to loadResources and createObjects.
	 */
	public OptionsScene(GameContext context) {
		super(context);
		Screen.getString(R.string.option_genericcontroller);
		this.genericControllerLabel = new TextLabel(this.mogaNote, 0, 0);
		new TextLabel("", 0, 0);
		this.brakeButtonImage = new SceneNode2();
		this.mineButtonImage = new SceneNode2();
		this.brakeButtonImage2 = new SceneNode2();
		this.turboButtonImage = new SceneNode2();
		GameManager manager = ((GameManager)context);
		this.settings = GameManager.config;
	}

	/**
	 * Recomputes every position and size from the current screen size, and reset calls it last so
	 * the layout always matches the screen. All pages share one row grid: row n's label sits at
	 * firstRowY + n * (rowHeight + labelSize) and its carousel one labelSize lower.
	 */
	@Override
	public final void onFocus() {
		this.backdrop.sizeXScale = Screen.screenWidth;
		SceneNode2 backdropNode = this.backdrop;
		float screenHeight = Screen.screenHeight;
		backdropNode.sizeYScale = screenHeight;
		this.optionsTitle.setTextSize(((int)(screenHeight * 0.1)));
		TextLabel title = this.optionsTitle;
		title.posX = Screen.screenWidth * 0.1f;
		title.posY = title.textSize * 0.3f;
		// Worked example for a 1280x720 screen with the title's textSize at 72: title posY = 21.6,
		// headerHeight = 90, contentTop = 79.2 + 21.6 = 100.8, rowHeight = (720 - 100.8 - 90) *
		// 0.13 ≈ 68.8.
		float headerHeight = (Screen.screenHeight / 8f);
		float contentTop = title.textSize * 1.1f + title.posY;
		float rowHeight = (Screen.screenHeight - contentTop - headerHeight) * 0.13f;
		SceneNode2 frame = this.frameImage;
		frame.posX = 0f;
		frame.posY = contentTop;
		frame.sizeXScale = Screen.screenWidth;
		// The frame starts right under the title and is 0.05 screen heights taller than the space
		// left below it, so its bottom lands at 1.05 screen heights, past the lower edge.
		frame.sizeYScale = Screen.screenHeight * 0.05f + (Screen.screenHeight - contentTop);
		QuadWidget slider = this.helpSlider;
		slider.posX = 0f;
		slider.posY = 0f;
		slider.sizeXScale = Screen.screenWidth;
		slider.sizeYScale = Screen.screenHeight;
		slider.scaleX = 0.6f;
		slider.clickable = false;
		slider.color = Color.BLACK;
		// Continuing the 1280x720 example: firstRowY ≈ 121.0, labelSize = 50.4 and bottomMargin =
		// 108, so one row step (rowHeight + labelSize) is about 119.2 pixels.
		float firstRowY = contentTop * 1.2f;
		float labelSize = Screen.screenHeight * 0.07f;
		float bottomMargin = headerHeight * 1.2f;
		SceneNode2 preview = this.controlsPreview;
		// A square 0.8 screen heights wide whose right edge sits 0.05 screen heights from the
		// right border, centred vertically in the band above bottomMargin where the back button
		// starts.
		preview.posX = Screen.screenWidth - (Screen.screenHeight * 0.85f);
		preview.posY = ((Screen.screenHeight - bottomMargin) - Screen.screenHeight * 0.8f) * 0.5f;
		preview.sizeXScale = Screen.screenHeight * 0.8f;
		preview.sizeYScale = Screen.screenHeight * 0.8f;
		TextLabel controllerLabel = this.genericControllerLabel;
		controllerLabel.posX = Screen.screenWidth * 0.05f;
		controllerLabel.posY = Screen.screenHeight * 0.3f;
		controllerLabel.setTextSize((labelSize * 0.75f));
		TextLabel pledge = this.pledgeLabel;
		pledge.posX = Screen.screenWidth * 0.05f;
		pledge.posY = firstRowY;
		pledge.setTextSize((labelSize * 1.049999952316284f));
		TextLabel sdCard = this.sdCardLabel;
		sdCard.posX = Screen.screenWidth * 0.05f;
		// Unlike the rows, this Y is not offset by firstRowY: it is 3.7 row steps from the top of
		// the screen, about 441 pixels in the 1280x720 example.
		sdCard.posY = (rowHeight + labelSize) * 3.700000047683716f;
		sdCard.setTextSize((labelSize * 0.949999988079071f));
		difficultyLabel.setTextSize(labelSize * 0.95f);
		difficultyLabel.posX = Screen.screenWidth * 0.05f;
		difficultyLabel.posY = firstRowY;
		soundLabel.setTextSize(labelSize * 0.95f);
		soundLabel.posX = Screen.screenWidth * 0.05f;
		soundLabel.posY = rowHeight + labelSize + firstRowY;
		musicLabel.setTextSize(labelSize * 0.95f);
		musicLabel.posX = Screen.screenWidth * 0.05f;
		musicLabel.posY = (rowHeight + labelSize) * 2f + firstRowY;
		difficultyList.posX = Screen.screenWidth * 0.05f;
		difficultyList.posY = firstRowY + labelSize;
		difficultyList.sizeXScale = Screen.screenWidth * 0.9f;
		difficultyList.sizeYScale = rowHeight;
		soundList.posX = Screen.screenWidth * 0.05f;
		soundList.posY = rowHeight + labelSize + firstRowY + labelSize;
		soundList.sizeXScale = Screen.screenWidth * 0.9f;
		soundList.sizeYScale = rowHeight;
		musicList.posX = Screen.screenWidth * 0.05f;
		musicList.posY = (rowHeight + labelSize) * 2f + firstRowY + labelSize;
		musicList.sizeXScale = Screen.screenWidth * 0.9f;
		musicList.sizeYScale = rowHeight;
		// displayButton, adjustScreenButton and controlsButton share one Y, 3.2 row steps below
		// the first row; they don't collide because adjustScreenButton is on the display page
		// while the other two are on the general page.
		displayButton.posX = Screen.screenWidth * 0.6f;
		displayButton.posY = (rowHeight + labelSize) * 3.200000047683716f + firstRowY;
		displayButton.sizeXScale = Screen.screenWidth * 0.30000001192092898f;
		displayButton.sizeYScale = Screen.screenHeight * 0.11999999731779099f;
		displayButton.setTextSize((Screen.screenHeight * 0.07f));
		adjustScreenButton.posX = Screen.screenWidth * 0.05f;
		adjustScreenButton.posY = (rowHeight + labelSize) * 3.200000047683716f + firstRowY;
		adjustScreenButton.sizeXScale = Screen.screenWidth * 0.30000001192092898f;
		adjustScreenButton.sizeYScale = Screen.screenHeight * 0.11999999731779099f;
		adjustScreenButton.setTextSize((Screen.screenHeight * 0.07f));
		controlsButton.posX = Screen.screenWidth * 0.1f;
		controlsButton.posY = (rowHeight + labelSize) * 3.200000047683716f + firstRowY;
		controlsButton.sizeXScale = Screen.screenWidth * 0.30000001192092898f;
		controlsButton.sizeYScale = Screen.screenHeight * 0.11999999731779099f;
		controlsButton.setTextSize((Screen.screenHeight * 0.07f));
		// The left edge at 0.5 - 0.15 of the width plus a width of 0.3 centres the button
		// horizontally, spanning x = 448 to 832 on a 1280-wide screen.
		backButton.posY = Screen.screenHeight - bottomMargin;
		backButton.posX = Screen.screenWidth * 0.5f - Screen.screenWidth * 0.15f;
		backButton.sizeXScale = Screen.screenWidth * 0.30000001192092898f;
		backButton.sizeYScale = Screen.screenHeight * 0.11999999731779099f;
		backButton.setTextSize((Screen.screenHeight * 0.07f));
		// The controls page uses two columns, at 0.05 and 0.55 of the width and 0.4 wide each,
		// instead of the single 0.9-wide column of the other pages.
		controlTypeLabel.setTextSize(labelSize * 0.95f);
		controlTypeLabel.posX = Screen.screenWidth * 0.05f;
		controlTypeLabel.posY = firstRowY;
		controlTypeList.posX = Screen.screenWidth * 0.05f;
		controlTypeList.posY = firstRowY + labelSize;
		controlTypeList.sizeXScale = Screen.screenWidth * 0.4f;
		controlTypeList.sizeYScale = rowHeight;
		// sensorLabel with opacityList and buttonTogetherLabel with buttonToggleList are given the
		// same top-right slot; updateControlLayout enables only one of the two pairs, depending on
		// the control type.
		sensorLabel.setTextSize(labelSize * 0.95f);
		sensorLabel.posX = Screen.screenWidth * 0.55f;
		sensorLabel.posY = firstRowY;
		opacityList.posX = Screen.screenWidth * 0.55f;
		opacityList.posY = firstRowY + labelSize;
		opacityList.sizeXScale = Screen.screenWidth * 0.4f;
		opacityList.sizeYScale = rowHeight;
		opacityLabel.setTextSize(labelSize * 0.95f);
		opacityLabel.posX = Screen.screenWidth * 0.05f;
		opacityLabel.posY = labelSize + rowHeight + firstRowY;
		percentList.posX = Screen.screenWidth * 0.05f;
		percentList.posY = labelSize + rowHeight + firstRowY + labelSize;
		percentList.sizeXScale = Screen.screenWidth * 0.4f;
		percentList.sizeYScale = rowHeight;
		buttonLabel.setTextSize(labelSize * 0.95f);
		buttonLabel.posX = Screen.screenWidth * 0.55f;
		buttonLabel.posY = labelSize + rowHeight + firstRowY;
		configList.posX = Screen.screenWidth * 0.55f;
		configList.posY = labelSize + rowHeight + firstRowY + labelSize;
		configList.sizeXScale = Screen.screenWidth * 0.4f;
		configList.sizeYScale = rowHeight;
		buttonTogetherLabel.setTextSize(labelSize * 0.95f);
		buttonTogetherLabel.posX = Screen.screenWidth * 0.55f;
		buttonTogetherLabel.posY = firstRowY;
		buttonToggleList.posX = Screen.screenWidth * 0.55f;
		buttonToggleList.posY = firstRowY + labelSize;
		buttonToggleList.sizeXScale = Screen.screenWidth * 0.4f;
		buttonToggleList.sizeYScale = rowHeight;
		// The display page reuses rows 0 to 2 for detail, post effects and camera, the same Y
		// values as difficulty, sound and music on the general page, since onApply shows only one
		// page at a time.
		detailLabel.setTextSize(labelSize * 0.95f);
		detailLabel.posX = Screen.screenWidth * 0.05f;
		detailLabel.posY = firstRowY;
		detailList.posX = Screen.screenWidth * 0.05f;
		detailList.posY = firstRowY + labelSize;
		detailList.sizeXScale = Screen.screenWidth * 0.9f;
		detailList.sizeYScale = rowHeight;
		postLabel.setTextSize(labelSize * 0.95f);
		postLabel.posX = Screen.screenWidth * 0.05f;
		postLabel.posY = rowHeight + labelSize + firstRowY;
		postList.posX = Screen.screenWidth * 0.05f;
		postList.posY = labelSize + rowHeight + firstRowY + labelSize;
		postList.sizeXScale = Screen.screenWidth * 0.9f;
		postList.sizeYScale = rowHeight;
		howToButton.posX = Screen.screenWidth * 0.15f;
		howToButton.posY = (rowHeight + labelSize) * 4f + firstRowY + labelSize;
		howToButton.sizeXScale = Screen.screenWidth * 0.9f;
		howToButton.sizeYScale = rowHeight;
		howToButton.setTextSize(rowHeight);
		cameraLabel.setTextSize(labelSize * 0.95f);
		cameraLabel.posX = Screen.screenWidth * 0.05f;
		cameraLabel.posY = (rowHeight + labelSize) * 2f + firstRowY;
		cameraList.posX = Screen.screenWidth * 0.05f;
		cameraList.posY = (rowHeight + labelSize) * 2f + firstRowY + labelSize;
		cameraList.sizeXScale = Screen.screenWidth * 0.9f;
		cameraList.sizeYScale = rowHeight;
		// Every carousel gets the same item gap (0.8 of the row height) and spacing (0.07 of the
		// screen width), so all rows look alike on any page; in the example the gap is about 55
		// pixels.
		difficultyList.itemGap = rowHeight * 0.800000011920929f;
		soundList.itemGap = rowHeight * 0.800000011920929f;
		musicList.itemGap = rowHeight * 0.800000011920929f;
		detailList.itemGap = rowHeight * 0.800000011920929f;
		postList.itemGap = rowHeight * 0.800000011920929f;
		cameraList.itemGap = rowHeight * 0.800000011920929f;
		controlTypeList.itemGap = rowHeight * 0.800000011920929f;
		opacityList.itemGap = rowHeight * 0.800000011920929f;
		percentList.itemGap = rowHeight * 0.800000011920929f;
		configList.itemGap = rowHeight * 0.800000011920929f;
		buttonToggleList.itemGap = rowHeight * 0.800000011920929f;
		difficultyList.spacing = Screen.screenWidth * 0.07f;
		soundList.spacing = Screen.screenWidth * 0.07f;
		musicList.spacing = Screen.screenWidth * 0.07f;
		detailList.spacing = Screen.screenWidth * 0.07f;
		postList.spacing = Screen.screenWidth * 0.07f;
		cameraList.spacing = Screen.screenWidth * 0.07f;
		controlTypeList.spacing = Screen.screenWidth * 0.07f;
		opacityList.spacing = Screen.screenWidth * 0.07f;
		percentList.spacing = Screen.screenWidth * 0.07f;
		configList.spacing = Screen.screenWidth * 0.07f;
		buttonToggleList.spacing = Screen.screenWidth * 0.07f;
	}

	/**
	 * Turns each carousel selection into GameConfig fields, applies the result to renderer, sensor
	 * and audio state, saves the config and requests the "menu" screen. Most fields are matched by
	 * the displayed label, and a label that matches no case leaves the existing field value
	 * unchanged. It is called from the back button on the general page and from the hardware back
	 * key.
	 */
	public final void applySettings() {
		String difficultyValue = difficultyList.getSelectedLabel();
		String soundValue = soundList.getSelectedLabel();
		String musicValue = musicList.getSelectedLabel();
		// postList and cameraList are read through rowCount, which reset writes as well, so for
		// these two lists it acts as the selected index: post 0 none, 1 bloom, 2 depth of field, 3
		// both; camera 0 classic, 1 chase.
		int postIndex = postList.rowCount;
		int cameraIndex = cameraList.rowCount;
		String controlTypeValue = controlTypeList.getSelectedLabel();
		String opacityValue = opacityList.getSelectedLabel();
		String percentValue = percentList.getSelectedLabel();
		String configValue = configList.getSelectedLabel();
		String buttonToggleValue = buttonToggleList.getSelectedLabel();
		String detailValue = detailList.getSelectedLabel();

		// The difficulty labels come from the same localized string resources loadResources used
		// to fill the list; easy, normal and hard become 0, 1 and 2.
		if(Screen.getString(R.string.gen_easy).equals(difficultyValue)) {
			this.settings.difficulty = 0;
		}

		if(Screen.getString(R.string.gen_normal).equals(difficultyValue)) {
			this.settings.difficulty = 1;
		}

		if(Screen.getString(R.string.gen_hard).equals(difficultyValue)) {
			this.settings.difficulty = 2;
		}

		if(cameraIndex == 0) {
			this.settings.chaseCamera = 0;
		}
		else {
			this.settings.chaseCamera = 1;
		}

		// Each percent step becomes a fraction, e.g. "70%" becomes 0.7f; reset maps it back by
		// multiplying by 100 and truncating.
		if("30%".equals(percentValue)) {
			this.settings.controlOpacity = 0.3f;
		}

		if("40%".equals(percentValue)) {
			this.settings.controlOpacity = 0.4f;
		}

		if("50%".equals(percentValue)) {
			this.settings.controlOpacity = 0.5f;
		}

		if("60%".equals(percentValue)) {
			this.settings.controlOpacity = 0.6f;
		}

		if("70%".equals(percentValue)) {
			this.settings.controlOpacity = 0.7f;
		}

		if("80%".equals(percentValue)) {
			this.settings.controlOpacity = 0.8f;
		}

		if("90%".equals(percentValue)) {
			this.settings.controlOpacity = 0.9f;
		}

		if("100%".equals(percentValue)) {
			this.settings.controlOpacity = 1f;
		}

		// The yes/no lists are stored as the ints 1 and 0; sound and music are copied into
		// SoundManager further down.
		if(Screen.getString(R.string.gen_yes).equals(soundValue)) {
			this.settings.soundOn = 1;
		}

		if(Screen.getString(R.string.gen_no).equals(soundValue)) {
			this.settings.soundOn = 0;
		}

		if(Screen.getString(R.string.gen_yes).equals(musicValue)) {
			this.settings.musicOn = 1;
		}

		if(Screen.getString(R.string.gen_no).equals(musicValue)) {
			this.settings.musicOn = 0;
		}

		if(Screen.getString(R.string.gen_yes).equals(buttonToggleValue)) {
			this.settings.buttonTogether = 1;
		}

		if(Screen.getString(R.string.gen_no).equals(buttonToggleValue)) {
			this.settings.buttonTogether = 0;
		}

		// One four-entry list drives two independent flags; an index outside 0 to 3 leaves both
		// flags as they were.
		if(postIndex == 0) {
			this.settings.bloomOn = false;
			this.settings.dofOn = false;
		}
		else if(postIndex == 1) {
			this.settings.bloomOn = true;
			this.settings.dofOn = false;
		}
		else if(postIndex == 2) {
			this.settings.bloomOn = false;
			this.settings.dofOn = true;
		}
		else if(postIndex == 3) {
			this.settings.bloomOn = true;
			this.settings.dofOn = true;
		}

		// Labels are lowercased before the comparison, so "Config 1" to "Config 4" as written in
		// loadResources match and become 0 to 3.
		if("config 1".equals(configValue.toLowerCase())) {
			this.settings.controlConfig = 0;
		}

		if("config 2".equals(configValue.toLowerCase())) {
			this.settings.controlConfig = 1;
		}

		if("config 3".equals(configValue.toLowerCase())) {
			this.settings.controlConfig = 2;
		}

		if("config 4".equals(configValue.toLowerCase())) {
			this.settings.controlConfig = 3;
		}

		// The codes follow the carousel order (VirtualPad 0, Sensor 1, VirtualJoy 2, VirtualWheel
		// 3), even though the checks run in a different order; reset selects by the same codes.
		if("virtualpad".equals(controlTypeValue.toLowerCase())) {
			this.settings.controlType = 0;
		}

		if("virtualjoy".equals(controlTypeValue.toLowerCase())) {
			this.settings.controlType = 2;
		}

		if("sensor".equals(controlTypeValue.toLowerCase())) {
			this.settings.controlType = 1;
		}

		if("virtualwheel".equals(controlTypeValue.toLowerCase())) {
			this.settings.controlType = 3;
		}

		// opacityList is the option that updateControlLayout shows only for the Sensor type; Low
		// to Very High become opacityLevel 0 to 3.
		if("low".equals(opacityValue.toLowerCase())) {
			this.settings.opacityLevel = 0;
		}

		if("medium".equals(opacityValue.toLowerCase())) {
			this.settings.opacityLevel = 1;
		}

		if("high".equals(opacityValue.toLowerCase())) {
			this.settings.opacityLevel = 2;
		}

		if("very high".equals(opacityValue.toLowerCase())) {
			this.settings.opacityLevel = 3;
		}

		// Low to Ultra become targetLevel 0 to 4, and the result is also copied to
		// Screen.detailLevel below.
		if("low".equals(detailValue.toLowerCase())) {
			this.settings.targetLevel = 0;
		}

		if("medium".equals(detailValue.toLowerCase())) {
			this.settings.targetLevel = 1;
		}

		if("high".equals(detailValue.toLowerCase())) {
			this.settings.targetLevel = 2;
		}

		if("very high".equals(detailValue.toLowerCase())) {
			this.settings.targetLevel = 3;
		}

		if("ultra".equals(detailValue.toLowerCase())) {
			this.settings.targetLevel = 4;
		}

		// Pushes the stored values into global state before saving: the detail level goes to
		// Screen, ResourceManager.materials is emptied, the sensor is enabled only for control
		// type 1, and the sound and music flags go to the SoundManager singleton.
		Screen.detailLevel = this.settings.targetLevel;
		ResourceManager.materials.clear();
		Tracker.setSensorEnabled(this.settings.controlType == 1);
		SoundManager.getInstance().soundEffectsOn = this.settings.soundOn == 1?true:false;
		SoundManager.getInstance().musicOn = this.settings.musicOn == 1?true:false;
		GameManager.saveConfig();
		// Leaving is requested through host.nextScreen, the same way adjustScreenButton requests
		// "tvadjustScene" in onApply.
		host.nextScreen = "menu";
	}

	/**
	 * Rebuilds the controls-page preview from the current, not yet saved, selections. It enables
	 * the images that belong to the control type, has GameConfig.layoutWidgets place the buttons,
	 * positions the wheel itself, swaps the two top-right option pairs and writes the opacity into
	 * each image's scaleX. It reads backButton.sizeYScale, so onFocus must have run first;
	 * otherwise every size it derives from that height is zero.
	 */
	public final void updateControlLayout() {
		String controlTypeValue = controlTypeList.getSelectedLabel();
		String percentValue = percentList.getSelectedLabel();
		String configValue = configList.getSelectedLabel().toLowerCase();
		String buttonToggleValue = buttonToggleList.getSelectedLabel();

		int controlConfig;
		// Any label other than Config 1 to 3 falls through to preset 3, the same fallback reset
		// uses when it selects Config 4 for any controlConfig outside 0 to 2.
		if(configValue.equals("config 1")) {
			controlConfig = 0;
		}
		else if(configValue.equals("config 2")) {
			controlConfig = 1;
		}
		else if(configValue.equals("config 3")) {
			controlConfig = 2;
		}
		else {
			controlConfig = 3;
		}

		boolean buttonTogether = Screen.getString(R.string.gen_yes).equals(buttonToggleValue);
		// Starts at 0.3 for "30%" and at 1 otherwise, and the later matches override it, so an
		// unknown label gives full opacity 1.
		float opacity = "30%".equals(percentValue) ? 0.3f : 1f;
		if("40%".equals(percentValue)) {
			opacity = 0.4f;
		}

		if("50%".equals(percentValue)) {
			opacity = 0.5f;
		}

		if("60%".equals(percentValue)) {
			opacity = 0.6f;
		}

		if("70%".equals(percentValue)) {
			opacity = 0.7f;
		}

		if("80%".equals(percentValue)) {
			opacity = 0.8f;
		}

		if("90%".equals(percentValue)) {
			opacity = 0.9f;
		}

		if("100%".equals(percentValue)) {
			opacity = 1f;
		}

		// For VirtualPad both steering buttons and the four action buttons are enabled and the
		// wheel is not. Like Sensor, it passes 1 and false as the second and third layoutWidgets
		// arguments, while Joy and Wheel pass 2 and true; every call passes 1.2 times the back
		// button's height last.
		if("virtualpad".equals(controlTypeValue.toLowerCase())) {
			this.wheelImage.enabled = false;
			this.leftButtonImage.enabled = true;
			this.rightButtonImage.enabled = true;
			this.brakeButtonImage2.enabled = true;
			this.turboButtonImage.enabled = true;
			this.brakeButtonImage.enabled = true;
			this.mineButtonImage.enabled = true;
			GameConfig.layoutWidgets(controlConfig, 1, false, buttonTogether, this.rightButtonImage, this.leftButtonImage, this.turboButtonImage, this.brakeButtonImage2, this.mineButtonImage, this.brakeButtonImage, this.backButton.sizeYScale * 1.2f);
		}
		else if(!"virtualjoy".equals(controlTypeValue.toLowerCase()) && !"virtualwheel".equals(controlTypeValue.toLowerCase())) {
			if("sensor".equals(controlTypeValue.toLowerCase())) {
				this.wheelImage.enabled = true;
				this.leftButtonImage.enabled = false;
				this.rightButtonImage.enabled = false;
				this.brakeButtonImage2.enabled = true;
				this.turboButtonImage.enabled = true;
				this.mineButtonImage.enabled = true;
				this.brakeButtonImage.enabled = true;
				GameConfig.layoutWidgets(controlConfig, 1, false, buttonTogether, this.rightButtonImage, this.leftButtonImage, this.turboButtonImage, this.brakeButtonImage2, this.mineButtonImage, this.brakeButtonImage, this.backButton.sizeYScale * 1.2f);
				// The wheel is a 0.2-screen-height square centred horizontally, its bottom one
				// back-button height above the screen bottom. On 1280x720 with the back button
				// 86.4 tall, it is 144 wide at x = 568 and y = 489.6.
				this.wheelImage.sizeXScale = Screen.screenHeight * 0.2f;
				this.wheelImage.sizeYScale = Screen.screenHeight * 0.2f;
				this.wheelImage.posX = Screen.screenWidth * 0.5f - this.wheelImage.sizeXScale * 0.5f;
				this.wheelImage.posY = Screen.screenHeight - this.wheelImage.sizeYScale - this.backButton.sizeYScale;
			}
		}
		else {
			// VirtualJoy and VirtualWheel share this layout mode; the wheel variant swaps the
			// steering buttons for a wheel centred at a quarter of the screen width.
			if("virtualwheel".equals(controlTypeValue.toLowerCase())) {
				this.wheelImage.enabled = true;
				this.leftButtonImage.enabled = false;
				this.rightButtonImage.enabled = false;
				this.wheelImage.sizeXScale = Screen.screenHeight * 0.2f;
				this.wheelImage.sizeYScale = Screen.screenHeight * 0.2f;
				this.wheelImage.posX = Screen.screenWidth * 0.25f - this.wheelImage.sizeXScale * 0.5f;
				this.wheelImage.posY = Screen.screenHeight - this.wheelImage.sizeYScale - this.backButton.sizeYScale;
			}
			else {
				this.wheelImage.enabled = false;
				this.leftButtonImage.enabled = true;
				this.rightButtonImage.enabled = true;
			}

			GameConfig.layoutWidgets(controlConfig, 2, true, buttonTogether, this.rightButtonImage, this.leftButtonImage, this.turboButtonImage, this.brakeButtonImage2, this.mineButtonImage, this.brakeButtonImage, this.backButton.sizeYScale * 1.2f);
			this.brakeButtonImage2.enabled = true;
			this.turboButtonImage.enabled = true;
			this.mineButtonImage.enabled = true;
			this.brakeButtonImage.enabled = true;
		}

		// The two option pairs share one slot (see onFocus): Sensor shows the sensor pair,
		// VirtualPad shows neither, and every other label shows the button-grouping pair.
		if("sensor".equals(controlTypeValue.toLowerCase())) {
			this.sensorLabel.enabled = true;
			this.opacityList.enabled = true;
			this.buttonTogetherLabel.enabled = false;
			this.buttonToggleList.enabled = false;
		}
		else {
			if("virtualpad".equals(controlTypeValue.toLowerCase())) {
				this.sensorLabel.enabled = false;
				this.opacityList.enabled = false;
				this.buttonTogetherLabel.enabled = false;
				this.buttonToggleList.enabled = false;
			}
			else {
				this.sensorLabel.enabled = false;
				this.opacityList.enabled = false;
				this.buttonTogetherLabel.enabled = true;
				this.buttonToggleList.enabled = true;
			}
		}

		// The opacity fraction goes into scaleX of all seven control images, disabled ones
		// included, so a later type change shows them with the current value.
		this.mineButtonImage.scaleX = opacity;
		this.brakeButtonImage2.scaleX = opacity;
		this.brakeButtonImage.scaleX = opacity;
		this.turboButtonImage.scaleX = opacity;
		this.rightButtonImage.scaleX = opacity;
		this.leftButtonImage.scaleX = opacity;
		this.wheelImage.scaleX = opacity;
	}

	/**
	 * Dispatches presses by node identity. Each page change sets the title text, hides the other
	 * groups and shows one; nodes not handled here are ignored.
	 */
	@Override
	public final void onApply(UiNode node) {
		// With no other page visible the user is on the general page, so back saves and leaves;
		// otherwise it returns to the general page without saving anything.
		if(node == backButton) {
			if(this.displayGroup.visible != true && this.controlsGroup.visible != true && this.pledgeGroup.visible != true && this.subGroup.visible != true) {
				this.applySettings();
			}
			else {
				this.optionsTitle.setText(Screen.getString(R.string.options_options));
				this.generalGroup.show();
				this.displayGroup.hide();
				this.subGroup.hide();
				this.pledgeGroup.hide();
				this.controlsGroup.hide();
			}
		}

		if(node == controlsButton) {
			this.optionsTitle.setText(Screen.getString(R.string.options_controls));
			this.generalGroup.hide();
			this.displayGroup.hide();
			this.pledgeGroup.hide();
			if(EngineRenderer.mogaDetected == true) {
				// a connected MOGA controller replaces the touch and sensor options
				this.genericControllerLabel.setText(this.mogaNote);
				// When mogaPaired is set the Pro preview image is used; otherwise the standard
				// image is used.
				if(EngineRenderer.mogaPaired == true) {
					this.controlsPreview.bounds = this.mogaProTexture;
				}
				else {
					if(Screen.displayMode == 2) {
						this.controlsPreview.bounds = this.mogaTexture;
					}
					else {
						this.controlsPreview.bounds = this.mogaTexture;
					}
				}

				this.subGroup.show();
				this.controlsGroup.hide();
				// The back button is in no group and so stays visible on this page, which makes it
				// the node that receives focus here.
				this.widgetLayer.setFocusedChild(this.backButton);
			}
			else {
				int displayMode = Screen.displayMode;
				this.subGroup.hide();
				this.controlsGroup.show();
				// The preview is rebuilt each time the page opens, so it matches the current
				// carousel selections even if they changed since the last visit.
				this.updateControlLayout();
			}
		}

		if(node == adjustScreenButton) {
			AdjustMenuScreen.menuName = "options";
			host.nextScreen = "tvadjustScene";
		}

		if(node == displayButton) {
			this.optionsTitle.setText(Screen.getString(R.string.options_display));
			this.generalGroup.hide();
			this.controlsGroup.hide();
			this.pledgeGroup.hide();
			this.displayGroup.show();
			this.subGroup.hide();
		}
	}

	/**
	 * Returns to the general page and copies every GameConfig field into the matching carousel,
	 * selecting by the same label strings loadResources set. Difficulty, sound, music, control
	 * type, opacity level and detail level have no fallback, so an out-of-range value keeps the
	 * carousel's current selection. It ends by calling onFocus.
	 */
	@Override
	public final void reset() {
		this.subGroup.hide();
		this.controlsGroup.hide();
		this.displayGroup.hide();
		this.pledgeGroup.hide();
		this.generalGroup.show();
		switch(this.settings.difficulty) {
			case 0: {
				this.difficultyList.selectItemByName(Screen.getString(R.string.gen_easy));
				break;
			}
			case 1: {
				this.difficultyList.selectItemByName(Screen.getString(R.string.gen_normal));
				break;
			}
			case 2: {
				this.difficultyList.selectItemByName(Screen.getString(R.string.gen_hard));
				break;
			}
		}

		// Writes rowCount and columnCount directly as the selected index, the inverse of
		// applySettings: both flags give 3, depth of field alone 2, bloom alone 1, neither 0.
		if(this.settings.dofOn == true && (this.settings.bloomOn)) {
			this.postList.rowCount = 3;
			this.postList.columnCount = 3;
		}
		else if(this.settings.dofOn) {
			this.postList.rowCount = 2;
			this.postList.columnCount = 2;
		}
		else if(this.settings.bloomOn) {
			this.postList.rowCount = 1;
			this.postList.columnCount = 1;
		}
		else {
			this.postList.rowCount = 0;
			this.postList.columnCount = 0;
		}

		switch(this.settings.soundOn) {
			case 0: {
				this.soundList.selectItemByName(Screen.getString(R.string.gen_no));
				break;
			}
			case 1: {
				this.soundList.selectItemByName(Screen.getString(R.string.gen_yes));
				break;
			}
		}

		switch(this.settings.musicOn) {
			case 0: {
				this.musicList.selectItemByName(Screen.getString(R.string.gen_no));
				break;
			}
			case 1: {
				this.musicList.selectItemByName(Screen.getString(R.string.gen_yes));
				break;
			}
		}

		switch(this.settings.controlType) {
			case 0: {
				this.controlTypeList.selectItemByName("VirtualPad");
				break;
			}
			case 1: {
				this.controlTypeList.selectItemByName("Sensor");
				break;
			}
			case 2: {
				this.controlTypeList.selectItemByName("VirtualJoy");
				break;
			}
			case 3: {
				this.controlTypeList.selectItemByName("VirtualWheel");
				break;
			}
		}

		// Converts the stored fraction back to a percent, e.g. 0.5f * 100 = 50 selects "50%"; any
		// value that truncates to something other than 30 to 90 in steps of ten, including 100,
		// selects "100%".
		switch(((int)(this.settings.controlOpacity * 100f))) {
			case 30: {
				this.percentList.selectItemByName("30%");
				break;
			}
			case 40: {
				this.percentList.selectItemByName("40%");
				break;
			}
			case 50: {
				this.percentList.selectItemByName("50%");
				break;
			}
			case 60: {
				this.percentList.selectItemByName("60%");
				break;
			}
			case 70: {
				this.percentList.selectItemByName("70%");
				break;
			}
			case 80: {
				this.percentList.selectItemByName("80%");
				break;
			}
			case 90: {
				this.percentList.selectItemByName("90%");
				break;
			}
			default: {
				this.percentList.selectItemByName("100%");
				break;
			}
		}

		// Any controlConfig outside 0 to 2 selects Config 4, the same fallback updateControlLayout
		// uses.
		if(this.settings.controlConfig == 0) {
			this.configList.selectItemByName("Config 1");
		}
		else if(this.settings.controlConfig == 1) {
			this.configList.selectItemByName("Config 2");
		}
		else if(this.settings.controlConfig == 2) {
			this.configList.selectItemByName("Config 3");
		}
		else {
			this.configList.selectItemByName("Config 4");
		}

		if(this.settings.buttonTogether == 1) {
			this.buttonToggleList.selectItemByName(Screen.getString(R.string.gen_yes));
		}
		else {
			this.buttonToggleList.selectItemByName(Screen.getString(R.string.gen_no));
		}

		switch(this.settings.opacityLevel) {
			case 0: {
				this.opacityList.selectItemByName("Low");
				break;
			}
			case 1: {
				this.opacityList.selectItemByName("Medium");
				break;
			}
			case 2: {
				this.opacityList.selectItemByName("High");
				break;
			}
			case 3: {
				this.opacityList.selectItemByName("Very High");
				break;
			}
		}

		// A chaseCamera of 1 selects index 1 (chase camera); any other value selects index 0
		// (classic).
		if(this.settings.chaseCamera != 1) {
			this.cameraList.rowCount = 0;
			this.cameraList.columnCount = 0;
		}
		else {
			this.cameraList.rowCount = 1;
			this.cameraList.columnCount = 1;
		}

		switch(this.settings.targetLevel) {
			case 0: {
				this.detailList.selectItemByName("Low");
				break;
			}
			case 1: {
				this.detailList.selectItemByName("Medium");
				break;
			}
			case 2: {
				this.detailList.selectItemByName("High");
				break;
			}
			case 3: {
				this.detailList.selectItemByName("Very High");
				break;
			}
			case 4: {
				this.detailList.selectItemByName("Ultra");
				break;
			}
		}

		// Laying out last gives every node, including those on the page just shown, positions for
		// the current screen size.
		this.onFocus();
	}

	/**
	 * Creates both stages, fills the storage label, loads the arrow, button and control textures,
	 * adds the nodes to the stages, fills the carousels, assigns the page groups and listeners,
	 * and installs the stages as scenes 0 and 1. A failed texture load is printed and rethrown as
	 * GameException, so loading stops before any node is wired.
	 */
	@Override
	public final void loadResources() {
		this.backgroundLayer = new GlRootStage(0);
		this.widgetLayer = new GlRootStage(0);
		// getExternalFilesDir is called only when ResourceManager reports storage as readable;
		// Android returns null from it when shared storage is unavailable, and either null leads
		// to the notice text.
		File externalDir = ((ResourceManager.storageReadable) ? Screen.context.getExternalFilesDir(null) : null);
		TextLabel label = this.sdCardLabel;
		String path = (externalDir == null ? "You need to have an SD card to play your music files" : externalDir.getAbsolutePath());
		label.setText(path);
		ImageTexture rightTextureMono;
		ImageTexture leftTextureMono;
		ImageTexture rightFocusTexture;
		ImageTexture leftFocusTexture;
		ImageTexture buttonTexture;
		try {
			rightTextureMono = ResourceManager.loadTexture("right.png");
			leftTextureMono = ResourceManager.loadTexture("left.png");
			rightFocusTexture = ResourceManager.loadTexture("right_f.png");
			leftFocusTexture = ResourceManager.loadTexture("left_f.png");
			buttonTexture = ResourceManager.loadTexture("bts.png");
			this.leftButtonImage.bounds = ResourceManager.loadTexture("leftbt.png");
			this.rightButtonImage.bounds = ResourceManager.loadTexture("rightbt.png");
			this.turboButtonImage.bounds = ResourceManager.loadTexture("turbo_bt.png");
			this.brakeButtonImage2.bounds = ResourceManager.loadTexture("brake_bt.png");
			this.brakeButtonImage.bounds = ResourceManager.loadTexture("shot_bt.png");
			this.mineButtonImage.bounds = ResourceManager.loadTexture("mine_bt.png");
			this.wheelImage.bounds = ResourceManager.loadTexture("wheel.png");
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new GameException(e);
		}
		this.backgroundLayer.addNode(this.backdrop);
		this.widgetLayer.addNode(this.frameImage);
		this.widgetLayer.addNode(this.optionsTitle);
		this.widgetLayer.addNode(this.difficultyList);
		this.widgetLayer.addNode(this.soundList);
		this.widgetLayer.addNode(this.musicList);
		this.widgetLayer.addNode(this.controlTypeList);
		this.widgetLayer.addNode(this.opacityList);
		this.widgetLayer.addNode(this.percentList);
		this.widgetLayer.addNode(this.buttonToggleList);
		this.widgetLayer.addNode(this.configList);
		this.widgetLayer.addNode(this.detailList);
		this.widgetLayer.addNode(this.postList);
		this.widgetLayer.addNode(this.cameraList);
		this.widgetLayer.addNode(this.adjustScreenButton);
		this.widgetLayer.addNode(this.difficultyLabel);
		this.widgetLayer.addNode(this.soundLabel);
		this.widgetLayer.addNode(this.musicLabel);
		this.widgetLayer.addNode(this.detailLabel);
		this.widgetLayer.addNode(this.postLabel);
		this.widgetLayer.addNode(this.cameraLabel);
		this.widgetLayer.addNode(this.controlTypeLabel);
		this.widgetLayer.addNode(this.sensorLabel);
		this.widgetLayer.addNode(this.opacityLabel);
		this.widgetLayer.addNode(this.buttonLabel);
		this.widgetLayer.addNode(this.buttonTogetherLabel);
		this.widgetLayer.addNode(this.pledgeLabel);
		this.widgetLayer.addNode(this.sdCardLabel);

		this.widgetLayer.addNode(this.displayButton);
		this.widgetLayer.addNode(this.controlsButton);
		this.widgetLayer.addNode(this.helpSlider);

		// The back button is added to the stage but left out of every group in the parts arrays
		// below, so page switching never hides it.
		this.widgetLayer.addNode(this.backButton);

		this.widgetLayer.addNode(this.leftButtonImage);
		this.widgetLayer.addNode(this.rightButtonImage);
		this.widgetLayer.addNode(this.wheelImage);
		this.widgetLayer.addNode(this.brakeButtonImage2);
		this.widgetLayer.addNode(this.brakeButtonImage);
		this.widgetLayer.addNode(this.mineButtonImage);
		this.widgetLayer.addNode(this.turboButtonImage);

		this.widgetLayer.addNode(this.controlsPreview);
		this.widgetLayer.addNode(this.genericControllerLabel);

		// Each carousel gets this scene as listener, arrow textures for both sides, then one text
		// per item index; these texts are the exact labels applySettings and reset compare
		// against.
		this.difficultyList.addListener(this);
		this.difficultyList.addLeftHandler(leftTextureMono);
		this.difficultyList.addRightHandler(rightTextureMono);
		this.difficultyList.addLeftView(leftFocusTexture);
		this.difficultyList.addRightView(rightFocusTexture);
		this.difficultyList.setItemText(0, Screen.getString(R.string.gen_easy));
		this.difficultyList.setItemText(1, Screen.getString(R.string.gen_normal));
		this.difficultyList.setItemText(2, Screen.getString(R.string.gen_hard));
		this.soundList.addListener(this);
		this.soundList.addLeftHandler(leftTextureMono);
		this.soundList.addRightHandler(rightTextureMono);
		this.soundList.addLeftView(leftFocusTexture);
		this.soundList.addRightView(rightFocusTexture);
		this.soundList.setItemText(0, Screen.getString(R.string.gen_yes));
		this.soundList.setItemText(1, Screen.getString(R.string.gen_no));
		this.musicList.addListener(this);
		this.musicList.addLeftHandler(leftTextureMono);
		this.musicList.addRightHandler(rightTextureMono);
		this.musicList.addLeftView(leftFocusTexture);
		this.musicList.addRightView(rightFocusTexture);
		this.musicList.setItemText(0, Screen.getString(R.string.gen_yes));
		this.musicList.setItemText(1, Screen.getString(R.string.gen_no));
		this.cameraList.addListener(this);
		this.cameraList.addLeftHandler(leftTextureMono);
		this.cameraList.addRightHandler(rightTextureMono);
		this.cameraList.setItemText(0, Screen.getString(R.string.options_classiccam));
		this.cameraList.setItemText(1, Screen.getString(R.string.options_chasecam));
		this.postList.addListener(this);
		this.postList.addLeftHandler(leftTextureMono);
		this.postList.addRightHandler(rightTextureMono);
		this.postList.setItemText(0, Screen.getString(R.string.gen_no));
		this.postList.setItemText(1, "Bloom");
		this.postList.setItemText(2, "Depth of Field");
		this.postList.setItemText(3, "Bloom and Depth of Field");
		this.controlTypeList.addListener(this);
		this.controlTypeList.addLeftHandler(leftTextureMono);
		this.controlTypeList.addRightHandler(rightTextureMono);
		this.controlTypeList.addLeftView(leftFocusTexture);
		this.controlTypeList.addRightView(rightFocusTexture);
		this.controlTypeList.setItemText(0, "VirtualPad");
		this.controlTypeList.setItemText(1, "Sensor");
		this.controlTypeList.setItemText(2, "VirtualJoy");
		this.controlTypeList.setItemText(3, "VirtualWheel");
		this.opacityList.addListener(this);
		this.opacityList.addLeftHandler(leftTextureMono);
		this.opacityList.addRightHandler(rightTextureMono);
		this.opacityList.addLeftView(leftFocusTexture);
		this.opacityList.addRightView(rightFocusTexture);
		this.opacityList.setItemText(0, "Low");
		this.opacityList.setItemText(1, "Medium");
		this.opacityList.setItemText(2, "High");
		this.opacityList.setItemText(3, "Very High");
		this.percentList.addListener(this);
		this.percentList.addLeftHandler(leftTextureMono);
		this.percentList.addRightHandler(rightTextureMono);
		this.percentList.addLeftView(leftFocusTexture);
		this.percentList.addRightView(rightFocusTexture);
		this.percentList.setItemText(0, "30%");
		this.percentList.setItemText(1, "40%");
		this.percentList.setItemText(2, "50%");
		this.percentList.setItemText(3, "60%");
		this.percentList.setItemText(4, "70%");
		this.percentList.setItemText(5, "80%");
		this.percentList.setItemText(6, "90%");
		this.percentList.setItemText(7, "100%");
		this.configList.addListener(this);
		this.configList.addLeftHandler(leftTextureMono);
		this.configList.addRightHandler(rightTextureMono);
		this.configList.addLeftView(leftFocusTexture);
		this.configList.addRightView(rightFocusTexture);
		this.configList.setItemText(0, "Config 1");
		this.configList.setItemText(1, "Config 2");
		this.configList.setItemText(2, "Config 3");
		this.configList.setItemText(3, "Config 4");
		this.buttonToggleList.addListener(this);
		this.buttonToggleList.addLeftHandler(leftTextureMono);
		this.buttonToggleList.addRightHandler(rightTextureMono);
		this.buttonToggleList.addLeftView(leftFocusTexture);
		this.buttonToggleList.addRightView(rightFocusTexture);
		this.buttonToggleList.setItemText(0, Screen.getString(R.string.gen_yes));
		this.buttonToggleList.setItemText(1, Screen.getString(R.string.gen_no));
		this.detailList.addListener(this);
		this.detailList.addLeftHandler(leftTextureMono);
		this.detailList.addRightHandler(rightTextureMono);
		this.detailList.addLeftView(leftFocusTexture);
		this.detailList.addRightView(rightFocusTexture);
		this.detailList.setItemText(0, "Low");
		this.detailList.setItemText(1, "Medium");
		this.detailList.setItemText(2, "High");
		this.detailList.setItemText(3, "Very High");
		this.detailList.setItemText(4, "Ultra");
		// Group membership defines the pages: general holds the difficulty, sound and music rows
		// plus the two page buttons; controls holds its options and all seven preview images;
		// display holds detail, post, camera and adjustScreenButton.
		this.generalGroup.parts = new SceneNode2[]{this.difficultyList, this.soundList, this.musicList, this.difficultyLabel, this.soundLabel, this.musicLabel, this.displayButton, this.controlsButton};
		this.controlsGroup.parts = new SceneNode2[]{this.opacityList, this.controlTypeLabel, this.controlTypeList, this.opacityLabel, this.percentList, this.buttonLabel, this.configList, this.buttonTogetherLabel, this.buttonToggleList, this.sensorLabel, this.rightButtonImage, this.leftButtonImage, this.turboButtonImage, this.brakeButtonImage2, this.mineButtonImage, this.brakeButtonImage, this.wheelImage};
		this.pledgeGroup.parts = new SceneNode2[]{this.pledgeLabel, this.sdCardLabel};
		this.displayGroup.parts = new SceneNode2[]{this.detailList, this.detailLabel, this.adjustScreenButton, this.postList, this.cameraList, this.postLabel, this.cameraLabel};
		this.subGroup.parts = new SceneNode2[]{this.helpSlider, this.controlsPreview, this.genericControllerLabel};
		this.backButton.addListener(this);
		this.displayButton.addListener(this);
		this.adjustScreenButton.addListener(this);
		this.controlsButton.addListener(this);
		this.howToButton.addListener(this);
		this.controlTypeList.addListener(this);
		this.percentList.addListener(this);
		this.configList.addListener(this);
		this.buttonToggleList.addListener(this);
		this.backButton.setStateImages(buttonTexture);
		this.displayButton.setStateImages(buttonTexture);
		this.adjustScreenButton.setStateImages(buttonTexture);
		this.controlsButton.setStateImages(buttonTexture);
		this.backButton.text.alignment = 2;
		this.displayButton.text.alignment = 2;
		this.adjustScreenButton.text.alignment = 2;
		this.controlsButton.text.alignment = 2;
		this.setScene(0, this.backgroundLayer);
		this.setScene(1, this.widgetLayer);
		this.invalidateScenes();
		this.needsReload = true;
	}

	/**
	 * If the touch controls page is open, replaces it with the controller page and picks the
	 * preview image by mogaPaired; onStart undoes this switch when mogaDetected is false.
	 */
	@Override
	public final void onCreate() {
		if(this.controlsGroup.visible == true) {
			if(EngineRenderer.mogaPaired == true) {
				this.controlsPreview.bounds = this.mogaProTexture;
			}
			else {
				this.controlsPreview.bounds = this.mogaTexture;
			}

			this.subGroup.show();
			this.controlsGroup.hide();
		}
	}

	@Override
	public final void onDestroy() {
	}

	/**
	 * Leaves the controller page for the touch controls page only when that page is open and
	 * mogaDetected is false.
	 */
	@Override
	public final void onStart() {
		if((this.subGroup.visible) && EngineRenderer.mogaDetected == false) {
			this.subGroup.hide();
			this.controlsGroup.show();
		}
	}

	@Override
	public final void onScreenTouch(TouchEvent event) {
	}

	@Override
	public final void onLowMemory() {
	}

	/**
	 * Releases by name the three textures createObjects loaded, and has the four text buttons
	 * reload their resources.
	 */
	@Override
	public final void unloadResources() {
		ResourceManager.unloadTextureByName("moga.png");
		ResourceManager.unloadTextureByName("moga_pro.png");
		ResourceManager.unloadTextureByName("generic.png");
		this.backButton.reloadResources();
		this.displayButton.reloadResources();
		this.adjustScreenButton.reloadResources();
		this.controlsButton.reloadResources();
	}

	@Override
	public final void onBegin() {
	}

	@Override
	public final void onStep() {
	}

	/**
	 * Any change reported for one of the four control lists refreshes the preview, so the images
	 * follow the selection before anything is saved.
	 */
	@Override
	public final void onDetach(UiNode node) {
		if(node == this.controlTypeList) {
			this.updateControlLayout();
		}

		if(node == this.percentList) {
			this.updateControlLayout();
		}

		if(node == this.configList) {
			this.updateControlLayout();
		}

		if(node == this.buttonToggleList) {
			this.updateControlLayout();
		}
	}

	@Override
	public final void reloadResources() {
	}

	@Override
	public final void update() {
	}

	/**
	 * Unlike the on-screen back button, the back key saves and leaves from any page, not only from
	 * the general page.
	 */
	@Override
	public final void onKeyDown(KeyInput event) {
		// key code 4 is the Android back key
		if(event.getKeyCode() == 4) {
			this.applySettings();
		}
	}

	/**
	 * Loads the backdrop, frame and controller textures and gives the four text buttons their
	 * texture rows from Scene's shared UV buffers. The preview starts on the standard image until
	 * onApply or onCreate picks one, and any load failure is rethrown as GameException.
	 */
	@Override
	public final void createObjects() {
		try {
			this.backdrop.bounds = ResourceManager.loadTexture("back.jpg");
			this.frameImage.bounds = ResourceManager.loadTexture("frame.jpg");
			this.mogaTexture = ResourceManager.loadTexture("moga.png");
			this.mogaProTexture = ResourceManager.loadTexture("moga_pro.png");
			ResourceManager.loadTexture("generic.png");
			this.controlsPreview.bounds = this.mogaTexture;
			this.backButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
			this.displayButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
			this.adjustScreenButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
			this.controlsButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new GameException(e);
		}
	}
}
