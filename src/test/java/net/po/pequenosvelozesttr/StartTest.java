/*
 * Checks what GameDriver's constructor leaves behind (a glyph batch, 15 screens, a configNew file
 * in the files dir) and how the splash ends. It ends after exactly 90 frames or on a tap or key 66
 * (ENTER), while key 4 (Back) finishes the Activity.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.assets.ResourceManager;

/** The start: engine, font, settings and scenes, then the splash and how it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	@Test
	public void splashShowsThreeSecondsThenMenu() {
		GameDriver d = new GameDriver();
		assertNotNull(ResourceManager.glyphBatch);
		assertEquals(15, d.game().screens.size());
		assertTrue(new File(d.activity.getFilesDir(), "configNew").exists());
		// After 89 frames the scene is still "opening", and the 90th frame switches it to "menu".
		d.frames(89);
		assertEquals("opening", d.sceneName());
		d.frames(1);
		assertEquals("menu", d.sceneName());
	}

	@Test
	public void tapOrKeySkipsSplashAndBackFinishes() {
		GameDriver d = new GameDriver();
		d.frames(1);
		d.tap(10, 10);
		assertEquals("menu", d.sceneName());
		// Each restart begins a new splash, so every way of leaving it is tested from the same
		// starting point.
		d.restart();
		d.frames(1);
		d.key(66);
		assertEquals("menu", d.sceneName());
		d.restart();
		d.frames(1);
		d.key(4);
		assertTrue(d.activity.isFinishing());
	}
}
