/*
 * Checks RaceScene's rules and AiDriver's path and shooting on objects built by hand, with no game
 * running. A car is moved over a four-node square path so its laps and finish are counted.
 * Hand-set cars are ranked and placed, the points table and a points tie are checked, and an AI is
 * made to fire at a car ahead. Robolectric supplies the Android classes these objects need.
 */
package app.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.career.AiDriver;
import app.career.Pickup;
import app.font2.Triangle;
import app.layout.LayoutWidget;
import app.render.Body;

/** The race rules: laps counted on the path, standings, points, the finish. */
@RunWith(RobolectricTestRunner.class)
public class RaceRulesTest {
	/**
	 * Sets the three keys rank sorts by: raceSlot as the lap, checkpointsPassed as nodes passed
	 * and speed as the distance left to the next node.
	 */
	private static AiDriver car(int lap, int checkpoints, float toNode) {
		AiDriver d = new AiDriver();
		d.raceSlot = lap;
		d.checkpointsPassed = checkpoints;
		d.speed = toNode;
		return d;
	}

	@Test
	public void lapsAreCountedEachTimeTheCarPassesTheFirstPathNode() {
		float[][] at = {{0, 0}, {40, 0}, {40, 40}, {0, 40}};
		Triangle[] path = new Triangle[4];
		for (int i = 0; i < 4; i++) {
			LayoutWidget node = new LayoutWidget();
			node.centerX = at[i][0];
			node.centerZ = at[i][1];
			Body body = new Body();
			// The nodes are named path9 down to path6, so sorting by name descending gives them
			// back in array order, with node 0 first.
			body.setName("path" + (9 - i));
			path[i] = new Triangle("", "", null);
			path[i].attach(node, body);
		}
		Triangle[] sorted = path.clone();
		Arrays.sort(sorted, new NameDescComparator());
		AiDriver d = new AiDriver();
		d.setPath(sorted);
		// With aiStopped set, the test moves the car itself with setPosition at each step.
		d.aiStopped = true;
		int finishes = 0;
		for (int step = 0; step <= 12; step++) {
			d.setPosition(at[step % 4][0], 0, at[step % 4][1]);
			int before = d.pathIndex;
			d.followPath();
			// Time is step * 1000 ms, so each lap of four nodes takes 4000 ms; with 2 passed as
			// the last lap index, only the lap counted at step 12 finishes the race.
			if (RaceScene.countLap(d, before, step * 1000L, 2)) {
				RaceScene.finish(d, 0);
				finishes++;
			}
			// node 0 starts the race at step 0 and ends a lap at steps 4, 8 and 12
			assertEquals(step / 4, d.raceSlot);
		}
		assertEquals(4000L, d.lastLapTime);
		assertEquals(4000L, d.bestLapTime);
		assertEquals(1, finishes);
		assertTrue(d.finished2);
	}

	@Test
	public void standingsGoByLapThenNodesThenDistanceAndFinishersKeepTheirOrder() {
		AiDriver back = car(1, 5, 3f), near = car(1, 6, 2f), far = car(1, 6, 9f), lapAhead = car(2, 3, 50f);
		AiDriver[] cars = {back, near, far, lapAhead};
		AiDriver[] standings = RaceScene.rank(cars, new AiDriver[4]);
		// lapAhead is ahead on laps. near and far share lap and node count, and near is closer to
		// its node. back has passed fewer nodes.
		assertArrayEquals(new AiDriver[]{lapAhead, near, far, back}, standings);
		RaceScene.finish(back, 0);
		RaceScene.finish(far, 1);
		standings = RaceScene.rank(cars, standings);
		// Finishers come first in finish order even when behind on laps; the other cars keep their
		// lap, node and distance order, so the places are back 1, far 2, lapAhead 3, near 4.
		assertArrayEquals(new AiDriver[]{back, far, lapAhead, near}, standings);
		assertArrayEquals(new int[]{1, 4, 2, 3}, RaceScene.places(cars, standings));
	}

	@Test
	public void pointsGoByPlaceAndATieRanksThePlayerBehind() {
		assertArrayEquals(new int[]{10, 8, 6, 4, 2, 1}, RaceScene.POINTS);
		assertEquals(1, RaceScene.placeByPoints(new int[]{12, 11, 3, 0, 0, 0}, 6));
		// The player, at index 0, ties at 12 with another car and is ranked behind it, so second.
		assertEquals(2, RaceScene.placeByPoints(new int[]{12, 12, 3, 0, 0, 0}, 6));
		assertEquals(6, RaceScene.placeByPoints(new int[]{0, 0, 0, 0, 0, 0}, 6));
	}

	@Test
	public void theAiShootsACarStraightAheadAfterItsTurnsPassAFullCircle() {
		AiDriver d = new AiDriver(), other = new AiDriver();
		Triangle[] path = {new Triangle("", "", null)};
		path[0].attach(new LayoutWidget(), new Body());
		d.setPath(path);
		d.setOpponents(new AiDriver[]{d, other});
		for (int i = 0; i < 5; i++) {
			d.pickups[i] = new Pickup();
		}
		d.lapCount = 1;
		d.boostCharges = 1;
		d.shotCooldown = 15f;
		// facing 30 degrees after two full turns, with the other car 20 ahead that way
		d.sizeZ = 750f;
		// Puts the other car 20 units out at 30 degrees, with x from cosine and z from sine, as in
		// atan2Deg(x, z).
		other.setPosition(20f * (float) Math.cos(Math.toRadians(30)), 0f, 20f * (float) Math.sin(Math.toRadians(30)));
		d.followPath();
		// The charge is used up, showing the shot was fired.
		assertEquals(0, d.boostCharges);
	}
}
