package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.career.Career;
import app.race.CareerScreen;
import app.race.RaceScene;
import app.race.UpgradeScreen;
import game.GameConfig;
import game.GameManager;

/** The rules the career's jobs rest on: qualifying, retry, next cup, prices and upgrade costs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CareerRulesTest {
	private GameDriver d;
	private CareerScreen hub;
	private Career c;

	/** The game's own hub scene (not entered), on a career with its first car and no messages. */
	private void hub() {
		d = new GameDriver();
		hub = (CareerScreen) d.game().screens.get("career");
		hub.loadResources();
		c = new Career();
		c.bestCup = 0;
		c.isStarted = true;
		CareerScreen.careerState = c;
	}

	/** The hub's Next Cup button after a cup with these points (player first) in this cup. */
	private boolean qualifies(int cup, int... points) {
		c.difficulty = cup;
		c.raceIndex = 6;
		c.finishOrder = points;
		hub.refreshCareerView();
		return hub.nextCupButton.enabled;
	}

	@Test
	public void qualifying() {
		hub();
		assertTrue(qualifies(0, 20, 30, 0, 0, 0, 0));
		assertTrue(!qualifies(0, 19, 30, 0, 0, 0, 0));
		assertTrue(qualifies(0, 5, 5, 5, 0, 0, 0));
		assertTrue(!qualifies(4, 38, 40, 0, 0, 0, 0));
		assertTrue(qualifies(4, 39, 40, 0, 0, 0, 0));
		c.raceIndex = 5;
		hub.refreshCareerView();
		assertTrue(!hub.nextCupButton.enabled);
		// A tie ranks the player behind.
		c.finishOrder = new int[] {3, 5, 3, 3, 4, 0};
		assertEquals("5th", c.getPositionOrdinal());
	}

	@Test
	public void retryAndNextCup() {
		hub();
		c.speed = 3;
		c.wins = 1;
		qualifies(1, 10, 30, 0, 0, 0, 0);
		hub.onApply(hub.raceButton);
		assertEquals(4, c.speed);
		assertEquals(2, c.wins);
		assertEquals(0, c.raceIndex);
		assertArrayEquals(new int[6], c.finishOrder);
		assertEquals(2, c.gearLevels[3]);
		qualifies(0, 20, 0, 0, 0, 0, 0);
		hub.onApply(hub.nextCupButton);
		assertEquals(1, c.difficulty);
		assertEquals(5, c.speed);
		assertEquals(0, c.wins);
		assertEquals(0, c.raceIndex);
		assertTrue(GameManager.achievements.tier1Unlocked);
		// After the last cup: one final race on track 3 of cup 4, and the career is complete.
		qualifies(4, 39, 0, 0, 0, 0, 0);
		hub.onApply(hub.nextCupButton);
		assertEquals(4, c.difficulty);
		assertTrue(c.isCupMode && GameManager.achievements.cupComplete);
		assertEquals(GameManager.config.rendererSets[4].tracks[3], RaceScene.cameraState);
		assertTrue(hub.loadingPanel.enabled);
	}

	@Test
	public void pricesAndUpgradeCosts() {
		d = new GameDriver();
		long[] prices = new long[6];
		for (int i = 0; i < 6; i++) {
			prices[i] = GameConfig.carSpecs[i].price;
		}
		assertArrayEquals(new long[] {25000, 25000, 38000, 50000, 65000, 80000}, prices);
		Career c = new Career();
		assertEquals(25000, c.bestTimes[0]);
		assertEquals(-1, c.bestCup);
		// Each cup sells the cars it brings in, so the first car is always affordable.
		assertEquals(2, GameManager.config.rendererSets[0].cars.length);
		assertEquals(GameConfig.carSpecs[2], GameManager.config.rendererSets[1].cars[2]);
		// Upgrades: the next level's price from the car's row; a level of 7 is maxed out.
		UpgradeScreen shop = (UpgradeScreen) d.game().screens.get("upgradeMenu");
		shop.loadResources();
		c.bestCup = 0;
		c.bestTimes[0] = 750;
		c.tyreGrip[0] = 1;
		c.engineLevels[0] = 2;
		c.brakeLevels[0] = 7;
		UpgradeScreen.career = c;
		shop.reset();
		assertEquals("750 Cr", shop.tier1Cost.text);
		assertTrue(shop.tier1Button.enabled);
		assertEquals("1250 Cr", shop.tier3Cost.text);
		assertTrue(!shop.tier3Button.enabled);
		assertEquals("Maxed out!", shop.tier7Cost.text);
		assertTrue(!shop.tier7Button.enabled);
		shop.selected = shop.tier1Button;
		shop.onApply(shop.yesButton);
		assertEquals(2, c.tyreGrip[0]);
		assertEquals(0, c.bestTimes[0]);
	}
}
