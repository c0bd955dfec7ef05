/*
 * Runs a car upgrade shop. It shows the player's credit balance, seven upgrade tracks split across
 * two views the player switches between, and a yes/cancel confirmation dialog. loadResources
 * builds three stages: background rows and labels, interactive items, and the dialog. It must run
 * before onFocus or either show method, because it creates the slot nodes they move. reset picks
 * the car spec from the career, shows the first view and lays everything out. onApply then handles
 * the button presses: a tier button opens the dialog, and yes deducts the cost, raises the level
 * and redraws the current view.
 */
package app.race;

import java.io.IOException;

import android.view.KeyEvent;

import app.input.KeyInput;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.Career;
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
import net.po.pequenosvelozesttrdemo.R;

/**
 * Acts as both the scene and the listener of its own buttons, so each press on a button registered
 * in loadResources arrives in onApply.
 */
public final class UpgradeScreen extends Scene implements NodeBehavior {
	/**
	 * Both statics must be set before reset() or either show method runs. Every cost lookup and
	 * level check dereferences them.
	 */
	public static Career career;
	/**
	 * Cost table of the current car, which reset replaces from GameConfig.carSpecs using
	 * career.bestCup. Row k of upgradeCosts belongs to tier k+1 and is indexed by that track's
	 * current level, so each row is read at indexes 0 to 6.
	 */
	public static CarSpec carSpec;
	/**
	 * Filled and empty images for the level slots. A slot shows the filled one when its zero-based
	 * position in its row is below the track's level.
	 */
	public ImageTexture lifeTexture, lifeEmptyTexture;

	public TextButton backButton = new TextButton(Screen.getString(R.string.gen_back), 200, 30);
	/**
	 * Besides being captions, these two strings mark which view is showing: the show methods write
	 * one of them into the weapon button, and onApply compares the caption against them.
	 */
	public String performText = Screen.getString(R.string.upgrade_perform), weaponText = Screen.getString(R.string.upgrade_weapon);
	public TextButton weaponButton = new TextButton(weaponText, 200, 30);
	public TextLabel titleLabel = new TextLabel("", 0, 0), moneyLabel = new TextLabel("", 0, 0),levelLabel = new TextLabel("", 0, 0);
	public SceneNode2 panel = new SceneNode2(),background=new SceneNode2(null,0, 0, 0);
	/**
	 * selected is the tier button whose purchase the dialog is confirming. It is set only when
	 * that track is below level 7 and stays null until the first such press; pressing yes with it
	 * null spends nothing.
	 */
	public TextButton selected, yesButton = new TextButton(Screen.getString(R.string.gen_yes), 200, 30), cancelButton = new TextButton(Screen.getString(R.string.gen_cancel), 200, 30);
	public SceneNode2 framePanel = new SceneNode2();
	/**
	 * Wrapped around the cost number to build the dialog text; for example, a cost of 2500 gives
	 * "The upgrade costs 2500 Cr." followed by the question on a second line.
	 */
	public String costPrefix="The upgrade costs ", costSuffix=" Cr.\nAre you sure?";
	/**
	 * The initial text is replaced each time a tier button opens the dialog.
	 */
	public TextLabel confirmLabel = new TextLabel("The upgrade costs 1000 Cr.\nAre you sure?", 0, 0);
	/**
	 * Full-screen quad drawn behind the dialog; reset colours it black and onFocus stretches it to
	 * the screen size.
	 */
	public QuadWidget confirmBackdrop = new QuadWidget(1, 1);
	/**
	 * Title and cost labels for the seven tracks. Labels that share a position belong to different
	 * views, and the show methods enable only one of each pair.
	 */
	public TextLabel accelerationLabel = new TextLabel("Acceleration", 0, 0),shotsLabel = new TextLabel("Shots", 0, 0), handlingLabel = new TextLabel("Handling", 0, 0), minesLabel = new TextLabel("Mines", 0, 0), speedLabel = new TextLabel("Speed", 0, 0), armorLabel = new TextLabel("Armor", 0, 0), turbosLabel = new TextLabel("Turbos", 0, 0), tier1Cost = new TextLabel("10000 Cr", 0, 0), tier2Cost = new TextLabel("10000 Cr", 0, 0), tier3Cost = new TextLabel("10000 Cr", 0, 0), tier4Cost = new TextLabel("10000 Cr", 0, 0), tier5Cost = new TextLabel("10000 Cr", 0, 0), tier6Cost = new TextLabel("10000 Cr", 0, 0), tier7Cost = new TextLabel("10000 Cr", 0, 0);
	/**
	 * Tier buttons 1 to 7 map to upgradeCosts rows 0 to 6 and to the career fields tyreGrip,
	 * aeroLevels, engineLevels, suspensionLevels, gearLevels, tyreTypes and brakeLevels, in that
	 * order.
	 */
	public TextButton tier1Button = new TextButton("+", 200, 30), tier2Button = new TextButton("+", 200, 30), tier3Button = new TextButton("+", 200, 30), tier4Button = new TextButton("+", 200, 30), tier5Button = new TextButton("+", 200, 30), tier6Button = new TextButton("+", 200, 30), tier7Button = new TextButton("+", 200, 30);
	public SceneNode2 row1Panel=new SceneNode2(),row2Panel=new SceneNode2(),row3Panel=new SceneNode2(),row4Panel=new SceneNode2(),row5Panel=new SceneNode2(),row6Panel=new SceneNode2(),row7Panel=new SceneNode2(),row8Panel=new SceneNode2();
	/**
	 * Four groups of seven level slots. Each view reuses groups 0 to 3 for its own tracks, so the
	 * slots always show the tracks of the active view.
	 */
	public SceneNode2[] slots=new SceneNode2[7*4];
	public UpgradeScreen(GameContext manager) {
		super(manager);
		// The cast requires the context passed in to be a GameManager; profile is read later by
		// createObjects and unloadResources.
		profile=((GameManager)manager).config;
	}
	@Override
	public void onFocus() {
		// Every size and position is a fraction of Screen.screenWidth or screenHeight, so the
		// layout scales with resolution. For example, on an 800 by 480 screen the panel below is
		// 368 by 216 pixels with its x at 480.
		background.sizeXScale=Screen.screenWidth;
		background.sizeYScale=Screen.screenHeight;
		background.posX=0;
		background.posY=0;
	
		panel.sizeXScale=Screen.screenWidth*.46f;
		panel.sizeYScale=Screen.screenHeight*.45f;
		panel.posX=(Screen.screenWidth)*.6f;
		panel.posY=-(Screen.screenHeight)*.225f;
		titleLabel.setTextSize(Screen.screenHeight * .08f);
		titleLabel.posX=(Screen.screenWidth)*.8f;
		titleLabel.posY=(Screen.screenHeight)*.05f;
		titleLabel.alignment=2;
		confirmBackdrop.sizeXScale=Screen.screenWidth;
		confirmBackdrop.sizeYScale=Screen.screenHeight;
		confirmBackdrop.scaleX=.6f;
		framePanel.posX=Screen.screenWidth*.03f;
		framePanel.posY=Screen.screenHeight*.4f;
		framePanel.sizeXScale=Screen.screenWidth*.94f;
		framePanel.sizeYScale=Screen.screenHeight*.45f;
		confirmLabel.posX=Screen.screenWidth*.5f;
		confirmLabel.posY=Screen.screenHeight*.54f;
		confirmLabel.setTextSize(Screen.screenHeight * .08f);
		confirmLabel.alignment=2;
		moneyLabel.setTextSize(Screen.screenHeight * .07f);
		moneyLabel.posX=(Screen.screenWidth) * .85f;
		moneyLabel.posY=(Screen.screenHeight)*.13f;
		moneyLabel.alignment=2;
		
		// Tiers 1 and 2 share one spot, as do tiers 3 and 4. Each pair holds one button from each
		// view, and only the active view's button is enabled.
		tier1Button.sizeXScale=Screen.screenWidth*.09f;
		tier1Button.sizeYScale=Screen.screenHeight*.09f;
		tier1Button.posX=Screen.screenWidth*.28f;
		tier1Button.posY=Screen.screenHeight*.47f;
		tier1Button.setTextSize(Screen.screenHeight * .07f);
		
		
		
		tier2Button.sizeXScale=Screen.screenWidth*.09f;
		tier2Button.sizeYScale=Screen.screenHeight*.09f;
		tier2Button.posX=Screen.screenWidth*.28f;
		tier2Button.posY=Screen.screenHeight*.47f;
		tier2Button.setTextSize(Screen.screenHeight * .07f);
		
		
		tier3Button.sizeXScale=Screen.screenWidth*.09f;
		tier3Button.sizeYScale=Screen.screenHeight*.09f;
		tier3Button.posX=Screen.screenWidth*.68f;
		tier3Button.posY=Screen.screenHeight*.47f;
		tier3Button.setTextSize(Screen.screenHeight * .07f);
		
		tier4Button.sizeXScale=Screen.screenWidth*.09f;
		tier4Button.sizeYScale=Screen.screenHeight*.09f;
		tier4Button.posX=Screen.screenWidth*.68f;
		tier4Button.posY=Screen.screenHeight*.47f;
		tier4Button.setTextSize(Screen.screenHeight * .07f);
		
		
		tier5Button.sizeXScale=Screen.screenWidth*.09f;
		tier5Button.sizeYScale=Screen.screenHeight*.09f;
		tier5Button.posX=Screen.screenWidth*.2f;
		tier5Button.posY=Screen.screenHeight*.87f;
		tier5Button.setTextSize(Screen.screenHeight * .07f);
		
		tier6Button.sizeXScale=Screen.screenWidth*.09f;
		tier6Button.sizeYScale=Screen.screenHeight*.09f;
		tier6Button.posX=Screen.screenWidth*.45f;
		tier6Button.posY=Screen.screenHeight*.87f;
		tier6Button.setTextSize(Screen.screenHeight * .07f);
		
		tier7Button.sizeXScale=Screen.screenWidth*.09f;
		tier7Button.sizeYScale=Screen.screenHeight*.09f;
		tier7Button.posX=Screen.screenWidth*.6f;
		tier7Button.posY=Screen.screenHeight*.87f;
		tier7Button.setTextSize(Screen.screenHeight * .07f);
		
		// Row panels pair up the same way: 1 with 2 and 3 with 4 share positions, while 5, 6 and 7
		// sit apart on the lower line.
		row1Panel.sizeXScale=Screen.screenWidth*.3f;
		row1Panel.sizeYScale=Screen.screenHeight*.35f;
		row1Panel.posX=Screen.screenWidth*.1f;
		row1Panel.posY=Screen.screenHeight*.25f;
		
		row2Panel.sizeXScale=Screen.screenWidth*.3f;
		row2Panel.sizeYScale=Screen.screenHeight*.35f;
		row2Panel.posX=Screen.screenWidth*.1f;
		row2Panel.posY=Screen.screenHeight*.25f;
		
		row3Panel.sizeXScale=Screen.screenWidth*.3f;
		row3Panel.sizeYScale=Screen.screenHeight*.35f;
		row3Panel.posX=Screen.screenWidth*.5f;
		row3Panel.posY=Screen.screenHeight*.25f;
		
		row4Panel.sizeXScale=Screen.screenWidth*.3f;
		row4Panel.sizeYScale=Screen.screenHeight*.35f;
		row4Panel.posX=Screen.screenWidth*.5f;
		row4Panel.posY=Screen.screenHeight*.25f;
		
		row5Panel.sizeXScale=Screen.screenWidth*.3f;
		row5Panel.sizeYScale=Screen.screenHeight*.35f;
		row5Panel.posX=Screen.screenWidth*.02f;
		row5Panel.posY=Screen.screenHeight*.65f;
		
		row6Panel.sizeXScale=Screen.screenWidth*.3f;
		row6Panel.sizeYScale=Screen.screenHeight*.35f;
		row6Panel.posX=Screen.screenWidth*.27f;
		row6Panel.posY=Screen.screenHeight*.65f;
		
		row7Panel.sizeXScale=Screen.screenWidth*.3f;
		row7Panel.sizeYScale=Screen.screenHeight*.35f;
		row7Panel.posX=Screen.screenWidth*.42f;
		row7Panel.posY=Screen.screenHeight*.65f;
		
		//row1
		for(int i=0,q=1;i<7;i++,q++){
			// Slot q of a group sits q steps of 3.4 percent of the width right of its panel. On an
			// 800-wide screen with row1Panel at x 80, slot 1 lands at 107.2 and slot 7 at 270.4.
			// These positions assume the weapon view; the show methods move the groups again.
			slots [i]. posX=row1Panel.posX+(Screen.screenWidth*.034f)*q;
			slots [i]. posY=row1Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		}
		//row3
		for(int i=7,q=1;i<14;i++,q++){
			slots [i]. posX=row3Panel.posX+(Screen.screenWidth*.034f)*q;
			slots [i]. posY=row3Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		}
		//row5
		for(int i=14,q=1;i<21;i++,q++){
			slots [i]. posX=row5Panel.posX+(Screen.screenWidth*.034f)*q;
			slots [i]. posY=row5Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		}
		//row7
		for(int i=21,q=1;i<28;i++,q++){
			slots [i]. posX=row7Panel.posX+(Screen.screenWidth*.034f)*q;
			slots [i]. posY=row7Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		}

		// Track titles are placed near the top of their row panels, with the same pairing of
		// shared positions as the buttons.
		accelerationLabel.setTextSize(Screen.screenHeight * .08f);
		accelerationLabel.posX=Screen.screenWidth*.13f;
		accelerationLabel.posY=Screen.screenHeight*.26f;
		
		shotsLabel.setTextSize(Screen.screenHeight * .08f);
		shotsLabel.posX=Screen.screenWidth*.13f;
		shotsLabel.posY=Screen.screenHeight*.26f;
		
		
		handlingLabel.setTextSize(Screen.screenHeight * .08f);
		handlingLabel.posX=Screen.screenWidth*.53f;
		handlingLabel.posY=Screen.screenHeight*.26f;
		
		minesLabel.setTextSize(Screen.screenHeight * .08f);
		minesLabel.posX=Screen.screenWidth*.53f;
		minesLabel.posY=Screen.screenHeight*.26f;
		
		speedLabel.setTextSize(Screen.screenHeight * .08f);
		speedLabel.posX=Screen.screenWidth*.05f;
		speedLabel.posY=Screen.screenHeight*.66f;
		
		armorLabel.setTextSize(Screen.screenHeight * .08f);
		armorLabel.posX=Screen.screenWidth*.3f;
		armorLabel.posY=Screen.screenHeight*.66f;
		
		turbosLabel.setTextSize(Screen.screenHeight * .08f);
		turbosLabel.posX=Screen.screenWidth*.45f;
		turbosLabel.posY=Screen.screenHeight*.66f;

		// Cost labels sit level with their tier buttons on the same rows.
		tier1Cost.setTextSize(Screen.screenHeight*.07f);
		tier1Cost.posX=Screen.screenWidth*.13f;
		tier1Cost.posY=Screen.screenHeight*.47f;
		
		tier2Cost.setTextSize(Screen.screenHeight*.07f);
		tier2Cost.posX=Screen.screenWidth*.13f;
		tier2Cost.posY=Screen.screenHeight*.47f;
		
		tier3Cost.setTextSize(Screen.screenHeight * .07f);
		tier3Cost.posX=Screen.screenWidth*.53f;
		tier3Cost.posY=Screen.screenHeight*.47f;
		
		tier4Cost.setTextSize(Screen.screenHeight * .07f);
		tier4Cost.posX=Screen.screenWidth*.53f;
		tier4Cost.posY=Screen.screenHeight*.47f;
		
		tier5Cost.setTextSize(Screen.screenHeight * .07f);
		tier5Cost.posX=Screen.screenWidth*.05f;
		tier5Cost.posY=Screen.screenHeight*.87f;
		
		tier6Cost.setTextSize(Screen.screenHeight * .07f);
		tier6Cost.posX=Screen.screenWidth*.3f;
		tier6Cost.posY=Screen.screenHeight*.87f;
		
		tier7Cost.setTextSize(Screen.screenHeight * .07f);
		tier7Cost.posX=Screen.screenWidth*.45f;
		tier7Cost.posY=Screen.screenHeight*.87f;
		
		levelLabel.setTextSize(Screen.screenHeight * .06f);
		levelLabel.posX=(Screen.screenWidth) * .5f;
		levelLabel.posY=(Screen.screenHeight)*.85f;
		levelLabel.alignment=2;


		
		// The weapon button toggles views and the back button returns to the career screen; yes
		// and cancel belong to the dialog and start hidden.
		weaponButton.posX=(Screen.screenWidth) * .13f;
		weaponButton.posY=(Screen.screenHeight)*.07f;
		weaponButton.sizeYScale=(Screen.screenHeight) * .12f;
		weaponButton.sizeXScale=Screen.screenWidth * .45f;
		weaponButton.setTextSize(Screen.screenHeight * .07f);
		backButton.posX=(Screen.screenWidth) * .75f;
		backButton.posY=(Screen.screenHeight)*.85f;
		backButton.sizeYScale=(Screen.screenHeight) * .12f;
		backButton.sizeXScale=Screen.screenWidth * .25f;
		backButton.setTextSize(Screen.screenHeight * .07f);
		yesButton.posX=(Screen.screenWidth) * .2f;
		yesButton.posY=(Screen.screenHeight)*.7f;
		yesButton.sizeYScale=(Screen.screenHeight) * .12f;
		yesButton.sizeXScale=Screen.screenWidth * .25f;
		yesButton.setTextSize(Screen.screenHeight * .07f);
		cancelButton.posX=(Screen.screenWidth) * .55f;
		cancelButton.posY=(Screen.screenHeight)*.7f;
		cancelButton.sizeYScale=(Screen.screenHeight) * .12f;
		cancelButton.sizeXScale=Screen.screenWidth * .25f;
		cancelButton.setTextSize(Screen.screenHeight * .07f);

		// All button captions get the same alignment value used by the title, money, level and
		// confirmation labels.
		cancelButton.text.alignment=2;
		yesButton.text.alignment=2;
		backButton.text.alignment=2;
		weaponButton.text.alignment=2;
		tier1Button.text.alignment=2;
		tier2Button.text.alignment=2;
		tier3Button.text.alignment=2;
		tier4Button.text.alignment=2;
		tier5Button.text.alignment=2;
		tier6Button.text.alignment=2;
		tier7Button.text.alignment=2;
	}
	


	@Override
	public void unloadResources() {
		// Player name is filled from the profile only when missing. Any save failure is logged
		// so the rest of the refresh still runs.
		try {
			if (career.playerName == null)
				career.playerName = profile.playerName;
			GameManager.saveGameData();
			GameManager.saveAchievements();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs whether or not saving threw, because the catch above only prints the error;
		// the buttons reload their resources and the modes.png texture is released.
		backButton.reloadResources();
		weaponButton.reloadResources();
		cancelButton.reloadResources();
		yesButton.reloadResources();
		
		tier1Button.reloadResources();
		tier2Button.reloadResources();
		tier3Button.reloadResources();
		tier4Button.reloadResources();
		tier5Button.reloadResources();
		tier6Button.reloadResources();
		tier7Button.reloadResources();
		
		ResourceManager.unloadTextureByName("modes.png");	
		
	}


	@Override
	public void onApply(UiNode source) {
		// Back only sets the next screen name; the host performs the switch. The same happens for
		// the back key in onKeyDown.
		if (source == backButton) {
			host.nextScreen = "career";
		}
		// Cancel hides the five dialog nodes and leaves selected and the balance unchanged.
		if(source==cancelButton){
			framePanel.enabled=false;
			
			confirmLabel.enabled=false;
			
			confirmBackdrop.enabled=false;
			yesButton.enabled=false;
			cancelButton.enabled=false;
		}
		if(source==yesButton){
			// The dialog is hidden first, then the purchase for the selected tier is applied.
			framePanel.enabled=false;
			
			confirmLabel.enabled=false;
			
			confirmBackdrop.enabled=false;
			yesButton.enabled=false;
			cancelButton.enabled=false;
			// cost stays 0 when selected matches no tier or the track is already at 7, so the
			// subtraction below leaves the balance unchanged in those cases.
			long cost = 0;
			if (selected == tier1Button) {
				if (career.tyreGrip[0] < 7) {
					// The cost is read at the current level before the increment. For example, a
					// tyreGrip[0] of 3 charges upgradeCosts[0][3] and leaves the level at 4.
					cost = carSpec.upgradeCosts[0][career.tyreGrip[0]];
					career.tyreGrip[0]++;
				}
			}
			if (selected == tier2Button) {
				if (career.aeroLevels[0] < 7) {
					cost = carSpec.upgradeCosts[1][career.aeroLevels[0]];
					career.aeroLevels[0]++;
				}
			}
			if (selected == tier3Button) {
				if (career.engineLevels[0] < 7) {
					cost = carSpec.upgradeCosts[2][career.engineLevels[0]];
					career.engineLevels[0]++;
				}
			}
			if (selected == tier4Button) {
				if (career.suspensionLevels[0] < 7) {
					cost = carSpec.upgradeCosts[3][career.suspensionLevels[0]];
					career.suspensionLevels[0]++;
				}
			}
			if (selected == tier5Button) {
				if (career.gearLevels[0] < 7) {
					cost = carSpec.upgradeCosts[4][career.gearLevels[0]];
					career.gearLevels[0]++;
				}
			}
			if (selected == tier6Button) {
				if (career.tyreTypes[0] < 7) {
					cost = carSpec.upgradeCosts[5][career.tyreTypes[0]];
					career.tyreTypes[0]++;
				}
			}
			if (selected == tier7Button) {
				if (career.brakeLevels[0] < 7) {
					cost = carSpec.upgradeCosts[6][career.brakeLevels[0]];
					career.brakeLevels[0]++;
				}
			}
			// bestTimes[0] serves as the credit balance here. Affordability was decided earlier:
			// the show methods enable a tier button only when its cost is at most the balance. For
			// example, a balance of 5000 and a cost of 3000 leaves 2000.
			career.bestTimes[0] = (career.bestTimes[0] - cost);
			moneyLabel.setText(career.bestTimes[0] + " Cr");
			// Redraws whichever view is showing, as read from the weapon button's caption, so the
			// costs, enabled buttons and filled slots reflect the new level and balance.
			if(weaponText.equals(weaponButton.text.text)){
				showWeaponUpgrades();
			}else

			showPerformUpgrades();
		}
		// A tier press stores the pending choice and fills in the dialog text with the next
		// level's cost; nothing is spent until yes.
		if(source==tier1Button || source== tier2Button ||source == tier3Button||source==tier4Button||source==tier5Button||source==tier6Button||source==tier7Button){
			if(source==tier1Button){
				if(career.tyreGrip[0]<7){
					selected=tier1Button;
					// Uses the same cost index as the yes branch, so the price shown matches the
					// price charged as long as the level does not change in between.
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[0][career.tyreGrip[0]]+costSuffix);
				}
			}
			if(source==tier2Button){
				if(career.aeroLevels[0]<7){
					selected=tier2Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[1][career.aeroLevels[0]]+costSuffix);
				}
			}
			if(source==tier3Button){
				if(career.engineLevels[0]<7){
					selected=tier3Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[2][career.engineLevels[0]]+costSuffix);
				}
			}
			if(source==tier4Button){
				if(career.suspensionLevels[0]<7){
					selected=tier4Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[3][career.suspensionLevels[0]]+costSuffix);
				}
			}
			if(source==tier5Button){
				if(career.gearLevels[0]<7){
					selected=tier5Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[4][career.gearLevels[0]]+costSuffix);
				}
			}
			if(source==tier6Button){
				if(career.tyreTypes[0]<7){
					selected=tier6Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[5][career.tyreTypes[0]]+costSuffix);
				}
			}
			if(source==tier7Button){
				if(career.brakeLevels[0]<7){
					selected=tier7Button;
					confirmLabel.setText(costPrefix+carSpec.upgradeCosts[6][career.brakeLevels[0]]+costSuffix);
				}
			}
			// The dialog nodes are enabled only after the text is set, and focus moves to the
			// cancel button on the dialog stage.
			framePanel.enabled=true;
			confirmBackdrop.enabled=true;
			confirmLabel.enabled=true;;
			yesButton.enabled=true;
			cancelButton.enabled=true;;
			//focus gained
			confirmLayer.setFocusedChild(cancelButton);
		}
		// Flips between the two views; the caption is compared with both strings, so a caption
		// matching neither leaves the view as it is.
		if(source==weaponButton){
			if(weaponText.equals(weaponButton.text.text)){
				showPerformUpgrades();
			}else
			if(performText.equals(weaponButton.text.text)){
				showWeaponUpgrades();
			}
		}
	
	}

	@Override
	public void reset() {
		// Starts with the dialog hidden and refreshes the balance before any view is drawn.
		confirmBackdrop.enabled=false;
		confirmBackdrop.color = Color.BLACK;
		framePanel.enabled=false;
		
		confirmLabel.enabled=false;;
		yesButton.enabled=false;
		cancelButton.enabled=false;
		moneyLabel.setText(career.bestTimes[0] + " Cr");
		// carSpec must be chosen before showWeaponUpgrades, which reads its cost table for every
		// track below level 7.
		carSpec = GameConfig.carSpecs[career.bestCup];
		showWeaponUpgrades();
		// onFocus runs after the view is drawn, so the slot groups end up at onFocus's positions,
		// which are laid out for the weapon view's rows.
		onFocus();
	}
	/**
	 * Created by loadResources. mainLayer holds the static rows and labels, itemLayer the buttons
	 * and slots, and confirmLayer the dialog.
	 */
	public GlRootStage mainLayer, itemLayer, confirmLayer;
	@Override
	public void loadResources() {
		// Stages are rebuilt on every load, so nodes are added to fresh stages rather than to old
		// ones.
		mainLayer = new GlRootStage(0);
		itemLayer = new GlRootStage(0);
		confirmLayer = new GlRootStage(0);
		ImageTexture t;
		try {
			background.bounds=ResourceManager.loadTexture("back.jpg");
			
			ResourceManager.loadTexture("right.png");
			ResourceManager.loadTexture("left.png");
			row1Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row2Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row3Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row4Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row5Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row6Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row7Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			row8Panel.bounds=ResourceManager.loadTexture("upgradePanel.png");
			lifeEmptyTexture=ResourceManager.loadTexture("life_e.png");
			lifeTexture=ResourceManager.loadTexture("life.png");
			// t is the button image atlas, applied to every button after the try block.
			t = ResourceManager.loadTexture("bts.png");
			// The slots are created here, not in the field declaration, so onFocus and the show
			// methods depend on this method having run. Each slot starts empty.
			for(int i=0;i<slots.length;i++){
				slots[i]=new SceneNode2();
				slots[i].bounds=lifeEmptyTexture;
			}
		} catch (Exception e) {
			// Any load failure is printed and rethrown as GameException, so the stage setup below
			// never runs with a texture missing.
			e.printStackTrace();
			
			throw new GameException(e);
		}
		// Nodes are added to each stage in this order; the background goes first in mainLayer.
		mainLayer.addNode(background);
		mainLayer.addNode(row1Panel);
		mainLayer.addNode(row2Panel);
		mainLayer.addNode(row3Panel);
		mainLayer.addNode(row4Panel);
		mainLayer.addNode(row5Panel);
		mainLayer.addNode(row6Panel);
		mainLayer.addNode(row7Panel);
		mainLayer.addNode(accelerationLabel);
		mainLayer.addNode(shotsLabel);
		mainLayer.addNode(handlingLabel);
		mainLayer.addNode(minesLabel);
		mainLayer.addNode(speedLabel);
		mainLayer.addNode(armorLabel);
		mainLayer.addNode(turbosLabel);
		mainLayer.addNode(tier1Cost);
		mainLayer.addNode(tier2Cost);
		mainLayer.addNode(tier3Cost);
		mainLayer.addNode(tier4Cost);
		mainLayer.addNode(tier5Cost);
		mainLayer.addNode(tier6Cost);
		mainLayer.addNode(tier7Cost);
		// In itemLayer the panel, labels and slots are added before the buttons.
		itemLayer.addNode(panel);
		itemLayer.addNode(titleLabel);
		itemLayer.addNode(moneyLabel);
		for(int i=0;i<slots.length;i++){
			itemLayer.addNode(slots[i]);
		}
		
		itemLayer.addNode(weaponButton);
		itemLayer.addNode(tier1Button);
		itemLayer.addNode(tier2Button);
		itemLayer.addNode(tier3Button);
		itemLayer.addNode(tier4Button);
		itemLayer.addNode(tier5Button);
		itemLayer.addNode(tier6Button);
		itemLayer.addNode(tier7Button);
		itemLayer.addNode(backButton);
		
		// The backdrop is added first, then the frame, label and the two buttons of the dialog.
		confirmLayer.addNode(confirmBackdrop);
		confirmLayer.addNode(framePanel);
		confirmLayer.addNode(confirmLabel);
		confirmLayer.addNode(cancelButton);
		confirmLayer.addNode(yesButton);
		yesButton.setStateImages(t);
		cancelButton.setStateImages(t);
		backButton.setStateImages(t);
		tier1Button.setStateImages(t);
		tier2Button.setStateImages(t);
		tier3Button.setStateImages(t);
		tier4Button.setStateImages(t);
		tier5Button.setStateImages(t);
		tier6Button.setStateImages(t);
		tier7Button.setStateImages(t);
		weaponButton.setStateImages(t);
		// Registers this screen with each of the eleven buttons so that presses reach onApply.
		cancelButton.addListener(this);
		yesButton.addListener(this);
		backButton.addListener(this);
		weaponButton.addListener(this);
		tier1Button.addListener(this);
		tier2Button.addListener(this);
		tier3Button.addListener(this);
		tier4Button.addListener(this);
		tier5Button.addListener(this);
		tier6Button.addListener(this);
		tier7Button.addListener(this);
		// The stages are registered at indexes 0 to 2, with the dialog at the highest index;
		// invalidateScenes and needsReload then mark them for refresh.
		setScene(0, mainLayer);
		setScene(1, itemLayer);
		setScene(2, confirmLayer);
		invalidateScenes();
		needsReload = true;
	}

	@Override
	public void onBegin() {
	}

	/**
	 * No per-frame work: the screen changes only in response to button and key events.
	 */
	@Override
	public void update() {

	}

	@Override
	public void onKeyDown(KeyInput event) {
		// The hardware back key leads to the same screen change as the back button.
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			host.nextScreen = "career";
		}
	}

	@Override
	public void onStep() {
	}

	@Override
	public void createObjects() {
		// Title and level text come from profile, not from the career.
		titleLabel.setText(profile.playerName);
		levelLabel.setText("Lvl "+profile.level);
		// Each button gets the same four inherited UV buffers, in the same order, so all buttons
		// map their states to identical regions of the atlas.
		backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
	
		weaponButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		cancelButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		yesButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier1Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier2Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier3Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier4Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier5Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier6Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		tier7Button.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
		try {
			// These textures are loaded again here; any failure becomes a GameException, and
			// needsReload is then raised.
			background.bounds=ResourceManager.loadTexture("back.jpg");
			panel.bounds=ResourceManager.loadTexture("cpanel.png");
			framePanel.bounds=ResourceManager.loadTexture("frame.jpg");
		} catch (Exception e) {
			throw new GameException(e);
		}
		//reload resources
		needsReload=true;
	}
	/**
	 * Player settings taken from GameManager's config. unloadResources copies its player name into
	 * the career when the career has none.
	 */
	public GameConfig profile;

	@Override
	public void reloadResources() {
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onScreenTouch(TouchEvent e) {
	}

	/**
	 * Shows tracks 1, 3, 5 and 7 (cost rows 0, 2, 4 and 6) and hides the performance tracks and
	 * their buttons. For each shown track below level 7, the cost label shows the next price and
	 * the button is enabled only if that price is at most the balance. At level 7 the label reads
	 * "Maxed out!" and the button is off.
	 */
	public void showWeaponUpgrades() {
		if (career.tyreGrip[0] < 7) {
			long cost = carSpec.upgradeCosts[0][career.tyreGrip[0]];
			tier1Cost.setText(cost + " Cr");
			tier1Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier1Cost.setText("Maxed out!");
			tier1Button.enabled = (false);
		}

		if (career.engineLevels[0] < 7) {
			long cost = carSpec.upgradeCosts[2][career.engineLevels[0]];
			tier3Cost.setText(cost + " Cr");
			tier3Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier3Cost.setText("Maxed out!");
			tier3Button.enabled = (false);
		}
		if (career.gearLevels[0] < 7) {
			long cost = carSpec.upgradeCosts[4][career.gearLevels[0]];
			tier5Cost.setText(cost + " Cr");
			tier5Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier5Cost.setText("Maxed out!");
			tier5Button.enabled = (false);
		}
		if (career.brakeLevels[0] < 7) {
			long cost = carSpec.upgradeCosts[6][career.brakeLevels[0]];
			tier7Cost.setText(cost + " Cr");
			tier7Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier7Cost.setText("Maxed out!");
			tier7Button.enabled = (false);
		}
		weaponButton.setText(weaponText);
		row2Panel.enabled=false;
		row4Panel.enabled=false;
		row6Panel.enabled=false;
		shotsLabel.enabled=false;
		minesLabel.enabled=false;
		armorLabel.enabled = false;
		tier2Cost.enabled=false;
		tier4Cost.enabled=false;
		tier6Cost.enabled=false;
		tier2Button.enabled=false;
		tier4Button.enabled=false;
		tier6Button.enabled=false;
		row1Panel.enabled=true;
		row3Panel.enabled=true;
		row5Panel.enabled=true;
		row7Panel.enabled=true;
		accelerationLabel.enabled=true;
		handlingLabel.enabled=true;
		speedLabel.enabled = true;
		turbosLabel.enabled = true;
		tier1Cost.enabled = true;
		tier3Cost.enabled=true;
		tier5Cost.enabled=true;
		tier7Cost.enabled=true;
	
		
		//row1
	for(int i=0,q=1;i<7;i++,q++){
		// A slot is filled when q-1 is below the level. For example, a level of 4 fills slots 1 to
		// 4 and leaves 5 to 7 empty. Slots here are spaced at 3.31 percent of the width.
		slots [i]. posX=row1Panel.posX+(Screen.screenWidth*.0331f)*q;
		slots [i]. posY=row1Panel.posY+Screen.screenHeight*.096f;
		slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		slots[i].bounds=q-1<career.tyreGrip[0]?lifeTexture:lifeEmptyTexture;
	}
	//row3
	for(int i=7,q=1;i<14;i++,q++){
		slots [i]. posX=row3Panel.posX+(Screen.screenWidth*.0331f)*q;
		slots [i]. posY=row3Panel.posY+Screen.screenHeight*.096f;
		slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		slots[i].bounds=q-1<career.engineLevels[0]?lifeTexture:lifeEmptyTexture;
	}
	//row5
	for(int i=14,q=1;i<21;i++,q++){
		slots [i]. posX=row5Panel.posX+(Screen.screenWidth*.0331f)*q;
		slots [i]. posY=row5Panel.posY+Screen.screenHeight*.096f;
		slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		slots[i].bounds=q-1<career.gearLevels[0]?lifeTexture:lifeEmptyTexture;
	}
	//row7
	for(int i=21,q=1;i<28;i++,q++){
		slots [i]. posX=row7Panel.posX+(Screen.screenWidth*.0331f)*q;
		slots [i]. posY=row7Panel.posY+Screen.screenHeight*.096f;
		slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
		// Only this last group is re-enabled, because showPerformUpgrades disables it; the other
		// three groups stay enabled in both views.
		slots[i].enabled=true;
		slots[i].bounds=q-1<career.brakeLevels[0]?lifeTexture:lifeEmptyTexture;
	}
	}

	/**
	 * Mirror of showWeaponUpgrades for tracks 2, 4 and 6 (cost rows 1, 3 and 5). The same cost and
	 * affordability rules apply, and the weapon-view tracks and buttons are hidden.
	 */
	public void showPerformUpgrades() {
		if (career.aeroLevels[0] < 7) {
			long cost = carSpec.upgradeCosts[1][career.aeroLevels[0]];
			tier2Cost.setText(cost + " Cr");
			tier2Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier2Cost.setText("Maxed out!");
			tier2Button.enabled = (false);
		}
		if (career.suspensionLevels[0] < 7) {
			long cost = carSpec.upgradeCosts[3][career.suspensionLevels[0]];
			tier4Cost.setText(cost + " Cr");
			tier4Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier4Cost.setText("Maxed out!");
			tier4Button.enabled = (false);
		}
		if (career.tyreTypes[0] < 7) {
			long cost = carSpec.upgradeCosts[5][career.tyreTypes[0]];
			tier6Cost.setText(cost + " Cr");
			tier6Button.enabled = cost <= career.bestTimes[0];
		} else {
			tier6Cost.setText("Maxed out!");
			tier6Button.enabled = (false);
		}
		weaponButton.setText(performText);
		row2Panel.enabled=true;
		row4Panel.enabled=true;
		row6Panel.enabled=true;
		shotsLabel.enabled=true;
		minesLabel.enabled=true;
		armorLabel.enabled = true;
		tier2Cost.enabled=true;
		tier4Cost.enabled=true;
		tier6Cost.enabled=true;
		row1Panel.enabled=false;
		row3Panel.enabled=false;
		row5Panel.enabled=false;
		row7Panel.enabled=false;
		accelerationLabel.enabled=false;
		handlingLabel.enabled=false;
		speedLabel.enabled = false;
		turbosLabel.enabled = false;
		tier1Cost.enabled = false;
		tier3Cost.enabled=false;
		tier5Cost.enabled=false;
		tier7Cost.enabled=false;
		// Disabled explicitly because showWeaponUpgrades may have enabled them when their cost fit
		// the balance.
		tier1Button.enabled=false;
		tier3Button.enabled=false;
		tier5Button.enabled=false;
		tier7Button.enabled=false;

		//row2
		for(int i=0,q=1;i<7;i++,q++){
			slots [i]. posX=row2Panel.posX+(Screen.screenWidth*.0331f)*q;
			slots [i]. posY=row2Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
			// Slot groups 0 to 2 are moved onto rows 2, 4 and 6 and filled by the same q-1 below
			// level rule as the weapon view.
			slots[i].bounds=q-1<career.aeroLevels[0]?lifeTexture:lifeEmptyTexture;
		}
		//row4
		for(int i=7,q=1;i<14;i++,q++){
			slots [i]. posX=row4Panel.posX+(Screen.screenWidth*.0331f)*q;
			slots [i]. posY=row4Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
			slots[i].bounds=q-1<career.suspensionLevels[0]?lifeTexture:lifeEmptyTexture;
		}
		//row6
		for(int i=14,q=1;i<21;i++,q++){
			slots [i]. posX=row6Panel.posX+(Screen.screenWidth*.0331f)*q;
			slots [i]. posY=row6Panel.posY+Screen.screenHeight*.096f;
			slots [i]. setScale(Screen.screenWidth*.03f, Screen.screenHeight*.09f);
			slots[i].bounds=q-1<career.tyreTypes[0]?lifeTexture:lifeEmptyTexture;
		}
		// the fourth row has no performance upgrade, so its slots are hidden
		for(int i=21;i<28;i++){
			slots[i].enabled=false;
		}

	}

	@Override
	public void onDetach(UiNode node) {
		
	}
}
