/*
 * Drives the game through GameDriver with play scripts, taps and Android key codes, then checks
 * which TextButtons are listed or which scene is current. The labels helper reads d.buttons()
 * afresh on each call, so every check sees the buttons as they stand after the inputs and frames
 * before it.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.scene.TextButton;

/** Input: taps and keys go to the current scene's stages, top-most first, then to the scene. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class InputTest {
	/**
	 * Collects button texts in d.buttons() order; with focusedOnly it keeps only buttons whose
	 * state is 1, so an empty result can mean either no buttons or none in that state.
	 */
	private static List<String> labels(GameDriver d, boolean focusedOnly) {
		List<String> out = new ArrayList<String>();
		for (TextButton b : d.buttons()) {
			if (!focusedOnly || b.state == 1) {
				out.add(b.text.text);
			}
		}
		return out;
	}

	@Test
	public void tapGoesToAButtonElseToTheScene() {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!");
		assertTrue(labels(d, false).isEmpty());
		// The list just checked is empty, so this tap has no button to hit and goes to the scene.
		d.tap(10, 10);
		d.frames(10);
		d.tap("Options");
		assertEquals("options", d.sceneName());
	}

	@Test
	public void dpadMovesTheFocusAndEnterPressesIt() {
		GameDriver d = new GameDriver();
		d.play("frames 100; tap Go!; tap 10 10; frames 12; key 20");
		// Key 20 is Android's DPAD_DOWN code, 19 DPAD_UP and 66 ENTER.
		assertEquals(List.of("Free Race"), labels(d, true));
		d.frames(8);
		d.key(19);
		assertEquals(List.of("Career"), labels(d, true));
		d.frames(8);
		d.key(20);
		d.key(66);
		d.frames(10);
		assertTrue(labels(d, false).contains("Cup"));
	}

	@Test
	public void backGoesToTheSceneOnlyWhenNoStageTakesIt() {
		GameDriver d = new GameDriver();
		d.frames(100);
		assertTrue(labels(d, false).contains("Go!"));
		// Key 4 is Android's Back code: the first press empties the button list, the second brings
		// up exactly No and Yes.
		d.key(4);
		assertTrue(labels(d, false).isEmpty());
		d.key(4);
		assertEquals(List.of("No", "Yes"), labels(d, false));
	}
}
