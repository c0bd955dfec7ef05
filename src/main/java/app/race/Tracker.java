package app.race;

import app.assets.GameContext;

/**
 * Static front for the running game context.
 */
public final class Tracker {
	public static GameContext game;

	public static void setSensorEnabled(boolean on) {
		game.setControlMode(on);
	}
}
