/*
 * Plays the whole game through GameDriver on Robolectric. enter starts the game and sets
 * RaceScene's static hand-off fields. race asks for "racing" and steps frames until "raceOver".
 * Each test then checks the results, leaves the result screen by tap or key, and calls restart to
 * read the stored values back. Because those statics outlive a test, enter clears every mode flag
 * before each test sets its own.
 */
package app.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.career.Career;
import app.career.cups.Cup;
import app.layout.Camera;
import game.GameConfig;
import game.GameManager;
import net.po.pequenosvelozesttr.GameDriver;
import records.PlayerRecord;

/**
 * Each mode raced through the Activity to "raceOver" (the player drives on its own: without
 * steering it leaves the road at each corner and is put back on the path), its results checked
 * after a restart, and the way back from the result screen; the camera and the wheel as the options set them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceTest {
	private GameDriver driver;

	/** Starts the game and sets what the menus hand to the race; the track runs one lap. */
	private PlayerRecord enter(int track, String back) {
		driver = new GameDriver();
		// The config is read below, so the game must have run its first frames before the race
		// fields are set.
		driver.frames(101);
		PlayerRecord record = GameManager.config.renderers[track];
		record.lastLapIndex = 0;
		RaceScene.cameraState = record;
		RaceScene.inputState = GameManager.config.rendererSets[0];
		RaceScene.playerSlot.car = GameConfig.carSpecs[1];
		for (int i = 0; i < 5; i++) {
			RaceScene.opponentSlots[i].car = GameConfig.carSpecs[i % 2];
		}
		// All mode flags are cleared here; a test then sets the one for its mode.
		RaceScene.hasGhostData = RaceScene.isNetworked = RaceScene.canSave = RaceScene.inReplay = false;
		RaceScene.pendingCup = back;
		return record;
	}

	private void race() {
		driver.game().nextScreen = "racing";
		// Steps at most 8000 frames in batches of 50 and stops once the result scene is up; the
		// assert fails a race that never ends.
		for (int f = 0; f < 8000 && !"raceOver".equals(driver.sceneName()); f += 50) {
			driver.frames(50);
		}
		assertEquals("raceOver", driver.sceneName());
	}

	@Test
	public void singleRaceGivesPlaceTimesAndTrophy() {
		PlayerRecord track = enter(10, "menu");
		// Set after enter has cleared it, so this race runs in the single-race mode.
		RaceScene.isNetworked = true;
		race();
		// After the race, laneCount holds the player's place.
		int place = RaceScene.laneCount;
		assertTrue(place >= 1 && place <= 6);
		long raceTime = track.bestRaceTime;
		assertTrue(raceTime > 0 && track.bestLapTime > 0);
		driver.tap("Continue");
		driver.frames(1);
		driver.tap("Back");
		assertEquals("menu", driver.sceneName());
		driver.restart();
		PlayerRecord saved = GameManager.config.renderers[10];
		assertEquals(raceTime, saved.bestRaceTime);
		// The easy trophy is 4 - place for the top three (3 for first, 1 for third) and 0 below
		// that.
		assertEquals(place <= 3 ? 4 - place : 0, saved.easyTrophy);
	}

	@Test
	public void cupRaceAddsPointsAndMovesToTheNextTrack() {
		enter(0, "menu");
		Cup cup = RaceScene.inputState;
		cup.tracks[0].lastLapIndex = 0;
		RaceScene.cameraState = cup.tracks[0];
		// inReplay with replayIndex 0 runs the cup's first race.
		RaceScene.inReplay = true;
		RaceScene.replayIndex = 0;
		java.util.Arrays.fill(RaceScene.cupPoints, 0);
		race();
		// Points follow the place: first earns POINTS[0] = 10.
		assertEquals(RaceScene.POINTS[RaceScene.laneCount - 1], RaceScene.cupPoints[0]);
		assertEquals(1, RaceScene.replayIndex);
		// The cup has moved on to its second track for the next race.
		assertEquals(cup.tracks[1], RaceScene.cameraState);
		int earned = cup.pointsEarned;
		driver.tap("Try Again");
		// Fourteen frames let "Try Again" reach the racing scene.
		driver.frames(14);
		assertEquals("racing", driver.sceneName());
		driver.restart();
		assertEquals(earned, GameManager.config.rendererSets[0].pointsEarned);
	}

	@Test
	public void timeTrialSetsTheRecord() {
		PlayerRecord track = enter(3, "menu");
		RaceScene.canSave = true;
		race();
		// A new trial time calls for a save.
		assertTrue(RaceScene.forceSave);
		assertTrue(RaceScene.bestLapMillis > 0);
		assertEquals(RaceScene.bestLapMillis, track.bestTrialTime);
		// Key 4 is back; from the result screen it returns to the menu.
		driver.key(4);
		assertEquals("menu", driver.sceneName());
		driver.restart();
		assertEquals(RaceScene.bestLapMillis, GameManager.config.renderers[3].bestTrialTime);
	}

	@Test
	public void cameraAndWheelFollowTheOptions() {
		enter(10, "menu");
		GameManager.config.chaseCamera = 1;
		GameManager.config.controlType = 3;
		driver.game().nextScreen = "racing";
		driver.frames(100);
		RaceScene race = (RaceScene) driver.game().current;
		Camera camera = race.world.cameraObject;
		// Height above the player and ground distance (|dx| + |dz|) from it under chaseCamera 1,
		// measured to compare against the other camera.
		float chaseHeight = camera.posY - race.player.posY;
		float chaseBack = Math.abs(camera.posX - race.player.posX) + Math.abs(camera.posZ - race.player.posZ);
		GameManager.config.chaseCamera = 3;
		driver.frames(1);
		// any value but 1 is the classic camera: higher and farther back
		assertTrue(camera.posY - race.player.posY > chaseHeight);
		assertTrue(Math.abs(camera.posX - race.player.posX) + Math.abs(camera.posZ - race.player.posZ) > chaseBack);
		// VirtualWheel: no left/right buttons; a touch held on the wheel steers toward its side of the centre
		assertTrue(race.wheel.enabled && !race.leftButton.enabled);
		float x = race.wheel.posX + race.wheel.sizeXScale / 2, y = race.wheel.posY + race.wheel.sizeYScale / 2;
		driver.touch(MotionEvent.ACTION_DOWN, x - race.wheel.sizeXScale / 4, y);
		// A touch a quarter-width left of the wheel's centre gives +1, a move to the right gives
		// -1, and release gives 0.
		assertEquals(1f, race.steerInput, 0f);
		driver.touch(MotionEvent.ACTION_MOVE, x + race.wheel.sizeXScale / 4, y);
		assertEquals(-1f, race.steerInput, 0f);
		driver.touch(MotionEvent.ACTION_UP, x + race.wheel.sizeXScale / 4, y);
		assertEquals(0f, race.steerInput, 0f);
	}

	@Test
	public void careerRaceGivesPointsAndCredits() {
		enter(0, "career");
		Career career = new Career();
		career.bestCup = 1;
		career.playerName = "Me";
		career.currentTyre.car = GameConfig.carSpecs[1];
		// The same career goes to the save data and the career screen, so after restart it is read
		// back from gameData.
		GameManager.gameData.primarySave = career;
		CareerScreen.careerState = career;
		RaceScene.hasGhostData = true;
		RaceScene.carController = career;
		RaceScene.cameraState = GameManager.config.rendererSets[0].tracks[0];
		RaceScene.cameraState.lastLapIndex = 0;
		race();
		int points = RaceScene.POINTS[RaceScene.laneCount - 1];
		assertEquals(1, career.raceIndex);
		assertEquals(points, career.finishOrder[0]);
		long credits = career.bestTimes[0];
		// Credits are at least 25000 plus the place's points times CREDITS_PER_POINT.
		assertTrue(credits >= 25000 + points * RaceScene.CREDITS_PER_POINT);
		driver.tap("Continue");
		driver.frames(1);
		// The second Continue, a frame after the first, leads from the results back to the career
		// screen.
		driver.tap("Continue");
		assertEquals("career", driver.sceneName());
		driver.restart();
		assertEquals(1, GameManager.gameData.primarySave.raceIndex);
		assertEquals(credits, GameManager.gameData.primarySave.bestTimes[0]);
	}
}
