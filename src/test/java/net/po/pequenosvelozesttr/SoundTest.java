/*
 * Follows the menu music through the state of the Robolectric shadow of SoundManager.musicPlayer,
 * checked frame by frame. Also checks that turning the options' sound carousel clears
 * SoundManager.soundEffectsOn, after which a SoundEffect's play result no longer reports playing.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import app.assets.ResourceManager;
import app.race.OptionsScene;
import app.ui.scene.Carousel;
import audio.SoundEffect;
import audio.SoundManager;

/** The menu music and the options' sound switch, seen through Robolectric's media shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundTest {
	@Test
	public void splashStartsTheMusicAndLeavingTheMenuFadesItOut() {
		GameDriver d = new GameDriver();
		d.frames(1);
		// A single frame is enough for the splash to have started the player.
		assertEquals(State.STARTED, shadowOf(SoundManager.musicPlayer).getState());
		d.play("frames 100; tap Go!; tap 10 10; frames 12; tap Options");
		assertEquals(State.STARTED, shadowOf(SoundManager.musicPlayer).getState());
		d.frames(90);
		// The player is still STARTED on entering Options and only STOPPED after 90 more frames,
		// so the music ends after a fade rather than at the tap.
		assertEquals(State.STOPPED, shadowOf(SoundManager.musicPlayer).getState());
	}

	@Test
	public void theOptionsSoundSwitchStopsTheEffects() throws Exception {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!; tap 10 10; frames 12; tap Options");
		// The horn is loaded before the switch, so the same SoundEffect is played both with sound
		// on and with sound off.
		SoundEffect horn = ResourceManager.loadVideo("horn.ogg");
		assertTrue(horn.play(1f, 0f, 0f, 0f).playing);
		Carousel sound = ((OptionsScene) d.game().current).soundList;
		// Tapping the carousel's right quarter at its vertical middle steps it one choice to the
		// right; the Back tap that follows returns to the menu.
		d.tap(sound.posX + sound.sizeXScale * 0.75f, sound.posY + sound.sizeYScale * 0.5f);
		d.tap("Back");
		assertEquals("menu", d.sceneName());
		assertFalse(SoundManager.getInstance().soundEffectsOn);
		assertFalse(horn.play(1f, 0f, 0f, 0f).playing);
	}
}
