/*
 * Runs the ghost selection step before a race: it shows the track name and the player's best time
 * for the current car grade and track, then starts the race. `onFocus` lays out every node from
 * the screen size, builds the best-time text and always puts focus back on the "Your Ghost" entry,
 * the only enabled one. Back, by button or one key code, returns to "carMenu". Accept only shows a
 * loading overlay; `update` then counts ten ticks, loads the player's own record into
 * `RaceScene.bestTimeRecord` when that entry is focused, and switches to "racing". `reset` clears
 * the tick count and overlay before re-running the layout.
 */
package app.race;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPOutputStream;

import app.input.KeyInput;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.cars.CarSpec;
import settings.SecondarySettings;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.records.BestTimeRecord;
import app.render.ImageTexture;
import app.shader.ShaderRegistry;
import app.ui.scene.ButtonGroup;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;

import net.po.pequenosvelozesttrdemo.R;

public final class GhostSelectScreen extends Scene implements NodeBehavior {

	/**
	 * Full-screen image on stage 0; `createObjects` sets its texture.
	 */
	public SceneNode2 background;
	public SceneNode2 frame;

	/**
	 * Hidden by `reset` and shown by Accept; while its `enabled` flag is set, `update` counts
	 * toward the race start.
	 */
	public Quad loadingOverlay;
	public TextLabel loadingLabel;

	public TextButton backButton;

	public TextButton acceptButton;

	public GhostSelectScreen(GameContext context) {
		super(context);
		this.background = new SceneNode2(null, 0, 0, 0);
		// Pads each time part to two digits, so 5 becomes "05".
		this.timeFormat = new DecimalFormat("00");
		this.headerLabel = new TextLabel("", 0, 0);
		this.controlPanel = new SceneNode2();
		this.readyTicks = 0;
		this.loadingOverlay = new Quad(1, 1);
		this.loadingLabel = new TextLabel(Screen.getString(R.string.gen_loading_wait), 0, 0);
		this.backButton = new TextButton(Screen.getString(R.string.gen_back), 200.0F, 30.0F);
		this.acceptButton = new TextButton(Screen.getString(R.string.gen_accept), 200.0F, 30.0F);
		this.titleLabel = new TextLabel("Ghost Selection", 0, 0);
		this.trackLabel = new TextLabel("Track", 0, 0);
		this.ghostList = new ButtonGroup();
		this.onlineGhostsButton = new TextButton("Online Ghosts", 0, 0);
		yourGhostButton = new TextButton("Your Ghost", 0, 0);
		slotButton1 = new TextButton("-", 0, 0);
		slotButton2 = new TextButton("-", 0, 0);
		slotButton3 = new TextButton("-", 0, 0);
		this.frame = new SceneNode2();
		// The context is cast to `GameManager`; any other context type throws `ClassCastException`
		// here.
		this.gameRef = ((GameManager) context).config;
	}

	@Override
	public final void onFocus() {
		this.background.sizeXScale = Screen.screenWidth;
		this.background.sizeYScale = Screen.screenHeight;
		this.background.posX = 0.0F;
		this.background.posY = 0.0F;
		this.controlPanel.sizeXScale = Screen.screenWidth * 0.46F;
		this.controlPanel.sizeYScale = Screen.screenHeight * 0.45F;
		this.controlPanel.posX = Screen.screenWidth * 0.6F;
		// The negative y places the panel partly above the top edge.
		this.controlPanel.posY = (-Screen.screenHeight) * 0.225F;
		this.headerLabel.setTextSize(Screen.screenHeight * 0.08F);
		this.headerLabel.posX = Screen.screenWidth * 0.8F;
		this.headerLabel.posY = Screen.screenHeight * 0.1F;
		this.headerLabel.alignment = 2;
		Color color = GameConfig.defaultColor;
		this.onlineGhostsButton.enabled = false;
		// Focus always returns to the own-ghost entry, and the online and slot buttons are
		// disabled, so that entry is the only one enabled.
		this.ghostList.setFocusedChild(this.yourGhostButton);
		this.yourGhostButton.enabled = true;
		this.slotButton1.enabled = false;
		this.slotButton2.enabled = false;
		this.slotButton3.enabled = false;
		this.titleLabel.setTextSize(Screen.screenHeight * 0.12F);
		this.titleLabel.posX = Screen.screenWidth * 0.5F;
		// The title's y equals its text size, so content starts at twice that size: at 720 px
		// high, text is 86.4, `contentTop` is 172.8 and `rowHeight` is (720 - 172.8) / 8 = 68.4.
		this.titleLabel.posY = this.titleLabel.textSize;
		this.titleLabel.alignment = 2;
		this.titleLabel.setText("Ghost Selection " + (RaceScene.initialized2 ? "(Iso)" : ""));
		this.loadingLabel.setTextSize(Screen.screenHeight * 0.12F);
		this.loadingLabel.posX = Screen.screenWidth * 0.5F;
		this.loadingLabel.posY = Screen.screenHeight * 0.5F;
		this.loadingLabel.alignment = 2;
		this.loadingOverlay.sizeXScale = Screen.screenWidth;
		this.loadingOverlay.sizeYScale = Screen.screenHeight;
		this.loadingOverlay.scaleX = 0.6F;
		float contentTop = this.titleLabel.posY + this.titleLabel.textSize;
		float rowHeight = (Screen.screenHeight - contentTop) / 8.0F;
		this.frame.posX = 0.0F;
		// The frame starts 5% of the height above the content and its height adds that 5% back, so
		// its bottom edge always lands exactly at the screen bottom.
		this.frame.posY = contentTop - Screen.screenHeight * 0.05F;
		this.frame.sizeXScale = Screen.screenWidth;
		this.frame.sizeYScale = Screen.screenHeight - contentTop + Screen.screenHeight * 0.05F;
		this.trackLabel.posX = Screen.screenWidth * 0.05F;
		this.trackLabel.posY = contentTop;
		this.trackLabel.sizeYScale = 0.9F * rowHeight;
		this.trackLabel.sizeXScale = Screen.screenWidth * 0.95F;
		this.trackLabel.setText(RaceScene.cameraState.name);
		this.trackLabel.setTextSize(Screen.screenHeight * 0.09F);
		this.onlineGhostsButton.posX = Screen.screenWidth * 0.5F;
		this.onlineGhostsButton.posY = contentTop;
		this.onlineGhostsButton.sizeYScale = Screen.screenHeight * 0.12F;
		this.onlineGhostsButton.sizeXScale = Screen.screenWidth * 0.4F;
		this.onlineGhostsButton.setTextSize(Screen.screenHeight * 0.07F);
		this.ghostList.posX = Screen.screenWidth * 0.1F;
		this.ghostList.posY = contentTop + rowHeight * 2.0F;
		this.ghostList.sizeXScale = Screen.screenWidth * 0.8F;
		this.ghostList.sizeYScale = rowHeight * 4.0F;
		this.yourGhostButton.posX = Screen.screenWidth * 0.1F;
		// The entries form a two-by-two grid, with columns at 10% and 60% of the width and rows at
		// 1.3 and 2.6 row heights; each entry is 1.3 rows tall, so the rows touch.
		this.yourGhostButton.posY = contentTop + rowHeight * 1.3F;
		this.yourGhostButton.sizeXScale = Screen.screenWidth * 0.3F;
		this.yourGhostButton.sizeYScale = 1.3F * rowHeight;
		this.yourGhostButton.text.alignment = 2;
		this.yourGhostButton.text.setTextSize(rowHeight * 0.6F);
		this.slotButton1.posX = Screen.screenWidth * 0.1F;
		this.slotButton1.posY = contentTop + rowHeight * 2.6F;
		this.slotButton1.sizeXScale = Screen.screenWidth * 0.3F;
		this.slotButton1.sizeYScale = 1.3F * rowHeight;
		this.slotButton1.text.alignment = 2;
		this.slotButton1.text.setTextSize(rowHeight * 0.6F);
		this.slotButton2.posX = Screen.screenWidth * 0.6F;
		this.slotButton2.posY = contentTop + rowHeight * 1.3F;
		this.slotButton2.sizeXScale = Screen.screenWidth * 0.3F;
		this.slotButton2.sizeYScale = 1.3F * rowHeight;
		this.slotButton2.text.alignment = 2;
		this.slotButton2.text.setTextSize(rowHeight * 0.6F);
		this.slotButton3.posX = Screen.screenWidth * 0.6F;
		this.slotButton3.posY = contentTop + rowHeight * 2.6F;
		this.slotButton3.sizeXScale = Screen.screenWidth * 0.3F;
		this.slotButton3.sizeYScale = 1.3F * rowHeight;
		this.slotButton3.text.alignment = 2;
		this.slotButton3.text.setTextSize(rowHeight * 0.6F);
		this.backButton.posX = Screen.screenWidth * 0.02F;
		// Back and Accept share a bottom row starting at 85% of the height and 12% tall, ending at
		// 97%.
		this.backButton.posY = Screen.screenHeight - Screen.screenHeight * 0.15F;
		this.backButton.sizeYScale = Screen.screenHeight * 0.12F;
		this.backButton.sizeXScale = Screen.screenWidth * 0.3F;
		this.backButton.setTextSize(Screen.screenHeight * 0.07F);
		this.acceptButton.posX = Screen.screenWidth * 0.68F;
		this.acceptButton.posY = Screen.screenHeight - 0.15F * Screen.screenHeight;
		this.acceptButton.sizeYScale = Screen.screenHeight * 0.12F;
		this.acceptButton.sizeXScale = Screen.screenWidth * 0.3F;
		this.acceptButton.setTextSize(Screen.screenHeight * 0.07F);
		this.onlineGhostsButton.text.alignment = 2;
		this.backButton.text.alignment = 2;
		this.acceptButton.text.alignment = 2;
		String grade = ((CarSpec) RaceScene.playerSlot.car).speedGrade;
		BestTimeRecord record = null;
		try {
			// The record key is the car's speed grade, "_" and the track id, e.g. "B_3"; any load
			// failure leaves the record null.
			record = (BestTimeRecord) ResourceManager.loadSerializable(((CarSpec) RaceScene.playerSlot.car).speedGrade + "_" + RaceScene.cameraState.trackId, "/Android/data/net.po.pequenosvelozes/files/",
					BestTimeRecord.class);
		} catch (Exception exception) {
			// no saved record: the time stays zero
		}
		long time = 0L;
		if (record != null)
			time = record.time;
		// Splits milliseconds into parts: 83456 gives 1 minute, (83456 - 60000) / 1000 = 23
		// seconds and (83456 - 23000 - 60000) / 10 = 45 hundredths, shown as "01:23:45".
		long minutes = time / 60000L;
		long minuteMillis = 60000L * minutes;
		long seconds = (time - minuteMillis) / 1000L;
		long hundredths = (time - 1000L * seconds - minuteMillis) / 10L;
		String mode = "";
		// Grades A, B and C get a label; any other grade leaves the label empty.
		if ("A".equals(((CarSpec) RaceScene.playerSlot.car).speedGrade))
			mode = "(Expert)";
		if ("B".equals(((CarSpec) RaceScene.playerSlot.car).speedGrade))
			mode = "(Racer)";
		if ("C".equals(((CarSpec) RaceScene.playerSlot.car).speedGrade))
			mode = "(Novice)";
		// Dashes appear when there is no record and also when the time is below 10 ms, since 5 ms
		// gives all three parts zero.
		if (minutes == 0L && seconds == 0L && hundredths == 0L) {
			this.yourGhostButton.setText("Your Ghost " + mode + "\n   --:--:--");
		} else {
			String minutesText = this.timeFormat.format(minutes);
			String secondsText = this.timeFormat.format(seconds);
			String hundredthsText = this.timeFormat.format(hundredths);
			this.yourGhostButton.setText("Your Ghost " + mode + "\n    " + minutesText + ":" + secondsText + ":" + hundredthsText);
		}
	}

	@Override
	public final void onApply(UiNode node) {
		// Both checks run independently; Back only sets the next screen.
		if (node == this.backButton)
			host.nextScreen = "carMenu";
		// Accept does not switch screens here; it only shows the overlay, and update counts
		// the ticks before the race starts.
		if (node == this.acceptButton) {
			this.loadingLabel.enabled = true;
			this.loadingOverlay.enabled = true;
		}

	}

	@Override
	public final void reset() {
		this.readyTicks = 0;
		this.loadingLabel.enabled = false;
		this.loadingOverlay.enabled = false;
		// Restores the overlay colour along with hiding it, so each visit starts from the same
		// look.
		this.loadingOverlay.color = Color.BLACK;
		this.onFocus();
	}

	@Override
	public final void update() {
		// Ticks 0 to 9 only increment; at 10 the race starts. Nothing here resets the counter;
		// only `reset` sets it back to 0.
		if (this.loadingOverlay.enabled) {
			// the race starts once the loading overlay has been shown for ten steps
			if (this.readyTicks == 10) {
				// Cleared first, so a failed load or a focused entry other than the own ghost
				// leaves the race with no record.
				RaceScene.bestTimeRecord = null;
				try {
					BestTimeRecord ghost = new BestTimeRecord();
					// For any entry other than the own ghost, `bestTimeRecord` is never assigned
					// in this branch and stays null.
					if (this.ghostList.currentChild() != this.yourGhostButton) {
						TextButton slot1 = this.slotButton1;
						TextButton slot2 = this.slotButton2;
						TextButton slot3 = this.slotButton3;
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						SecondarySettings savedConfig = (SecondarySettings) ResourceManager.loadSerializable("config2", "/Android/data/net.po.pequenosvelozes/files/", SecondarySettings.class);
						ghost.trackId = RaceScene.cameraState.trackId;
						ghost.laps = RaceScene.lapCounter;
						ObjectOutputStream objectStream = new ObjectOutputStream(new GZIPOutputStream(bytes));
						objectStream.writeObject(ghost);
						objectStream.close();
						new ByteArrayInputStream(bytes.toByteArray());
					} else {
						// Uses the same key as `onFocus`, so the record loaded matches the time
						// shown on the button.
						RaceScene.bestTimeRecord = (BestTimeRecord) ResourceManager.loadSerializable(((CarSpec) RaceScene.playerSlot.car).speedGrade + "_" + RaceScene.cameraState.trackId, "/Android/data/net.po.pequenosvelozes/files/",
								BestTimeRecord.class);
					}
				} catch (Exception exception) {
					// A failed load still starts the race, just with no record.
					RaceScene.bestTimeRecord = null;
				}
				ShaderRegistry shaders = EngineRenderer.shaderRegistry;
				// The switch to "racing" happens whether or not a record loaded.
				host.nextScreen = "racing";

				return;
			}

			this.readyTicks = this.readyTicks + 1;
		}

	}

	@Override
	public final void loadResources() {
		// Two stages: `root` holds the background at scene 0, and `listPanel` holds everything
		// else at scene 1, with the loading overlay and its label added last.
		this.root = new GlRootStage(0);
		this.listPanel = new GlRootStage(0);
		ImageTexture buttonTexture;
		// A failed texture load is rethrown as `GameException`, so `buttonTexture` is always
		// assigned after this block.
		try {
			ResourceManager.loadTexture("right.png");
			ResourceManager.loadTexture("left.png");
			buttonTexture = ResourceManager.loadTexture("bts.png");
			ImageTexture defaultImage = ResourceManager.loadTexture("bt2.png");
			ImageTexture focusedImage = ResourceManager.loadTexture("bt2p.png");
			this.yourGhostButton.setFocusedImage(focusedImage);
			this.yourGhostButton.setDefaultImage(defaultImage);
			this.slotButton1.setFocusedImage(focusedImage);
			this.slotButton1.setDefaultImage(defaultImage);
			this.slotButton2.setFocusedImage(focusedImage);
			this.slotButton2.setDefaultImage(defaultImage);
			this.slotButton3.setFocusedImage(focusedImage);
			this.slotButton3.setDefaultImage(defaultImage);
			// The group holds all four entries; the slot buttons are also added to `listPanel`
			// directly, while `yourGhostButton` is reached only through the group.
			this.ghostList.addChild(this.yourGhostButton);
			this.ghostList.addChild(this.slotButton1);
			this.ghostList.addChild(this.slotButton2);
			this.ghostList.addChild(this.slotButton3);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new GameException(exception);
		}

		this.root.addNode(this.background);
		this.listPanel.addNode(this.frame);
		this.listPanel.addNode(this.controlPanel);
		this.listPanel.addNode(this.titleLabel);
		this.listPanel.addNode(this.headerLabel);
		this.listPanel.addNode(this.trackLabel);
		this.listPanel.addNode(this.ghostList);
		this.listPanel.addNode(this.slotButton1);
		this.listPanel.addNode(this.slotButton2);
		this.listPanel.addNode(this.slotButton3);
		this.listPanel.addNode(this.backButton);
		this.listPanel.addNode(this.acceptButton);
		Color color = GameConfig.defaultColor;
		this.listPanel.addNode(this.loadingOverlay);
		this.listPanel.addNode(this.loadingLabel);
		this.backButton.setStateImages(buttonTexture);
		this.acceptButton.setStateImages(buttonTexture);
		this.onlineGhostsButton.setStateImages(buttonTexture);
		// Every button registers this screen, including disabled ones, but `onApply` reacts only
		// to Back and Accept.
		this.backButton.addListener(this);
		this.acceptButton.addListener(this);
		this.onlineGhostsButton.addListener(this);
		this.yourGhostButton.addListener(this);
		this.slotButton1.addListener(this);
		this.slotButton2.addListener(this);
		this.slotButton3.addListener(this);
		this.setScene(0, this.root);
		this.setScene(1, this.listPanel);
		this.invalidateScenes();
		this.needsReload = true;
	}

	@Override
	public final void createObjects() {
		// The header shows the player name from the shared game config.
		this.headerLabel.setText(this.gameRef.playerName);

		try {
			// Failures here are swallowed, so a missing texture leaves that node's bounds
			// unchanged.
			this.backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			this.acceptButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			this.onlineGhostsButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			this.background.bounds = ResourceManager.loadTexture("back.jpg");
			this.frame.bounds = ResourceManager.loadTexture("frame.jpg");
			this.controlPanel.bounds = ResourceManager.loadTexture("cpanel.png");
		} catch (Exception exception) {
		}

	}

	@Override
	public final void unloadResources() {
		// Releases the three textures assigned in `createObjects`.
		ResourceManager.unloadTextureByName("back.jpg");
		ResourceManager.unloadTextureByName("frame.jpg");
		ResourceManager.unloadTextureByName("cpanel.png");
		this.backButton.reloadResources();
		this.acceptButton.reloadResources();
		this.onlineGhostsButton.reloadResources();
	}

	@Override
	public final void reloadResources() {
	}

	@Override
	public final void onKeyDown(KeyInput key) {
		// This one key code acts like the Back button.
		if (key.getKeyCode() == 4)
			host.nextScreen = "carMenu";

	}

	@Override
	public final void onScreenTouch(TouchEvent event) {
	}

	@Override
	public final void onLowMemory() {
	}

	@Override
	public final void onDetach(UiNode uiNode) {
	}

	@Override
	public final void onBegin() {
	}

	@Override
	public final void onStep() {
	}

	public GlRootStage root;
	public GlRootStage listPanel;
	public TextLabel titleLabel;
	public TextLabel trackLabel;
	public TextLabel headerLabel;
	public DecimalFormat timeFormat;
	public SceneNode2 controlPanel;
	public GameConfig gameRef;
	public ButtonGroup ghostList;
	public TextButton onlineGhostsButton;
	public TextButton yourGhostButton;
	public TextButton slotButton1;
	public TextButton slotButton2;
	public TextButton slotButton3;
	/**
	 * Ticks counted since Accept while the overlay is shown; it reaches at most 10 before the
	 * screen switches.
	 */
	public int readyTicks;
}
