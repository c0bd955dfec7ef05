package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.assets.ResourceManager;
import app.career.cups.Cup;
import app.cars.CarSpec;
import app.race.CarSelectScreen;
import app.race.RaceScene;
import app.records.BestTimeRecord;
import app.rentatia.FlatTable;
import game.GameConfig;
import game.GameManager;
import game.RenderGroups;

/**
 * The free-race column through the real Activity: cup race, single race and time trial, from the
 * main menu to the moment "racing" is entered, and what RaceScene received. A carousel steps
 * forward on a tap on its right half (cup, track and class carousels at y 130, cars at 400,90).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FreePlayTest {
	private static GameDriver freeRace(String mode) {
		GameDriver d = new GameDriver();
		RaceScene.cameraState = null;
		RaceScene.inputState = null;
		RaceScene.playerSlot.car = null;
		// The class menu opens on the last class chosen, a static kept from an earlier test.
		CarSelectScreen.selectedClassIndex = 0;
		d.play("frames 100; tap a; tap Go!; tap 400 240; frames 12; tap Free Race; frames 12; tap " + mode + "; frames 2");
		return d;
	}

	private static boolean acceptShown(GameDriver d) {
		return d.show().contains("[Accept]");
	}

	/** The player's car is the chosen one, lapCounter its index, and the opponents come from its class. */
	private static void assertCars(CarSpec[] classCars, CarSpec chosen) {
		assertSame(chosen, RaceScene.playerSlot.car);
		assertSame(chosen, GameConfig.carSpecs[RaceScene.lapCounter]);
		List<CarSpec> list = Arrays.asList(classCars);
		for (FlatTable opponent : RaceScene.opponentSlots) {
			assertTrue(list.contains(opponent.car));
		}
	}

	@Test
	public void cupRaceStartsAtTheChosenCupsFirstTrack() {
		GameDriver d = freeRace("Cup");
		d.play("frames 12; tap 600 130");
		assertFalse("a locked cup is refused", acceptShown(d));
		GameManager.achievements.tier1Unlocked = true;
		d.play("frames 12; tap 200 130; frames 12; tap 600 130; tap Accept");
		assertEquals("classMenu", d.sceneName());
		d.play("frames 12; tap 600 130; tap Accept; wait carMenu; frames 12; tap 400 90; tap 740 350; tap Accept; wait racing");
		Cup europa = GameManager.config.rendererSets[1];
		assertSame(europa, RaceScene.inputState);
		assertSame(europa.tracks[0], RaceScene.cameraState);
		assertEquals(0, RaceScene.replayIndex);
		assertTrue(RaceScene.inReplay && !RaceScene.isNetworked && !RaceScene.canSave && !RaceScene.hasGhostData);
		assertEquals("menu", RaceScene.pendingCup);
		assertCars(GameConfig.classDCars, GameConfig.classDCars[1]);
		assertEquals("the second paint view", 1, RaceScene.playerSlot.paintIndex);
	}

	@Test
	public void singleRaceTakesTheChosenTrackAndRefusesALockedClass() {
		GameDriver d = freeRace("Single Race");
		d.play("tap Accept; frames 12; tap 600 130; tap Accept; frames 12; tap 600 130");
		assertEquals("classMenu", d.sceneName());
		assertFalse("a locked class is refused", acceptShown(d));
		d.play("frames 12; tap 200 130; tap Accept; wait carMenu; tap Accept; wait racing");
		Cup arid = GameManager.config.rendererSets[0];
		assertSame(arid, RaceScene.inputState);
		assertSame(arid.tracks[1], RaceScene.cameraState);
		assertTrue(RaceScene.isNetworked && !RaceScene.canSave && !RaceScene.inReplay);
		assertCars(GameConfig.classECars, GameConfig.classECars[0]);
	}

	@Test
	public void timeTrialGoesThroughTheGhostMenuWhichShowsTheRecord() throws Exception {
		GameDriver d = freeRace("Time Trial");
		BestTimeRecord record = new BestTimeRecord();
		record.time = 83456;
		// The record file of the Novice class ("C") on the first track.
		ResourceManager.saveSerializable("C_" + GameManager.config.rendererSets[0].tracks[0].trackId,
				"/Android/data/net.po.pequenosvelozes/files/", record);
		d.play("tap Accept; tap Accept; frames 12; tap 600 130");
		assertFalse("a locked class is refused", acceptShown(d));
		d.play("frames 12; tap 200 130; tap Accept; wait carMenu; tap Accept");
		assertEquals("ghostMenu", d.sceneName());
		assertTrue(d.show().contains("01:23:45"));
		d.play("tap Accept; wait racing");
		assertSame(GameManager.config.rendererSets[0].tracks[0], RaceScene.cameraState);
		assertTrue(RaceScene.canSave && !RaceScene.isNetworked && !RaceScene.inReplay);
		assertCars(RenderGroups.groupOne, RenderGroups.groupOne[0]);
		assertEquals(83456, RaceScene.bestTimeRecord.time);
	}
}
