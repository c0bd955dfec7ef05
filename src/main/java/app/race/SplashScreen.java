/*
 * Shows two logos and a credits label, animating the logos through scaleX, then hands off to the
 * screen named in nextScreen. The constructor restores Screen.uiScale from the saved tvconfig.
 * loadResources loads the logo textures and sounds and starts the music. reset zeros the counter
 * and scales before onFocus lays things out. update then grows and shrinks the logos and, after 3
 * * Screen.frameRate calls, writes nextScreen into host.nextScreen. A touch or non-back key does
 * that at once, and back asks the host to exit.
 */
package app.race;

import android.view.KeyEvent;

import app.input.KeyInput;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.settings.TvConfig;
import app.ui.scene.GlRootStage;
import audio.AudioSource;
import audio.SoundManager;
import game.Defaults;

import net.po.pequenosvelozesttrdemo.R;

/**
 * Shows the publisher and game logos with a fade animation, preloads a few
 * sounds and starts the menu music, then moves on to the next screen.
 */
public final class SplashScreen extends Scene{

	public GlRootStage layer;
	
	/**
	 * Both sprites start with no texture; loadResources assigns it.
	 */
	public SceneNode2 publisherSprite = new SceneNode2(null, 0f, 0f, 0f);
	public SceneNode2 logoSprite = new SceneNode2(null, 0f, 0f, 0f);
	public TextLabel creditsLabel = new TextLabel(Screen.getString(R.string.gen_gameBy), 0f, 0f);
	
	public int frameCount = 0;
	/**
	 * Set to "menu" in the constructor. Timeout, touch and key each copy it into host.nextScreen.
	 */
	public String nextScreen;

	/**
	 * Loads the saved tvconfig. Any exception, or a null result, leaves Screen.uiScale as it
	 * was.
	 */
	public SplashScreen(GameContext host){
		super(host);

		//reload device config
		TvConfig loaded;
		try {
			loaded = (TvConfig) ResourceManager.readSerializable("tvconfig");
			if (loaded != null)  Screen.uiScale = loaded.scale;
		} catch (Exception e) {}

		int frameUnit = Screen.frameRate;
		nextScreen = "menu";
	}
	
	@Override
	public final void onFocus(){
		// Sprite sizes come from the width alone, so each logo is square. Example: at 1280x720 the
		// publisher logo is 448 wide with posX 512 - 224 = 288 and posY 324 - 224 = 100. posY uses
		// sizeXScale, which equals the height here.
		float maxWidth = Screen.screenWidth;
		
		publisherSprite.sizeXScale = 0.35f * maxWidth;
		publisherSprite.sizeYScale = 0.35f * maxWidth;
		logoSprite.sizeXScale = 0.2f * maxWidth;
		logoSprite.sizeYScale = 0.2f * maxWidth;
		
		creditsLabel.posX = 0.1f * maxWidth;
		creditsLabel.posY = 0.05f * Screen.screenHeight;
		creditsLabel.setTextSize(0.1f * Screen.screenHeight);
		
		publisherSprite.posX = 0.4f * maxWidth - (publisherSprite.sizeXScale*0.5f);
		logoSprite.posX = 0.8f * maxWidth - (logoSprite.sizeXScale*0.5f);
		publisherSprite.posY = 0.45f * Screen.screenHeight - (publisherSprite.sizeXScale*0.5f);
		logoSprite.posY = 0.85f * Screen.screenHeight - (logoSprite.sizeXScale*0.5f);
	}
	
	@Override
	public final void onStop(){}
	
	/**
	 * Runs once per call. Logos fade in during the first Screen.frameRate calls and fade out after
	 * 2 units, and the scene switches at 3 units.
	 */
	@Override
	public final void update() {
		frameCount++;
		
		// This stays true on every later call, so host.nextScreen is written again each time until
		// the host switches.
		if (frameCount >= 3 * Screen.frameRate) host.nextScreen = nextScreen;
		
		// Example at frameRate 30: 0.08 per call passes 1 on call 13 and is clamped to 1 below.
		if (frameCount < 1 * Screen.frameRate) publisherSprite.scaleX = (float) (publisherSprite.scaleX + 0.080d);
		if (frameCount < 1 * Screen.frameRate) logoSprite.scaleX = (float) (logoSprite.scaleX + 0.080d);

		// From call 2 * frameRate + 1 on, the publisher logo shrinks by 0.02 and the logo by 0.05
		// per call. At frameRate 30 that is 30 calls before the switch, leaving the publisher at
		// 0.4 and the logo clamped at 0.
		if (frameCount > 2 * Screen.frameRate) publisherSprite.scaleX = (float) (publisherSprite.scaleX - 0.020d);
		if (frameCount > 2 * Screen.frameRate) logoSprite.scaleX = (float) (logoSprite.scaleX - 0.050d);
		
		if (publisherSprite.scaleX > 1f) publisherSprite.scaleX = 1f;
		if (logoSprite.scaleX > 1f) logoSprite.scaleX = 1f;
		
		if (publisherSprite.scaleX < 0f) publisherSprite.scaleX = 0f;
		if (logoSprite.scaleX < 0f) logoSprite.scaleX = 0f;
		
		// scaleY has no clamp and grows 0.001 per call from the 1 set in reset, e.g. 1.09 after 90
		// calls.
		publisherSprite.scaleY = (float) (publisherSprite.scaleY + 0.001d);
		
	}

	@Override
	public final void loadResources() {
		layer = new GlRootStage(0);
		try {
			publisherSprite.bounds = ResourceManager.loadTexture("public.png");
			logoSprite.bounds = ResourceManager.loadTexture("logo.png");

			ResourceManager.loadVideo("horn.ogg");
			ResourceManager.loadVideo("bump.ogg");
			ResourceManager.loadVideo("ground.ogg");
			ResourceManager.loadVideo("skid1.ogg");

			AudioSource jetSound = (AudioSource) ResourceManager.loadSound("data/menu.jet");
			
			// masterVolume is a static field, so setting it before playMusic affects all
			// SoundManager use, not just this track.
			int config = Defaults.DEFAULT_VALUE;
			SoundManager soundManager = jetSound.soundManager;
			SoundManager.masterVolume = 0.2f;
			soundManager.playMusic(jetSound, 0.2f, false);
		} catch (Exception err){
			err.printStackTrace();
			throw new GameException(err);
		}

		layer.addNode(logoSprite);
		layer.addNode(publisherSprite);
		layer.addNode(creditsLabel);
		
		setScene(0, layer);
		
		invalidateScenes();
		needsReload = true;
	}

	@Override
	public final void onKeyDown(KeyInput event) {
		// Back raises host.exitRequested; any other key skips the rest of the animation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			host.exitRequested = true;
		} else {
			host.nextScreen = nextScreen;
		}
	}

	@Override
	public final void onScreenTouch(TouchEvent event) {
		host.nextScreen = nextScreen;
	}

	/**
	 * Only the two logo textures are released. The preloaded sounds and the music stay loaded for
	 * later screens.
	 */
	@Override
	public final void unloadResources(){
		ResourceManager.unloadTextureByName("logo.png");
		ResourceManager.unloadTextureByName("public.png");
	}

	/**
	 * scaleX 0 makes both logos start invisible and grow in. The logo's scaleY is not touched
	 * here.
	 */
	@Override
	public final void reset() {
		frameCount = 0;		
		
		publisherSprite.scaleY = 1f;
		publisherSprite.scaleX = 0f;
		
		logoSprite.scaleX = 0f;
		
		onFocus();
	}

	@Override
	public final void reloadResources() {}

	@Override
	public final void createObjects() {}
	
}
