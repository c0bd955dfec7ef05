/*
 * Runs the career hub: a spinning car on a turntable with a ground shadow, four stat bars, cup
 * progress text and buttons that branch to racing, car purchase, upgrades or the menu.
 * loadResources builds four stage layers and wires the buttons, createObjects loads the chosen
 * car, cup badges, platform and shadow into the world layer, and reset lays out widgets, refreshes
 * the career text and sizes the bars. Each later method reads the static careerState, so it must
 * be set before createObjects. update spins the car, rebuilds the shadow and hands off to the race
 * once the loading panel has been up long enough.
 */
package app.race;

import static app.assets.Screen.screenHeight;
import static app.assets.Screen.screenWidth;

import app.input.KeyInput;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.AiDriver;
import app.career.Career;
import app.career.LapStats;
import app.career.cups.Cup;
import app.cars.CarSpec;
import app.font2.TextSprite;
import app.geom.TrigTable;
import app.layout.BufferedEntity;
import app.layout.Camera;
import app.layout.Color;
import app.layout.LayoutWidget;
import app.layout.Quad;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.layout.WidgetGroup;
import app.render.Body;
import app.render.ImageTexture;
import app.shader.ShaderRegistry;
import app.shader2.ShaderVariant;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.QuadWidget;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;
import java.io.IOException;
import java.text.DecimalFormat;
import app.errors.GameException;
import net.po.pequenosvelozesttrdemo.R;

/**
 * Career hub screen. It shows the player's car on a turntable with its stat bars and cup progress,
 * and offers race, retry, next cup, buy, upgrade and exit. It changes screens by setting
 * host.nextScreen and passes state to the next screen through statics.
 */
public class CareerScreen extends Scene implements NodeBehavior {
	/**
	 * Target screen for exit. openCareerMenu fills in "careerMenu" only when this is null, so a
	 * value set elsewhere is kept and reused on every exit.
	 */
	public static String menuTarget;
	public GameConfig gameContext;
	public LapStats profileSettings;
	public ImageTexture cupTexture;
	public ImageTexture nextCupTexture;
	/**
	 * Shared career record read by every method here and handed on to the car, upgrade and race
	 * screens. createObjects dereferences it, so it must be assigned before that call.
	 */
	public static Career careerState;
	static {
		new DecimalFormat("00");
	}
	public LayoutWidget platformNode;
	public WidgetGroup rearRightWheel;
	public WidgetGroup rearLeftWheel;
	public WidgetGroup frontRightWheel;
	public WidgetGroup frontLeftWheel;
	public WidgetGroup wheelsGroup;
	public WidgetGroup othersGroup;
	/**
	 * The player's CarSpec, picked in createObjects as GameConfig.carSpecs[careerState.bestCup].
	 * Its scale values set the stat bars, and it becomes RaceScene.playerSlot.car when a race
	 * starts.
	 */
	public CarSpec trackData;
	public GlRootStage worldGroup=null;
	public GlRootStage rootScene;
	public GlRootStage overlayGroup;
	public GlRootStage buttonGroup;
	public SceneNode platformModel;
	/**
	 * Car shown on the turntable. update turns it through sizeZ and reads its four wheel-group
	 * fields to place the shadow corners.
	 */
	public AiDriver carModel;
	public SceneNode2 backdrop = new SceneNode2(null, 0,0,0);
	public SceneNode2 cupBadge = new SceneNode2(null, 0,0,0);
	public SceneNode2 statsPanel=new SceneNode2(null, 0,0,0);
	public TextLabel speedLabel=new TextLabel(Screen.getString(R.string.car_speed), 0,0);
	public TextLabel handlingLabel=new TextLabel(Screen.getString(R.string.car_handle), 0,0);
	public TextLabel accelLabel=new TextLabel(Screen.getString(R.string.car_accel), 0,0);
	public TextLabel stabLabel=new TextLabel(Screen.getString(R.string.car_stab), 0,0);
	public SceneNode2 speedBar=new SceneNode2(null, 0,0,0);
	public SceneNode2 handleBar=new SceneNode2(null, 0,0,0);
	public SceneNode2 accelBar=new SceneNode2(null, 0,0,0);
	public SceneNode2 stabBar=new SceneNode2(null, 0,0,0);
	public TextLabel creditsLabel=new TextLabel("", 0,0);
	public TextLabel trackNameLabel=new TextLabel("", 0,0);
	public TextLabel armorLabel=new TextLabel(Screen.getString(R.string.career_armor), 0,0);
	public TextLabel carNameLabel=new TextLabel("", 0,0);
	public String raceText=Screen.getString(R.string.career_race);
	public String retryText=Screen.getString(R.string.career_retrycup);
	public TextButton exitButton=new TextButton(Screen.getString(R.string.career_exit), 200, 30);
	public TextButton raceButton=new TextButton(Screen.getString(R.string.career_race), 200, 30);
	public TextButton nextCupButton=new TextButton(Screen.getString(R.string.career_nextcup), 200, 30);
	public TextButton upgradeButton=new TextButton(Screen.getString(R.string.career_upgrade), 200, 30);
	public TextButton buyButton=new TextButton(Screen.getString(R.string.career_buy), 200, 30);
	public TextButton nextButton=new TextButton(Screen.getString(R.string.gen_next), 200, 30);
	public BufferedEntity shadowNode;
	/**
	 * Indexed by careerState.difficulty for the current badge and by difficulty + 1 for the next
	 * one, so difficulty must stay in 0..4.
	 */
	public String[] cupImageNames={"cup1.jpg","cup2.jpg","cup3.jpg","cup4.jpg","cup5.jpg"};
	/**
	 * Dialog texts for the current round, or null when there are none. roundIndex picks the one
	 * showing, and onApply steps it forward on each Next press.
	 */
	public String[] roundMessages;
	public int roundIndex=0;
	/**
	 * Scratch output for TrigTable.rotateEulerFast, one array per wheel group. update reads only
	 * elements 0 to 2 of each as the rotated pivot.
	 */
	public float[] vertsA=new float[17];
	public float[] vertsB=new float[17];
	public float[] vertsC=new float[17];
	public float[] vertsD=new float[17];
	
	public Quad loadingPanel=new Quad(1, 1);
	public TextLabel loadingLabel=new TextLabel(Screen.getString(R.string.gen_loading_wait), 0,0);
	public QuadWidget progressPanel=new QuadWidget(1, 1);
	public TextLabel messageLabel=new TextLabel("", 0,0);
	public SceneNode2 messageBox=new SceneNode2();
	public TextLabel infoLine1=new TextLabel("1", 0,0);
	public TextLabel infoLine2=new TextLabel("2", 0,0);
	public TextLabel infoLine3=new TextLabel("3", 0,0);
	public Camera camera;
/**
 * Seven icons that share life.png. refreshCareerView enables the first careerState.tyreTypes[0] of
 * them, so a value of 3 shows indices 0 to 2 and hides the rest.
 */
public SceneNode2[] slotFrames = new SceneNode2[] {
		new SceneNode2(), new SceneNode2(),
		new SceneNode2(), new SceneNode2(),
		new SceneNode2(), new SceneNode2(),
		new SceneNode2()
	};
	/**
	 * Calls counted while the loading panel is shown; see update.
	 */
	public int frameCounter=0;
	/**
	 * Light for the world layer. loadResources puts a position vector in its specularColor, and
	 * createObjects turns that vector into SceneNode.lightDirection and SceneNode.cameraOffset.
	 */
	public SceneNode sceneLight=new SceneNode(0, 0, 0, true, 0);
	/**
	 * True once every track in the cup has been raced. While it is set, the race button restarts
	 * the cup instead of launching a race.
	 */
	public boolean retryPending=false;

	/**
	 * Caches the static config and achievements from GameManager. The career itself comes from the
	 * static careerState, not from the context.
	 */
	public CareerScreen(GameContext context) {
		super(context);
		
		GameManager manager=(GameManager)context;
		gameContext=GameManager.config;
		profileSettings=GameManager.achievements;
		GameConfig config=GameManager.config;
	}

	/**
	 * Places every widget in fractions of screenWidth and screenHeight, so the layout scales with
	 * the display. On an 800x480 screen the cup badge is 240x144 at (20, about 25.9). It reads
	 * camera, carModel and platformModel, so loadResources and createObjects must have run first.
	 */
	@Override
	public final void onFocus() {
		SceneNode2 quad = backdrop;
		quad.sizeYScale = screenHeight;
		quad.sizeXScale = screenWidth;
		quad.posY = 0f;
		quad.posX = 0f;
		quad = cupBadge;
		quad.sizeXScale = screenWidth * 0.3f;
		quad.sizeYScale = screenHeight * 0.3f;
		quad.posX = screenWidth * 0.025f;
		quad.posY = screenHeight * 0.054f;
		this.platformModel.enabled=true;
		TextLabel label = this.creditsLabel;
		label.setTextSize(screenHeight * 0.09f);
		label.posX = screenWidth * 0.975f;
		label.posY = screenHeight * 0.06f;
		label.alignment = 1;
		label = this.trackNameLabel;
		label.setTextSize(screenHeight * 0.08f);
		label.posX = screenWidth * 0.5f;
		label.posY = screenHeight * 0.89f;
		label.alignment = 2;
		label = this.carNameLabel;
		label.setTextSize(screenHeight * 0.08f);
		label.posX = screenWidth * 0.4f;
		label.posY = screenHeight * 0.07f;
		label.alignment = 0;
		label = this.infoLine1;
		label.setTextSize(screenHeight * 0.06f);
		label.posX = screenWidth * 0.4f;
		label.posY = screenHeight * 0.16f;
		label.alignment = 0;
		label = this.infoLine2;
		label.setTextSize(screenHeight * 0.06f);
		label.posX = screenWidth * 0.4f;
		label.posY = screenHeight * 0.22f;
		label.alignment = 0;
		label = this.infoLine3;
		label.setTextSize(screenHeight * 0.06f);
		label.posX = screenWidth * 0.4f;
		label.posY = screenHeight * 0.28f;
		label.alignment = 0;
		// Starts the camera at the car, faces it down -Z, then shifts it sideways and backs it off
		// so the turntable car stays in frame.
		this.camera.copyPosition(this.carModel);
		this.camera.setDirection(0.0F, 0.0F, -1.0F);
		this.camera.moveSideways(0.8F);
		this.camera.moveForward(-2.6F);
		label = this.loadingLabel;
		label.setTextSize(screenHeight * 0.12f);
		label.posX = screenWidth * 0.5f;
		label.posY = screenHeight * 0.5f;
		label.alignment = 2;
		quad = this.loadingPanel;
		quad.sizeYScale = screenHeight;
		quad.sizeXScale = screenWidth;
		quad.scaleX = 0.6f;
		SceneNode2 panel = this.statsPanel;
		panel.posX = screenWidth * 0.47f;
		panel.posY = screenHeight * 0.58f;
		panel.sizeXScale = screenWidth * 0.19f;
		panel.sizeYScale = screenHeight * 0.28f;
		panel = this.statsPanel;
		panel.posX = screenWidth * 0.035f;
		panel.posY = screenHeight * 0.58f;
		panel.sizeXScale = screenWidth * 0.27f;
		panel.sizeYScale = screenHeight * 0.28f;
		// Each bar starts 7.5% of the panel width in from its left edge. The four bars sit at 0.1,
		// 0.36, 0.62 and 0.883 of the panel height, with each label centred 1.2 bar heights above
		// its bar. The 0.24 width is only provisional, because reset overwrites it with a
		// stat-scaled width.
		panel = this.speedBar;
		panel.posX = this.statsPanel.posX + this.statsPanel.sizeXScale * 0.075f;
		panel.posY = this.statsPanel.posY + this.statsPanel.sizeYScale * 0.1f;
		panel.sizeXScale = screenWidth * 0.24f;
		panel.sizeYScale = this.statsPanel.sizeYScale * 0.042f;
		label = this.speedLabel;
		label.posX = this.speedBar.posX + this.speedBar.sizeXScale * 0.5f;
		label.posY = this.speedBar.posY - this.speedBar.sizeYScale * 1.2f;
		label.setTextSize(screenWidth * 0.025f);
		this.speedLabel.alignment = 2;
		panel = this.handleBar;
		panel.posX = this.statsPanel.posX + this.statsPanel.sizeXScale * 0.075f;
		panel.posY = this.statsPanel.posY + this.statsPanel.sizeYScale * 0.36f;
		panel.sizeXScale = screenWidth * 0.24f;
		panel.sizeYScale = this.statsPanel.sizeYScale * 0.042f;
		label = this.handlingLabel;
		label.posX = this.handleBar.posX + this.handleBar.sizeXScale * 0.5f;
		label.posY = this.handleBar.posY - this.handleBar.sizeYScale * 1.2f;
		label.setTextSize(screenWidth * 0.025f);
		this.handlingLabel.alignment = 2;
		panel = this.accelBar;
		panel.posX = this.statsPanel.posX + this.statsPanel.sizeXScale * 0.075f;
		panel.posY = this.statsPanel.posY + this.statsPanel.sizeYScale * 0.62f;
		panel.sizeXScale = screenWidth * 0.24f;
		panel.sizeYScale = this.statsPanel.sizeYScale * 0.042f;
		label = this.accelLabel;
		label.posX = this.accelBar.posX + this.accelBar.sizeXScale * 0.5f;
		label.posY = this.accelBar.posY - this.accelBar.sizeYScale * 1.2f;
		label.setTextSize(screenWidth * 0.025f);
		this.accelLabel.alignment = 2;
		panel = this.stabBar;
		panel.posX = this.statsPanel.posX + this.statsPanel.sizeXScale * 0.075f;
		panel.posY = this.statsPanel.posY + this.statsPanel.sizeYScale * 0.883f;
		panel.sizeXScale = screenWidth * 0.24f;
		panel.sizeYScale = this.statsPanel.sizeYScale * 0.042f;
		label = this.stabLabel;
		label.posX = this.stabBar.posX + this.stabBar.sizeXScale * 0.5f;
		label.posY = this.stabBar.posY - this.stabBar.sizeYScale * 1.2f;
		label.setTextSize(screenWidth * 0.025f);
		this.stabLabel.alignment = 2;

		// Lays the icons in a row from 13% of the width, spaced 2.6% apart, just below the stats
		// panel. On an 800-wide screen they start at x = 104, 124.8, 145.6 and so on.
		for (int idx = 0; idx < this.slotFrames.length; idx++)
		{
			panel = this.slotFrames[idx];
			panel.posX = screenWidth * 0.13f + screenWidth * 0.026f * idx;
			panel.posY = this.statsPanel.posY + this.statsPanel.sizeYScale * 1.1f;
			panel.setScale(screenWidth * 0.025f, screenHeight * 0.04f);
		}

		label = this.armorLabel;
		label.setTextSize(screenHeight * 0.06f);
		label.posX = screenWidth * 0.035f;
		label.posY = screenHeight * 0.87f;
		label.alignment = 0;
		quad = this.messageBox;
		quad.posX = screenWidth * 0.15f;
		quad.posY = screenHeight * 0.25f;
		quad.sizeXScale = screenWidth * 0.7f;
		quad.sizeYScale = screenHeight * 0.55f;
		label = this.messageLabel;
		label.posX = screenWidth * 0.5f;
		label.posY = screenHeight * 0.45f;
		label.setTextSize(screenHeight * 0.06f);
		label.alignment = 2;
		quad = this.progressPanel;
		quad.sizeYScale = screenHeight;
		quad.sizeXScale = screenWidth;
		quad.scaleX = 0.6f;
		// screenHeight - screenHeight * 0.625 puts race and next cup at 37.5% down the screen. On
		// a 480-high screen that gives y = 180 for both, 264 for upgrade, 321.6 for buy and 408
		// for exit.
		TextButton button = this.raceButton;
		button.posX = screenWidth * 0.02f;
		button.posY = screenHeight - screenHeight * 0.625f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		button = this.nextCupButton;
		button.posX = screenWidth * 0.38f;
		button.posY = screenHeight - screenHeight * 0.625f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		button = this.nextButton;
		button.posX = screenWidth * 0.5f;
		button.posY = screenHeight * 0.65f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		button = this.exitButton;
		button.posX = screenWidth * 0.7f;
		button.posY = screenHeight - screenHeight * 0.15f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		button = this.buyButton;
		button.posX = screenWidth * 0.7f;
		button.posY = screenHeight - screenHeight * 0.33f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		button = this.upgradeButton;
		button.posX = screenWidth * 0.7f;
		button.posY = screenHeight - screenHeight * 0.45f;
		button.sizeYScale = screenHeight * 0.12f;
		button.sizeXScale = screenWidth * 0.3f;
		button.setTextSize(screenHeight * 0.07f);
		this.exitButton.text.alignment = 2;
		this.raceButton.text.alignment = 2;
		this.nextCupButton.text.alignment = 2;
		this.nextButton.text.alignment = 2;
		this.upgradeButton.text.alignment = 2;
		this.buyButton.text.alignment = 2;
	}

	/**
	 * Rebuilds credits, round text, point totals, the icon count and the state of the race and
	 * next-cup buttons from careerState. It may open the round dialog, and it always saves at the
	 * end. reset, the next-cup branch and the retry branch all call it.
	 */
	public final void refreshCareerView()
	{
		String pos=careerState.getPositionOrdinal();
		for (int i = 0; i < this.slotFrames.length; i++)
		{
			SceneNode2 btn = this.slotFrames[i];
			// The comparison against tyreTypes[0] is what sets how many slotFrames are visible.
			boolean enabled = i < careerState.tyreTypes[0];
			btn.enabled = enabled;
		}

		this.creditsLabel.setText(careerState.bestTimes[0] + " " + Screen.getString(R.string.car_credits));
		// The active cup is the entry of rendererSets at careerState.difficulty. Every lookup
		// below depends on that index being valid.
		Cup activeTournament = this.gameContext.rendererSets[careerState.difficulty];

		// A raceIndex at or past the track count means the cup is finished.
		if (careerState.raceIndex >= activeTournament.tracks.length)
		{
			this.infoLine1.setText(activeTournament.name + " " + Screen.getString(R.string.career_cupover));
			int points = careerState.finishOrder[0];
			int places = 0;
			// Remember the last opponent that has more points than the player
			for (int i = 1; i < careerState.finishOrder.length; i++)
			{
				int[] arr = careerState.finishOrder;
				if (arr[i] > points) places = i;
			}
			// Next cup opens when the player has enough points or no opponent has more. With 40
			// points against a 50 qualifier, opponents at [45, 30] give places 1 and the button
			// stays off, while opponents at [30, 20] give places 0 and it turns on.
			this.nextCupButton.enabled = points >= activeTournament.pointsToQualify || places == 0;
			// Switches the race button to retry mode; onApply checks retryPending to restart the
			// cup instead of racing.
			this.raceButton.setText(retryText);
			retryPending = true;
		}
		else
		{
			// Round numbers are shown 1-based, so raceIndex 2 in a six-track cup reads as round 3
			// of 6.
			this.infoLine1.setText(new StringBuilder().append(activeTournament.name).append(Screen.getString(R.string.career_round)).append(careerState.raceIndex + 1).append(Screen.getString(R.string.gen_of)).append(activeTournament.tracks.length).toString());
			this.nextCupButton.enabled = false;
			this.raceButton.setText(raceText);
			retryPending = false;
		}

		this.infoLine2.setText(careerState.finishOrder[0] + Screen.getString(R.string.career_points) + ", " + pos + Screen.getString(R.string.career_position));
		this.infoLine3.setText(Screen.getString(R.string.career_needed) + activeTournament.pointsToQualify + Screen.getString(R.string.career_points));

		// isStarted false means this round's dialog hasn't been shown yet. Setting it true below
		// keeps later refreshes from replaying the dialog until a race or cup change clears it.
		if (!careerState.isStarted)
		{
			this.roundMessages = activeTournament.getMessages(careerState.raceIndex, careerState.wins);
			// When raceIndex is 6, the leader check above is repeated. If an opponent outscored
			// the player and the qualifier wasn't reached, the retry messages replace the round
			// messages, either when the cup gave none or always at difficulty 4.
			if (careerState.raceIndex == 6)
			{
				int xtagA = careerState.finishOrder[0];
				int i = 1;
				int place = 0;
				while (i < careerState.finishOrder.length)
				{
					if (careerState.finishOrder[i] > xtagA)
					{
						place = i;
					}
					++i;
				}

				if (place != 0 && xtagA < activeTournament.pointsToQualify && (this.roundMessages == null || careerState.difficulty == 4))
				{
					this.roundMessages = Cup.retryMessages;
				}
			}

			if (this.roundMessages != null)
			{
				careerState.isStarted = true;
				this.roundIndex = 0;
				// At round 0 of any cup after the first, message 0 is skipped once that cup's tier
				// flag is set. The next-cup branch sets the flag only after its own
				// refreshCareerView call, so the first arrival at a cup still shows message 0 and
				// later visits start at message 1.
				if (careerState.raceIndex == 0 && careerState.difficulty > 0)
				{
					if (careerState.difficulty == 1 && this.profileSettings.tier1Unlocked) this.roundIndex = 1;

					if (careerState.difficulty == 2 && this.profileSettings.tier2Unlocked) this.roundIndex = 1;

					if (careerState.difficulty == 3 && this.profileSettings.tier3Unlocked) this.roundIndex = 1;

					if (careerState.difficulty == 4 && this.profileSettings.tier4Unlocked) this.roundIndex = 1;
				}

				showRoundMessage();
			}
		}

		saveCareerSafely();
	}

	/**
	 * Puts roundMessages[roundIndex] in the dialog and labels the button Close on the last message
	 * or Next otherwise. Then it enables the dialog nodes. An out-of-range index leaves the
	 * previous text showing.
	 */
	public final void showRoundMessage()
	{
		String[] arr = this.roundMessages;
		if (arr != null)
		{
			if (this.roundIndex < arr.length)
			{
				this.messageLabel.setText(arr[this.roundIndex]);
			}

			if (this.roundIndex == this.roundMessages.length - 1)
			{
				this.nextButton.setText(Screen.getString(R.string.gen_close));
			}
			else
			{
				this.nextButton.setText(Screen.getString(R.string.gen_next));
			}
		}

		this.nextButton.enabled = true;
		this.progressPanel.enabled = true;
		this.messageLabel.enabled = true;
		this.messageBox.enabled = true;
		// messageLabel was added to buttonGroup after nextButton in loadResources, so this moves
		// the button ahead of it in the group.
		this.buttonGroup.bringToFront(this.nextButton);
	}

	/**
	 * Picks the branch by comparing object identity against each button. The checks are separate
	 * ifs, but a press matches only one of them.
	 */
	@Override
	public void onApply(UiNode s)
	{
		if (s == this.exitButton)
		{
			openCareerMenu();
		}

		if (s == this.nextButton)
		{
			this.roundIndex += 1;
			// After the last message the whole dialog is hidden. Otherwise the next message is
			// shown.
			if (this.roundIndex >= this.roundMessages.length)
			{
				this.nextButton.enabled = false;
				this.progressPanel.enabled = false;
				this.messageLabel.enabled = false;
				this.messageBox.enabled = false;
			}
			else
			{
				showRoundMessage();
			}
		}

		if (s == this.nextCupButton)
		{
			// Below the last cup, this moves to the next one: difficulty and speed go up by 1,
			// wins goes back to 0, and the career progress is reset before the view refreshes. The
			// badge then switches to the next-cup texture preloaded in createObjects.
			if (careerState.difficulty < 4)
			{
				careerState.difficulty += 1;
				careerState.speed += 1;
				careerState.wins = 0;
				careerState.isStarted = false;
				careerState.reset();
				refreshCareerView();
				if (careerState.difficulty == 1) this.profileSettings.tier1Unlocked = true;

				if (careerState.difficulty == 2) this.profileSettings.tier2Unlocked = true;

				if (careerState.difficulty == 3) this.profileSettings.tier3Unlocked = true;

				if (careerState.difficulty == 4) this.profileSettings.tier4Unlocked = true;

				this.cupBadge.bounds = this.nextCupTexture;
			}
			else
			{
				this.profileSettings.cupComplete = true;
				careerState.isCupMode = true;
				// Past the last cup, one race is run on track 3 of cup 4 with isCupMode and
				// cupComplete set. Showing loadingPanel lets update switch screens after
				// its frame count.
				RaceScene.cameraState = this.gameContext.rendererSets[4].tracks[3];
				String[] arr = RaceScene.finalLapLabel;
				RaceScene.playerSlot.car = this.trackData;
				RaceScene.playerSlot.color = (Color)careerState.currentTyre.color;
				RaceScene.playerSlot.paintIndex = careerState.currentTyre.paintIndex;
				RaceScene.playerSlot.skinIndex = careerState.currentTyre.skinIndex;
				RaceScene.crashed = true;
				// Finds the player's car in GameConfig.carSpecs by reference equality and stores
				// its index. If no entry matches, lapCounter keeps its previous value.
				for (int i = 0; i < GameConfig.carSpecs.length; i++)
				{
					if ((CarSpec)RaceScene.playerSlot.car == GameConfig.carSpecs[i])
					{
						RaceScene.lapCounter = i;
					}
				}

				this.loadingLabel.enabled = true;
				this.loadingPanel.enabled = true;
			}
			// Saves after either branch, so the new cup or the cup-complete flags are persisted
			// straight away.
			saveCareerSafely();
		}

		if (s == this.buyButton)
		{
			// The target screen reads the career from the static set here, so it is set before
			// host.nextScreen changes.
			CarSelectScreen.pendingScreen = "career";
			CarSelectScreen.career = careerState;
			host.nextScreen = "carMenu";
		}

		if (s == this.upgradeButton)
		{
			UpgradeScreen.career = careerState;
			host.nextScreen = "upgradeMenu";
		}

		if (s == this.raceButton)
		{
			// isStarted is cleared first so that whichever way this goes, the round dialog can
			// show again on the next refresh.
			careerState.isStarted = false;
			if (retryPending)
			{
				retryPending = false;
				careerState.speed += 1;
				careerState.wins += 1;
				this.raceButton.setText(raceText);
				careerState.reset();
				refreshCareerView();
			}
			else
			{
				// Sets up the race from the current cup and round, then shows the loading panel.
				// update makes the actual screen switch a few frames later.
				RaceScene.cameraState = this.gameContext.rendererSets[careerState.difficulty].tracks[careerState.raceIndex];
				String[] arr = RaceScene.finalLapLabel;
				RaceScene.playerSlot.car = this.trackData;
				RaceScene.playerSlot.color = (Color)careerState.currentTyre.color;
				RaceScene.playerSlot.paintIndex = careerState.currentTyre.paintIndex;
				RaceScene.playerSlot.skinIndex = careerState.currentTyre.skinIndex;
				for (int i = 0; i < GameConfig.carSpecs.length; i++)
				{
					if ((CarSpec)RaceScene.playerSlot.car == GameConfig.carSpecs[i])
					{
						RaceScene.lapCounter = i;
					}
				}

				this.loadingLabel.enabled = true;
				this.loadingPanel.enabled = true;
			}
		}
	}

	/**
	 * Hides the loading panel and dialog before onFocus and refreshCareerView run, because the
	 * refresh may reopen the dialog and must not have that undone afterwards. Then it sizes the
	 * stat bars.
	 */
	@Override
	public final void reset()
	{
		this.frameCounter = 0;
		this.loadingLabel.enabled = false;
		this.loadingPanel.enabled = false;
		this.progressPanel.enabled = false;
		this.messageLabel.enabled = false;
		this.messageBox.enabled = false;
		this.nextButton.enabled = false;
		boolean cupComplete = careerState.isCupMode;
		this.raceButton.enabled = true;
		this.loadingPanel.color = Color.BLACK;
		this.progressPanel.color = Color.BLACK;
		this.nextButton.setText(Screen.getString(R.string.gen_next));
		RaceScene.hasGhostData = true;
		// With canSave false, unloadResources also unloads back2.jpg, cpanel.png and frame.jpg.
		RaceScene.canSave = false;
		onFocus();
		refreshCareerView();
		this.trackNameLabel.setText(this.trackData.carName);
		// Finds the range of each stat across all cars: damage, fuel and turn at upgrade levels 0
		// and 7, and boost at base ±0.05. Each bar is scaled within its range.
		float minDamage = Float.MAX_VALUE;
		float minFuel = Float.MAX_VALUE;
		float minTurn = Float.MAX_VALUE;
		float minBoost = Float.MAX_VALUE;
		float maxDamage = 0f;
		float maxFuel = 0f;
		float maxTurn = 0f;
		float maxBoost = 0f;

		for (int i = 0; i < GameConfig.carSpecs.length; i++)
		{
			if (minDamage > GameConfig.carSpecs[i].scaleDamage((byte)0)) minDamage = GameConfig.carSpecs[i].scaleDamage((byte)0);
			if (minFuel > GameConfig.carSpecs[i].scaleFuel((byte)0)) minFuel = GameConfig.carSpecs[i].scaleFuel((byte)0);
			if (minTurn > GameConfig.carSpecs[i].scaleTurn((byte)0)) minTurn = GameConfig.carSpecs[i].scaleTurn((byte)0);
			if (minBoost > GameConfig.carSpecs[i].baseBoost - 0.05f) minBoost = GameConfig.carSpecs[i].baseBoost - 0.05f;
			if (maxDamage < GameConfig.carSpecs[i].scaleDamage((byte)7)) maxDamage = GameConfig.carSpecs[i].scaleDamage((byte)7);
			if (maxFuel < GameConfig.carSpecs[i].scaleFuel((byte)7)) maxFuel = GameConfig.carSpecs[i].scaleFuel((byte)7);
			if (maxTurn < GameConfig.carSpecs[i].scaleTurn((byte)7)) maxTurn = GameConfig.carSpecs[i].scaleTurn((byte)7);
			if (maxBoost < GameConfig.carSpecs[i].baseBoost + 0.05f) maxBoost = GameConfig.carSpecs[i].baseBoost + 0.05f;
		}

		String xtagA = this.trackData.tagA;
		String tagB = this.trackData.accelGrade;
		// Maps the value into levels 1 to 10 as (int)(fraction * 9) + 1. A car exactly halfway
		// gets (int)4.5 + 1 = 5, and at the top of the range it gets 10.
		int damageLevel = (int)((this.trackData.scaleDamage(careerState.gearLevels[0]) - minDamage) / (maxDamage - minDamage) * 9f) + 1;
		int fuelLevel = (int)((this.trackData.scaleFuel(careerState.engineLevels[0]) - minFuel) / (maxFuel - minFuel) * 9f) + 1;
		int turnLevel = (int)((this.trackData.scaleTurn(careerState.tyreGrip[0]) - minTurn) / (maxTurn - minTurn) * 9f) + 1;
		int boostLevel = (int)((this.trackData.baseBoost - minBoost) / (maxBoost - minBoost) * 9f) + 1;
		// Bar width is level / 10 of 16% of the screen width. Level 5 on an 800-wide screen gives
		// 0.5 * 128 = 64. Speed shows damage, handling shows fuel, accel shows turn and stability
		// shows boost.
		this.speedBar.sizeXScale = damageLevel / 10f * (screenWidth * 0.16f);
		this.handleBar.sizeXScale = fuelLevel / 10f * (screenWidth * 0.16f);
		this.accelBar.sizeXScale = turnLevel / 10f * (screenWidth * 0.16f);
		this.stabBar.sizeXScale = boostLevel / 10f * (screenWidth * 0.16f);
	}

	/**
	 * Runs once per frame. It turns the car and platform by 0.5 each, counts the loading delay,
	 * switches to the race and rebuilds the shadow quad.
	 */
	@Override
	public final void update()
	{
		if (this.carModel != null)
		{
			this.carModel.sizeZ += 0.5f;
			// Only the car angle wraps at 360; platformNode.sizeZ keeps growing.
			if (this.carModel.sizeZ >= 360f) this.carModel.sizeZ = 0f;
		}

		if (this.platformNode != null)
		{
			this.platformNode.sizeZ += 0.5f;
		}

		// The counter starts at 0 from reset and goes up once per frame while the panel shows, so
		// the switch happens on the 12th frame after the panel appears, when the counter is 11.
		if (this.loadingPanel.enabled && this.frameCounter > 10)
		{
			// The race screen reads these statics, so they are all set before host.nextScreen
			// changes.
			RaceScene.pendingCup = "career";
			RaceScene.initialized2 = true;
			RaceScene.carController = careerState;
			host.nextScreen = "racing";
		}
		else if (this.loadingPanel.enabled)
		{
			this.frameCounter += 1;
		}


		// Project the wheel positions onto the ground to build the shadow quad
		shadowNode.enabled = true;
		float sinA = this.carModel.sizeY;
		float cosA = this.carModel.sizeW;
		float sinB = this.carModel.sizeZ;
		float groundTop = this.carModel.posY + this.carModel.height;
		// The ground level is the lower of the car's posY and floorHeight. topOffset is the car
		// top's height above it, and a quarter of that sets how far the shadow is pushed along the
		// light direction.
		float cosB = this.carModel.posY < this.carModel.floorHeight ? this.carModel.posY : this.carModel.floorHeight;
		float topOffset = groundTop - cosB;
		float yOffset = topOffset * 0.25f;
		// Subtracting the front wheel pivot height from each vertex brings the shadow corners down
		// to the ground.
		float wheelOffset = this.carModel.frontWheels.pivotY - cosB;
		shadowNode.sizeY = this.carModel.sizeY;
		shadowNode.sizeZ = this.carModel.sizeZ;
		shadowNode.sizeW = this.carModel.sizeW;
		// The car's sizeY, sizeZ and sizeW are the rotation inputs, so the wheel pivots follow the
		// turntable angle.
		TrigTable.rotateEulerFast(sinA, sinB, cosA, this.carModel.frontWheels.pivotX, this.carModel.frontWheels.pivotY, this.carModel.frontWheels.pivotZ, this.vertsC);
		TrigTable.rotateEulerFast(sinA, sinB, cosA, this.carModel.rearWheels.pivotX, this.carModel.rearWheels.pivotY, this.carModel.rearWheels.pivotZ, this.vertsB);
		TrigTable.rotateEulerFast(sinA, sinB, cosA, this.carModel.steerWheels.pivotX, this.carModel.steerWheels.pivotY, this.carModel.steerWheels.pivotZ, this.vertsD);
		TrigTable.rotateEulerFast(sinA, sinB, cosA, this.carModel.driveWheels.pivotX, this.carModel.driveWheels.pivotY, this.carModel.driveWheels.pivotZ, this.vertsA);
		// The lift above the ground grows with |sizeY| + |sizeW|, capped at 20. That gives
		// depthOffset from 0.005 up to 0.085; for example, a sum of 10 gives 0.045.
		float centerOffset = Math.abs(sinA) + Math.abs(cosA);
		if (centerOffset > 20f) centerOffset = 20f;

		float depthOffset = centerOffset * 0.004f;
		depthOffset += 0.005f;
		float[] lightDir = SceneNode.lightDirection;
		// Each corner is the car position plus its rotated pivot times 2.1, offset by the light
		// direction times yOffset. The x component subtracts lightDir[0] while the z component
		// adds lightDir[2].
		float vlFront = this.carModel.posX + this.vertsA[0] * 2.1f - lightDir[0] * yOffset;
		float vtFront = this.vertsA[1] - wheelOffset + depthOffset;
		float vrFront = this.carModel.posZ + this.vertsA[2] * 2.1f + lightDir[2] * yOffset;
		float vlBack = this.carModel.posX + this.vertsD[0] * 2.1f - lightDir[0] * yOffset;
		float vtBack = this.vertsD[1] - wheelOffset + depthOffset;
		float vrBack = this.carModel.posZ + this.vertsD[2] * 2.1f + lightDir[2] * yOffset;
		float vlLeft = this.carModel.posX + this.vertsB[0] * 2.1f - lightDir[0] * yOffset;
		float vtLeft = this.vertsB[1] - wheelOffset + depthOffset;
		float vrLeft = this.carModel.posZ + this.vertsB[2] * 2.1f + lightDir[2] * yOffset;
		float vlRight = this.carModel.posX + this.vertsC[0] * 2.1f - lightDir[0] * yOffset;
		float vtRight = this.vertsC[1] - wheelOffset + depthOffset;
		float vrRight = this.carModel.posZ + this.vertsC[2] * 2.1f + lightDir[2] * yOffset;
		// If the corners average above the car top, all four are lowered by that excess so their
		// mean sits at groundTop.
		float avgRiseA = (vtFront + vtBack + vtLeft + vtRight) * 0.25f - groundTop;
		if (avgRiseA > 0f)
		{
			vtFront -= avgRiseA;
			vtBack -= avgRiseA;
			vtLeft -= avgRiseA;
			vtRight -= avgRiseA;
		}

		// Writes two triangles, (A, D, C) and (A, C, B), where A is driveWheels, D is steerWheels,
		// C is frontWheels and B is rearWheels. That is 18 floats, so vertexData must hold at
		// least 18.
		float[] verts = shadowNode.vertexData;
		int idx=0;
		verts[idx++]=vlFront;
		verts[idx++]=vtFront;
		verts[idx++]=vrFront;
		verts[idx++]=vlBack;
		verts[idx++]=vtBack;
		verts[idx++]=vrBack;
		verts[idx++]=vlRight;
		verts[idx++]=vtRight;
		verts[idx++]=vrRight;
		verts[idx++]=vlFront;
		verts[idx++]=vtFront;
		verts[idx++]=vrFront;
		verts[idx++]=vlRight;
		verts[idx++]=vtRight;
		verts[idx++]=vrRight;
		verts[idx++]=vlLeft;
		verts[idx++]=vtLeft;
		verts[idx]=vrLeft;
	}

	@Override
	public final void loadResources()
	{
		// Makes the four layers that setScene places in slots 0 to 3: backdrop, 3D world, overlay
		// widgets and the message dialog. worldGroup is the only one built with 1, and it supplies
		// the camera.
		this.rootScene= new GlRootStage(0);
		this.overlayGroup= new GlRootStage(0);
		this.buttonGroup= new GlRootStage(0);
		this.worldGroup= new GlRootStage(1);

		ImageTexture btnMaterial;
		// A failed texture load is printed and rethrown as GameException, so the screen never
		// builds with missing textures.
		try
		{
			for (int slot = 0; slot < this.slotFrames.length; slot++)
			{
				this.slotFrames[slot].bounds = ResourceManager.loadTexture("life.png");
			}

			this.backdrop.bounds = ResourceManager.loadTexture("back2.jpg");
			btnMaterial = ResourceManager.loadTexture("bts.png");
		}
		catch (Exception err)
		{
			err.printStackTrace();
			throw new GameException(err);
		}

		this.rootScene.addNode(this.backdrop);
		this.overlayGroup.addNode(this.carNameLabel);
		this.overlayGroup.addNode(this.creditsLabel);
		this.overlayGroup.addNode(this.trackNameLabel);
		this.overlayGroup.addNode(this.armorLabel);
		this.overlayGroup.addNode(this.cupBadge);
		this.overlayGroup.addNode(this.infoLine1);
		this.overlayGroup.addNode(this.infoLine2);
		this.overlayGroup.addNode(this.infoLine3);
		this.overlayGroup.addNode(this.exitButton);
		this.overlayGroup.addNode(this.raceButton);
		this.overlayGroup.addNode(this.nextCupButton);
		this.overlayGroup.addNode(this.upgradeButton);
		this.overlayGroup.addNode(this.buyButton);
		for (int slotIdx = 0; slotIdx < this.slotFrames.length; ++slotIdx)
		{
			this.overlayGroup.addNode(this.slotFrames[slotIdx]);
		}

		this.overlayGroup.addNode(this.statsPanel);
		this.overlayGroup.addNode(this.speedBar);
		this.overlayGroup.addNode(this.handleBar);
		this.overlayGroup.addNode(this.accelBar);
		this.overlayGroup.addNode(this.stabBar);
		this.overlayGroup.addNode(this.speedLabel);
		this.overlayGroup.addNode(this.handlingLabel);
		this.overlayGroup.addNode(this.accelLabel);
		this.overlayGroup.addNode(this.stabLabel);
		this.buttonGroup.addNode(this.progressPanel);
		this.buttonGroup.addNode(this.messageBox);
		this.buttonGroup.addNode(this.nextButton);
		this.buttonGroup.addNode(this.messageLabel);
		// The loading panel and label are added to the overlay after every other overlay node.
		this.overlayGroup.addNode(this.loadingPanel);
		this.overlayGroup.addNode(this.loadingLabel);
		this.exitButton.setStateImages(btnMaterial);
		this.raceButton.setStateImages(btnMaterial);
		this.buyButton.setStateImages(btnMaterial);
		this.upgradeButton.setStateImages(btnMaterial);
		this.nextCupButton.setStateImages(btnMaterial);
		this.nextButton.setStateImages(btnMaterial);
		this.exitButton.addListener(this);
		this.raceButton.addListener(this);
		this.nextCupButton.addListener(this);
		this.nextButton.addListener(this);
		this.upgradeButton.addListener(this);
		this.buyButton.addListener(this);
		// onFocus positions this camera, so onFocus depends on loadResources having run.
		this.camera = this.worldGroup.cameraObject;
		this.camera.setWideAngle();
		this.worldGroup.needsViewportUpdate = true;
		((SceneNode)this.sceneLight).specularColor = new float[] {-3000f, 4500f, -500f, 0f};
		((SceneNode)this.sceneLight).diffuseColor = new float[] {1f, 1f, 0.95f, 1f};
		((SceneNode)this.sceneLight).ambientColor = new float[] {1f, 1f, 0.95f, 1f};
		// The light is the first node in worldGroup; createObjects adds the car, platform and
		// shadow after it.
		this.worldGroup.addNode(this.sceneLight);
		setScene(0, this.rootScene);
		setScene(1, this.worldGroup);
		setScene(2, this.overlayGroup);
		setScene(3, this.buttonGroup);
		invalidateScenes();
		needsReload=true;
	}

	/**
	 * Needs careerState and the worldGroup from loadResources. It loads the chosen car with its
	 * skin, paint and shader, plus the platform, shadow and cup badges, wires the wheel groups
	 * used by the shadow and publishes the light direction.
	 */
	@Override
	public final void createObjects()
	{
		CarSpec[] team = GameConfig.carSpecs;
		this.trackData = team[careerState.bestCup];
		// Falls back to the configured player name when the career has none.
		if (careerState.playerName == null) careerState.playerName = this.gameContext.playerName;

		this.carNameLabel.setText(careerState.playerName);

		try
		{
			this.backdrop.bounds = ResourceManager.loadTexture("back2.jpg");
			// Difficulty 2, for example, shows cup3.jpg on the badge and preloads cup4.jpg.
			this.cupTexture = ResourceManager.loadTexture(cupImageNames[careerState.difficulty]);
			// cupImageNames has five entries. At difficulty 4 there is no next cup, so
			// nextCupTexture is null and unloadResources skips it.
			if(careerState.difficulty + 1 < 5 ){
				this.nextCupTexture = ResourceManager.loadTexture(cupImageNames[careerState.difficulty + 1]);
			}else {
				this.nextCupTexture = null;
			}
			this.cupBadge.bounds = this.cupTexture;
			this.statsPanel.bounds = ResourceManager.loadTexture("stats.png");
			this.worldGroup.rootCamera = ResourceManager.loadTexture("sky01.jpg");
			this.speedBar.bounds = ResourceManager.loadTexture("boost.jpg");
			this.handleBar.bounds = ResourceManager.loadTexture("boost.jpg");
			this.accelBar.bounds = ResourceManager.loadTexture("boost.jpg");
			this.stabBar.bounds = ResourceManager.loadTexture("boost.jpg");
			this.messageBox.bounds = ResourceManager.loadTexture("frame.jpg");
			this.platformModel = ResourceManager.loadObject(this.platformModel, "platform.jet", null, 0.24f);
			this.platformNode = this.platformModel.getInternalChild();
			this.platformNode.dirty = true;
			this.platformNode.visible = true;
			this.shadowNode = new BufferedEntity();
			this.shadowNode.shadowTexture = ResourceManager.loadTexture("shadow.png");
			careerState.currentTyre.car = this.trackData;
			int wtx = careerState.currentTyre.skinIndex;
			// A car with no thumbnail files counts as having one skin. An out-of-range skin index
			// becomes 0, and only skins above 0 pass thumbnailFiles[0] with the chosen file. With
			// 3 files, skin 2 loads files 0 and 2, while skin 5 loads with null thumbnails.
			int tireCount = this.trackData.thumbnailFiles == null ? 1 : this.trackData.thumbnailFiles.length;
			if (wtx >= tireCount) wtx = 0;

			String thumbnail = null;
			String highlight = null;
			if (wtx > 0 && wtx < tireCount)
			{
				thumbnail = this.trackData.thumbnailFiles[0];
				highlight = this.trackData.thumbnailFiles[wtx];
			}
			this.carModel = new AiDriver(0, 0, 0);
			this.carModel = (AiDriver)ResourceManager.loadObject(this.carModel, this.trackData.jetFile, thumbnail, highlight, null, 0.35f);
			this.carModel.finish();
			// Parts under "light_on" end up with setSelected(false), while "light_off" parts only
			// have their bounds refreshed.
			WidgetGroup bedLights = this.carModel.childrenWithPrefix("light_on");
			bedLights.markDirty();
			bedLights.updateBounds();
			WidgetGroup bedOff = this.carModel.childrenWithPrefix("light_off");
			bedOff.markDirty();
			bedOff.updateBounds();
			bedLights.setSelected(false);
			this.frontRightWheel = this.carModel.childrenWithPrefix("RFWheel");
			this.frontRightWheel.markDirty();
			this.frontRightWheel.updateBounds();
			this.frontRightWheel.layoutAll();
			this.frontRightWheel.setVisible(true);
			this.frontLeftWheel = this.carModel.childrenWithPrefix("LFWheel");
			this.frontLeftWheel.markDirty();
			this.frontLeftWheel.updateBounds();
			this.frontLeftWheel.layoutAll();
			this.frontLeftWheel.setVisible(true);
			this.rearLeftWheel = this.carModel.childrenWithPrefix("LBWheel");
			this.rearLeftWheel.markDirty();
			this.rearLeftWheel.updateBounds();
			this.rearRightWheel = this.carModel.childrenWithPrefix("RBWheel");
			this.rearRightWheel.markDirty();
			this.rearRightWheel.updateBounds();
			// The group is every part outside "others" and the four wheel prefixes. It goes to
			// leftWing, and the "others" group goes to rightWing.
			this.wheelsGroup = this.carModel.excludePrefixes(new String[] {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"});
			this.wheelsGroup.markDirty();
			this.wheelsGroup.invalidateLayout();
			this.wheelsGroup.setVisible(true);
			this.othersGroup = this.carModel.childrenWithPrefix("others");
			this.othersGroup.markDirty();
			this.othersGroup.invalidateLayout();
			this.othersGroup.setVisible(true);
			// Wheel groups go RF, LF, LB, RB to frontWheels, rearWheels, driveWheels and
			// steerWheels. The shadow in update reads them through these fields.
			this.carModel.leftWing = this.wheelsGroup;
			this.carModel.rightWing = this.othersGroup;
			this.carModel.frontWheels = this.frontRightWheel;
			this.carModel.rearWheels = this.frontLeftWheel;
			this.carModel.driveWheels = this.rearLeftWheel;
			this.carModel.steerWheels = this.rearRightWheel;

			Body primary = this.carModel.findAttachment("body");
			if (primary != null)
			{
				TextSprite sprite = primary.sprite;
				ShaderVariant dissolve = ShaderRegistry.cameraProgram;
				// With cameraProgram available, a targetLevel above 2 picks dissolveProgram and a
				// level of 1 or 2 picks cameraProgram. Both get the same listcolor pair. Without
				// cameraProgram, or at level 0 or below, the body gets no material.
				if (dissolve != null && this.gameContext.targetLevel > 2)
				{
					sprite.setMaterial(ShaderRegistry.dissolveProgram);
					sprite.listcolor = new float[] {0.75f, 1.08f};
				}
				else if (dissolve != null && this.gameContext.targetLevel > 0)
				{
					sprite.setMaterial(dissolve);
					sprite.listcolor = new float[] {0.75f, 1.08f};
				}
				else
				{
					sprite.setMaterial(null);
				}
			}

			this.carModel.setPivotForBones((Color)careerState.currentTyre.color);
			this.carModel.applyMetalMaterial(careerState.currentTyre.paintIndex, this.worldGroup.rootCamera);
			// sideSlip comes from the model's x extent, scaled by the same 0.7 applied to scaleY.
			float minHeight = this.carModel.minX;
			float maxHeight = this.carModel.maxX;
			this.carModel.scaleY *= 0.7f;
			this.carModel.sideSlip = (maxHeight - minHeight) * 0.7f;

			SceneNode2 rootModel = this.carModel;
			rootModel.enabled = true;
			this.worldGroup.addNode(rootModel);
		}
		catch (Exception err)
		{
			err.printStackTrace();
			throw new GameException(err);
		}

		// The shadow is finished after the try block and added last, after the platform, so it
		// joins the world after the car.
		this.shadowNode.finish();
		this.worldGroup.addNode(this.platformModel);
		this.worldGroup.addNode(this.shadowNode);
		// All six buttons share the same four uv rows, passed in a fixed order.
		float[] quadFrame = uvRow3;
		float[] knobFrame = uvRow1;
		float[] knobStateA = uvRow0;
		float[] knobStateB = uvRow2;
		this.exitButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		this.raceButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		this.upgradeButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		this.nextCupButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		this.nextButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		this.buyButton.setBuffers(quadFrame, knobFrame, knobStateA, knobStateB);
		float[] dirLight = new float[] {-((SceneNode)this.sceneLight).specularColor[0], -((SceneNode)this.sceneLight).specularColor[1], -((SceneNode)this.sceneLight).specularColor[2]};
		float renderLength = (float)Math.sqrt(dirLight[2] * dirLight[2] + (dirLight[1] * dirLight[1] + dirLight[0] * dirLight[0]));
		// Unit vector pointing away from the light position. (3000, -4500, 500) has length about
		// 5431, giving roughly (0.552, -0.829, 0.092). The shadow in update reads this, so
		// createObjects must run before the first frame.
		SceneNode.lightDirection = new float[] {dirLight[0] / renderLength, dirLight[1] / renderLength, dirLight[2] / renderLength};


		// Unlike lightDirection, this keeps the raw specularColor vector, neither negated nor
		// normalized.
		SceneNode.cameraOffset = new float[] {
			((SceneNode)this.sceneLight).specularColor[0], ((SceneNode)this.sceneLight).specularColor[1], ((SceneNode)this.sceneLight).specularColor[2]
		};
		needsReload=true;
	}

	@Override
	public final void onLowMemory()
	{
	}

	/**
	 * Unloads the textures that createObjects and loadResources named, plus every texture tag on
	 * the car and platform. It then detaches the car, shadow and platform from the world layer.
	 * The cupTexture.name2 lookup relies on createObjects having set cupTexture.
	 */
	@Override
	public final void unloadResources()
	{
		// Under Screen.lowMemory the model buffers are released too, not only the textures.
		if (Screen.lowMemory)
		{
			ResourceManager.releaseBuffers(this.carModel);
			ResourceManager.releaseBuffers(this.platformModel);
		}

		ResourceManager.unloadTextureByName("sky01.jpg");
		ResourceManager.unloadTextureByName("boost.jpg");
		ResourceManager.unloadTextureByName("stats.png");
		for (String tex : this.carModel.tags)
		{
			ResourceManager.unloadTextureByName(tex);
		}

		for (String tex : this.platformModel.tags)
		{
			ResourceManager.unloadTextureByName(tex);
		}

		if(!RaceScene.canSave)
		{
			ResourceManager.unloadTextureByName("back2.jpg");
			ResourceManager.unloadTextureByName("cpanel.png");
			ResourceManager.unloadTextureByName("frame.jpg");
		}
		ResourceManager.unloadTextureByName(this.cupTexture.name2);
		if (this.nextCupTexture != null) ResourceManager.unloadTextureByName(this.nextCupTexture.name2);

		// carModel and shadowNode are nulled, so onFocus and update need createObjects
		// again. platformModel is kept and passed back into loadObject.
		this.worldGroup.removeNode(this.carModel);
		this.carModel = null;
		this.worldGroup.removeNode(this.shadowNode);
		ResourceManager.unloadTextureByName(this.shadowNode.shadowTexture.name2);
		this.shadowNode = null;
		this.worldGroup.removeNode(this.platformModel);
		// Each button's reloadResources runs here during unload.
		this.exitButton.reloadResources();
		this.raceButton.reloadResources();
		this.nextCupButton.reloadResources();
		this.nextButton.reloadResources();
		this.upgradeButton.reloadResources();
		this.buyButton.reloadResources();
	}

	@Override
	public final void onDetach(UiNode s)
	{
	}

	@Override
	public final void onStep()
	{
	}

	@Override
	public final void onBegin()
	{
	}

	@Override
	public final void reloadResources()
	{
	}

	/**
	 * Shared by the exit button and the key handler.
	 */
	public final void openCareerMenu()
	{
		if (menuTarget == null)
		{
			menuTarget = "careerMenu";
		}

		host.nextScreen = menuTarget;
	}

	@Override
	public final void onKeyDown(KeyInput evt)
	{
		// Key code 4 does the same as the exit button.
		if (evt.getKeyCode()==4)
		{
			openCareerMenu();
		}
	}

	/**
	 * Fills in a missing player name, then saves the game data and the achievements. Any exception
	 * is dropped, so if saveGameData throws, saveAchievements is never reached and the caller
	 * carries on.
	 */
	public final void saveCareerSafely()
	{
		try
		{
			if (careerState.playerName == null) careerState.playerName = this.gameContext.playerName;

			GameManager.saveGameData();
			GameManager.saveAchievements();
		}
		catch (Exception ignored)
		{
		}
	}
}
