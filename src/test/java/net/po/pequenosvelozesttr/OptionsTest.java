/*
 * Exercises the options through GameDriver: toOptions reaches the options scene and step turns a
 * Carousel by tapping one half of it. The tests compare GameManager.config, the SoundManager
 * flags, the sensor listener and Screen.uiScale before and after d.restart(). Statics are set back
 * by hand before each restart, so the assertions show that saved values were read again at the
 * start.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.assets.Screen;
import app.race.OptionsScene;
import app.ui.scene.Carousel;
import audio.SoundManager;
import game.GameManager;

/** Options and the screen adjustment through the real Activity: applied, saved, read again at the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest {
	/**
	 * Builds a new driver on each call, so every test starts again from the splash.
	 */
	private static GameDriver toOptions() {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!; tap 400 240; frames 12; tap Options");
		return d;
	}

	/** Taps the left or right half of a carousel, then waits out its 10-frame guard. */
	private static void step(GameDriver d, Carousel c, boolean right) {
		// Example: with posX 100 and sizeXScale 200, a right step taps x 250 and a left step taps
		// x 150, both at the carousel's vertical middle.
		d.tap(c.posX + c.sizeXScale * (right ? 0.75f : 0.25f), c.posY + c.sizeYScale / 2);
		d.frames(10);
	}

	@Test
	public void choicesAreAppliedSavedAndAppliedAgainAtTheStart() {
		// The accelerometer is added before the driver starts, so the game has a sensor to
		// register on; hasListener later checks that it did.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GameDriver d = toOptions();
		OptionsScene o = (OptionsScene) d.game().screens.get("options");
		step(d, o.soundList, true);
		step(d, o.musicList, true);
		d.tap("Controls");
		step(d, o.controlTypeList, false);
		d.play("tap Back; tap Back");
		assertEquals("menu", d.sceneName());
		// Stepping controlTypeList left once must end at control type 1.
		assertEquals(1, GameManager.config.controlType);
		assertFalse(SoundManager.getInstance().soundEffectsOn || SoundManager.getInstance().musicOn);
		assertTrue(shadow.hasListener(d.game()));
		// A new process starts with sound on; the saved choices must turn it off again.
		SoundManager.getInstance().soundEffectsOn = SoundManager.getInstance().musicOn = true;
		d.restart();
		assertEquals(0, GameManager.config.soundOn);
		assertFalse(SoundManager.getInstance().soundEffectsOn || SoundManager.getInstance().musicOn);
		assertTrue(shadow.hasListener(d.game()));
	}

	@Test
	public void screenScaleStaysWithinBoundsAndIsReadAtTheNextStart() {
		GameDriver d = toOptions();
		d.play("tap Display; tap Adjust Screen");
		assertEquals("tvadjustScene", d.sceneName());
		// Twelve taps at 700,200 leave uiScale at 0.9; taps beyond the limit do not move it
		// further.
		for (int i = 0; i < 12; i++) {
			d.tap(700, 200);
		}
		assertEquals(0.9f, Screen.uiScale, 1e-4f);
		// Key 21 is DPAD_LEFT; one press moves the scale from 0.9 to 0.91, and Accept keeps it.
		d.play("key 21; tap Accept");
		assertEquals("options", d.sceneName());
		assertEquals(0.91f, Screen.uiScale, 1e-4f);
		// Reset to 1 so the 0.91 read after restart must come from the saved settings.
		Screen.uiScale = 1f;
		d.restart();
		assertEquals(0.91f, Screen.uiScale, 1e-4f);
		d.play("frames 100; tap 400 240; frames 12; tap Options; tap Display; tap Adjust Screen");
		// Ten DPAD_UP presses and then ENTER end at 1.0 from 0.91. If each press moves 0.01 as
		// DPAD_LEFT did, nine presses reach 1.0 and the tenth is held at that cap instead of
		// giving 1.01.
		d.play("key 19; key 19; key 19; key 19; key 19; key 19; key 19; key 19; key 19; key 19; key 66");
		assertEquals(1f, Screen.uiScale, 1e-4f);
	}
}
