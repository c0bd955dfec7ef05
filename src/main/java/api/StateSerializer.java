/*
 * Saves and restores two kinds of game state over Java object streams, chosen by the kind given at
 * construction: 2 selects LapStats, and any other value selects Career. read and write walk the
 * fields in exactly the same order and with the same primitive types, so the layout is defined
 * only by these two methods and a change to one must be mirrored in the other. Array lengths are
 * never written: both sides loop over the arrays the object already holds, so reader and writer
 * must agree on those sizes. read catches failures during field reads and returns an object filled
 * up to the failing field, while write lets IOException propagate.
 */
package api;

import app.assets.ObjectCodec;
import app.career.Career;
import app.career.LapStats;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StateSerializer implements ObjectCodec {
	/**
	 * Selects the layout for both read and write. Only the value 2 is tested; every other value
	 * falls through to the Career branch.
	 */
	public final int kind;

	public StateSerializer(int value) {
		kind = value;
	}
	
	@Override
	public final Object read(ObjectInputStream in) {
		switch (kind) {
			default: {
				// The Career layout is 21 longs, then bestTimes, 8 ints, positions, finishOrder,
				// one boolean, the UTF name, eight byte arrays, and finally one colour record per
				// colour slot.
				final Career career = new Career();
				try {
					career.elapsedTime = in.readLong();
					career.speed       = in.readLong();
					career.points      = in.readLong();
					career.totalPoints = in.readLong();
					career.podiums     = in.readLong();
					career.poles       = in.readLong();
					career.fastestLaps = in.readLong();
					career.crashes     = in.readLong();
					career.overtakes   = in.readLong();
					career.distance    = in.readLong();
					career.pitStops   = in.readLong();
					career.wheelSpins = in.readLong();
					career.tyreWear   = in.readLong();
					career.fuel       = in.readLong();
					career.penalties  = in.readLong();
					career.bonus  = in.readLong();
					career.cash   = in.readLong();
					career.rating = in.readLong();
					career.rank   = in.readLong();
					career.streak = in.readLong();
					career.coins  = in.readLong();
					// The entry count comes from the array Career has already allocated, not from
					// the stream. If bestTimes differs in length from the writer's, every later
					// field is shifted.
					for (int i = 0; i < career.bestTimes.length; i++) {
						career.bestTimes[i] = in.readLong();
					}
					career.difficulty = in.readInt();
					career.raceIndex  = in.readInt();
					career.wins    = in.readInt();
					career.losses  = in.readInt();
					career.draws   = in.readInt();
					career.retries = in.readInt();
					career.bestCup  = in.readInt();
					career.bestRace = in.readInt();
					for (int i = 0; i < career.positions.length; i++) {
						career.positions[i] = in.readInt();
					}
					for (int i = 0; i < career.finishOrder.length; i++) {
						career.finishOrder[i] = in.readInt();
					}
					career.isCupMode  = in.readBoolean();
					career.playerName = in.readUTF();
					// An empty name is how write stores a career without one.
					if (career.playerName.isEmpty()) career.playerName = null;
					for (int i = 0; i < career.tyreTypes.length; i++) {
						career.tyreTypes[i] = in.readByte();
					}
					for (int i = 0; i < career.tyreGrip.length; i++) {
						career.tyreGrip[i] = in.readByte();
					}
					for (int i = 0; i < career.engineLevels.length; i++) {
						career.engineLevels[i] = in.readByte();
					}
					for (int i = 0; i < career.gearLevels.length; i++) {
						career.gearLevels[i] = in.readByte();
					}
					for (int i = 0; i < career.brakeLevels.length; i++) {
						career.brakeLevels[i] = in.readByte();
					}
					for (int i = 0; i < career.suspensionLevels.length; i++) {
						career.suspensionLevels[i] = in.readByte();
					}
					for (int i = 0; i < career.aeroLevels.length; i++) {
						career.aeroLevels[i] = in.readByte();
					}
					for (int i = 0; i < career.colorSlots.length; i++) {
						career.colorSlots[i] = in.readByte();
					}
					// This runs once per colour slot, but every pass writes into the same
					// currentTyre, so only the last record's values remain. With 3 slots, three
					// records of 14 data bytes each (three 4-byte floats and two bytes) are
					// consumed, and the first two are overwritten.
					for (int i = 0; i < career.colorSlots.length; i++) {
						float  r = in.readFloat();
						float  g = in.readFloat();
						float  b = in.readFloat();
						byte ofs = in.readByte();
						byte off = in.readByte();
						// currentTyre must be non-null and hold a colour. Otherwise
						// the read stops here and the partial Career is returned.
						var env = career.currentTyre;
						var buf = env.color;
						buf.red   = r;
						buf.green = g;
						buf.blue  = b;
						env.paintIndex  = ofs;
						env.skinIndex   = off;
					}
				} catch (Throwable ex) {
					// Return what was read so far
				}
				// A complete read and an interrupted read both end here and return the same kind
				// of object.
				return career;
			}
			// The LapStats layout is 17 longs followed by 32 booleans, the last four of which are
			// the unlock tiers.
			case 2: {
				final var stats = new LapStats();
				try {
					stats.bestLapTime     = in.readLong();
					stats.lastLapTime     = in.readLong();
					stats.totalRaceTime   = in.readLong();
					stats.totalLaps       = in.readLong();
					stats.totalDistance   = in.readLong();
					stats.topSpeed        = in.readLong();
					stats.racesStarted    = in.readLong();
					stats.racesFinished   = in.readLong();
					stats.racesWon        = in.readLong();
					stats.podiumFinishes  = in.readLong();
					stats.polePositions   = in.readLong();
					stats.fastestLapCount = in.readLong();
					stats.overtakeCount   = in.readLong();
					stats.collisionCount  = in.readLong();
					stats.pitStopCount    = in.readLong();
					stats.penaltyCount    = in.readLong();
					stats.retirementCount = in.readLong();
					// Each readBoolean consumes one byte, and any nonzero byte reads as true.
					stats.firstRaceCompleted   = in.readBoolean();
					stats.firstWinEarned       = in.readBoolean();
					stats.firstPodiumEarned    = in.readBoolean();
					stats.firstPoleEarned      = in.readBoolean();
					stats.firstFastestLap      = in.readBoolean();
					stats.cleanRaceCompleted   = in.readBoolean();
					stats.perfectStartDone     = in.readBoolean();
					stats.comebackWinEarned    = in.readBoolean();
					stats.wetRaceWon           = in.readBoolean();
					stats.nightRaceWon         = in.readBoolean();
					stats.noPitStopWin         = in.readBoolean();
					stats.lightsToFlagWin      = in.readBoolean();
					stats.hatTrickEarned       = in.readBoolean();
					stats.grandSlamEarned      = in.readBoolean();
					stats.allTracksRaced       = in.readBoolean();
					stats.allTracksWon         = in.readBoolean();
					stats.allCarsOwned         = in.readBoolean();
					stats.maxEngineReached     = in.readBoolean();
					stats.maxGearboxReached    = in.readBoolean();
					stats.maxBrakesReached     = in.readBoolean();
					stats.maxSuspensionReached = in.readBoolean();
					stats.maxAeroReached       = in.readBoolean();
					stats.cupComplete          = in.readBoolean();
					stats.cupWon               = in.readBoolean();
					stats.seasonCompleted      = in.readBoolean();
					stats.seasonWon            = in.readBoolean();
					stats.tutorialSeen         = in.readBoolean();
					stats.ratingPrompted       = in.readBoolean();
					// The unlock flags came after the statistics; older files end before them.
					stats.tier1Unlocked        = in.readBoolean();
					stats.tier2Unlocked        = in.readBoolean();
					stats.tier3Unlocked        = in.readBoolean();
					stats.tier4Unlocked        = in.readBoolean();
				} catch (Exception ex) {
					// Return what was read so far
				}
				// This branch catches only Exception, whereas the Career branch catches Throwable,
				// so an Error raised while reading LapStats reaches the caller.
				return stats;
			}
		}
	}
	@Override
	public final void write(Object state, ObjectOutputStream out) throws IOException {
		switch (kind) {
			default:
				if (state instanceof Career) {
					final Career career = (Career)state;
					// The order here must match read exactly: 21 longs, starting with elapsedTime
					// and ending with coins.
					out.writeLong(career.elapsedTime);
					out.writeLong(career.speed);
					out.writeLong(career.points);
					out.writeLong(career.totalPoints);
					out.writeLong(career.podiums);
					out.writeLong(career.poles);
					out.writeLong(career.fastestLaps);
					out.writeLong(career.crashes);
					out.writeLong(career.overtakes);
					out.writeLong(career.distance);
					out.writeLong(career.pitStops);
					out.writeLong(career.wheelSpins);
					out.writeLong(career.tyreWear);
					out.writeLong(career.fuel);
					out.writeLong(career.penalties);
					out.writeLong(career.bonus);
					out.writeLong(career.cash);
					out.writeLong(career.rating);
					out.writeLong(career.rank);
					out.writeLong(career.streak);
					out.writeLong(career.coins);
					// As in read, only the array contents are written, never their length.
					for (int i = 0; i < career.bestTimes.length; i++) {
						out.writeLong(career.bestTimes[i]);
					}
					out.writeInt(career.difficulty);
					out.writeInt(career.raceIndex);
					out.writeInt(career.wins);
					out.writeInt(career.losses);
					out.writeInt(career.draws);
					out.writeInt(career.retries);
					out.writeInt(career.bestCup);
					out.writeInt(career.bestRace);
					for (int i = 0; i < career.positions.length; i++) {
						out.writeInt(career.positions[i]);
					}
					for (int i = 0; i < career.finishOrder.length; i++) {
						out.writeInt(career.finishOrder[i]);
					}
					out.writeBoolean(career.isCupMode);
					// A career without a name is written as "" (writeUTF throws on null). Names
					// beyond 65535 encoded bytes throw UTFDataFormatException.
					out.writeUTF(career.playerName == null ? "" : career.playerName);
					for (int i = 0; i < career.tyreTypes.length; i++) {
						out.writeByte(career.tyreTypes[i]);
					}
					for (int i = 0; i < career.tyreGrip.length; i++) {
						out.writeByte(career.tyreGrip[i]);
					}
					for (int i = 0; i < career.engineLevels.length; i++) {
						out.writeByte(career.engineLevels[i]);
					}
					for (int i = 0; i < career.gearLevels.length; i++) {
						out.writeByte(career.gearLevels[i]);
					}
					for (int i = 0; i < career.brakeLevels.length; i++) {
						out.writeByte(career.brakeLevels[i]);
					}
					for (int i = 0; i < career.suspensionLevels.length; i++) {
						out.writeByte(career.suspensionLevels[i]);
					}
					for (int i = 0; i < career.aeroLevels.length; i++) {
						out.writeByte(career.aeroLevels[i]);
					}
					for (int i = 0; i < career.colorSlots.length; i++) {
						out.writeByte(career.colorSlots[i]);
					}
					// Writes the same currentTyre values once per colour slot, matching read,
					// which consumes one record per slot. If currentTyre is null, a
					// NullPointerException is thrown after the earlier fields are already in the
					// stream.
					for (int i = 0; i < career.colorSlots.length; i++) {
						out.writeFloat(career.currentTyre.color.red);
						out.writeFloat(career.currentTyre.color.green);
						out.writeFloat(career.currentTyre.color.blue);
						out.writeByte(career.currentTyre.paintIndex);
						out.writeByte(career.currentTyre.skinIndex);
					}
				}
				// Reached for the Career kind whether or not anything was written.
				return;
			case 2: {
				if (state instanceof LapStats) {
					final var stats = (LapStats)state;
					out.writeLong(stats.bestLapTime);
					out.writeLong(stats.lastLapTime);
					out.writeLong(stats.totalRaceTime);
					out.writeLong(stats.totalLaps);
					out.writeLong(stats.totalDistance);
					out.writeLong(stats.topSpeed);
					out.writeLong(stats.racesStarted);
					out.writeLong(stats.racesFinished);
					out.writeLong(stats.racesWon);
					out.writeLong(stats.podiumFinishes);
					out.writeLong(stats.polePositions);
					out.writeLong(stats.fastestLapCount);
					out.writeLong(stats.overtakeCount);
					out.writeLong(stats.collisionCount);
					out.writeLong(stats.pitStopCount);
					out.writeLong(stats.penaltyCount);
					out.writeLong(stats.retirementCount);
					// The 28 statistic flags go out in the same order read expects, ahead of the
					// tier flags.
					out.writeBoolean(stats.firstRaceCompleted);
					out.writeBoolean(stats.firstWinEarned);
					out.writeBoolean(stats.firstPodiumEarned);
					out.writeBoolean(stats.firstPoleEarned);
					out.writeBoolean(stats.firstFastestLap);
					out.writeBoolean(stats.cleanRaceCompleted);
					out.writeBoolean(stats.perfectStartDone);
					out.writeBoolean(stats.comebackWinEarned);
					out.writeBoolean(stats.wetRaceWon);
					out.writeBoolean(stats.nightRaceWon);
					out.writeBoolean(stats.noPitStopWin);
					out.writeBoolean(stats.lightsToFlagWin);
					out.writeBoolean(stats.hatTrickEarned);
					out.writeBoolean(stats.grandSlamEarned);
					out.writeBoolean(stats.allTracksRaced);
					out.writeBoolean(stats.allTracksWon);
					out.writeBoolean(stats.allCarsOwned);
					out.writeBoolean(stats.maxEngineReached);
					out.writeBoolean(stats.maxGearboxReached);
					out.writeBoolean(stats.maxBrakesReached);
					out.writeBoolean(stats.maxSuspensionReached);
					out.writeBoolean(stats.maxAeroReached);
					out.writeBoolean(stats.cupComplete);
					out.writeBoolean(stats.cupWon);
					out.writeBoolean(stats.seasonCompleted);
					out.writeBoolean(stats.seasonWon);
					out.writeBoolean(stats.tutorialSeen);
					out.writeBoolean(stats.ratingPrompted);
					// Keeping the tier flags last lets read accept data that stops after
					// ratingPrompted, with the tiers left at their defaults.
					out.writeBoolean(stats.tier1Unlocked);
					out.writeBoolean(stats.tier2Unlocked);
					out.writeBoolean(stats.tier3Unlocked);
					out.writeBoolean(stats.tier4Unlocked);
				}
				return;
			}
		}
	}
}
