/*
 * Checks that engine state outlives Activity lifecycle calls. The GameContext and its current
 * Scene are compared by identity after pause/resume and after a destroy followed by d.start().
 * d.restart() must build a new GameManager.config that still carries the saved player name.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.assets.GameContext;
import app.assets.Scene;
import game.GameConfig;
import game.GameManager;

/** The Activity's lifecycle: pause and resume, a second Activity on the same engine, a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LifecycleTest {
	@Test
	public void pauseResumeAndASecondActivityKeepTheScene() {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!; tap 10 10; frames 12");
		Scene menu = d.game().current;
		d.controller.pause().resume();
		d.frames(2);
		assertSame(menu, d.game().current);
		GameContext game = d.game();
		// After this Activity is destroyed, the next one must reuse the same GameContext, so
		// assertSame checks identity rather than equality.
		d.controller.pause().stop().destroy();
		d.start();
		assertSame(game, d.game());
		assertSame(menu, d.game().current);
		d.tap("Options");
		assertEquals("options", d.sceneName());
	}

	@Test
	public void restartReadsTheSavedSettings() {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!");
		GameConfig before = GameManager.config;
		// A non-empty name is needed so the later equality proves the name was read back, not that
		// both were empty.
		assertFalse(before.playerName.isEmpty());
		d.restart();
		d.frames(100);
		assertNotSame(before, GameManager.config);
		assertEquals(before.playerName, GameManager.config.playerName);
		assertEquals("menu", d.sceneName());
	}
}
