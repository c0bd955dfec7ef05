package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the play line given as -Dplay="..." (see the README), or the default one, which
 * must reach the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {
	@Test
	public void play() {
		GameDriver driver = new GameDriver();
		String script = System.getProperty("play");
		if (script != null) {
			driver.play(script);
			return;
		}
		driver.play("frames 1; frames 100; show");
		assertEquals("menu", driver.sceneName());
	}
}
