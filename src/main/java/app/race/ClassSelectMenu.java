/*
 * Scene where the player picks a car class before moving on to the car menu. loadResources builds
 * two stages, a backdrop and the menu, and puts both class carousels in the menu. createObjects
 * loads a row of three preview images per class. reset picks the active carousel and restores the
 * stored class index, and onFocus lays every widget out as fractions of the screen size. Carousel
 * changes arrive in onDetach, which refreshes the lock overlay and swaps the previews; accepting
 * stores the choice in CarSelectScreen's static fields and sets host.nextScreen to the car menu.
 */
package app.race;

import java.io.IOException;
import java.util.Objects;

import app.input.KeyInput;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import game.GameConfig;
import game.GameManager;
import game.RenderGroups;
import app.render.ImageTexture;
import app.input.TouchEvent;
import app.career.LapStats;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.career.cups.Cup;
import app.ui.scene.Carousel;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;

import net.po.pequenosvelozesttrdemo.R;

/**
 * Class picker with two carousels: the three-entry novice list when RaceScene.canSave is true,
 * otherwise the five-entry E to A list. reset() enables exactly one of them.
 */
public class ClassSelectMenu extends Scene implements NodeBehavior
{
	/**
	 * Screen id used by the back button and by key code 4 to return to the track menu.
	 */
	public static String trackMenuId = "trackMenu";

	/**
	 * Holds only the full-screen backdrop; it is installed as scene 0, under innerMenu at scene 1.
	 */
	public GlRootStage outerMenu;
	public GlRootStage innerMenu;

	public SceneNode2 backPanel;
	public Carousel carClassList;
	public Carousel noviceClassList;
	public SceneNode2 slotPanel1;
	public SceneNode2 slotPanel2;
	public SceneNode2 slotPanel3;
	/**
	 * One row per class index and one column per slot panel. Entries may be null, and unloadResources
	 * skips null entries.
	 */
	public ImageTexture[][] carTextures;
	public TextLabel diffLabel;
	public TextButton backButton;
	public TextButton acceptButton;
	public TextLabel classSelectLabel;
	public TextLabel lockedLabel;
	public Quad lockPanel;
	public TextLabel trackNameLabel;
	public TextLabel levelLabel;
	public SceneNode2 controlPanel;
	public SceneNode2 framePanel;

	/**
	 * Both are taken from GameManager's static fields in the constructor, not from the passed
	 * context.
	 */
	public GameConfig gameProgress;
	public LapStats unlocks;

	public ClassSelectMenu(GameContext context)
	{
		super(context);
		this.backPanel = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
		this.slotPanel1 = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
		this.slotPanel2 = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
		this.slotPanel3 = new SceneNode2(null, 0.0f, 0.0f, 0.0f);
		// Five rows match the five carClassList entries; rows 3 and 4 are filled only when
		// RaceScene.canSave is false.
		this.carTextures = new ImageTexture[5][3];
		// Placeholder only; reset() overwrites it for difficulty 0, 1 or 2.
		this.diffLabel = new TextLabel("Current Diff: Easy", 0, 0);
		this.backButton = new TextButton(Screen.getString(R.string.gen_back), 200, 30);
		this.acceptButton = new TextButton(Screen.getString(R.string.gen_accept), 200, 30);
		this.classSelectLabel = new TextLabel(Screen.getString(R.string.clas_select), 0, 0);
		this.lockedLabel = new TextLabel(Screen.getString(R.string.gen_locked) + "\n" + Screen.getString(R.string.gen_playtounlock), 0, 0);
		// Black quad shown over the three preview slots while a locked class is selected.
		this.lockPanel = new Quad(1, 1);
		this.trackNameLabel = new TextLabel("", 0, 0);
		this.levelLabel = new TextLabel("", 0, 0);
		this.controlPanel = new SceneNode2();
		this.framePanel = new SceneNode2();
		// gameProgress.difficulty drives diffLabel, and unlocks holds the tier flags that
		// updateLocks checks.
		GameManager manager = (GameManager) context;
		this.gameProgress = GameManager.config;
		this.unlocks = GameManager.achievements;
		Cup[] rendererSets = this.gameProgress.rendererSets;
	}

    /**
     * Every size and position is a fraction of the screen. Assuming classSelectLabel.textSize
     * reads 0.12 × screenHeight after setTextSize, the label's bottom edge is 0.24H and gap is
     * 0.76H / 8 = 0.095H. Each carousel is then 0.0855H tall, and diffLabel sits at 0.24H + 5.5 ×
     * 0.095H ≈ 0.7625H.
     */
    @Override
	public final void onFocus()
	{
		this.backPanel.sizeXScale = Screen.screenWidth;
		this.backPanel.sizeYScale = Screen.screenHeight;
		this.backPanel.posX = 0.0f;
		this.backPanel.posY = 0.0f;
		this.classSelectLabel.setTextSize(Screen.screenHeight * 0.12f);
		this.classSelectLabel.posX = Screen.screenWidth * 0.35f;
		// Setting posY to the text size puts the title one text height below the top, and later
		// rows are measured from posY + textSize.
		this.classSelectLabel.posY = this.classSelectLabel.textSize;
		this.classSelectLabel.alignment = 2;
		this.controlPanel.sizeYScale = Screen.screenHeight * 0.45f;
		this.controlPanel.sizeXScale = Screen.screenWidth * 0.46f;
		this.controlPanel.posX = Screen.screenWidth * 0.6f;
		// A negative Y places the panel's origin 0.225 screen heights above the top edge.
		this.controlPanel.posY = -Screen.screenHeight * 0.225f;
		this.trackNameLabel.setTextSize(Screen.screenHeight * 0.08f);
		this.trackNameLabel.posX = Screen.screenWidth * 0.80f;
		this.trackNameLabel.posY = Screen.screenHeight * 0.1f;
		this.trackNameLabel.alignment = 2;
		this.levelLabel.setTextSize(Screen.screenHeight * 0.06f);
		this.levelLabel.posX = Screen.screenWidth * 0.5f;
		this.levelLabel.posY = Screen.screenHeight * 0.85f;
		this.levelLabel.alignment = 2;
		float gap = (Screen.screenHeight - (this.classSelectLabel.posY + this.classSelectLabel.textSize)) / 8.0f;
		this.slotPanel1.sizeXScale = Screen.screenWidth * 0.2f;
		// Slots are sized from the width in both axes, so they stay square whatever the aspect
		// ratio.
		this.slotPanel1.sizeYScale = Screen.screenWidth * 0.2f;
		this.slotPanel1.posX = Screen.screenWidth * 0.1f;
		this.slotPanel1.posY = Screen.screenHeight * 0.35f;
		this.slotPanel2.sizeXScale = Screen.screenWidth * 0.2f;
		this.slotPanel2.sizeYScale = Screen.screenWidth * 0.2f;
		this.slotPanel2.posX = Screen.screenWidth * 0.4f;
		this.slotPanel2.posY = Screen.screenHeight * 0.35f;
		this.slotPanel3.sizeXScale = Screen.screenWidth * 0.2f;
		this.slotPanel3.sizeYScale = Screen.screenWidth * 0.2f;
		this.slotPanel3.posX = Screen.screenWidth * 0.7f;
		this.slotPanel3.posY = Screen.screenHeight * 0.35f;
		this.lockPanel.sizeXScale = Screen.screenWidth * 0.8f;
		// The lock quad spans x 0.1W to 0.9W, the same band as the three slots from 0.1W to 0.9W,
		// and it is as tall as a slot.
		this.lockPanel.sizeYScale = Screen.screenWidth * 0.2f;
		this.lockPanel.posX = Screen.screenWidth * 0.1f;
		this.lockPanel.posY = Screen.screenHeight * 0.35f;
		this.lockPanel.scaleX = 0.8F;
		this.lockPanel.color = Color.BLACK;
		this.lockedLabel.posX = Screen.screenWidth * 0.5f;
		this.lockedLabel.posY = Screen.screenHeight * 0.52f;
		this.lockedLabel.setTextSize(Screen.screenWidth * 0.04f);
		this.lockedLabel.alignment = 2;
		this.framePanel.posX = 0.0f;
		// The frame starts 5% of screen height above the carousel row and grows by the same
		// amount, so its bottom stays at the screen edge.
		this.framePanel.posY = (classSelectLabel.posY + classSelectLabel.textSize) - (Screen.screenHeight * 0.05f);
		this.framePanel.sizeXScale = Screen.screenWidth;
		this.framePanel.sizeYScale = (Screen.screenHeight - (this.classSelectLabel.posY + this.classSelectLabel.textSize)) + (Screen.screenHeight * 0.05f);
		this.carClassList.posX = 0.0f;
		this.carClassList.posY = this.classSelectLabel.posY + this.classSelectLabel.textSize;
		this.carClassList.sizeYScale = 0.9f * gap;
		this.carClassList.sizeXScale = Screen.screenWidth;
		this.noviceClassList.posX = 0.0f;
		this.noviceClassList.posY = this.classSelectLabel.posY + this.classSelectLabel.textSize;
		this.noviceClassList.sizeYScale = 0.9f * gap;
		this.noviceClassList.sizeXScale = Screen.screenWidth;
		// With W as the screen width, diffLabelX = 0.4W / 3 ≈ 0.1333W, so posX = 0.1333W + 0.55W +
		// 0.0667W = 0.75W.
		float diffLabelX = (Screen.screenWidth * 0.40f) / 3.0f;
		this.diffLabel.posX = diffLabelX + (0.55f * Screen.screenWidth) + (diffLabelX * 0.5f);
		this.diffLabel.posY = (this.classSelectLabel.posY + this.classSelectLabel.textSize) + (5.5f * gap);
		this.diffLabel.setTextSize(gap * 0.65f);
		this.diffLabel.alignment = 2;
		this.backButton.posX = Screen.screenWidth * 0.02f;
		this.backButton.posY = Screen.screenHeight - (Screen.screenHeight * 0.15f);
		this.backButton.sizeYScale = Screen.screenHeight * 0.12f;
		this.backButton.sizeXScale = Screen.screenWidth * 0.30f;
		this.backButton.setTextSize(Screen.screenHeight * 0.07f);
		this.acceptButton.posX = Screen.screenWidth * 0.68f;
		this.acceptButton.posY = Screen.screenHeight - (Screen.screenHeight * 0.15f);
		this.acceptButton.sizeYScale = Screen.screenHeight * 0.12f;
		this.acceptButton.sizeXScale = Screen.screenWidth * 0.30f;
		this.acceptButton.setTextSize(Screen.screenHeight * 0.07f);
		this.backButton.text.alignment = 2;
		this.acceptButton.text.alignment = 2;
	}

    /**
     * Back returns to the track menu. Accept reads the class index from whichever carousel the
     * mode uses. It then writes that index, a return id of "classMenu" and a null career into
     * CarSelectScreen before switching to "carMenu".
     */
    @Override
	public final void onApply(UiNode node)
	{
		if(node == this.backButton)
		{
		    host.nextScreen = ClassSelectMenu.trackMenuId;
		}
		if(node == this.acceptButton)
		{
			int classIndex;

			// The same RaceScene.canSave test as reset(), so the index comes from the carousel
			// that reset() enabled.
			if (RaceScene.canSave == true)
			{
				classIndex = this.noviceClassList.rowCount;
			}
			else
			{
				classIndex = this.carClassList.rowCount;
			}

			CarSelectScreen.pendingScreen = "classMenu";
			CarSelectScreen.selectedClassIndex = classIndex;
			CarSelectScreen.career = null;
			host.nextScreen = "carMenu";
		}
	}

    @Override
    public final void onScreenTouch(TouchEvent event)
    {
    }

    @Override
	public final void onKeyDown(KeyInput event)
	{
		// Key code 4 leads to the same screen as the back button.
		if(event.getKeyCode() == 4)
		{
		    host.nextScreen = ClassSelectMenu.trackMenuId;
		}
	}

    /**
     * Both carousels register this scene as listener, so a change in either arrives here. The
     * index read from the carousel picks the lock state through updateLocks and the carTextures
     * row shown in the three slots.
     */
    @Override
	public final void onDetach(UiNode node)
	{
		if(node == this.carClassList)
		{
			int index = this.carClassList.rowCount;
			this.updateLocks(index);
			// A null entry in carTextures, such as column 1 of row 0, leaves that slot with null
			// bounds.
			this.slotPanel1.bounds = this.carTextures[index][0];
			this.slotPanel2.bounds = this.carTextures[index][1];
			this.slotPanel3.bounds = this.carTextures[index][2];
			this.checkCarList();
		}
		if(node == this.noviceClassList)
		{
			int index = this.noviceClassList.rowCount;
			this.updateLocks(index);
			this.slotPanel1.bounds = this.carTextures[index][0];
			this.slotPanel2.bounds = this.carTextures[index][1];
			this.slotPanel3.bounds = this.carTextures[index][2];
			this.checkCarList();
		}
	}

	/**
	 * Only checks that carClassList exists and throws NullPointerException when it is null, for
	 * example before loadResources has run.
	 */
	public final void checkCarList()
	{
		Objects.requireNonNull(this.carClassList);
	}

	// Shows the lock overlay and disables accept while the chosen class is still locked
	public void updateLocks(int selectedIndex)
	{
		// Novice mode: index 1 needs tier2Unlocked and index 2 needs tier4Unlocked. Index 0 is
		// never locked.
		if(RaceScene.canSave == true)
		{
			// Each locked case shows the overlay, disables accept and returns early, so the unlock
			// lines at the end run only for unlocked choices.
			if((!this.unlocks.tier2Unlocked) && selectedIndex == 1)
			{
				this.lockPanel.enabled = true;
				this.lockedLabel.enabled = true;
				this.acceptButton.enabled = false;
				return;
			}
			if((!this.unlocks.tier4Unlocked) && selectedIndex == 2)
			{
				this.lockPanel.enabled = true;
				this.lockedLabel.enabled = true;
				this.acceptButton.enabled = false;
				return;
			}
		}
		else if(((!this.unlocks.tier1Unlocked) && selectedIndex == 1)
				|| ((!this.unlocks.tier2Unlocked) && selectedIndex == 2)
				|| ((!this.unlocks.tier3Unlocked) && selectedIndex == 3)
				|| ((!this.unlocks.tier4Unlocked) && selectedIndex == 4))
		{
			this.lockPanel.enabled = true;
			this.lockedLabel.enabled = true;
			this.acceptButton.enabled = false;
			return;
		}
		// Reached only when no lock rule matched, including indices above 4 or below 0.
		this.lockPanel.enabled = false;
		this.lockedLabel.enabled = false;
		this.acceptButton.enabled = true;
	}

	@Override
	public final void loadResources()
	{
		// A new pair of stages is built on each call, replacing any previous ones.
		this.outerMenu = new GlRootStage(0);
		this.innerMenu = new GlRootStage(0);
		try
		{
			this.backPanel.bounds = ResourceManager.loadTexture("back.jpg");
			// The four arrow textures are shared by both carousels.
			ImageTexture leftArrow = ResourceManager.loadTexture("right.png");
			ImageTexture rightArrow = ResourceManager.loadTexture("left.png");
			ImageTexture leftArrowFocus = ResourceManager.loadTexture("right_f.png");
			ImageTexture rightArrowFocus = ResourceManager.loadTexture("left_f.png");
			this.framePanel.bounds = ResourceManager.loadTexture("frame.jpg");
			ImageTexture buttonTexture = ResourceManager.loadTexture("bts.png");
			// Item ids "0" to "4" match the item positions and the carTextures rows.
			this.carClassList = new Carousel(5);
			this.carClassList.addListener(this);
			this.carClassList.addLeftHandler(rightArrow);
			this.carClassList.addRightHandler(leftArrow);
			this.carClassList.addLeftView(rightArrowFocus);
			this.carClassList.addRightView(leftArrowFocus);
			this.carClassList.spacing = Screen.screenWidth * 0.1f;
			this.carClassList.applyColors();
			// String.valueOf returns "null" for a null string, so this concatenation never throws.
			this.carClassList.addItem(0, String.valueOf(Screen.getString(R.string.car_class)) + " E", "0");
			this.carClassList.addItem(1, String.valueOf(Screen.getString(R.string.car_class)) + " D", "1");
			this.carClassList.addItem(2, String.valueOf(Screen.getString(R.string.car_class)) + " C", "2");
			this.carClassList.addItem(3, String.valueOf(Screen.getString(R.string.car_class)) + " B", "3");
			this.carClassList.addItem(4, String.valueOf(Screen.getString(R.string.car_class)) + " A", "4");
			this.carClassList.itemGap = Screen.screenWidth * 0.06f;
			// Three-entry list used when RaceScene.canSave is true, with indices 0 to 2.
			this.noviceClassList = new Carousel(3);
			this.noviceClassList.addListener(this);
			this.noviceClassList.addLeftHandler(rightArrow);
			this.noviceClassList.addRightHandler(leftArrow);
			this.noviceClassList.addLeftView(rightArrowFocus);
			this.noviceClassList.addRightView(leftArrowFocus);
			this.noviceClassList.spacing = Screen.screenWidth * 0.1f;
			this.noviceClassList.applyColors();
			this.noviceClassList.addItem(0, String.valueOf(Screen.getString(R.string.car_class)) + " Novice", "0");
			this.noviceClassList.addItem(1, String.valueOf(Screen.getString(R.string.car_class)) + " Racer", "1");
			this.noviceClassList.addItem(2, String.valueOf(Screen.getString(R.string.car_class)) + " Expert", "2");
			this.noviceClassList.itemGap = Screen.screenWidth * 0.06f;
			this.outerMenu.addNode(this.backPanel);
			this.innerMenu.addNode(this.framePanel);
			this.innerMenu.addNode(this.controlPanel);
			this.innerMenu.addNode(this.classSelectLabel);
			this.innerMenu.addNode(this.trackNameLabel);
			// Both carousels are added; reset() decides which one is enabled.
			this.innerMenu.addNode(this.carClassList);
			this.innerMenu.addNode(this.noviceClassList);
			// The buttons, slots and lock widgets are added after the carousels and frame; this is
			// the order the stage holds them in.
			this.innerMenu.addNode(this.backButton);
			this.innerMenu.addNode(this.acceptButton);
			this.innerMenu.addNode(this.slotPanel1);
			this.innerMenu.addNode(this.slotPanel2);
			this.innerMenu.addNode(this.slotPanel3);
			this.innerMenu.addNode(this.diffLabel);
			this.innerMenu.addNode(this.lockPanel);
			this.innerMenu.addNode(this.lockedLabel);
			this.backButton.setStateImages(buttonTexture);
			this.acceptButton.setStateImages(buttonTexture);
			this.backButton.addListener(this);
			this.acceptButton.addListener(this);
			// Scene 0 gets the backdrop stage and scene 1 the menu stage; invalidateScenes is
			// called after both are set.
			this.setScene(0, this.outerMenu);
			this.setScene(1, this.innerMenu);
			this.invalidateScenes();
			this.needsReload = true;
		}
		catch(Exception error)
		{
			// Any loading or setup failure is printed and rethrown as GameException, so a
			// half-built menu is not kept silently.
			error.printStackTrace();
			throw new GameException(error);
		}
	}

	@Override
	public final void reset()
	{
		// The overlay is hidden first, and updateLocks then shows it again if the restored index
		// is locked.
		this.lockPanel.enabled = false;
		this.lockedLabel.enabled = false;
		// In novice mode an index above 2 has no entry in the three-item list, so it is reset to 0
		// before use.
		if(RaceScene.canSave == true && CarSelectScreen.selectedClassIndex > 2)
		{
			CarSelectScreen.selectedClassIndex = 0;
		}

		int index = CarSelectScreen.selectedClassIndex;
		this.updateLocks(index);
		if (RaceScene.canSave == true)
		{
			// Row and column count of the active carousel are both set to the stored index;
			// onApply and onDetach later read rowCount as the selection.
			this.noviceClassList.rowCount = index;
			this.noviceClassList.columnCount = index;
			this.carClassList.enabled = false;
			this.noviceClassList.enabled = true;
		}
		else
		{
			this.carClassList.rowCount = index;
			this.carClassList.columnCount = index;
			this.carClassList.enabled = true;
			this.noviceClassList.enabled = false;
		}

		// Only difficulties 0, 1 and 2 set the text; any other value leaves the previous label
		// text, which at first is the constructor's placeholder.
		if(this.gameProgress.difficulty == 0)
		{
			this.diffLabel.setText(String.valueOf(Screen.getString(R.string.gen_curDiff)) + " " + Screen.getString(R.string.gen_easy));
		}

		if(this.gameProgress.difficulty == 1)
		{
			this.diffLabel.setText(String.valueOf(Screen.getString(R.string.gen_curDiff)) + " " + Screen.getString(R.string.gen_normal));
		}

		if(this.gameProgress.difficulty == 2)
		{
			this.diffLabel.setText(String.valueOf(Screen.getString(R.string.gen_curDiff)) + " " + Screen.getString(R.string.gen_hard));
		}
		// Layout runs again after the texts change, so positions always match the current screen
		// size.
		this.onFocus();
		this.checkCarList();
	}

	@Override
	public final void createObjects()
	{
		// Clamps to 2, the last novice entry, whereas reset() resets to 0.
		if(RaceScene.canSave == true && CarSelectScreen.selectedClassIndex > 2)
		{
			CarSelectScreen.selectedClassIndex = 2;
		}
		// The track name label shows the player's name from the config, not a track name.
		this.trackNameLabel.setText(this.gameProgress.playerName);
		this.levelLabel.setText(String.valueOf(Screen.getString(R.string.gen_lvl)) + " " + this.gameProgress.level);
		this.backButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
		this.acceptButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
		try
		{
			this.backPanel.bounds = ResourceManager.loadTexture("back.jpg");
			this.framePanel.bounds = ResourceManager.loadTexture("frame.jpg");
			this.controlPanel.bounds = ResourceManager.loadTexture("cpanel.png");
			// Rows 0 to 2 first get the "na.jpg" placeholder in all three columns; rows 3 and 4
			// get no placeholder.
			for (int i = 0; i < 3; ++i)
			{
				this.carTextures[0][i] = ResourceManager.loadTexture("na.jpg");
				this.carTextures[1][i] = ResourceManager.loadTexture("na.jpg");
				this.carTextures[2][i] = ResourceManager.loadTexture("na.jpg");
			}

			// Class E uses two cars: the first goes to the left slot and the second to the right
			// slot, and the middle slot is set to null.
			this.carTextures[0][0] = ResourceManager.loadTexture(GameConfig.classECars[0].imageFile);
			this.carTextures[0][1] = null;
			this.carTextures[0][2] = ResourceManager.loadTexture(GameConfig.classECars[1].imageFile);

			if (RaceScene.canSave == false)
			{
				// These loops fill one column per car, so each class array must hold at most three
				// cars; a longer one throws inside the try and surfaces as GameException.
				for (int i = 0; i < GameConfig.classDCars.length; ++i)
				{
					this.carTextures[1][i] = ResourceManager.loadTexture(GameConfig.classDCars[i].imageFile);
				}

				for (int j = 0; j < GameConfig.classCCars.length; ++j)
				{
					this.carTextures[2][j] = ResourceManager.loadTexture(GameConfig.classCCars[j].imageFile);
				}

				for (int k = 0; k < GameConfig.classBCars.length; ++k)
				{
					this.carTextures[3][k] = ResourceManager.loadTexture(GameConfig.classBCars[k].imageFile);
				}

				for (int l = 0; l < GameConfig.classACars.length; ++l)
				{
					this.carTextures[4][l] = ResourceManager.loadTexture(GameConfig.classACars[l].imageFile);
				}
			}
			else
			{
				// Novice mode fills rows 1 and 2 from the render groups in the same left and right
				// pattern as class E, with the middle set to null.
				this.carTextures[1][0] = ResourceManager.loadTexture(RenderGroups.groupTwo[0].imageFile);
				this.carTextures[1][1] = null;
				this.carTextures[1][2] = ResourceManager.loadTexture(RenderGroups.groupTwo[1].imageFile);
				this.carTextures[2][0] = ResourceManager.loadTexture(RenderGroups.groupThree[0].imageFile);
				this.carTextures[2][1] = null;
				this.carTextures[2][2] = ResourceManager.loadTexture(RenderGroups.groupThree[1].imageFile);
			}
		}
		catch (Exception error)
		{
			error.printStackTrace();
			throw new GameException(error);
		}

		// The stored class index must be a valid row from 0 to 4; in novice mode it was clamped to
		// 2 or below above.
		this.slotPanel1.bounds = this.carTextures[CarSelectScreen.selectedClassIndex][0];
		this.slotPanel2.bounds = this.carTextures[CarSelectScreen.selectedClassIndex][1];
		this.slotPanel3.bounds = this.carTextures[CarSelectScreen.selectedClassIndex][2];
		this.needsReload = true;
	}

	@Override
	public final void onLowMemory()
	{
	}

	/**
	 * Unloads every non-null car texture by its name; entries set to null, or never filled, are
	 * skipped.
	 */
	@Override
	public final void unloadResources()
	{
		this.backButton.reloadResources();
		this.acceptButton.reloadResources();
		for (int i = 0; i < this.carTextures.length; ++i)
		{
			for (int j = 0; j < this.carTextures[i].length; ++j)
			{
				if(this.carTextures[i][j] != null)
				{
					ResourceManager.unloadTextureByName(this.carTextures[i][j].name2);
				}
			}
		}
	}

	@Override
	public final void onBegin()
	{
	}

	@Override
	public final void onStep()
	{
	}

	@Override
	public final void reloadResources()
	{
	}

	@Override
	public final void update()
	{
	}
}
