/*
 * Shows a purchase screen with two store buttons and a continue button that stays locked during a
 * countdown. loadResources builds two layers: a background stage, and a stage holding the frame,
 * labels and buttons. It registers this screen as the listener of all three buttons. onFocus sizes
 * everything from the screen dimensions. update counts frames, changes the countdown text every 30
 * frames and unlocks continue after 150. Both continue and the back key leave by setting MENU_ID
 * as the host's next screen, while the store buttons only open market pages.
 */
package app.screen;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import app.input.KeyInput;

import app.assets.Screen;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;

import app.input.TouchEvent;

import app.errors.GameException;

import java.io.IOException;

public final class MenuScreen extends Scene implements NodeBehavior {

    /**
     * Screen name written to host.nextScreen by both the continue button and the back key.
     */
    public static String MENU_ID = "menu";
    public Intent tinyMarketIntent;
    public Intent ttrMarketIntent;

    public TextButton continueButton;
    public TextButton buyTinyButton;
    public TextButton buyTtrButton;
    public TextLabel emptyLabel;
    public TextLabel countdownLabel;
    public TextLabel helpLabel;
    public TextLabel tinyDescLabel;
    public TextLabel ttrDescLabel;
    public SceneNode2 backgroundNode = new SceneNode2(null, 0, 0, 0);
    public SceneNode2 frameNode;

    public GlRootStage backgroundStage;
    public GlRootStage uiStage;

    /**
     * Number of update calls since reset. It drives both the countdown text and the unlock of the
     * continue button.
     */
    public int elapsedFrames = 0;
    /**
     * Recomputed from elapsedFrames on every update, so the 5 set in reset only lasts until the
     * first update.
     */
    public int countdownIndex = 0;
    public String[] countdownTexts;
    /**
     * Text currently on countdownLabel, kept so setText is only called when the countdown step
     * changes.
     */
    public String currentCountdown;

    public MenuScreen(GameContext context) {
        super(context);
        continueButton = new TextButton("Continue", 200, 30);
        buyTinyButton = new TextButton("Buy Tiny Little Racing!", 200, 30);
        buyTtrButton = new TextButton("Buy TLR Time to Rock!", 200, 30);
        emptyLabel = new TextLabel("", 0, 0);
        countdownLabel = new TextLabel("Continue in 5 seconds", 0, 0);
        helpLabel = new TextLabel("Help me create better games! Buy a game! :)", 0, 0);
        tinyDescLabel = new TextLabel("Buy Tiny Little Racing for only $1 USD! 24 tracks and 12 cars!", 0, 0);
        ttrDescLabel = new TextLabel("Buy the full version of Time to Rock! Isometric battle racing!", 0, 0);
        tinyMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=APP_ID_PLACEHOLDER"));
        ttrMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=TTR_APP_ID_PLACEHOLDER"));
        countdownTexts = new String[]{
            "Continue in 5 seconds",
            "Continue in 4 seconds",
            "Continue in 3 seconds",
            "Continue in 2 seconds",
            "Continue in 1 seconds",
            "Continue in 0 seconds"};
        // update compares this field by reference against the array entries, so it has to
        // hold one of those entries.
        currentCountdown = countdownTexts[0];
        frameNode = new SceneNode2();
    }

    @Override
    public final void loadResources() {
        // These become scenes 0 and 1 below: the full-screen background, then the frame, labels
        // and buttons over it.
        backgroundStage = new GlRootStage(0);
        uiStage = new GlRootStage(0);
        // Any exception while loading is printed and rethrown wrapped in GameException.
        try {
            backgroundNode.bounds = ResourceManager.loadTexture("back.jpg");
            frameNode.bounds = ResourceManager.loadTexture("frame.jpg");
            // One texture sheet supplies the state images of all three buttons.
            ImageTexture buttonTextures = ResourceManager.loadTexture("bts.png");
            backgroundStage.addNode(backgroundNode);
            uiStage.addNode(frameNode);
            uiStage.addNode(emptyLabel);
            uiStage.addNode(helpLabel);
            uiStage.addNode(tinyDescLabel);
            uiStage.addNode(countdownLabel);
            uiStage.addNode(ttrDescLabel);
            uiStage.addNode(buyTtrButton);
            uiStage.addNode(buyTinyButton);
            uiStage.addNode(continueButton);
            continueButton.setStateImages(buttonTextures);
            buyTinyButton.setStateImages(buttonTextures);
            buyTtrButton.setStateImages(buttonTextures);
            // Presses on these three buttons arrive in onApply.
            continueButton.addListener(this);
            buyTinyButton.addListener(this);
            buyTtrButton.addListener(this);
            setScene(0, backgroundStage);
            setScene(1, uiStage);
            invalidateScenes();
            needsReload = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new GameException(exception);
        }
    }

    @Override
    public final void reset() {
        // Restarts the countdown, locks continue, shows the countdown label, then lays the screen
        // out again through onFocus.
        elapsedFrames = 0;
        countdownIndex = 5;
        continueButton.enabled = false;
        countdownLabel.enabled = true;
        onFocus();
    }

    @Override
    public final void onFocus() {
        SceneNode2 backgroundNode = this.backgroundNode;
        float screenWidth = Screen.screenWidth;
        float screenHeight = Screen.screenHeight;
        backgroundNode.sizeXScale = screenWidth;
        backgroundNode.sizeYScale = screenHeight;
        backgroundNode.posX = 0;
        backgroundNode.posY = 0;
        emptyLabel.setTextSize(screenHeight * 0.12f);
        emptyLabel.posX = Screen.screenWidth * 0.5f;
        emptyLabel.posY = emptyLabel.textSize;
        emptyLabel.alignment = 2;
        // The header label takes the top, and the rest is divided into eight rows of rowStep. For
        // a 480-high screen, the text size is 57.6 and the label sits at y 57.6. That gives
        // topPadding 115.2, availableHeight 364.8 and rowStep 45.6.
        float topPadding = emptyLabel.posY + emptyLabel.textSize;
        float availableHeight = Screen.screenHeight - topPadding;
        float rowStep = availableHeight / 8.0f;
        frameNode.posX = 0;
        // The frame starts 5% of the height above topPadding and is 20% of the height taller than
        // the available area. At 480 it starts at 91.2 and is 460.8 high, so it runs past the
        // bottom edge.
        frameNode.posY = topPadding - Screen.screenHeight * 0.05f;
        frameNode.sizeXScale = Screen.screenWidth;
        frameNode.sizeYScale = (availableHeight + Screen.screenHeight * 0.20f);
        countdownLabel.posX = Screen.screenWidth * 0.5f;
        // Same y as continueButton, which takes its place once the countdown ends.
        countdownLabel.posY = Screen.screenHeight - (Screen.screenHeight * 0.15f);
        countdownLabel.setTextSize(0.75f * rowStep);
        countdownLabel.alignment = 2;
        helpLabel.posX = Screen.screenWidth * 0.5f;
        helpLabel.posY = frameNode.posY + (0.75f * rowStep);
        helpLabel.setTextSize(0.95f * rowStep);
        helpLabel.alignment = 2;
        tinyDescLabel.posX = Screen.screenWidth * 0.5f;
        // tinyDescLabel lies 2.4 rows below ttrDescLabel, which sits at the frame top plus 2.2
        // rows, so the TTR offer is listed first. At rowStep 45.6 the two are at about 191.5 and
        // 301.
        tinyDescLabel.posY = (2.4f * rowStep) + (frameNode.posY + (2.2f * rowStep));
        tinyDescLabel.setTextSize(0.7f * rowStep);
        tinyDescLabel.alignment = 2;
        ttrDescLabel.posX = Screen.screenWidth * 0.5f;
        ttrDescLabel.posY = frameNode.posY + (2.2f * rowStep);
        ttrDescLabel.setTextSize(0.7f * rowStep);
        ttrDescLabel.alignment = 2;
        // Both buy buttons span the middle 60% of the width, from 20% to 80%, and sit 0.4 rows
        // below their description labels.
        buyTinyButton.posX = Screen.screenWidth * 0.2f;
        buyTinyButton.posY = tinyDescLabel.posY + (0.4f * rowStep);
        buyTinyButton.sizeYScale = Screen.screenHeight * 0.12f;
        buyTinyButton.sizeXScale = Screen.screenWidth * 0.6f;
        buyTinyButton.setTextSize(Screen.screenHeight * 0.07f);
        buyTinyButton.text.alignment = 2;
        buyTtrButton.posX = Screen.screenWidth * 0.2f;
        buyTtrButton.posY = ttrDescLabel.posY + (0.4f * rowStep);
        buyTtrButton.sizeYScale = Screen.screenHeight * 0.12f;
        buyTtrButton.sizeXScale = Screen.screenWidth * 0.6f;
        buyTtrButton.setTextSize(Screen.screenHeight * 0.07f);
        buyTtrButton.text.alignment = 2;
        // Continue spans 35% to 65% of the width, so it is centred.
        continueButton.posX = Screen.screenWidth * 0.35f;
        continueButton.posY = Screen.screenHeight - Screen.screenHeight * 0.15f;
        continueButton.sizeYScale = Screen.screenHeight * 0.12f;
        continueButton.sizeXScale = Screen.screenWidth * 0.3f;
        continueButton.setTextSize(Screen.screenHeight * 0.07f);
        continueButton.text.alignment = 2;
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void update() {
        elapsedFrames += 1;
        // the continue button unlocks after 150 updates
        if (elapsedFrames > 150) {
            continueButton.enabled = true;
            countdownLabel.enabled = false;
        }
        // Integer division gives index 0 for frames 1 to 29, 1 for 30 to 59, and so on up to 5 for
        // 150 to 179. After that no branch matches, but the label is already hidden by then.
        countdownIndex = (int) (elapsedFrames / 30.0);
        // Each branch calls setText only when the stored text is a different entry, so the label
        // changes once per step rather than every frame.
        if (countdownIndex == 0 && currentCountdown != countdownTexts[0]) {
            currentCountdown = countdownTexts[0];
            countdownLabel.setText(countdownTexts[0]);
        }
        if (countdownIndex == 1 && currentCountdown != countdownTexts[1]) {
            currentCountdown = countdownTexts[1];
            countdownLabel.setText(countdownTexts[1]);
        }
        if (countdownIndex == 2 && currentCountdown != countdownTexts[2]) {
            currentCountdown = countdownTexts[2];
            countdownLabel.setText(countdownTexts[2]);
        }
        if (countdownIndex == 3 && currentCountdown != countdownTexts[3]) {
            currentCountdown = countdownTexts[3];
            countdownLabel.setText(countdownTexts[3]);
        }
        if (countdownIndex == 4 && currentCountdown != countdownTexts[4]) {
            currentCountdown = countdownTexts[4];
            countdownLabel.setText(countdownTexts[4]);
        }
        if (countdownIndex == 5 && currentCountdown != countdownTexts[5]) {
            currentCountdown = countdownTexts[5];
            countdownLabel.setText(countdownTexts[5]);
        }
    }

    @Override
    public final void onStep() {

    }

    @Override
    public final void onScreenTouch(TouchEvent event) {

    }

    @Override
    public final void onApply(UiNode node) {
        // The store buttons only launch the market activity and leave this screen in place.
        if (node == continueButton)
            host.nextScreen = MENU_ID;
        if (node == buyTinyButton)
            Screen.context.startActivity(tinyMarketIntent);
        if (node == buyTtrButton)
            Screen.context.startActivity(ttrMarketIntent);
    }

    @Override
    public final void onKeyDown(KeyInput event) {
        // Back leaves at once, even while continue is still locked.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            host.nextScreen = MENU_ID;
    }

    @Override
    public final void onDetach(UiNode node) {

    }

    @Override
    public final void unloadResources() {
        ResourceManager.unloadTextureByName("ttrad.jpg");
        continueButton.reloadResources();
        buyTinyButton.reloadResources();
        buyTtrButton.reloadResources();
    }

    @Override
    public final void reloadResources() {
    }

    @Override
    public final void createObjects() {
        // Rebinds the button UV buffers from the shared Scene rows and reloads the two textures. A
        // failed load here is not reported and keeps the previous bounds.
        continueButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
        buyTinyButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
        buyTtrButton.setBuffers(Scene.uvRow3, Scene.uvRow1, Scene.uvRow0, Scene.uvRow2);
        try {
            backgroundNode.bounds = ResourceManager.loadTexture("back.jpg");
            frameNode.bounds = ResourceManager.loadTexture("frame.jpg");
        } catch (Exception ex) {
        }
        needsReload = true;
    }

    @Override
    public final void onLowMemory() {

    }
}
