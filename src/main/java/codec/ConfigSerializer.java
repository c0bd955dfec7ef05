package codec;

import app.assets.ObjectCodec;
import app.career.cups.Cup;
import game.GameConfig;
import records.PlayerRecord;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Codec of the GameConfig file "configNew": the settings, then each track's records and each cup's
 * counters. Like StateSerializer the stream has no tags, so read and write list the same fields in
 * the same order.
 */
public class ConfigSerializer implements ObjectCodec {

	@Override
	public final Object read(ObjectInputStream in) {
		final GameConfig config = new GameConfig();
		try {
			config.soundOn         = in.readInt();
			config.musicOn         = in.readInt();
			config.difficulty      = in.readInt();
			config.controlType     = in.readInt();
			config.steerAssist     = in.readInt();
			config.brightness      = in.readInt();
			config.level           = in.readInt();
			config.resolutionIndex = in.readInt();
			config.antialias       = in.readInt();
			config.graphicsQuality = in.readInt();
			config.chaseCamera     = in.readInt();
			config.targetLevel     = in.readInt();
			config.opacityLevel    = in.readInt();
			config.controlConfig   = in.readInt();
			config.buttonTogether  = in.readInt();
			config.controlOpacity  = in.readFloat();
			config.dofOn           = in.readBoolean();
			config.bloomOn         = in.readBoolean();
			config.autoConfigured  = in.readBoolean();
			config.playerName      = in.readUTF();
			// An empty name is how write stores a config without one.
			if (config.playerName.isEmpty()) config.playerName = null;
			// A config saved before its tracks and cups were built stores none. Otherwise the
			// default tracks and cups are built and filled in with what was stored for them.
			final int tracks = in.readInt();
			if (tracks > 0) {
				config.initRenderers();
			}
			for (int i = 0; i < tracks; i++) {
				final PlayerRecord record = config.renderers[i];
				record.bestLapTime   = in.readLong();
				record.bestTrialTime = in.readLong();
				record.bestRaceTime  = in.readLong();
				record.easyTrophy    = in.readInt();
				record.normalTrophy  = in.readInt();
				record.hardTrophy    = in.readInt();
			}
			final int cups = in.readInt();
			for (int i = 0; i < cups; i++) {
				final Cup cup = config.rendererSets[i];
				cup.pointsEarned   = in.readInt();
				cup.cupsWon        = in.readInt();
				cup.racesPlayed    = in.readInt();
				cup.bestPosition   = in.readInt();
				cup.numberOfShots  = in.readInt();
				cup.numberOfMines  = in.readInt();
				cup.numberOfTurbos = in.readInt();
			}
		} catch (Exception ex) {
			// Return what was read so far
		}
		return config;
	}

	@Override
	public final void write(Object value, ObjectOutputStream out) throws IOException {
		if (value instanceof GameConfig) {
			final GameConfig config = (GameConfig) value;
			out.writeInt(config.soundOn);
			out.writeInt(config.musicOn);
			out.writeInt(config.difficulty);
			out.writeInt(config.controlType);
			out.writeInt(config.steerAssist);
			out.writeInt(config.brightness);
			out.writeInt(config.level);
			out.writeInt(config.resolutionIndex);
			out.writeInt(config.antialias);
			out.writeInt(config.graphicsQuality);
			out.writeInt(config.chaseCamera);
			out.writeInt(config.targetLevel);
			out.writeInt(config.opacityLevel);
			out.writeInt(config.controlConfig);
			out.writeInt(config.buttonTogether);
			out.writeFloat(config.controlOpacity);
			out.writeBoolean(config.dofOn);
			out.writeBoolean(config.bloomOn);
			out.writeBoolean(config.autoConfigured);
			out.writeUTF(config.playerName == null ? "" : config.playerName);
			final PlayerRecord[] records = config.renderers == null ? new PlayerRecord[0] : config.renderers;
			out.writeInt(records.length);
			for (PlayerRecord record : records) {
				out.writeLong(record.bestLapTime);
				out.writeLong(record.bestTrialTime);
				out.writeLong(record.bestRaceTime);
				out.writeInt(record.easyTrophy);
				out.writeInt(record.normalTrophy);
				out.writeInt(record.hardTrophy);
			}
			final Cup[] cups = config.rendererSets == null ? new Cup[0] : config.rendererSets;
			out.writeInt(cups.length);
			for (Cup cup : cups) {
				out.writeInt(cup.pointsEarned);
				out.writeInt(cup.cupsWon);
				out.writeInt(cup.racesPlayed);
				out.writeInt(cup.bestPosition);
				out.writeInt(cup.numberOfShots);
				out.writeInt(cup.numberOfMines);
				out.writeInt(cup.numberOfTurbos);
			}
		}
	}
}
