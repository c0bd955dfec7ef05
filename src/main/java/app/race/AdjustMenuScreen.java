/*
 * Lets the player tune the global `Screen.uiScale` within the range 0.9 to 1.0, then saves it as a
 * serialized "tvconfig" object and moves to the menu screen. `createObjects` loads the textures,
 * reads any saved config and applies its scale. `loadResources` builds one stage and registers
 * this screen as the accept button's listener. `onFocus` lays out every node from the current
 * screen size. Touches and keys change the shared static scale one 0.01 step at a time, and both
 * the accept button and any unlisted key go through `saveConfig`.
 */
package app.race;

import app.input.KeyInput;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.input.TouchEvent;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.settings.TvConfig;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;

import net.po.pequenosvelozesttrdemo.R;

public final class AdjustMenuScreen extends Scene implements NodeBehavior {
	public GlRootStage stage;
	/**
	 * Edge markers: this one sits at the left edge, vertically centred, and `markerTop` sits at
	 * the top edge, horizontally centred; `createObjects` assigns their textures.
	 */
	public SceneNode2 markerLeft = new SceneNode2(null, 0, 0, 0);
	public SceneNode2 markerTop = new SceneNode2(null, 0, 0, 0);
	public SceneNode2 invalidMarker = new SceneNode2(null, 0, 0, 0);
	public TextButton acceptButton = new TextButton(Screen.getString(R.string.gen_accept));
	public TextLabel adjustLabel = new TextLabel(Screen.getString(R.string.gen_adjustScreen), 0, 0);
	public TextLabel invalidAdjustLabel = new TextLabel(Screen.getString(R.string.gen_invalidAdjustScreen), 0, 0);
	/**
	 * Null until `createObjects` reads it or `saveConfig` creates it, so saving still works when
	 * the read failed.
	 */
	public TvConfig config = null;
	/**
	 * Static, and each construction resets it to "menu"; `saveConfig` uses it as the next screen.
	 */
	public static String menuName;

	public AdjustMenuScreen(GameContext context) {
		super(context);
		menuName = "menu";
	}

	@Override
	public final void onFocus() {
		adjustLabel.setPlacement(Screen.screenWidth * 0.2f, Screen.screenHeight * 0.28f, 0, 0);
		adjustLabel.setTextSize(Screen.screenHeight * 0.05f);
		invalidAdjustLabel.setPlacement(Screen.screenWidth * 0.3f, Screen.screenHeight * 0.67f, 0, 0);
		invalidAdjustLabel.setTextSize(Screen.screenHeight * 0.05f);
		// One sixth of 80% of the height: at 720 px this gives 96, so the button is 86.4 tall with
		// 48 px text.
		float step = (Screen.screenHeight * 0.8f) / 6;
		acceptButton.setPlacement(Screen.screenWidth * 0.7f, Screen.screenHeight * 0.8f, Screen.screenWidth * 0.25f, step * 0.9f);
		acceptButton.setTextSize(step * 0.5f);
		acceptButton.text.alignment = 2;
		float markerWidth = Screen.screenWidth * 0.12f;
		// Height is taken from the width too, so markers are square: at 1280 px wide each side is
		// 153.6 and `markerLeft` sits at y = 360 - 76.8 = 283.2 on a 720 px screen.
		float markerHeight = Screen.screenWidth * 0.12f;
		markerLeft.setPlacement(Screen.screenWidth * 0, Screen.screenHeight * 0.5f - markerHeight * 0.5f, markerWidth, markerHeight);
		markerTop.setPlacement(Screen.screenWidth * 0.5f - markerWidth * 0.5f, Screen.screenHeight * 0, markerWidth, markerHeight);
		invalidMarker.setPlacement(Screen.screenWidth * 0.2f, Screen.screenHeight * 0.65f, Screen.screenWidth * 0.08f, Screen.screenWidth * 0.08f);
	}

	@Override
	public final void onScreenTouch(TouchEvent event) {
		// touches above the accept row shrink (right half) or grow (left half) the screen scale, one
		// step a touch (on its down)
		if (event.getAction() == 0 && event.getY() < Screen.screenHeight * 0.8f) {
			if (event.getX() > Screen.screenWidth * 0.5) {
				Screen.uiScale -= 0.01f;
				// Clamping to the floor stops repeated taps: from 0.905 one step gives 0.895,
				// which is set back to 0.9.
				if (Screen.uiScale < 0.9f) {
					Screen.uiScale = 0.9f;
				}
			} else {
				Screen.uiScale += 0.01f;
				if (Screen.uiScale > 1.0f) {
					Screen.uiScale = 1.0f;
				}
			}
		}
	}

	@Override
	public final void onLowMemory() {
	}

	/**
	 * Reuses the loaded config when present, stores the current scale and writes it under
	 * "tvconfig"; a failed write is only printed.
	 */
	public final void saveConfig() {
		try {
			if (config == null)
				config = new TvConfig();
			config.scale = Screen.uiScale;
			ResourceManager.saveSerializable("tvconfig", null, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the screen switches even when the save throws.
		host.nextScreen = menuName;
	}

	@Override
	public final void onKeyDown(KeyInput key) {
		// Two key codes shrink like a right-half touch and two grow like a left-half touch; every
		// other key saves and leaves, acting like accept.
		if (key.getKeyCode() == 22 || key.getKeyCode() == 20) {
			Screen.uiScale -= 0.01f;
			if (Screen.uiScale < 0.9f) {
				Screen.uiScale = 0.9f;
			}
		} else if (key.getKeyCode() == 21 || key.getKeyCode() == 19) {
			Screen.uiScale += 0.01f;
			if (Screen.uiScale > 1.0f) {
				Screen.uiScale = 1.0f;
			}
		} else {
			saveConfig();
		}
	}

	@Override
	public final void unloadResources() {
		// Releases the two marker textures loaded in `createObjects`.
		ResourceManager.unloadTextureByName("circleMarker.png");
		ResourceManager.unloadTextureByName("invalidMarker.png");
		acceptButton.reloadResources();
	}

	@Override
	public final void onApply(UiNode button) {
		if (button == acceptButton) {
			saveConfig();
		}

	}

	@Override
	public final void onBegin() {
	}

	@Override
	public final void onStep() {
	}

	@Override
	public final void onDetach(UiNode node) {
	}

	@Override
	public final void reset() {
		// Restores the markers' horizontal scale before re-running the layout.
		markerLeft.scaleX = 1;
		markerTop.scaleX = 1;
		invalidMarker.scaleX = 1;
		onFocus();
	}

	@Override
	public final void reloadResources() {
	}

	@Override
	public final void update() {
	}

	@Override
	public final void loadResources() {
		stage = new GlRootStage(0);
		stage.addNode(invalidMarker);
		stage.addNode(markerTop);
		stage.addNode(markerLeft);
		stage.addNode(adjustLabel);
		stage.addNode(invalidAdjustLabel);
		stage.addNode(acceptButton);
		// Without this listener `onApply` never sees accept presses.
		acceptButton.addListener(this);
		setScene(0, stage);
		invalidateScenes();
		needsReload = true;
	}

	@Override
	public final void createObjects() {
		try {
			markerLeft.bounds = ResourceManager.loadTexture("circleMarker.png");
			markerTop.bounds = ResourceManager.loadTexture("circleMarker.png");
			invalidMarker.bounds = ResourceManager.loadTexture("invalidMarker.png");
			acceptButton.setStateImages(ResourceManager.loadTexture("bts.png"));
			acceptButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
			// A saved config overrides whatever scale is current; a null read falls back to a
			// default `TvConfig`. If an earlier texture load throws, config stays null and
			// `saveConfig` creates one later.
			config = (TvConfig) ResourceManager.readSerializable("tvconfig");
			if (config == null)
				config = new TvConfig();
			Screen.uiScale = config.scale;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
