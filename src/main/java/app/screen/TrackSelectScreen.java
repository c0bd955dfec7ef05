/*
 * Sets up the demo's cup selection whenever the cup carousel reports onDetach. Only the first row
 * stays playable; any other row is locked. The chosen cup's preview is shown and its track names
 * are listed without repeats. When cups exist, three trophy icons are set from the cup's counters.
 */
package app.screen;

import java.util.HashSet;

import app.assets.GameContext;
import app.race.CupSelectScene;
import app.ui.scene.UiNode;

public final class TrackSelectScreen extends CupSelectScene {

    public TrackSelectScreen(GameContext context) {
        super(context);
        lockedLabel.setText("NOT AVAILABLE ON\nDEMO VERSION");
    }

    @Override
    public final void onDetach(UiNode node) {
        if (node == cupCarousel) {
            // Row 0 is the only open one. Any rowCount of 1 or more shows the lock overlay and
            // disables accept.
            int rowIndex = cupCarousel.rowCount;
            if (rowIndex >= 1) {
                lockOverlay.enabled = true;
                lockedLabel.enabled = true;
                acceptButton.enabled = false;
            } else {
                lockOverlay.enabled = false;
                lockedLabel.enabled = false;
                acceptButton.enabled = true;
            }
            cupPreview.bounds = cupTextures[rowIndex];
            HashSet shownTracks = new HashSet();
            // All six labels are cleared first so names from the previously shown cup don't remain
            // when this cup lists fewer.
            cupTrackLabelOne.setText("");
            cupTrackLabelTwo.setText("");
            cupTrackLabelThree.setText("");
            cupTrackLabelFour.setText("");
            cupTrackLabelFive.setText("");
            cupTrackLabelSix.setText("");
            // shownTracks holds each track already listed, and a repeated track leaves its label
            // empty. For tracks A, B, A, C, labels one, two and four are filled and label three
            // stays blank. Entries 0 to 2 are read without a length check.
            shownTracks.add(cups[rowIndex].tracks[0]);
            cupTrackLabelOne.setText(cups[rowIndex].tracks[0].name);
            if (!shownTracks.contains(cups[rowIndex].tracks[1])) {
                shownTracks.add(cups[rowIndex].tracks[1]);
                cupTrackLabelTwo.setText(cups[rowIndex].tracks[1].name);
            }
            if (!shownTracks.contains(cups[rowIndex].tracks[2])) {
                shownTracks.add(cups[rowIndex].tracks[2]);
                cupTrackLabelThree.setText(cups[rowIndex].tracks[2].name);
            }
            // Entries 3 to 5 are optional and guarded by the array length.
            if (cups[rowIndex].tracks.length > 3 && !shownTracks.contains(cups[rowIndex].tracks[3])) {
                shownTracks.add(cups[rowIndex].tracks[3]);
                cupTrackLabelFour.setText(cups[rowIndex].tracks[3].name);
            }
            if (cups[rowIndex].tracks.length > 4 && !shownTracks.contains(cups[rowIndex].tracks[4])) {
                shownTracks.add(cups[rowIndex].tracks[4]);
                cupTrackLabelFive.setText(cups[rowIndex].tracks[4].name);
            }
            if (cups[rowIndex].tracks.length > 5 && !shownTracks.contains(cups[rowIndex].tracks[5])) {
                shownTracks.add(cups[rowIndex].tracks[5]);
                cupTrackLabelSix.setText(cups[rowIndex].tracks[5].name);
            }
            // Each slot starts as trophyNone, and the values 3, 2 and 1 map to gold, silver and
            // bronze; any other value keeps trophyNone. Slot one reads cupsWon, slot two
            // racesPlayed and slot three bestPosition.
            if (CupSelectScene.hasCups) {
                trophySlotOne.bounds = trophyNone;
                if (cups[rowIndex].cupsWon == 3)
                    trophySlotOne.bounds = trophyGold;
                if (cups[rowIndex].cupsWon == 2)
                    trophySlotOne.bounds = trophySilver;
                if (cups[rowIndex].cupsWon == 1)
                    trophySlotOne.bounds = trophyBronze;
                trophySlotTwo.bounds = trophyNone;
                if (cups[rowIndex].racesPlayed == 3)
                    trophySlotTwo.bounds = trophyGold;
                if (cups[rowIndex].racesPlayed == 2)
                    trophySlotTwo.bounds = trophySilver;
                if (cups[rowIndex].racesPlayed == 1)
                    trophySlotTwo.bounds = trophyBronze;
                trophySlotThree.bounds = trophyNone;
                if (cups[rowIndex].bestPosition == 3)
                    trophySlotThree.bounds = trophyGold;
                if (cups[rowIndex].bestPosition == 2)
                    trophySlotThree.bounds = trophySilver;
                if (cups[rowIndex].bestPosition == 1)
                    trophySlotThree.bounds = trophyBronze;
            }
        }
    }
}
