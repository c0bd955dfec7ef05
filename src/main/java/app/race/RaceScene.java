package app.race;

import java.net.InetAddress;

import app.assets.GameContext;
import app.assets.Scene;
import app.career.Career;
import app.career.cups.Cup;
import app.net.ServerListener;
import app.net.SocketServer;
import app.records.BestTimeRecord;
import app.rentatia.FlatTable;
import records.PlayerRecord;

/**
 * Scene 1, "racing". For now it holds what the menus hand to the race (track, cup, cars, mode
 * flags, return scene) and the results the result screen reads; the race itself is still to come.
 */
public class RaceScene extends Scene implements ServerListener {
	/** The track to race. */
	public static PlayerRecord cameraState;
	/** The cup the track belongs to. */
	public static Cup inputState;
	/** The player's car setup: car spec, colour, paint index, skin index. */
	public static FlatTable playerSlot = new FlatTable(1);
	/** The AI cars of a non-career race. */
	public static FlatTable[] opponentSlots = new FlatTable[]{new FlatTable(1), new FlatTable(1), new FlatTable(1), new FlatTable(1), new FlatTable(1)};
	/** Index of the player's car in the car list. */
	public static int lapCounter;
	public static String[] names = new String[6];
	public static String[] finalLapLabel = new String[6];

	/** Career race. */
	public static boolean hasGhostData;
	/** Race with a bonus page: single race against the AI or LAN race. */
	public static boolean isNetworked;
	/** Time trial (ghost and record). */
	public static boolean canSave;
	/** Cup mode: several races with points. */
	public static boolean inReplay;
	/** Index of the current race in the cup. */
	public static int replayIndex;
	/** Per-racer cup bookkeeping, index 0 is the player. */
	public static long[] lapTimes = new long[6];
	public static long[] bestLapTimes = new long[6];
	public static int[] racePoints = new int[6];
	public static int[] cupPoints = new int[6];

	/** The player's finishing place (1..6) in a single race. */
	public static int laneCount;
	/** The player's place in the cup standings. */
	public static int cupPlace;
	/** Time of this run (time trial). */
	public static long bestLapMillis;
	/** This run set a new record. */
	public static boolean forceSave;
	public static String bonusText;
	public static String bonusDetailText;
	/** The career this race belongs to. */
	public static Career carController;
	/** The scene to return to after the result screen. */
	public static String pendingCup = "menu";

	/** LAN race. */
	public static boolean boosting;
	/** The LAN socket server of the race. */
	public static SocketServer activeMenu;
	public static boolean initialized2;
	public static boolean crashed;
	/** The ghost to race against. */
	public static BestTimeRecord bestTimeRecord;

	public RaceScene(GameContext context) {
		super(context);
	}

	@Override
	public void release() {
	}

	@Override
	public void reloadResources() {
	}

	@Override
	public void loadResources() {
	}

	@Override
	public void updateScenes() {
	}

	@Override
	public void createObjects() {
	}

	@Override
	public void onClientAccepted() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onMessageReceived(byte[] input) {
	}

	@Override
	public void onConnectFailed() {
	}

	@Override
	public void onClientLost() {
	}

	@Override
	public void onClientDisconnected() {
	}

	@Override
	public void onRemoteMessage(byte[] remoteMessage) {
	}

	@Override
	public void onPacketProcessed() {
	}

	@Override
	public void onMulticastReceived(byte[] receivedBuffer, InetAddress srcAddress) {
	}
}
