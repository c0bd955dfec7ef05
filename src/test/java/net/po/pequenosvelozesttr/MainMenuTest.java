/*
 * Walks the main menu through GameDriver scripts. Each leg taps a button, checks sceneName(), and
 * returns with key 4, Android's Back code, before the next leg. GameManager.config and static
 * flags such as CupSelectScene.buttonControl are read directly after a script. The menu screen is
 * looked up by its "menu" key to inspect the exit dialog and the nickname field.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.race.CupSelectScene;
import app.race.MainMenuScreen;
import game.GameManager;

/** The main menu's jobs through the real Activity: navigation, exit and the nickname. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {
	/**
	 * Casts the "menu" entry of screens; any other type under that key fails the test with a
	 * ClassCastException.
	 */
	private static MainMenuScreen menu(GameDriver d) {
		return (MainMenuScreen) d.game().screens.get("menu");
	}

	@Test
	public void buttonsLeadToTheirScenesAndExitAsks() {
		GameDriver d = new GameDriver();
		// With no name yet the keyboard opens at once; Go! with nothing typed stores the default name.
		d.play("frames 100; tap Go!; tap 400 240; frames 12; tap Career");
		assertEquals("Player", GameManager.config.playerName);
		assertEquals("careerMenu", d.sceneName());
		d.play("key 4; frames 12; tap Free Race; frames 12; tap Time Trial");
		assertEquals("cupMenu", d.sceneName());
		// Reaching the cup menu through Time Trial must leave buttonControl set and hasCups
		// cleared.
		assertTrue(CupSelectScene.buttonControl && !CupSelectScene.hasCups);
		d.play("key 4; frames 12; tap Multiplayer");
		assertEquals("multiplayer", d.sceneName());
		d.play("key 4; frames 12; tap Back; frames 12; tap Options");
		assertEquals("options", d.sceneName());
		d.play("key 4; frames 12; tap Exit; tap No");
		assertFalse(menu(d).exitDialog.enabled);
		// Back on the dialog answers No.
		d.play("tap Exit; key 4");
		assertFalse(menu(d).exitDialog.enabled);
		assertFalse(d.activity.isFinishing());
		d.play("tap Exit; tap Yes");
		// Of No, Back and Yes, only Yes finishes the Activity.
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void blankNameOpensTheKeyboardFromAnyButton() {
		GameDriver d = new GameDriver();
		// Set before any frames run, so the menu sees a whitespace-only name and treats it as
		// blank.
		GameManager.config.playerName = "   ";
		d.play("frames 100; tap 400 240; frames 12; tap Career");
		assertEquals("menu", d.sceneName());
		assertTrue(menu(d).nicknameField.enabled);
	}

	@Test
	public void nicknameIsKeptAcrossARestartAndCancelRestoresTheDefault() {
		GameDriver d = new GameDriver();
		d.frames(100);
		assertTrue(menu(d).nicknameField.enabled);
		// Shift before Z gives the capital, and the second Shift turns it off again, so o and e
		// stay lower case, giving "Zoe".
		d.play("tap Shift; tap Z; tap Shift; tap o; tap e; tap Go!");
		assertEquals("Zoe", GameManager.config.playerName);
		d.restart();
		d.frames(100);
		assertEquals("Zoe", GameManager.config.playerName);
		assertFalse(menu(d).nicknameField.enabled);
		// Typing x and then pressing Back cancels the edit, and the name becomes "Player" rather
		// than staying "Zoe". The restart that follows shows this value was saved too.
		d.play("tap 400 240; frames 12; tap Nickname; tap x; key 4");
		assertEquals("Player", GameManager.config.playerName);
		d.restart();
		assertEquals("Player", GameManager.config.playerName);
	}
}
