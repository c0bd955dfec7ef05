/*
 * Plays the career flow through GameDriver with taps, key presses and frame runs, then asserts on
 * the scene name and on the Career objects in GameManager.gameData. The helpers build on each
 * other: careerMenu reaches the career menu, slot taps one of its three slots, closeMessages pages
 * through the hub's messages, and newCareer combines them into a fresh career with its first car
 * bought. Key code 4 is Android's KEYCODE_BACK, used to leave a scene. Several tests restart the
 * driver and return to the menu to check that what the flow changed was saved.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.career.Career;
import app.layout.Color;
import app.race.CarSelectScreen;
import app.race.CareerMenu;
import app.race.MainMenuScreen;
import app.race.RaceScene;
import app.race.UpgradeScreen;
import app.ui.scene.TextButton;
import game.GameConfig;
import game.GameManager;

/** The career's jobs through the Activity: slots, car purchase, hub and upgrades. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CareerTest {
	/**
	 * JUnit makes a new instance per test method, so each test starts its own Activity.
	 */
	private final GameDriver d = new GameDriver();

	/** From the start to the career menu, with a nickname set (and its keyboard closed). */
	private void careerMenu() {
		GameManager.config.playerName = "Ann";
		d.frames(100);
		((MainMenuScreen) d.game().current).nicknameField.enabled = false;
		d.play("tap 400 240; frames 20; tap Career; frames 5");
		assertEquals("careerMenu", d.sceneName());
	}

	/** Taps slot 0..2 of the career menu. */
	private void slot(int i) {
		// Slots are 264 pixels apart on one row: slot 0 at x 136, slot 1 at 400, slot 2 at 664.
		d.tap(136 + 264 * i, 211);
	}

	private boolean has(String label) {
		for (TextButton b : d.buttons()) {
			if (b.text != null && label.equals(b.text.text)) {
				return true;
			}
		}
		return false;
	}

	/** Pages through the hub's messages, which hold all input until closed. */
	private void closeMessages() {
		// Loops while a Next button is shown; when neither Next nor Close is present, nothing is
		// tapped.
		while (has("Next")) {
			d.tap("Next");
		}
		if (has("Close")) {
			d.tap("Close");
		}
	}

	/** Taps the middle of a button that has no label. */
	private void tap(TextButton b) {
		d.tap(b.posX + b.sizeXScale / 2, b.posY + b.sizeYScale / 2);
	}

	/** A new career in slot 0 with its first car bought, in the hub with the messages closed. */
	private Career newCareer() {
		careerMenu();
		slot(0);
		d.play("tap Create; frames 5; tap Buy; frames 5");
		closeMessages();
		assertEquals("career", d.sceneName());
		return GameManager.gameData.primarySave;
	}

	@Test
	public void slots() {
		careerMenu();
		slot(1);
		d.play("tap Create; frames 5");
		assertEquals("carMenu", d.sceneName());
		// Slot 1 holds backupSave; slot 0 holds primarySave and slot 2 holds autoSave.
		Career c = GameManager.gameData.backupSave;
		// Create alone makes the career; bestCup stays -1 until a car is bought.
		assertEquals(-1, c.bestCup);
		d.play("tap Buy; frames 5");
		closeMessages();
		d.play("key 4; frames 5");
		assertEquals("careerMenu", d.sceneName());
		d.restart();
		careerMenu();
		// Labels count from 1, so slot2DetailLabel belongs to slot(1).
		assertEquals("Race 1, 6th (Mercenary)", ((CareerMenu) d.game().current).slot2DetailLabel.text);
		slot(1);
		d.play("tap Load; frames 5");
		assertEquals("career", d.sceneName());
		closeMessages();
		d.play("key 4; frames 5");
		slot(1);
		d.play("tap Delete; tap Yes");
		assertNull(GameManager.gameData.backupSave);
		// A saved career that has no car yet is shown, and Load sends it to buy one.
		GameManager.gameData.autoSave = new Career();
		GameManager.gameData.autoSave.playerName = "Bob";
		GameManager.saveGameData();
		d.restart();
		careerMenu();
		assertNull(GameManager.gameData.backupSave);
		slot(1);
		assertTrue(has("Create"));
		// The autoSave career saved above has a name but no car, so its slot shows "No car".
		assertEquals("Race 1, 6th (No car)", ((CareerMenu) d.game().current).slot3DetailLabel.text);
		slot(2);
		d.play("tap Load; frames 5");
		// Load on a career without a car goes to the car menu instead of the hub.
		assertEquals("carMenu", d.sceneName());
	}

	@Test
	public void carPurchase() {
		careerMenu();
		slot(0);
		// The back key before any car is bought brings up a Yes prompt rather than leaving the car
		// menu.
		d.play("tap Create; frames 5; key 4");
		assertEquals("carMenu", d.sceneName());
		assertTrue(has("Yes"));
		CarSelectScreen menu = (CarSelectScreen) d.game().current;
		// Cancel closes that prompt; the tap at 749,359 changes the paint, which the paint > 0
		// assert confirms.
		d.play("tap Cancel; tap 749 359");
		Color colour = (Color) menu.carSelectionState.color;
		int paint = menu.carSelectionState.paintIndex;
		d.play("tap Buy; frames 5");
		Career c = GameManager.gameData.primarySave;
		assertEquals("career", d.sceneName());
		assertEquals(0, c.bestCup);
		// A new career starts with 25000 credits and the first car costs 25000, so 25000 - 25000
		// leaves 0.
		assertEquals(0, c.bestTimes[0]);
		assertEquals(colour, c.currentTyre.color);
		assertEquals(paint, c.currentTyre.paintIndex);
		assertTrue(paint > 0);
		closeMessages();
		d.play("tap Buy Car; frames 5");
		assertFalse(has("Buy"));
		c.bestTimes[0] = 30000;
		c.tyreGrip[0] = 4;
		// The tap at 400,90 steps the car carousel to the next car; with 30000 credits and that
		// car costing 25000, the asserts expect 5000 left, bestCup 1 and tyreGrip reset to 0.
		d.play("key 4; frames 5; tap Buy Car; frames 5; tap 400 90; frames 5; tap Buy; tap Yes; frames 5");
		assertEquals("career", d.sceneName());
		assertEquals(1, c.bestCup);
		assertEquals(5000, c.bestTimes[0]);
		assertEquals(0, c.tyreGrip[0]);
	}

	@Test
	public void yesOnTheBackKeysOfferBuysOnlyACarThePlayerCanPay() {
		careerMenu();
		slot(0);
		d.play("tap Create; frames 5");
		Career c = GameManager.gameData.primarySave;
		c.bestTimes[0] = 1000;
		// the next car shown costs more than that
		d.play("tap 400 90; frames 5; key 4; tap Yes; frames 5");
		assertEquals("carMenu", d.sceneName());
		assertEquals(-1, c.bestCup);
		// With only 1000 credits the Yes buys nothing, so the car and the credits stay unchanged.
		assertEquals(1000, c.bestTimes[0]);
	}

	@Test
	public void hub() {
		Career c = newCareer();
		d.play("tap Buy Car; frames 5");
		assertEquals("carMenu", d.sceneName());
		d.play("key 4; frames 5; tap Upgrade; frames 5");
		assertEquals("upgradeMenu", d.sceneName());
		c.raceIndex = 6;
		// In cup 0, 20 points against 30 qualifies, so Next Cup moves to cup 1.
		c.finishOrder = new int[] {20, 30, 0, 0, 0, 0};
		d.play("key 4; frames 5");
		closeMessages();
		d.play("tap Next Cup; frames 5");
		assertEquals(1, c.difficulty);
		assertEquals(0, c.raceIndex);
		assertTrue(GameManager.achievements.tier1Unlocked);
		closeMessages();
		c.raceIndex = 6;
		// 24 against 30 in cup 1 does not qualify, so only Retry Cup is offered; it resets
		// raceIndex and raises wins from 0 to 1.
		c.finishOrder = new int[] {24, 30, 0, 0, 0, 0};
		d.play("tap Upgrade; frames 5; key 4; frames 5");
		closeMessages();
		assertFalse(has("Next Cup"));
		d.play("tap Retry Cup");
		assertEquals(0, c.raceIndex);
		assertEquals(1, c.wins);
		d.play("tap Race; frames 11");
		assertEquals(GameManager.config.rendererSets[1].tracks[0], RaceScene.cameraState);
		assertEquals(GameConfig.carSpecs[0], RaceScene.playerSlot.car);
		assertEquals(c, RaceScene.carController);
		assertEquals("career", RaceScene.pendingCup);
		d.play("frames 2");
		assertEquals("racing", d.sceneName());
		d.restart();
		careerMenu();
		assertEquals(1, GameManager.gameData.primarySave.difficulty);
		assertEquals(1, GameManager.gameData.primarySave.wins);
		assertTrue(GameManager.achievements.tier1Unlocked);
	}

	@Test
	public void upgrades() {
		Career c = newCareer();
		// With 1000 credits, each of the two upgrades below costs 500: 1000 goes to 500 and then
		// to 0.
		c.bestTimes[0] = 1000;
		d.play("tap Upgrade; frames 5");
		UpgradeScreen shop = (UpgradeScreen) d.game().current;
		tap(shop.tier1Button);
		d.play("tap Yes");
		assertEquals(1, c.tyreGrip[0]);
		assertEquals(500, c.bestTimes[0]);
		assertFalse(shop.tier1Button.enabled);
		tap(shop.tier3Button);
		d.play("tap Yes");
		assertEquals(1, c.engineLevels[0]);
		assertEquals(0, c.bestTimes[0]);
		d.play("key 4; frames 5");
		assertEquals("career", d.sceneName());
		d.restart();
		careerMenu();
		assertEquals(1, GameManager.gameData.primarySave.tyreGrip[0]);
		assertEquals(1, GameManager.gameData.primarySave.engineLevels[0]);
		assertEquals(0, GameManager.gameData.primarySave.bestTimes[0]);
	}
}
