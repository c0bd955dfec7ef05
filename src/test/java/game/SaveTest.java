/*
 * Checks that the game's saved state outlives a simulated process restart. The first test sets
 * fields on the config, the achievements, config3 and the career slots, calls the matching
 * GameManager save method for each, then restarts the driver and reads every value back. The
 * second writes objects under the legacy file names with ResourceManager.saveSerializable and
 * checks, over two restarts, that they move to the new names with their values intact. The last
 * two cover the quality level chosen for a memory class and a record file that holds an object of
 * another type.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;
import app.assets.EngineRenderer;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.records.BestTimeRecord;
import app.career.Career;
import app.career.LapStats;
import app.career.SaveData;
import net.po.pequenosvelozesttr.GameDriver;

/** The save files: what the player sets is written through the codecs and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveTest {

	@Test
	public void whatThePlayerSetsSurvivesARestart() throws Exception {
		GameDriver d = new GameDriver();
		// Taps the buttons labelled a, n and a, then Go!, so the player name comes from input
		// rather than a field write; it is checked as "ana" after the restart.
		d.play("frames 100; tap a; tap n; tap a; tap Go!");
		GameConfig c = GameManager.config;
		c.musicOn = 0;
		c.controlType = 3;
		c.difficulty = 2;
		c.controlOpacity = 0.8f;
		c.targetLevel = 1; // a first run would replace it by the device's level
		c.renderers[4].bestLapTime = 61234;
		c.renderers[4].hardTrophy = 3;
		c.rendererSets[1].cupsWon = 2;
		c.rendererSets[1].racesPlayed = 3;
		// Called only after all config fields are set, so every change above is in the written
		// file.
		GameManager.saveConfig();
		GameManager.achievements.tier3Unlocked = true;
		GameManager.achievements.cupComplete = true;
		GameManager.achievements.racesWon = 9;
		GameManager.saveAchievements();
		GameManager.config3.busy = true;
		GameManager.saveConfig3();
		Career k = new Career();
		k.playerName = "Ana";
		k.bestTimes[0] = 1234; // credits
		k.bestCup = 2; // the car
		k.difficulty = 3;
		k.raceIndex = 4;
		k.finishOrder[0] = 17;
		k.tyreGrip[0] = 5;
		k.currentTyre.color.red = 0.25f;
		k.currentTyre.paintIndex = 2;
		GameManager.gameData.primarySave = k;
		// A blank Career with its default values, so the round trip is also checked for a slot
		// with no name and no car.
		GameManager.gameData.autoSave = new Career(); // no name, no car
		GameManager.saveGameData();

		// Pauses, stops and destroys the Activity, clears POActivity's static engine and starts
		// again, so the asserts below see only what was read from disk.
		d.restart();
		c = GameManager.config;
		assertEquals("ana", c.playerName);
		assertEquals(0, c.musicOn);
		assertEquals(3, c.controlType);
		assertEquals(2, c.difficulty);
		assertEquals(0.8f, c.controlOpacity, 0);
		assertEquals(1, c.targetLevel);
		assertEquals(61234, c.renderers[4].bestLapTime);
		assertEquals(3, c.renderers[4].hardTrophy);
		assertEquals(2, c.rendererSets[1].cupsWon);
		assertEquals(3, c.rendererSets[1].racesPlayed);
		assertTrue(GameManager.achievements.tier3Unlocked && GameManager.achievements.cupComplete);
		// Never set above, so this shows that an unset flag is not written or read back as true.
		assertFalse(GameManager.achievements.tier1Unlocked);
		assertEquals(9, GameManager.achievements.racesWon);
		assertTrue(GameManager.config3.busy);
		k = GameManager.gameData.primarySave;
		assertEquals("Ana", k.playerName);
		assertEquals(1234, k.bestTimes[0]);
		assertEquals(2, k.bestCup);
		assertEquals(3, k.difficulty);
		assertEquals(4, k.raceIndex);
		assertEquals(17, k.finishOrder[0]);
		assertEquals(5, k.tyreGrip[0]);
		assertEquals(0.25f, k.currentTyre.color.red, 0);
		assertEquals(2, k.currentTyre.paintIndex);
		Career blank = GameManager.gameData.autoSave;
		assertNull(blank.playerName);
		// -1 is a new Career's bestCup, the value of a career without a car.
		assertEquals(-1, blank.bestCup);
		// Compared with a fresh Career's array, so the defaults must survive the round trip
		// unchanged.
		assertArrayEquals(new Career().tyreTypes, blank.tyreTypes);
		// backupSave is never assigned in this test, so it must still be null after the reload.
		assertNull(GameManager.gameData.backupSave);
	}

	@Test
	public void legacyFilesAreMigrated() throws Exception {
		// Started before the legacy files are written; the restarts in the loop are what read
		// them.
		GameDriver d = new GameDriver();
		GameConfig c = new GameConfig();
		// Called before renderers[7] and rendererSets[3] are indexed below.
		c.initRenderers();
		c.playerName = "old";
		c.autoConfigured = true;
		c.targetLevel = 1;
		c.renderers[7].easyTrophy = 2;
		c.rendererSets[3].bestPosition = 1;
		// A null path writes under the bare name, where activity.fileList() below looks for it.
		ResourceManager.saveSerializable("config", null, c);
		LapStats s = new LapStats();
		s.tier1Unlocked = true;
		ResourceManager.saveSerializable("achievements", null, s);
		Career k = new Career();
		k.bestTimes[0] = 777;
		k.currentTyre.paintIndex = 3;
		SaveData g = new SaveData();
		g.backupSave = k;
		ResourceManager.saveSerializable("gamedata", null, g);

		// The first start moves them to the codec files, the second reads those.
		for (int i = 0; i < 2; i++) {
			// The first pass migrates the legacy files; the second shows the new files are read
			// and the old names are not written again.
			d.restart();
			List<String> files = Arrays.asList(d.activity.fileList());
			// The old names "config" and "gamedata" must be gone, and "configNew" and "gamedata2"
			// present, while "achievements" keeps its name.
			assertFalse(files.toString(), files.contains("config") || files.contains("gamedata"));
			assertTrue(files.toString(), files.containsAll(Arrays.asList("configNew", "gamedata2", "achievements")));
			assertEquals("old", GameManager.config.playerName);
			assertEquals(1, GameManager.config.targetLevel);
			assertEquals(2, GameManager.config.renderers[7].easyTrophy);
			assertEquals(1, GameManager.config.rendererSets[3].bestPosition);
			assertTrue(GameManager.achievements.tier1Unlocked);
			assertEquals(777, GameManager.gameData.backupSave.bestTimes[0]);
			assertEquals(3, GameManager.gameData.backupSave.currentTyre.paintIndex);
		}
	}

	@Test
	public void aFirstStartPicksTheQualityLevelByTheMemoryClass() {
		GameDriver d = new GameDriver();
		// With a memory class of 8, both a new GameConfig's default and detectQualityLevel are
		// expected to give level 2.
		EngineRenderer.memoryClass = 8;
		assertEquals(2, new GameConfig().targetLevel);
		assertEquals(2, ((GameManager) d.game()).detectQualityLevel());
	}

	@Test
	public void aGhostFileInSharedStorageIsReadOnlyAsARecord() throws Exception {
		new GameDriver();
		// Storage must be mounted and the flag on for the record to go to the given path; the flag
		// is static, so the finally block turns it off again for later tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screen.externalStorageEnabled = true;
		String path = "/Android/data/net.po.pequenosvelozes/files/";
		try {
			BestTimeRecord r = new BestTimeRecord();
			r.time = 83456;
			ResourceManager.saveSerializable("1_3", path, r);
			assertEquals(83456, ((BestTimeRecord) ResourceManager.loadSerializable("1_3", path, BestTimeRecord.class)).time);
			// Another app left some other object under that name: the game starts a fresh record.
			ResourceManager.saveSerializable("1_3", path, new java.util.ArrayList<String>());
			// Loading an ArrayList as a BestTimeRecord gives a new record with time 0 instead of
			// an exception.
			assertEquals(0, ((BestTimeRecord) ResourceManager.loadSerializable("1_3", path, BestTimeRecord.class)).time);
		} finally {
			Screen.externalStorageEnabled = false;
		}
	}
}
