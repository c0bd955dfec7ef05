package app.race;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.appcompat.widget.k_2;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.error.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.texture.TextureManager;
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
 * Main menu scene. Every button and both exit-dialog buttons report to onApply, and onBackPressed
 * drives the timed reveal of the button columns.
 */
public class MainMenuScreen extends Scene implements NodeBehavior {

	public TextLabel touchStartLabel = new TextLabel(Screen.getString(R.string.menu_touchStart), 0f,0f);
	public SceneNode2 frameSprite = new SceneNode2();
	public SceneNode2 secondFrameSprite = new SceneNode2();

	public SceneNode2 titleSprite = new SceneNode2(null, 0f,0f,0f);
	
	public TextButton freeRaceButton = new TextButton(Screen.getString(R.string.menu_freeRace), 200f,30f);
	public TextButton careerButton = new TextButton(Screen.getString(R.string.menu_career), 200f,30f);
	public TextButton nicknameButton = new TextButton(Screen.getString(R.string.menu_nickname), 200f,30f);
	public TextButton optionsButton = new TextButton(Screen.getString(R.string.menu_options), 200f,30f);
	public TextButton exitButton = new TextButton(Screen.getString(R.string.menu_exit), 200f,30f);
	
	public TextButton cupButton = new TextButton(Screen.getString(R.string.menu_cup), 200f,30f);
	public TextButton multiplayerButton = new TextButton(Screen.getString(R.string.menu_multiplayer), 200f,30f);
	public TextButton singleRaceButton = new TextButton(Screen.getString(R.string.menu_singleRace), 200f,30f);
	public TextButton timeTrialButton = new TextButton(Screen.getString(R.string.menu_timeTrial), 200f,30f);
	public TextButton backButton = new TextButton(Screen.getString(R.string.menu_back), 200f,30f);
	
	public TextKeyboard nicknameField;
	public GameConfig player;

	public ChoiceWidget exitDialog;
	public TextButton noButton;
	public TextButton yesButton;
	
	public GlRootStage backgroundLayer;
	public GlRootStage menuLayer;

	//control vars--
	public boolean twoPlayersEnabled = false; 
	/**
	 * Counts onBackPressed calls. Touches, keys and the free race and back buttons reset it to 0,
	 * so the buttons appear again 10 calls later.
	 */
	public int frameCounter = 0;
	
	public SceneNode2 backgroundSprite = new SceneNode2();
	
	public ImageTexture buttonTexture;
	public ImageTexture buttonPressedTexture;
	public ImageTexture buttonFocusedTexture;
	public ImageTexture buttonKeyTexture;
	public TextLabel versionLabel = new TextLabel("V 1", 0f,0f);
	
	public MainMenuScreen(GameContext host){
		super(host);
		
		try {
			// If the package lookup fails, the label keeps its initial "V 1".
			String version = "V " + Screen.context.getPackageManager().getPackageInfo(Screen.context.getPackageName(), 0).versionName;
			versionLabel.setText(version);
		} catch (PackageManager.NameNotFoundException e) {}
	}
	
	@Override
	public final void onFocus(){
		
		exitDialog.width = Screen.width;
		exitDialog.height = Screen.height;
		exitDialog.arrange();
		
		noButton.setLabelSize(Screen.height * 0.09f);
		yesButton.setLabelSize(Screen.height * 0.09f);

		// yesButton must be sized from noButton's height before noButton shrinks; reversed,
		// yesButton would end at 0.64 of the original.
		yesButton.height = noButton.height * 0.8f;
		noButton.height *= 0.8f;
		
		// Six rows share 80% of the screen height, e.g. a height of 720 gives 96 per row.
		float buttonHeight = Screen.height* 0.8f / 6f;
		
		backgroundSprite.width = Screen.width;
		backgroundSprite.height = Screen.height;
		
		frameSprite.x = Screen.width * 0.6f;
		frameSprite.y = buttonHeight * 0.4f;
		frameSprite.width = Screen.width * 0.55f;
		frameSprite.height = Screen.height - buttonHeight;

		secondFrameSprite.x = Screen.width * 0.625f;
		secondFrameSprite.y = buttonHeight * 0.4f;
		secondFrameSprite.width = Screen.width * 0.5f;
		secondFrameSprite.height = Screen.height - buttonHeight;

		float startY;
		
		touchStartLabel.alignment = 2;
		touchStartLabel.x = Screen.width * 0.8f;
		touchStartLabel.y = Screen.height * 0.52f;
		touchStartLabel.setTextSize(Screen.height * 0.08f);
		touchStartLabel.visible = false;
		
		versionLabel.x = Screen.width * 0.9f;
		versionLabel.y = Screen.height * 0.86f;
		versionLabel.setTextSize(Screen.height * 0.05f);
		
		// Rows count up from the bottom. With a height of 720 and rows of 96, career sits at y 96,
		// free race at 192, nickname at 288, options at 384 and exit at 528, so career is the top
		// entry.
		startY = Screen.height - (buttonHeight * 5.5f);
		// The cast binds to buttonHeight alone, so the row height is truncated before halving,
		// e.g. 100.8 gives 50, not 50.4.
		freeRaceButton.setLabelSize((int) buttonHeight * 0.5f);
		freeRaceButton.x = Screen.width * 0.65f;
		freeRaceButton.y = startY;
		// Buttons take 90% of a row, which leaves a gap between neighbours.
		freeRaceButton.height = buttonHeight * 0.9f;
		freeRaceButton.width = Screen.width * 0.30f;
		freeRaceButton.label.alignment = 2;
		
		startY = Screen.height - (buttonHeight * 6.5f);
		careerButton.setLabelSize((int) buttonHeight * 0.5f);
		careerButton.x = Screen.width * 0.65f;
		careerButton.y = startY;
		careerButton.height = buttonHeight * 0.9f;
		careerButton.width = Screen.width * 0.30f;
		careerButton.label.alignment = 2;

		startY = Screen.height - (buttonHeight * 4.5f);
		nicknameButton.setLabelSize((int) buttonHeight * 0.5f);
		nicknameButton.x = Screen.width * 0.65f;
		nicknameButton.y = startY;
		nicknameButton.height = buttonHeight * 0.9f;
		nicknameButton.width = Screen.width * 0.30f;
		nicknameButton.label.alignment = 2;
		
		startY = Screen.height - (buttonHeight * 3.5f);
		optionsButton.setLabelSize((int) buttonHeight * 0.5f);
		optionsButton.x = Screen.width * 0.65f;
		optionsButton.y = startY;
		optionsButton.height = buttonHeight * 0.9f;
		optionsButton.width = Screen.width * 0.30f;
		optionsButton.label.alignment = 2;

		startY = Screen.height - (buttonHeight * 2f);
		exitButton.setLabelSize((int) buttonHeight * 0.5f);
		exitButton.x = Screen.width * 0.65f;
		exitButton.y = startY;
		exitButton.height = buttonHeight * 0.9f;
		exitButton.width = Screen.width * 0.30f;
		exitButton.label.alignment = 2;
		
		startY = Screen.height - (buttonHeight * 4.5f);
		cupButton.setLabelSize((int) buttonHeight * 0.5f);
		// The cup column sits 0.025 of the width right of the main column, the same offset
		// secondFrameSprite has over frameSprite.
		cupButton.x = Screen.width * 0.675f;
		cupButton.y = startY;
		cupButton.height = buttonHeight * 0.9f;
		cupButton.width = Screen.width * 0.30f;
		cupButton.label.alignment = 2;

		startY = Screen.height - (buttonHeight * 5.5f);
		multiplayerButton.setLabelSize((int) buttonHeight * 0.5f);
		multiplayerButton.x = Screen.width * 0.675f;
		multiplayerButton.y = startY;
		multiplayerButton.height = buttonHeight * 0.9f;
		multiplayerButton.width = Screen.width * 0.30f;
		multiplayerButton.label.alignment = 2;

		startY = Screen.height - (buttonHeight * 6.5f);
		singleRaceButton.setLabelSize((int) buttonHeight * 0.5f);
		singleRaceButton.x = Screen.width * 0.675f;
		singleRaceButton.y = startY;
		singleRaceButton.height = buttonHeight * 0.9f;
		singleRaceButton.width = Screen.width * 0.30f;
		singleRaceButton.label.alignment = 2;
		
		startY = Screen.height - (buttonHeight * 3.5f);
		timeTrialButton.setLabelSize((int) buttonHeight * 0.5f);
		timeTrialButton.x = Screen.width * 0.675f;
		timeTrialButton.y = startY;
		timeTrialButton.height = buttonHeight * 0.9f;
		timeTrialButton.width = Screen.width * 0.30f;
		timeTrialButton.label.alignment = 2;

		startY = Screen.height - (buttonHeight * 2f);
		backButton.setLabelSize((int) buttonHeight * 0.5f);
		backButton.x = Screen.width * 0.675f;
		backButton.y = startY;
		backButton.height = buttonHeight * 0.9f;
		backButton.width = Screen.width * 0.30f;
		backButton.label.alignment = 2;
		
		
		
		// The title is a square sized from the height only, so it keeps its shape on any aspect
		// ratio.
		titleSprite.x = Screen.height * 0.05f;
		titleSprite.y = Screen.height * 0.05f;
		titleSprite.width = Screen.height * 0.9f;
		titleSprite.height = Screen.height * 0.9f;
		
	}
	
	@Override
	public void onApply(UiNode sender) {
		// While the name is blank, every button except exit, yes and no opens the keyboard and
		// does nothing else. Leaving those three out keeps the exit dialog working without a name.
		if (sender != noButton && sender != yesButton && sender != exitButton && isBlank(player.playerName)) {
			nicknameField.open();
			return;
		}
		if (sender == careerButton) {

			RaceScene.hasGhostData = true;
			RaceScene.pendingCup = "careerMenu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.screenName = "careerMenu";
		}
		if (sender == nicknameButton){
			nicknameField.open();
		}
		
		// Hides everything and shows the second frame. After 10 onBackPressed calls, the visible
		// secondFrameSprite makes that method show the cup buttons.
		if (sender == freeRaceButton){
			freeRaceButton.visible = false;
			careerButton.visible = false;
			nicknameButton.visible = false;
			optionsButton.visible = false;
			exitButton.visible = false;
			cupButton.visible = false;
			multiplayerButton.visible = false;
			singleRaceButton.visible = false;
			timeTrialButton.visible = false;
			backButton.visible = false;
			
			frameCounter = 0;
			secondFrameSprite.visible = true;
			frameSprite.color = Color.DARK_GRAY;
			frameSprite.visible = true;
		}

		if (sender == optionsButton){
			host.screenName = "options";
		}
		
		if (sender == exitButton){
			exitDialog.show();
		}
		
		
		// The three CupSelectScene flags are set in every branch, so a value from an earlier
		// choice never carries over. Cup turns on only trophiesEnabled.
		if (sender == cupButton){

			CupSelectScene.trophiesEnabled= true;
			CupSelectScene.trackModeFirst = false;
			CupSelectScene.trackModeSecond= false;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.screenName = "cupMenu";
		}
		
		if (sender == multiplayerButton){
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "multiplayer";
			
			host.screenName = "multiplayer";
		}
		
		
		// Single race turns on only trackModeFirst.
		if (sender == singleRaceButton){

			CupSelectScene.
			trophiesEnabled = false;
			CupSelectScene.
			trackModeFirst = true;
			CupSelectScene.
			trackModeSecond=false;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.screenName = "cupMenu";
		}
		
		
		// Time trial turns on only trackModeSecond.
		if (sender == timeTrialButton){

			CupSelectScene.trophiesEnabled = false;
			CupSelectScene.trackModeFirst = false;
			CupSelectScene.trackModeSecond= true;
			
			RaceScene.hasGhostData = false;
			RaceScene.pendingCup = "menu";
			
			RaceScene.boosting = false;
			RaceScene.activeMenu = null;
			host.screenName = "cupMenu";
			
			
		}
		
		// Same hide-and-wait as free race, but with the second frame hidden, so onBackPressed
		// brings back the main buttons.
		if (sender == backButton){
			freeRaceButton.visible = false;
			careerButton.visible = false;
			nicknameButton.visible = false;
			optionsButton.visible = false;
			exitButton.visible = false;
			cupButton.visible = false;
			multiplayerButton.visible = false;
			singleRaceButton.visible = false;
			timeTrialButton.visible = false;
			backButton.visible = false;
			
			frameCounter = 0;
			secondFrameSprite.visible = false;
			frameSprite.color = Color.WHITE;
			frameSprite.visible = true;
		}
		
		if (sender == noButton) {
			exitDialog.visible = false;
		}
		if (sender == yesButton) {
			host.exitRequested = true;
		}
	}

	/**
	 * Runs each time the scene is entered. It reloads the config and redoes the layout before the
	 * name check.
	 */
	@Override
	public void release() {
		frameCounter= 0;
		GameManager manager = (GameManager) host;
		player = GameManager.config;
		onFocus();
		// Only a null or empty name opens the keyboard here. A name made only of spaces is stopped
		// later by isBlank in onApply.
		if (player.playerName == null || player.playerName.length() == 0){
			nicknameField.open();
		} else {
			nicknameField.setText(player.playerName);
		}
	}
	
	@Override
	public void loadResources() {
		backgroundLayer = new GlRootStage(0);
		menuLayer = new GlRootStage(0);
		
		overlay = new LabelBox();
		
		if (EngineRenderer.instance != null){
			Date releaseDate = new Date(0);
			long currentTime = new Date().getTime();
			long oneDay = 24*60*60*1000;
			long thirdDay = currentTime - (oneDay*2);
			Date notes = new Date(thirdDay);
		}
		
		EngineRenderer renderer = host.renderer;
		TextureManager textureMgr = EngineRenderer.textureCache;
		
		try {
			buttonTexture = ResourceManager.loadTexture("kbbt.png");
			buttonPressedTexture = ResourceManager.loadTexture("kbbtp.png");
			buttonFocusedTexture = ResourceManager.loadTexture("kbbtf.png");
			buttonKeyTexture= ResourceManager.loadTexture("kbbk.png");
			// This local shadows the field of the same name. The menu buttons below get bts.png,
			// while the keyboard above gets the kbbt.png field through this.buttonTexture.
			ImageTexture buttonTexture = ResourceManager.loadTexture("bts.png");
			
			nicknameField = new TextKeyboard(
					Screen.getString(R.string.menu_enterNickname),
					this.buttonTexture, this.buttonPressedTexture, 
					this.buttonFocusedTexture, this.buttonKeyTexture, 
					this);
			
			nicknameField.hideUnusedKeys = true;
			nicknameField.maxLength = 12f;
			nicknameField.hintText = Screen.getString(R.string.menu_maximumText);
			
			exitDialog = new ChoiceWidget(Screen.getString(R.string.menu_confirmExit));
			// The dialog's first button is "no" and the second is "yes".
			noButton = exitDialog.buttons[0];
			yesButton = exitDialog.buttons[1];
			
			noButton.setText(Screen.getString(R.string.gen_no));
			yesButton.setText(Screen.getString(R.string.gen_yes));
			
			// Registering on the dialog is what routes the yes and no presses to onApply.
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
			
			// Slot 0 holds the background layer and slot 1 the menu layer.
			setScene(0, backgroundLayer);
			setScene(1, menuLayer);
			
			invalidateScenes();
			
			// Everything starts hidden. The first touch or key shows the frame, and 10
			// onBackPressed calls later the main buttons appear.
			frameSprite.visible = false;
			secondFrameSprite.visible = false;

			freeRaceButton.visible = false;
			careerButton.visible = false;
			nicknameButton.visible = false;
			optionsButton.visible = false;
			exitButton.visible = false;
			cupButton.visible = false;
			multiplayerButton.visible = false;
			singleRaceButton.visible = false;
			timeTrialButton.visible = false;
			backButton.visible = false;
			
			overlay.visible = true;
			
			needsReload = true;
		} catch (IOException err){
			err.printStackTrace();
			throw new GameException(err);
		}
		
	}

	@Override
	public void onStop() {}
	
	@Override
	public void onRelease(TouchEvent event){
		// Acts only while the frame is hidden, so further touches do not keep resetting the
		// counter.
		if (event.getAction() == 0 && !frameSprite.visible){
			frameCounter = 0;
			frameSprite.color = Color.WHITE;
			frameSprite.visible = true;
		}
	}

	@Override
	public final void onStep() {}

	@Override
	public final void updateScenes(){
		// Frees the title texture and the button resources when leaving the scene.
		ResourceManager.unloadTexture((ImageTexture)titleSprite.texture);

		SoundManager.resetFade();
		
		freeRaceButton.unload();
		careerButton.unload();
		nicknameButton.unload();
		optionsButton.unload();
		exitButton.unload();
		cupButton.unload();
		multiplayerButton.unload();
		singleRaceButton.unload();
		timeTrialButton.unload();
		backButton.unload();
	}
	
	@Override
	public void reloadResources() {}

	@Override
	public final void createObjects() {
		if (!EngineRenderer.mogaDetected){
			int frameUnit = Screen.frameUnit;
			touchStartLabel.setText(Screen.getString(R.string.menu_touchStart));
		} else {
			touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
		}
		try {
			
			titleSprite.texture = ResourceManager.loadTexture("title.png");
			backgroundSprite.texture = ResourceManager.loadTexture("back.jpg");
			frameSprite.texture = ResourceManager.loadTexture("frame.jpg");
			secondFrameSprite.texture = ResourceManager.loadTexture("frame.jpg");
			
			freeRaceButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			careerButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			nicknameButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			optionsButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			exitButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			cupButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			multiplayerButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			singleRaceButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			timeTrialButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			backButton.setTexCoords(uvRow3, uvRow1, uvRow0, uvRow2);
			
		} catch (Exception err){
			err.printStackTrace();
			throw new GameException(err);
		}
	}
	
	@Override
	public final void onBegin(){}

	@Override
	public final void onDetach(UiNode sender){}
	
	public final void showMainButtons(){
		freeRaceButton.visible = true;
		careerButton.visible = true;
		nicknameButton.visible = true;
		optionsButton.visible = true;
		exitButton.visible = true;
		cupButton.visible = false;
		multiplayerButton.visible = false;
		singleRaceButton.visible = false;
		timeTrialButton.visible = false;
		backButton.visible = false;
		
		frameSprite.visible = true;
		secondFrameSprite.visible = false;
		
	}
	
	public final void showCupButtons(){
		freeRaceButton.visible = false;
		careerButton.visible = false;
		nicknameButton.visible = false;
		optionsButton.visible = false;
		exitButton.visible = false;
		cupButton.visible = true;
		multiplayerButton.visible = true;
		singleRaceButton.visible = true;
		timeTrialButton.visible = true;
		backButton.visible = true;
		
		frameSprite.color = Color.DARK_GRAY;
		secondFrameSprite.visible = true;
		
	}
	
	/**
	 * True for null, empty, or text that trims to nothing, e.g. "   ".
	 */
	public final boolean isBlank(String s){
		return s == null || s.length() <= 0 || s.trim().length() <= 0;
	}

	/**
	 * Per-call menu update. From the tenth call onward it reapplies the button visibility on every
	 * call, based on which frames are showing.
	 */
	@Override
	public void onBackPressed() {
		frameCounter++;
		
		if (frameCounter >= 10){
			// Frame shown and second frame hidden means main buttons. Both hidden means no
			// buttons. Second frame shown means cup buttons.
			if (frameSprite.visible && !secondFrameSprite.visible){
				showMainButtons();
			} else {
				if (!secondFrameSprite.visible){
					freeRaceButton.visible = false;
					careerButton.visible = false;
					nicknameButton.visible = false;
					optionsButton.visible = false;
					exitButton.visible = false;
					cupButton.visible = false;
					multiplayerButton.visible = false;
					singleRaceButton.visible = false;
					timeTrialButton.visible = false;
					backButton.visible = false;
				} else {
					showCupButtons();
				}
			}
			
			touchStartLabel.visible = true;
		}
		
		// every 90 frames, re-check the input devices
		if (frameCounter % 90 == 0){
			
			// The counter is incremented before this test, so the first scan happens on call 90,
			// not call 0.
			EngineRenderer.scanInputDevices();
			
			int TouchInputs = Screen.touchDevices.size();
			
			// A connected gamepad counts as one more input unless EngineRenderer.mogaDetected is
			// set.
			if (Screen.gamepadConnected){
				if (!EngineRenderer.mogaDetected){
					TouchInputs ++;
				}
			}
			
			boolean previousTwo = twoPlayersEnabled;
			// Needs at least 2 inputs and a screen of at least 4.5 inches, e.g. one touch device
			// plus a gamepad on a 5-inch screen.
			twoPlayersEnabled = TouchInputs >= 2 && Screen.screenSizeInches >= 4.5d;
			
			// The overlay line is added only when the state flips, not on every scan.
			if (previousTwo != twoPlayersEnabled){
				if (!previousTwo && twoPlayersEnabled){
					overlay.addLine("Two Players Enabled");
				} else if (previousTwo && !twoPlayersEnabled){
					overlay.addLine("Two Players Disabled");
				}
			}
			
			if (!EngineRenderer.mogaDetected){
				if (TouchInputs > 1){
					touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
				} else {
					int frameUnit = Screen.frameUnit;
					touchStartLabel.setText(Screen.getString(R.string.menu_touchStart));
				}
			} else {
				touchStartLabel.setText(Screen.getString(R.string.menu_touchPressStart));
			}
		}
		
	}
	
	@Override
	public void onKeyEvent(k_2 event) {
		
		// Back opens the exit dialog. Any other key reveals the frame just as a touch does.
		if (event.d() == KeyEvent.KEYCODE_BACK){
			exitDialog.show();
		} else {
			if (!frameSprite.visible){
				frameCounter = 0;
				frameSprite.color = Color.WHITE;
				frameSprite.visible = true;
			}
		}
	}
	
	@Override
	public final void onRefresh() {
		// Resets the name to the default string and saves it right away.
		player.playerName = Screen.getString(R.string.menu_thePlayer);
		nicknameField.setText(player.playerName);
		GameManager.saveConfig();
	}

	@Override
	public final void onMessage(String data) {
		
		// data must be non-null. An empty string stores the default name instead.
		if (data.length() > 0){
			player.playerName = data;
		} else {
			player.playerName = Screen.getString(R.string.menu_thePlayer);
		}
		
		GameManager.saveConfig();
		nicknameField.setText(player.playerName);
	}
}
