/*
 * Routes button presses on the demo's career hub. The constructor turns the next-cup button into a
 * store link. nextButton steps through round messages. The buy and upgrade buttons pass the shared
 * careerState to the car or upgrade screen and name it in host.nextScreen. raceButton either
 * settles a pending retry or fills RaceScene's static slots for a race and shows the loading
 * overlay.
 */
package app.screen;

import android.content.Intent;
import android.net.Uri;

import app.assets.Screen;
import app.assets.GameContext;
import app.cars.CarSpec;
import app.career.Career;
import app.rentatia.FlatTable;
import app.layout.Color;
import app.race.CareerScreen;
import app.race.CarSelectScreen;
import app.race.RaceScene;
import app.race.UpgradeScreen;
import app.ui.scene.UiNode;

import game.GameConfig;

public final class HubScreen extends CareerScreen {

    public Intent ttrMarketIntent;

    public HubScreen(GameContext context) {
        super(context);
        ttrMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=TTR_APP_ID_PLACEHOLDER"));
        nextCupButton.setText("Buy Full Game!");
    }

    @Override
    public final void onApply(UiNode node) {
        if (node == exitButton)
            openCareerMenu();
        if (node == nextButton) {
            // Moving past the last message hides the whole message box, progress panel and button.
            // Otherwise the message at the new roundIndex is shown.
            roundIndex += 1;
            if (roundIndex >= roundMessages.length) {
                nextButton.enabled = false;
                progressPanel.enabled = false;
                messageLabel.enabled = false;
                messageBox.enabled = false;
            } else {
                showRoundMessage();
            }
        }
        if (node == nextCupButton) {
            Screen.context.startActivity(ttrMarketIntent);
            saveCareerSafely();
        }
        if (node == buyButton) {
            CarSelectScreen.pendingScreen = "career";
            CarSelectScreen.career = CareerScreen.careerState;
            host.nextScreen = "carMenu";
        }
        if (node == upgradeButton) {
            UpgradeScreen.career = CareerScreen.careerState;
            host.nextScreen = "upgradeMenu";
        }
        if (node == raceButton) {
            Career state = CareerScreen.careerState;
            state.isStarted = false;
            // A pending retry raises speed and wins, restores the race button text and resets the
            // career instead of starting a race.
            if (retryPending) {
                retryPending = false;
                state.speed += 1;
                state.wins += 1;
                raceButton.setText(raceText);
                CareerScreen.careerState.reset();
                refreshCareerView();
            } else {
                // The track comes from the renderer set for the career's difficulty, at raceIndex.
                // The player's car is trackData, and its colour, paint and skin come from the
                // current tyre entry.
                RaceScene.cameraState = gameContext.rendererSets[state.difficulty].tracks[state.raceIndex];
                String[] finalLapLabels = RaceScene.finalLapLabel;
                FlatTable playerSlot = RaceScene.playerSlot;
                playerSlot.car = trackData;
                FlatTable tyre = state.currentTyre;
                playerSlot.color = (Color) tyre.color;
                playerSlot.paintIndex = tyre.paintIndex;
                playerSlot.skinIndex = tyre.skinIndex;
                // lapCounter ends as the index of the last carSpecs entry that is the same object
                // as the player's car. If nothing matches, it keeps its previous value.
                for (int i = 0, len = GameConfig.carSpecs.length; i < len; i++) {
                    if ((CarSpec) RaceScene.playerSlot.car == GameConfig.carSpecs[i])
                        RaceScene.lapCounter = i;
                }
                loadingLabel.enabled = true;
                loadingPanel.enabled = true;
            }
        }
    }
}
