/*
 * Runs the main menu: a background layer holds the backdrop and title image, and a menu layer
 * holds two button columns, two frames, a yes/no exit dialog, a nickname keyboard and a version
 * label. loadResources must run before reset, because it builds exitDialog and nicknameField,
 * which onFocus and reset then use. createObjects loads the textures, and reset takes the shared
 * GameConfig and lays everything out from the screen size. A first touch or non-back key shows
 * frameSprite, and secondFrameSprite's visibility then picks which column update reveals. Button
 * presses set static flags on RaceScene and CupSelectScene and name the next screen in
 * host.nextScreen.
 */
package app.race;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import app.input.KeyInput;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.ChoiceWidget;
import app.ui.scene.GlRootStage;
import app.ui.scene.LabelBox;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.TextKeyboard;
import app.ui.scene.UiNode;
import audio.SoundManager;
import game.GameConfig;
import game.GameManager;

import java.io.IOException;
import java.util.Date;

import net.po.pequenosvelozesttrdemo.R;

/**
 * Main menu scene. Every button and both exit-dialog buttons report to onApply, and update
 * drives the timed reveal of the button columns.
 */
public class MainMenuScreen extends Scene implements NodeBehavior {

	/**
	 * Hidden by onFocus and shown by update once frameCounter reaches 10. Every 90 update calls
	 * its text is switched between two prompts, depending on the input devices found.
	 */
	public TextLabel touchStartLabel = new TextLabel(Screen.getString(R.string.menu_touchStart), 0f,0f);
	/**
	 * Its enabled flag marks that the menu has been woken: onScreenTouch and onKeyDown act only
	 * while it is hidden. It is white while the main column shows and dark gray behind the cup
	 * column.
	 */
	public SceneNode2 frameSprite = new SceneNode2();
	/**
	 * Its enabled flag selects the column update reveals: enabled gives the cup buttons and
	 * disabled gives the main buttons.
	 */
	public SceneNode2 secondFrameSprite = new SceneNode2();

	/**
	 * Its texture is loaded in createObjects and released in unloadResources by casting bounds
	 * back to ImageTexture.
	 */
	public SceneNode2 titleSprite = new SceneNode2(null, 0f,0f,0f);
	
	/**
	 * Main column, shown together by showMainButtons. The 200x30 sizes given here are replaced in
	 * onFocus.
	 */
	public TextButton freeRaceButton = new TextButton(Screen.getString(R.string.menu_freeRace), 200f,30f);
	public TextButton careerButton = new TextButton(Screen.getString(R.string.menu_career), 200f,30f);
	public TextButton nicknameButton = new TextButton(Screen.getString(R.string.menu_nickname), 200f,30f);
	public TextButton optionsButton = new TextButton(Screen.getString(R.string.menu_options), 200f,30f);
	public TextButton exitButton = new TextButton(Screen.getString(R.string.menu_exit), 200f,30f);
	
	/**
	 * Cup column, shown together by showCupButtons.
	 */
	public TextButton cupButton = new TextButton(Screen.getString(R.string.menu_cup), 200f,30f);
	public TextButton multiplayerButton = new TextButton(Screen.getString(R.string.menu_multiplayer), 200f,30f);
	public TextButton singleRaceButton = new TextButton(Screen.getString(R.string.menu_singleRace), 200f,30f);
	public TextButton timeTrialButton = new TextButton(Screen.getString(R.string.menu_timeTrial), 200f,30f);
	public TextButton backButton = new TextButton(Screen.getString(R.string.menu_back), 200f,30f);
	
	/**
	 * Built in loadResources with this scene as its last constructor argument. reset2 is called on
	 * it when the nickname is blank or the nickname button is pressed.
	 */
	public TextKeyboard nicknameField;
	/**
	 * Set in reset from GameManager.config. onApply, onMessage and onRefresh read playerName
	 * through it, so they need reset to have run first.
	 */
	public GameConfig player;

	/**
	 * Its items[0] and items[1] become noButton and yesButton. It is shown by the exit button and
	 * the back key.
	 */
	public ChoiceWidget exitDialog;
	public TextButton noButton;
	public TextButton yesButton;
	
	/**
	 * backgroundLayer goes in scene slot 0 and menuLayer in slot 1 (see loadResources).
	 */
	public GlRootStage backgroundLayer;
	public GlRootStage menuLayer;

	//control vars--
	public boolean twoPlayersEnabled = false; 
	/**
	 * Counts update calls. Touches, keys and the free race and back buttons reset it to 0,
	 * so the buttons appear again 10 calls later.
	 */
	public int frameCounter = 0;
	
	/**
	 * Stretched over the whole screen in onFocus.
	 */
	public SceneNode2 backgroundSprite = new SceneNode2();
	
	/**
	 * These four textures go to nicknameField. The menu buttons get a separate texture loaded into
	 * a local variable in loadResources.
	 */
	public ImageTexture buttonTexture;
	public ImageTexture buttonPressedTexture;
	public ImageTexture buttonFocusedTexture;
	public ImageTexture buttonKeyTexture;
	/**
	 * The constructor replaces this text with the package's versionName.
	 */
	public TextLabel versionLabel = new TextLabel("V 1", 0f,0f);
	
	/**
	 * If getPackageInfo throws NameNotFoundException, the error is swallowed and the label keeps
	 * "V 1".
	 */
	public MainMenuScreen(GameContext host){
		super(host);
		
		try {
			String version = "V " + Screen.context.getPackageManager().getPackageInfo(Screen.context.getPackageName(), 0).versionName;
			versionLabel.setText(version);
		} catch (PackageManager.NameNotFoundException e) {}
	}
	
	@Override
	public final void onFocus(){
		
		// The exit dialog is sized to cover the full screen.
		exitDialog.sizeXScale = Screen.screenWidth;
		exitDialog.sizeYScale = Screen.screenHeight;
		exitDialog.updateLayout();
		
		noButton.setTextSize(Screen.screenHeight * 0.09f);
		yesButton.setTextSize(Screen.screenHeight * 0.09f);

		// yesButton takes 0.8 of noButton's height before noButton itself is shrunk, so both end
		// at the same value.
		yesButton.sizeYScale = noButton.sizeYScale * 0.8f;
		noButton.sizeYScale *= 0.8f;
		
		// Gives six row heights within 80% of the screen. Example: a screen 720 high gives
		// buttonHeight 96.
		float buttonHeight = Screen.screenHeight* 0.8f / 6f;
		
		backgroundSprite.sizeXScale = Screen.screenWidth;
		backgroundSprite.sizeYScale = Screen.screenHeight;
		
		// The second frame sits 0.025 of the width further right and is 0.05 of the width
		// narrower, so it lies inside the first.
		frameSprite.posX = Screen.screenWidth * 0.6f;
		frameSprite.posY = buttonHeight * 0.4f;
		frameSprite.sizeXScale = Screen.screenWidth * 0.55f;
		frameSprite.sizeYScale = Screen.screenHeight - buttonHeight;

		secondFrameSprite.posX = Screen.screenWidth * 0.625f;
		secondFrameSprite.posY = buttonHeight * 0.4f;
		secondFrameSprite.sizeXScale = Screen.screenWidth * 0.5f;
		secondFrameSprite.sizeYScale = Screen.screenHeight - buttonHeight;

		float startY;
		
		// Hiding the label here means each reset hides it again until update re-enables it after
		// 10 calls.
		touchStartLabel.alignment = 2;
		touchStartLabel.posX = Screen.screenWidth * 0.8f;
		touchStartLabel.posY = Screen.screenHeight * 0.52f;
		touchStartLabel.setTextSize(Screen.screenHeight * 0.08f);
		touchStartLabel.enabled = false;
		
		versionLabel.posX = Screen.screenWidth * 0.9f;
		versionLabel.posY = Screen.screenHeight * 0.86f;
		versionLabel.setTextSize(Screen.screenHeight * 0.05f);
		
		// Rows are measured up from the bottom: posY = screenHeight - k * buttonHeight. With 720
		// and 96, free race (5.5) lands at 192, career (6.5) at 96, nickname (4.5) at 288, options
		// (3.5) at 384 and exit (2) at 528. The cast applies only to buttonHeight, so 96.7 gives a
		// text size of 96 * 0.5 = 48.
		startY = Screen.screenHeight - (buttonHeight * 5.5f);
		freeRaceButton.setTextSize((int) buttonHeight * 0.5f);
		freeRaceButton.posX = Screen.screenWidth * 0.65f;
		freeRaceButton.posY = startY;
		// The 0.9 factor leaves a gap of a tenth of a row between buttons.
		freeRaceButton.sizeYScale = buttonHeight * 0.9f;
		freeRaceButton.sizeXScale = Screen.screenWidth * 0.30f;
		freeRaceButton.text.alignment = 2;
		
		startY = Screen.screenHeight - (buttonHeight * 6.5f);
		careerButton.setTextSize((int) buttonHeight * 0.5f);
		careerButton.posX = Screen.screenWidth * 0.65f;
		careerButton.posY = startY;
		careerButton.sizeYScale = buttonHeight * 0.9f;
		careerButton.sizeXScale = Screen.screenWidth * 0.30f;
		careerButton.text.alignment = 2;

		startY = Screen.screenHeight - (buttonHeight * 4.5f);
		nicknameButton.setTextSize((int) buttonHeight * 0.5f);
		nicknameButton.posX = Screen.screenWidth * 0.65f;
		nicknameButton.posY = startY;
		nicknameButton.sizeYScale = buttonHeight * 0.9f;
		nicknameButton.sizeXScale = Screen.screenWidth * 0.30f;
		nicknameButton.text.alignment = 2;
		
		startY = Screen.screenHeight - (buttonHeight * 3.5f);
		optionsButton.setTextSize((int) buttonHeight * 0.5f);
		optionsButton.posX = Screen.screenWidth * 0.65f;
		optionsButton.posY = startY;
		optionsButton.sizeYScale = buttonHeight * 0.9f;
		optionsButton.sizeXScale = Screen.screenWidth * 0.30f;
		optionsButton.text.alignment = 2;

		startY = Screen.screenHeight - (buttonHeight * 2f);
		exitButton.setTextSize((int) buttonHeight * 0.5f);
		exitButton.posX = Screen.screenWidth * 0.65f;
		exitButton.posY = startY;
		exitButton.sizeYScale = buttonHeight * 0.9f;
		exitButton.sizeXScale = Screen.screenWidth * 0.30f;
		exitButton.text.alignment = 2;
		
		// The cup column reuses the same row offsets, shifted right to 0.675 of the width. From
		// top to bottom: single race, multiplayer, cup, time trial, back.
		startY = Screen.screenHeight - (buttonHeight * 4.5f);
		cupButton.setTextSize((int) buttonHeight * 0.5f);
		cupButton.posX = Screen.screenWidth * 0.675f;
		cupButton.posY = startY;
		cupButton.sizeYScale = buttonHeight * 0.9f;
		cupButton.sizeXScale = Screen.screenWidth * 0.30f;
		cupButton.text.alignment = 2;

		startY = Screen.screenHeight - (buttonHeight * 5.5f);
		multiplayerButton.setTextSize((int) buttonHeight * 0.5f);
		multiplayerButton.posX = Screen.screenWidth * 0.675f;
		multiplayerButton.posY = startY;
		multiplayerButton.sizeYScale = buttonHeight * 0.9f;
		multiplayerButton.sizeXScale = Screen.screenWidth * 0.30f;
		multiplayerButton.text.alignment = 2;

		startY = Screen.screenHeight - (buttonHeight * 6.5f);
		singleRaceButton.setTextSize((int) buttonHeight * 0.5f);
		singleRaceButton.posX = Screen.screenWidth * 0.675f;
		singleRaceButton.posY = startY;
		singleRaceButton.sizeYScale = buttonHeight * 0.9f;
		singleRaceButton.sizeXScale = Screen.screenWidth * 0.30f;
		singleRaceButton.text.alignment = 2;
		
		startY = Screen.screenHeight - (buttonHeight * 3.5f);
		timeTrialButton.setTextSize((int) buttonHeight * 0.5f);
		timeTrialButton.posX = Screen.screenWidth * 0.675f;
		timeTrialButton.posY = startY;
		timeTrialButton.sizeYScale = buttonHeight * 0.9f;
		timeTrialButton.sizeXScale = Screen.screenWidth * 0.30f;
		timeTrialButton.text.alignment = 2;

		startY = Screen.screenHeight - (buttonHeight * 2f);
		backButton.setTextSize((int) buttonHeight * 0.5f);
		backButton.posX = Screen.screenWidth * 0.675f;
		backButton.posY = startY;
		backButton.sizeYScale = buttonHeight * 0.9f;
		backButton.sizeXScale = Screen.screenWidth * 0.30f;
		backButton.text.alignment = 2;
		
		
		
		// Position and size both come from screen height, so the title stays square at 0.9 of the
		// height.
		titleSprite.posX = Screen.screenHeight * 0.05f;
		titleSprite.posY = Screen.screenHeight * 0.05f;
		titleSprite.sizeXScale = Screen.screenHeight * 0.9f;
		titleSprite.sizeYScale = Screen.screenHeight * 0.9f;
		
	}
	
	@Override
	public void onApply(UiNode sender) {
		// Only the exit button and the two dialog buttons work without a nickname. Any other press
		// with a null, empty or all-whitespace name (for example "  ") reopens the keyboard and is
		// otherwise ignored.
		if (sender != noButton && sender != yesButton && sender != exitButton && isBlank(player.playerName)) {
			nicknameField.reset2();
			return;
		}
		// Career sets the RaceScene statics and names "careerMenu" as the next screen. It leaves
		// the CupSelectScene flags untouched.
		if (sender == careerButton) {

			RaceScene.hasGhostData = true;
			RaceScene.pendingCup = "careerMenu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.nextScreen = "careerMenu";
		}
		// Reopens the keyboard so the name can be changed. reset and onMessage then show the
		// result in the field.
		if (sender == nicknameButton){
			nicknameField.reset2();
		}
		
		// Hides everything and shows the second frame. After 10 update calls, the visible
		// secondFrameSprite makes that method show the cup buttons.
		if (sender == freeRaceButton){
			freeRaceButton.enabled = false;
			careerButton.enabled = false;
			nicknameButton.enabled = false;
			optionsButton.enabled = false;
			exitButton.enabled = false;
			cupButton.enabled = false;
			multiplayerButton.enabled = false;
			singleRaceButton.enabled = false;
			timeTrialButton.enabled = false;
			backButton.enabled = false;
			
			frameCounter = 0;
			secondFrameSprite.enabled = true;
			frameSprite.color = Color.DARK_GRAY;
			frameSprite.enabled = true;
		}

		// Only names the next screen. The switch itself happens outside this class.
		if (sender == optionsButton){
			host.nextScreen = "options";
		}
		
		// The dialog's buttons come back through onApply as noButton and yesButton.
		if (sender == exitButton){
			exitDialog.show();
		}
		
		
		// The three CupSelectScene flags are set in every branch, so a value from an earlier
		// choice never carries over. Cup turns on only hasCups.
		if (sender == cupButton){

			CupSelectScene.hasCups= true;
			CupSelectScene.touchControl = false;
			CupSelectScene.buttonControl= false;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.nextScreen = "cupMenu";
		}
		
		// Unlike the cup, single race and time trial branches, this one leaves RaceScene.boosting,
		// RaceScene.activeMenu and the CupSelectScene flags as they were.
		if (sender == multiplayerButton){
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "multiplayer";
			
			host.nextScreen = "multiplayer";
		}
		
		
		// Single race turns on only touchControl.
		if (sender == singleRaceButton){

			CupSelectScene.
			hasCups = false;
			CupSelectScene.
			touchControl = true;
			CupSelectScene.
			buttonControl=false;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.nextScreen = "cupMenu";
		}
		
		
		// Time trial turns on only buttonControl.
		if (sender == timeTrialButton){

			CupSelectScene.hasCups = false;
			CupSelectScene.touchControl = false;
			CupSelectScene.buttonControl= true;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.nextScreen = "cupMenu";
			
			
		}
		
		// Same hide-and-wait as free race, but with the second frame hidden, so update
		// brings back the main buttons.
		if (sender == backButton){
			freeRaceButton.enabled = false;
			careerButton.enabled = false;
			nicknameButton.enabled = false;
			optionsButton.enabled = false;
			exitButton.enabled = false;
			cupButton.enabled = false;
			multiplayerButton.enabled = false;
			singleRaceButton.enabled = false;
			timeTrialButton.enabled = false;
			backButton.enabled = false;
			
			frameCounter = 0;
			secondFrameSprite.enabled = false;
			frameSprite.color = Color.WHITE;
			frameSprite.enabled = true;
		}
		
		// No only hides the dialog, and the menu stays as it was.
		if (sender == noButton) {
			exitDialog.enabled = false;
		}
		// Yes only raises host.exitRequested and leaves it to the host to act on.
		if (sender == yesButton) {
			host.exitRequested = true;
		}
	}

	/**
	 * Restarts the reveal count, takes the shared config and redoes the layout. It then opens the
	 * keyboard if no name is stored, or shows the stored name. Only null or empty is tested here,
	 * so a name of spaces is shown, while onApply's isBlank still rejects it.
	 */
	@Override
	public void reset() {
		frameCounter= 0;
		// GameManager.config is static, so player is the same object the host saves in
		// GameManager.saveConfig.
		GameManager manager = (GameManager) host;
		player = GameManager.config;
		onFocus();
		if (player.playerName == null || player.playerName.length() == 0){
			nicknameField.reset2();
		} else {
			nicknameField.setText(player.playerName);
		}
	}
	
	@Override
	public void loadResources() {
		backgroundLayer = new GlRootStage(0);
		menuLayer = new GlRootStage(0);
		
		// update writes the two-player on/off messages to this box.
		overlay = new LabelBox();
		
		if (EngineRenderer.instance != null){
			Date releaseDate = new Date(0);
			long currentTime = new Date().getTime();
			long oneDay = 24*60*60*1000;
			long thirdDay = currentTime - (oneDay*2);
			Date notes = new Date(thirdDay);
		}
		
		EngineRenderer renderer = host.renderer;
		
		try {
			buttonTexture = ResourceManager.loadTexture("kbbt.png");
			buttonPressedTexture = ResourceManager.loadTexture("kbbtp.png");
			buttonFocusedTexture = ResourceManager.loadTexture("kbbtf.png");
			buttonKeyTexture= ResourceManager.loadTexture("kbbk.png");
			// This local shadows the field, so the ten menu buttons get this texture, while the
			// fields (passed as this.*) go to nicknameField.
			ImageTexture buttonTexture = ResourceManager.loadTexture("bts.png");
			
			nicknameField = new TextKeyboard(
					Screen.getString(R.string.menu_enterNickname),
					this.buttonTexture, this.buttonPressedTexture, 
					this.buttonFocusedTexture, this.buttonKeyTexture, 
					this);
			
			nicknameField.hideUnusedKeys = true;
			// Caps the nickname at 12 characters.
			nicknameField.maxLength = 12f;
			nicknameField.hintText = Screen.getString(R.string.menu_maximumText);
			
			exitDialog = new ChoiceWidget(Screen.getString(R.string.menu_confirmExit));
			// The dialog's first item is No and its second is Yes, matching the labels set just
			// below.
			noButton = exitDialog.items[0];
			yesButton = exitDialog.items[1];
			
			noButton.setText(Screen.getString(R.string.gen_no));
			yesButton.setText(Screen.getString(R.string.gen_yes));
			
			// Without this listener, Yes and No would never reach onApply.
			exitDialog.addListener(this);
			
			backgroundLayer.addNode(backgroundSprite);
			backgroundLayer.addNode(titleSprite);

			menuLayer.addNode(touchStartLabel);

			menuLayer.addNode(frameSprite);
			menuLayer.addNode(secondFrameSprite);
			
			freeRaceButton.setStateImages(buttonTexture);
			careerButton.setStateImages(buttonTexture);
			nicknameButton.setStateImages(buttonTexture);
			optionsButton.setStateImages(buttonTexture);
			exitButton.setStateImages(buttonTexture);
			cupButton.setStateImages(buttonTexture);
			multiplayerButton.setStateImages(buttonTexture);
			singleRaceButton.setStateImages(buttonTexture);
			timeTrialButton.setStateImages(buttonTexture);
			backButton.setStateImages(buttonTexture);
			
			menuLayer.addNode(careerButton);
			menuLayer.addNode(freeRaceButton);
			menuLayer.addNode(nicknameButton);
			menuLayer.addNode(optionsButton);
			menuLayer.addNode(exitButton);
			menuLayer.addNode(singleRaceButton);
			menuLayer.addNode(cupButton);
			menuLayer.addNode(multiplayerButton);
			menuLayer.addNode(timeTrialButton);
			menuLayer.addNode(backButton);
			
			menuLayer.addNode(exitDialog);
			menuLayer.addNode(nicknameField);
			
			menuLayer.addNode(versionLabel);			
			
			freeRaceButton.addListener(this);
			careerButton.addListener(this);
			nicknameButton.addListener(this);
			optionsButton.addListener(this);
			exitButton.addListener(this);
			cupButton.addListener(this);
			multiplayerButton.addListener(this);
			singleRaceButton.addListener(this);
			timeTrialButton.addListener(this);
			backButton.addListener(this);
			
			// Background in slot 0 and menu in slot 1; invalidateScenes follows once both are set.
			setScene(0, backgroundLayer);
			setScene(1, menuLayer);
			
			invalidateScenes();
			
			// Everything starts hidden. The first touch or key shows the frame, and 10
			// update calls later the main buttons appear.
			frameSprite.enabled = false;
			// Both frames hidden means onScreenTouch and onKeyDown will start the reveal, and
			// update keeps every button hidden in the meantime.
			secondFrameSprite.enabled = false;

			freeRaceButton.enabled = false;
			careerButton.enabled = false;
			nicknameButton.enabled = false;
			optionsButton.enabled = false;
			exitButton.enabled = false;
			cupButton.enabled = false;
			multiplayerButton.enabled = false;
			singleRaceButton.enabled = false;
			timeTrialButton.enabled = false;
			backButton.enabled = false;
			
			overlay.enabled = true;
			
			needsReload = true;
		} catch (Exception err){
			// Any load failure is printed and rethrown as GameException, so the scene is not used
			// half-built.
			err.printStackTrace();
			throw new GameException(err);
		}
		
	}

	@Override
	public void onStop() {}
	
	/**
	 * Only action code 0, and only while frameSprite is hidden, starts the reveal: white frame,
	 * counter back to 0, main buttons after 10 update calls. Later touches do nothing here.
	 */
	@Override
	public void onScreenTouch(TouchEvent event){
		if (event.getAction() == 0 && !frameSprite.enabled){
			frameCounter = 0;
			frameSprite.color = Color.WHITE;
			frameSprite.enabled = true;
		}
	}

	@Override
	public final void onStep() {}

	/**
	 * Releases only the title texture by name of its object; the other textures loaded in
	 * createObjects and loadResources stay loaded. Each button is asked to reload its own
	 * resources.
	 */
	@Override
	public final void unloadResources(){
		ResourceManager.unloadTexture((ImageTexture)titleSprite.bounds);

		SoundManager.resetFade();
		
		freeRaceButton.reloadResources();
		careerButton.reloadResources();
		nicknameButton.reloadResources();
		optionsButton.reloadResources();
		exitButton.reloadResources();
		cupButton.reloadResources();
		multiplayerButton.reloadResources();
		singleRaceButton.reloadResources();
		timeTrialButton.reloadResources();
		backButton.reloadResources();
	}
	
	@Override
	public void reloadResources() {}

	/**
	 * The prompt text depends on EngineRenderer.mogaDetected. update rechecks this every 90 calls.
	 */
	@Override
	public final void createObjects() {
		if (!EngineRenderer.mogaDetected){
			int frameUnit = Screen.frameRate;
			touchStartLabel.setText(Screen.getString(R.string.menu_touchStart));
		} else {
			touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
		}
		try {
			
			// Both frames load the same image, so only their layout and color tell them apart.
			titleSprite.bounds = ResourceManager.loadTexture("title.png");
			backgroundSprite.bounds = ResourceManager.loadTexture("back.jpg");
			frameSprite.bounds = ResourceManager.loadTexture("frame.jpg");
			secondFrameSprite.bounds = ResourceManager.loadTexture("frame.jpg");
			
			// Every button gets the same four UV buffers, in the same order.
			freeRaceButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			careerButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			nicknameButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			optionsButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			exitButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			cupButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			multiplayerButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			singleRaceButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			timeTrialButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			
		} catch (Exception err){
			err.printStackTrace();
			throw new GameException(err);
		}
	}
	
	@Override
	public final void onBegin(){}

	@Override
	public final void onDetach(UiNode sender){}
	
	/**
	 * Leaves frameSprite's color as it is, so the callers set it: white from touch, key or back.
	 */
	public final void showMainButtons(){
		freeRaceButton.enabled = true;
		careerButton.enabled = true;
		nicknameButton.enabled = true;
		optionsButton.enabled = true;
		exitButton.enabled = true;
		cupButton.enabled = false;
		multiplayerButton.enabled = false;
		singleRaceButton.enabled = false;
		timeTrialButton.enabled = false;
		backButton.enabled = false;
		
		frameSprite.enabled = true;
		secondFrameSprite.enabled = false;
		
	}
	
	/**
	 * Does not enable frameSprite; it only darkens it and shows the second frame over it.
	 */
	public final void showCupButtons(){
		freeRaceButton.enabled = false;
		careerButton.enabled = false;
		nicknameButton.enabled = false;
		optionsButton.enabled = false;
		exitButton.enabled = false;
		cupButton.enabled = true;
		multiplayerButton.enabled = true;
		singleRaceButton.enabled = true;
		timeTrialButton.enabled = true;
		backButton.enabled = true;
		
		frameSprite.color = Color.DARK_GRAY;
		secondFrameSprite.enabled = true;
		
	}
	
	/**
	 * Whitespace-only strings count as blank because of the trim. The length test before it only
	 * short-cuts the empty case.
	 */
	public final boolean isBlank(String s){
		return s == null || s.length() <= 0 || s.trim().length() <= 0;
	}

	/**
	 * Once frameCounter reaches 10, the chosen state is applied again on every call. frameSprite
	 * on with secondFrameSprite off shows the main column, secondFrameSprite on shows the cup
	 * column, and both off hides all ten buttons.
	 */
	@Override
	public void update() {
		frameCounter++;
		
		if (frameCounter >= 10){
			if (frameSprite.enabled && !secondFrameSprite.enabled){
				showMainButtons();
			} else {
				if (!secondFrameSprite.enabled){
					freeRaceButton.enabled = false;
					careerButton.enabled = false;
					nicknameButton.enabled = false;
					optionsButton.enabled = false;
					exitButton.enabled = false;
					cupButton.enabled = false;
					multiplayerButton.enabled = false;
					singleRaceButton.enabled = false;
					timeTrialButton.enabled = false;
					backButton.enabled = false;
				} else {
					showCupButtons();
				}
			}
			
			touchStartLabel.enabled = true;
		}
		
		// every 90 frames, re-check the input devices
		if (frameCounter % 90 == 0){
			
			// The counter is incremented first, so this first runs on call 90, then 180 and so on.
			// A touch, key or menu press resets the counter and restarts that schedule.
			EngineRenderer.scanInputDevices();
			
			// Counts touch devices, plus one for a gamepad when none was flagged by mogaDetected.
			// Example: one touch device and such a gamepad on a 5-inch screen gives 2, so two
			// players are enabled; the same on a 4-inch screen does not.
			int TouchInputs = Screen.touchDevices.size();
			
			if (Screen.gamepadConnected){
				if (!EngineRenderer.mogaDetected){
					TouchInputs ++;
				}
			}
			
			boolean previousTwo = twoPlayersEnabled;
			twoPlayersEnabled = TouchInputs >= 2 && Screen.screenSizeInches >= 4.5d;
			
			// A message is posted only when the value changes, not every 90 calls.
			if (previousTwo != twoPlayersEnabled){
				if (!previousTwo && twoPlayersEnabled){
					overlay.addLine("Two Players Enabled");
				} else if (previousTwo && !twoPlayersEnabled){
					overlay.addLine("Two Players Disabled");
				}
			}
			
			// Without the mogaDetected flag, more than one input gives the press-start prompt and
			// otherwise the touch prompt. With the flag set, the press-start prompt is always
			// shown.
			if (!EngineRenderer.mogaDetected){
				if (TouchInputs > 1){
					touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
				} else {
					int frameUnit = Screen.frameRate;
					touchStartLabel.setText(Screen.getString(R.string.menu_touchStart));
				}
			} else {
				touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
			}
		}
		
	}
	
	@Override
	public void onKeyDown(KeyInput event) {
		
		// Back always opens the exit dialog. Any other key only starts the reveal, and only while
		// frameSprite is hidden.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			exitDialog.show();
		} else {
			if (!frameSprite.enabled){
				frameCounter = 0;
				frameSprite.color = Color.WHITE;
				frameSprite.enabled = true;
			}
		}
	}
	
	/**
	 * Replaces the nickname with the default player name string and saves the config at once.
	 */
	@Override
	public final void onRefresh() {
		player.playerName = Screen.getString(R.string.menu_thePlayer);
		nicknameField.setText(player.playerName);
		GameManager.saveConfig();
	}

	/**
	 * data must not be null, since length() is called on it. An empty string falls back to the
	 * default player name. The config is saved before the field is updated.
	 */
	@Override
	public final void onMessage(String data) {
		
		if (data.length() > 0){
			player.playerName = data;
		} else {
			player.playerName = Screen.getString(R.string.menu_thePlayer);
		}
		
		GameManager.saveConfig();
		nicknameField.setText(player.playerName);
	}
}
