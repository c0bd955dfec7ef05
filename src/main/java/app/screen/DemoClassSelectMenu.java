/*
 * Restricts the class-select menu for the demo by difficulty: a locked difficulty shows the lock
 * panel and its label and disables the accept button, and an open one does the reverse.
 */
package app.screen;

import app.assets.GameContext;
import app.race.ClassSelectMenu;
import app.race.RaceScene;

public final class DemoClassSelectMenu extends ClassSelectMenu {

    public DemoClassSelectMenu(GameContext context) {
        super(context);
        lockedLabel.setText("NOT AVAILABLE ON DEMO VERSION");
    }

    @Override
    public final void updateLocks(int difficulty) {
        boolean locked;
        // With canSave set, only difficulties 1 and 2 lock. Otherwise 1 to 4 lock.
        if (RaceScene.canSave) {
            locked = (difficulty == 1
                    || difficulty == 2);
        } else {
            locked = (difficulty == 1
                    || difficulty == 2
                    || difficulty == 3
                    || difficulty == 4);
        }
        if (locked) {
            lockPanel.enabled = true;
            lockedLabel.enabled = true;
            acceptButton.enabled = false;
        } else {
            lockPanel.enabled = false;
            lockedLabel.enabled = false;
            acceptButton.enabled = true;
        }
    }
}
