package app.race;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.AiDriver;
import app.career.Career;
import app.career.Pickup;
import app.career.Racer;
import app.career.cups.Cup;
import app.cars.CarSpec;
import app.errors.GameException;
import app.font2.Triangle;
import app.font2.TriangleGroup;
import app.geom.TrigTable;
import app.input.TouchEvent;
import app.layout.BufferedEntity;
import app.layout.Camera;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.layout.WidgetGroup;
import app.net.ServerListener;
import app.net.SocketServer;
import app.records.BestTimeRecord;
import app.rentatia.FlatTable;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import audio.AudioSource;
import audio.SoundManager;
import game.GameConfig;
import game.GameManager;
import net.po.pequenosvelozesttrdemo.R;
import records.PlayerRecord;

/**
 * Scene 1, "racing": what the menus hand to the race (track, cup, cars, mode flags, return scene),
 * the race itself (countdown, AiDriver cars on the track's path, laps, standings, weapons) and the
 * results it hands to "raceOver" and the menus.
 */
public class RaceScene extends Scene implements ServerListener, NodeBehavior {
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
	/** LAN race: the other players' cars by name, and the last state each sent (written by the network threads). */
	public final HashMap<String, AiDriver> remoteCars = new HashMap<String, AiDriver>();
	public final java.util.concurrent.ConcurrentHashMap<String, String[]> remoteStates = new java.util.concurrent.ConcurrentHashMap<String, String[]>();

	/**
	 * Points per place (1st..6th). The code names none; this is a plain scale under which every cup's
	 * points to qualify (20 to 39 over 6 races) can be reached.
	 */
	public static final int[] POINTS = {10, 8, 6, 4, 2, 1};
	/** Career credits per point scored in a race, and per hit on a rival with a shot or a mine. */
	public static final int CREDITS_PER_POINT = 1000;
	public static final int CREDITS_PER_HIT = 500;
	/** Floor height where no ground part lies under a car: it falls, crashes and respawns. */
	public static final float VOID = -5f;

	public GlRootStage world;
	public GlRootStage hud;
	public SceneNode track;
	public Triangle[] path;
	public Triangle[] ground;
	/** All cars, the player first; standings is the same cars sorted leaders first. */
	public AiDriver[] cars = new AiDriver[0];
	public AiDriver[] standings = new AiDriver[0];
	public AiDriver player;
	public BufferedEntity[] shadows = new BufferedEntity[0];
	/** The placeholder models that every car's shots and mines are copied from. */
	public SceneNode shotModel;
	public SceneNode mineModel;
	public int laps;
	/** Frames since entering the scene; the race clock starts when the countdown ends. */
	public int ticks;
	public int finishers;
	public boolean over;
	/** Player controls: steering from buttons or keys (-1..1, + is left), tilt, brake key. */
	public float steerInput;
	public float tilt;
	public boolean sensorSteering;
	public boolean brakeKey;
	public SceneNode2 leftButton = new SceneNode2();
	public SceneNode2 rightButton = new SceneNode2();
	/** The wheel of Sensor (shown) and VirtualWheel (steers while touched) controls. */
	public SceneNode2 wheel = new SceneNode2();
	public TextButton shotButton = new TextButton("S", 10f, 10f);
	public TextButton mineButton = new TextButton("M", 10f, 10f);
	public TextButton turboButton = new TextButton("T", 10f, 10f);
	public TextButton brakeButton = new TextButton("B", 10f, 10f);
	public TextLabel lapLabel = new TextLabel("", 0f, 0f);
	public TextLabel placeLabel = new TextLabel("", 0f, 0f);
	public TextLabel timeLabel = new TextLabel("", 0f, 0f);
	public TextLabel countLabel = new TextLabel("", 0f, 0f);
	public float[] hit = new float[4];

	public RaceScene(GameContext context) {
		super(context);
	}

	/** Race time of a frame count, in milliseconds. */
	public static long millis(int frames) {
		return frames * 1000L / Screen.frameRate;
	}

	public static String time(long ms) {
		return String.format("%02d:%02d:%02d", ms / 60000L, ms / 1000L % 60L, ms / 10L % 100L);
	}

	/**
	 * Lap counting on the path: passing node 0 (the start line) moves raceSlot on; the first pass
	 * starts lap 1, each later one ends a lap (lap time, charges back). Returns true when the car
	 * has just finished its laps.
	 */
	public static boolean countLap(AiDriver d, int indexBefore, long now, int laps) {
		if (d.pathIndex == indexBefore || indexBefore != 0) {
			return false;
		}
		d.raceSlot++;
		if (d.raceSlot > 0) {
			d.lastLapTime = now - d.lapStartTime;
			d.bestLapTime = Math.min(d.bestLapTime, d.lastLapTime);
			d.regenerateCharges();
		}
		d.lapStartTime = now;
		return d.raceSlot >= laps && !d.finished2;
	}

	/** Sets the rank fields of the cars still racing and returns them sorted, leaders first. */
	public static AiDriver[] rank(AiDriver[] cars, AiDriver[] out) {
		for (AiDriver d : cars) {
			if (!d.finished2) {
				d.rankLap = d.raceSlot;
				d.rankCheckpoint = d.checkpointsPassed;
				d.rankDistance = (int) (-d.speed * 100f);
				d.rankOrder = 0;
			}
		}
		System.arraycopy(cars, 0, out, 0, cars.length);
		Arrays.sort(out);
		return out;
	}

	/** A finisher keeps its place: the earlier it finishes, the higher its rankLap. */
	public static void finish(AiDriver d, int finishersBefore) {
		d.finished2 = true;
		d.rankLap = 1000 - finishersBefore;
	}

	/** Place (1-based) of each racer of cars in the standings. */
	public static int[] places(AiDriver[] cars, AiDriver[] standings) {
		int[] places = new int[cars.length];
		for (int i = 0; i < cars.length; i++) {
			places[i] = Arrays.asList(standings).indexOf(cars[i]) + 1;
		}
		return places;
	}

	/** Place of racer 0 among points: rivals with as many points or more rank ahead (as Career does). */
	public static int placeByPoints(int[] points, int count) {
		int place = 1;
		for (int i = 1; i < count; i++) {
			if (points[i] >= points[0]) {
				place++;
			}
		}
		return place;
	}

	@Override
	public void reset() {
		this.ticks = 0;
		this.finishers = 0;
		this.over = false;
		this.remoteCars.clear();
		this.remoteStates.clear();
		this.steerInput = 0f;
		this.tilt = 0f;
		this.brakeKey = false;
		this.countLabel.enabled = true;
		onFocus();
		updateCamera();
		playMusic();
	}

	/** The first file of the folder the options name for the player's music, else the game's own music; looping. */
	private static void playMusic() {
		File dir = ResourceManager.storageReadable ? Screen.context.getExternalFilesDir(null) : null;
		File[] files = dir == null ? null : dir.listFiles();
		String music = "data/menu.jet";
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					music = f.getPath();
					break;
				}
			}
		}
		AudioSource source = (AudioSource) ResourceManager.loadSound(music);
		source.soundManager.playMusic(source, SoundManager.masterVolume, true);
	}

	@Override
	public void onFocus() {
		GameConfig config = GameManager.config;
		float h = Screen.screenHeight;
		this.sensorSteering = config.controlType == 1;
		// The layout the options screen shows: pad and joystick steer with the left and right
		// buttons; sensor (centred) and wheel (at a quarter of the width) show the wheel instead.
		boolean showWheel = this.sensorSteering || config.controlType == 3;
		this.leftButton.enabled = !showWheel;
		this.rightButton.enabled = !showWheel;
		this.wheel.enabled = showWheel;
		this.wheel.sizeXScale = 0.2f * h;
		this.wheel.sizeYScale = 0.2f * h;
		this.wheel.posX = (this.sensorSteering ? 0.5f : 0.25f) * Screen.screenWidth - 0.1f * h;
		this.wheel.posY = h - 0.22f * h;
		// Pad and sensor use row 1, joystick and wheel row 2.
		boolean row2 = config.controlType >= 2;
		GameConfig.layoutWidgets(config.controlConfig, row2 ? 2 : 1, row2, config.buttonTogether == 1, this.rightButton, this.leftButton,
				this.turboButton, this.brakeButton, this.mineButton, this.shotButton, 0.02f * h);
		for (SceneNode2 b : new SceneNode2[]{this.leftButton, this.rightButton, this.wheel, this.shotButton, this.mineButton, this.turboButton, this.brakeButton}) {
			b.scaleX = config.controlOpacity;
		}
		for (TextButton b : new TextButton[]{this.shotButton, this.mineButton, this.turboButton, this.brakeButton}) {
			b.setTextSize(0.07f * h);
			b.text.alignment = 2;
			b.enabled = !canSave || b == this.brakeButton;
		}
		this.lapLabel.setTextSize(0.07f * h);
		this.lapLabel.posX = 0.02f * Screen.screenWidth;
		this.lapLabel.posY = 0.02f * h;
		this.placeLabel.setTextSize(0.1f * h);
		this.placeLabel.posX = 0.98f * Screen.screenWidth;
		this.placeLabel.posY = 0.02f * h;
		this.placeLabel.alignment = 1;
		this.timeLabel.setTextSize(0.07f * h);
		this.timeLabel.posX = 0.02f * Screen.screenWidth;
		this.timeLabel.posY = 0.1f * h;
		this.countLabel.setTextSize(0.25f * h);
		this.countLabel.posX = 0.5f * Screen.screenWidth;
		this.countLabel.posY = 0.3f * h;
		this.countLabel.alignment = 2;
	}

	@Override
	public void reloadResources() {
	}

	@Override
	public void loadResources() {
		this.world = new GlRootStage(1);
		this.hud = new GlRootStage(0);
		try {
			this.leftButton.bounds = ResourceManager.loadTexture("leftbt.png");
			this.rightButton.bounds = ResourceManager.loadTexture("rightbt.png");
			this.wheel.bounds = ResourceManager.loadTexture("wheel.png");
			setImage(this.shotButton, "shot_bt.png");
			setImage(this.mineButton, "mine_bt.png");
			setImage(this.turboButton, "turbo_bt.png");
			setImage(this.brakeButton, "brake_bt.png");
			// The weapon sounds, as the splash preloaded them.
			AiDriver.sparkEmitter = ResourceManager.loadVideo("horn.ogg");
			AiDriver.dustEmitter = ResourceManager.loadVideo("bump.ogg");
			AiDriver.skidEmitter = ResourceManager.loadVideo("ground.ogg");
			AiDriver.boostEmitter = ResourceManager.loadVideo("skid1.ogg");
		} catch (Exception e) {
			throw new GameException(e);
		}
		this.hud.addNode(this.leftButton);
		this.hud.addNode(this.rightButton);
		this.hud.addNode(this.wheel);
		for (TextButton b : new TextButton[]{this.shotButton, this.mineButton, this.turboButton, this.brakeButton}) {
			this.hud.addNode(b);
			b.addListener(this);
		}
		this.hud.addNode(this.lapLabel);
		this.hud.addNode(this.placeLabel);
		this.hud.addNode(this.timeLabel);
		this.hud.addNode(this.countLabel);
		this.world.cameraObject.setWideAngle();
		this.world.needsViewportUpdate = true;
		setScene(0, this.world);
		setScene(1, this.hud);
		invalidateScenes();
		needsReload = true;
	}

	private static void setImage(TextButton b, String file) {
		b.setStateImages(ResourceManager.loadTexture(file));
		b.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
	}

	@Override
	public void unloadResources() {
		this.world.removeNode(this.track);
		ResourceManager.unloadObject(this.track);
		for (int i = 0; i < this.cars.length; i++) {
			this.world.removeNode(this.cars[i]);
			this.world.removeNode(this.shadows[i]);
			ResourceManager.unloadObject(this.cars[i]);
			for (int k = 0; k < 5; k++) {
				this.world.removeNode(this.cars[i].pickups[k]);
				this.world.removeNode(this.cars[i].racers[k]);
			}
		}
		ResourceManager.unloadObject(this.shotModel);
		ResourceManager.unloadObject(this.mineModel);
		ResourceManager.unloadTextureByName("shadow.png");
		ResourceManager.unloadTexture(this.world.rootCamera);
		this.track = null;
		this.cars = new AiDriver[0];
		this.shadows = new BufferedEntity[0];
	}

	@Override
	public void createObjects() {
		GameConfig config = GameManager.config;
		Career career = hasGhostData ? carController : null;
		if (career != null) {
			// A career race is neither a cup, a single race nor a trial, whatever the menus left.
			inReplay = false;
			isNetworked = false;
			canSave = false;
		}
		if (inReplay && replayIndex >= inputState.tracks.length) {
			// A cup that is over starts anew.
			replayIndex = 0;
			cameraState = inputState.tracks[0];
			Arrays.fill(cupPoints, 0);
			Arrays.fill(racePoints, 0);
		}
		Cup cup = career != null ? config.rendererSets[career.difficulty] : inputState;
		this.laps = canSave ? 3 : cameraState.lastLapIndex + 1;
		HashMap<String, TriangleGroup> groups = new HashMap<String, TriangleGroup>();
		TriangleGroup pathGroup = new TriangleGroup("path", false);
		TriangleGroup groundGroup = new TriangleGroup(new String[]{"road", "ground"}, true);
		groundGroup.locked = true;
		groups.put("path", pathGroup);
		groups.put("ground", groundGroup);
		int count = canSave ? 1 : 6;
		this.cars = new AiDriver[count];
		this.standings = new AiDriver[count];
		this.shadows = new BufferedEntity[count];
		try {
			this.world.rootCamera = ResourceManager.loadTexture("sky01.jpg");
			this.track = ResourceManager.loadObject(new SceneNode(0f, 0f, 0f), "track" + cameraState.trackId + ".jet", groups, 1f);
			this.track.finish();
			this.path = all(pathGroup);
			Arrays.sort(this.path, new NameDescComparator());
			this.ground = all(groundGroup);
			this.shotModel = ResourceManager.loadObject(new Pickup(), "shot.jet", null, 1f);
			this.mineModel = ResourceManager.loadObject(new Racer(), "mine.jet", null, 1f);
			for (int i = 0; i < count; i++) {
				FlatTable slot = i == 0 ? playerSlot : career != null ? Career.TYRE_TABLE[career.difficulty][i - 1] : opponentSlots[i - 1];
				AiDriver d = loadCar(slot);
				CarSpec spec = (CarSpec) slot.car;
				if (career != null) {
					spec.applyStatsScaled(d, i == 0 ? 0 : config.difficulty, career.tyreGrip[i], career.gearLevels[i], career.engineLevels[i], i == 0 ? 1f : cup.speedFactor);
					d.resetLapCount = career.tyreTypes[i];
					d.maxBoostCharges = career.aeroLevels[i];
					d.maxRocketCharges = career.suspensionLevels[i];
					d.maxNitroCharges = career.brakeLevels[i];
					names[i] = i == 0 ? career.playerName : Career.RIVAL_NAMES[career.difficulty][i];
				} else {
					spec.applyStatsScaled(d, i == 0 ? 0 : config.difficulty, (byte) 0, (byte) 0, (byte) 0, i == 0 || cup == null ? 1f : cup.speedFactor);
					names[i] = i == 0 ? config.playerName : spec.opponentName((i - 1) % spec.opponentNames.length);
				}
				if (i > 0 && cup != null) {
					d.steerDeadZone = cup.handling;
				}
				d.driverName = names[i];
				for (int k = 0; k < 5; k++) {
					d.pickups[k] = (Pickup) weapon(this.shotModel);
					d.racers[k] = (Racer) weapon(this.mineModel);
				}
				this.cars[i] = d;
				this.shadows[i] = d.lightsEntity;
			}
		} catch (Exception e) {
			throw new GameException(e);
		}
		this.player = this.cars[0];
		// The grid: behind node 0, two abreast, the player at the back.
		float nx = this.path[0].surface.centerX, nz = this.path[0].surface.centerZ;
		float ux = this.path[1].surface.centerX - nx, uz = this.path[1].surface.centerZ - nz;
		float len = (float) Math.sqrt(ux * ux + uz * uz);
		ux /= len;
		uz /= len;
		for (int i = 0; i < count; i++) {
			AiDriver d = this.cars[i];
			int slot = count - 1 - i;
			float back = 2f + 3f * (slot / 2), side = slot % 2 == 0 ? -1.5f : 1.5f;
			d.setPosition(nx - ux * back - uz * side, this.path[0].surface.centerY, nz - uz * back + ux * side);
			d.sizeY = 0f;
			d.sizeZ = TrigTable.atan2Deg(ux, -uz) - 90f;
			d.rotateBy(0f);
			d.setPath(this.path);
			d.setOpponents(this.cars);
			d.reset();
			shadow(d);
			this.world.addNode(d);
			this.world.addNode(d.lightsEntity);
		}
		this.world.addNode(this.track);
		rank(this.cars, this.standings);
	}

	/** A shot or a mine: a copy of its model in the world, drawn while visible (see weapons). */
	private SceneNode weapon(SceneNode model) {
		SceneNode node = model.clone();
		node.finish();
		node.visible = false;
		this.world.addNode(node);
		return node;
	}

	private static Triangle[] all(TriangleGroup group) {
		ArrayList<Triangle> list = new ArrayList<Triangle>();
		for (ArrayList<Triangle> bucket : group.buckets.values()) {
			list.addAll(bucket);
		}
		return list.toArray(new Triangle[0]);
	}

	/** A car model wired as the career screen wires it, with its colour, paint, skin and shadow. */
	private AiDriver loadCar(FlatTable slot) throws Exception {
		CarSpec spec = (CarSpec) slot.car;
		int skins = spec.thumbnailFiles == null ? 1 : spec.thumbnailFiles.length;
		int skin = slot.skinIndex < skins ? slot.skinIndex : 0;
		AiDriver d = (AiDriver) ResourceManager.loadObject(new AiDriver(0f, 0f, 0f), spec.jetFile, skin > 0 ? spec.thumbnailFiles[0] : null,
				skin > 0 ? spec.thumbnailFiles[skin] : null, null, 0.35f);
		d.finish();
		WidgetGroup on = d.childrenWithPrefix("light_on");
		on.markDirty();
		on.updateBounds();
		WidgetGroup off = d.childrenWithPrefix("light_off");
		off.markDirty();
		off.updateBounds();
		d.brakeLights = on;
		d.reverseLights = off;
		d.frontWheels = wheels(d, "RFWheel");
		d.rearWheels = wheels(d, "LFWheel");
		d.driveWheels = wheels(d, "LBWheel");
		d.steerWheels = wheels(d, "RBWheel");
		d.leftWing = d.excludePrefixes(new String[]{"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"});
		d.leftWing.markDirty();
		d.leftWing.invalidateLayout();
		d.leftWing.setVisible(true);
		d.rightWing = d.childrenWithPrefix("others");
		d.rightWing.markDirty();
		d.rightWing.invalidateLayout();
		d.rightWing.setVisible(true);
		d.setPivotForBones(slot.color);
		d.applyMetalMaterial(slot.paintIndex, this.world.rootCamera);
		d.height = (d.maxY - d.minY);
		d.spawnLift = d.height;
		d.enabled = true;
		d.lightsEntity = new BufferedEntity();
		d.lightsEntity.shadowTexture = ResourceManager.loadTexture("shadow.png");
		d.lightsEntity.finish();
		return d;
	}

	private static WidgetGroup wheels(AiDriver d, String name) {
		WidgetGroup g = d.childrenWithPrefix(name);
		g.markDirty();
		g.updateBounds();
		g.layoutAll();
		g.setVisible(true);
		return g;
	}

	/** Floor under a car from the ground parts (VOID where none), its surface as the car's mode. */
	public void ground(AiDriver d) {
		float floor = VOID;
		int surface = 0;
		for (Triangle t : this.ground) {
			if (t.raycastDown(d.posX, d.posY + 1f, d.posZ, this.hit) != null && this.hit[0] > floor) {
				floor = this.hit[0];
				surface = t.body.groupIndex;
			}
		}
		d.floorHeight = floor;
		if (floor > VOID && d.posY <= floor) {
			// On the ground: no fall, no pitch, the air counter starts again.
			d.posY = floor;
			d.fallSpeed = 0f;
			d.frameCounter = 0;
			d.sizeY = 0f;
			d.setMode(surface);
		}
	}

	@Override
	public void update() {
		if (this.over) {
			return;
		}
		this.ticks++;
		int start = 3 * Screen.frameRate;
		if (this.ticks <= start) {
			this.countLabel.setText(String.valueOf(3 - (this.ticks - 1) / Screen.frameRate));
			updateHud();
			return;
		}
		this.countLabel.enabled = this.ticks < start + Screen.frameRate;
		this.countLabel.setText("GO");
		long now = millis(this.ticks - start);
		for (AiDriver d : this.cars) {
			if (this.remoteCars.containsValue(d)) {
				continue;
			}
			int before = d.pathIndex;
			d.aiStopped = d == this.player;
			d.followPath();
			if (d == this.player) {
				drive(d);
			}
			d.updatePhysics();
			ground(d);
			if (countLap(d, before, now, this.laps)) {
				finish(d, this.finishers++);
			}
			shadow(d);
		}
		for (AiDriver d : this.cars) {
			weapons(d);
		}
		exchange();
		rank(this.cars, this.standings);
		updateHud();
		updateCamera();
		if (this.player.finished2) {
			this.over = true;
			handOn(now);
			this.host.nextScreen = "raceOver";
		}
	}

	/**
	 * LAN race: sends the player's state as "CS:name:x:y:z:heading:speed:lap:checkpoints:node:finished"
	 * (the host to every joined side, a joined side to the host's port + 2) and puts each other
	 * player's car, in the slots after the player's, where its last state says.
	 */
	private void exchange() {
		SocketServer server = activeMenu;
		if (!boosting || server == null) {
			return;
		}
		AiDriver p = this.player;
		byte[] state = ("CS:" + names[0] + ":" + p.posX + ":" + p.posY + ":" + p.posZ + ":" + p.sizeZ + ":" + p.speed + ":" + p.raceSlot + ":"
				+ p.checkpointsPassed + ":" + p.pathIndex + ":" + p.finished2).getBytes();
		java.net.Socket toHost = server.client.socket;
		if (server.client.connected && toHost != null) {
			app.assets.EngineRenderer.submitTask(new app.net.SendDatagramTask(server.sendSocket, toHost.getInetAddress(), state, state.length, server.port + 2));
		} else {
			server.broadcastData(state);
		}
		for (java.util.Map.Entry<String, String[]> e : this.remoteStates.entrySet()) {
			AiDriver d = this.remoteCars.get(e.getKey());
			int slot = this.remoteCars.size() + 1;
			if (d == null && slot < this.cars.length) {
				d = this.cars[slot];
				this.remoteCars.put(e.getKey(), d);
				names[slot] = d.driverName = e.getKey();
			}
			if (d == null) {
				continue;
			}
			String[] s = e.getValue();
			d.setPosition(Float.parseFloat(s[2]), Float.parseFloat(s[3]), Float.parseFloat(s[4]));
			d.sizeZ = Float.parseFloat(s[5]);
			d.rotateBy(0f);
			d.speed = Float.parseFloat(s[6]);
			d.raceSlot = Integer.parseInt(s[7]);
			d.checkpointsPassed = Integer.parseInt(s[8]);
			d.pathIndex = Integer.parseInt(s[9]);
			if (Boolean.parseBoolean(s[10]) && !d.finished2) {
				finish(d, this.finishers++);
			}
			shadow(d);
		}
	}

	/** The player's inputs: steering, automatic throttle, brake. */
	private void drive(AiDriver d) {
		float steer = this.sensorSteering ? this.tilt : this.steerInput;
		if (this.sensorSteering) {
			d.smoothSteering(steer);
		} else {
			d.steer(steer);
		}
		boolean braking = this.brakeKey || this.brakeButton.state == 2;
		d.updateThrottle(!braking);
		d.applyBrake(braking ? 1f : 0f);
	}

	/** Shots fly (seeking ones turn to their target) and mines fall and wait; a hit costs a point of armour. */
	private void weapons(AiDriver d) {
		for (Pickup p : d.pickups) {
			if (!p.collected) {
				continue;
			}
			if (p.pickupType == 2 && p.target != null) {
				float tx = p.target.posX - p.posX, tz = p.target.posZ - p.posZ;
				float tl = (float) Math.sqrt(tx * tx + tz * tz) + 0.0001f;
				p.dirX = p.dirX * 0.9f + 0.1f * tx / tl;
				p.dirZ = p.dirZ * 0.9f + 0.1f * tz / tl;
			}
			p.posX += p.dirX * p.expiresAt;
			p.posZ += p.dirZ * p.expiresAt;
			AiDriver victim = near(p.posX, p.posY, p.posZ, 1.5f, d);
			if (++p.age > 90 || victim != null) {
				p.collected = false;
				p.visible = false;
				hurt(victim, d);
			}
		}
		for (Racer r : d.racers) {
			if (!r.finished3) {
				continue;
			}
			r.tick();
			float floor = floorUnder(r.posX, r.posY, r.posZ);
			if (r.posY <= floor) {
				r.posY = floor;
				r.paused2 = true;
			}
			AiDriver victim = r.reachedHalfway ? near(r.posX, r.posY, r.posZ, 1.5f * r.boostMultiplier, null) : null;
			if (victim != null) {
				r.finished3 = false;
				r.visible = false;
				hurt(victim, d);
			}
		}
		for (int k = 0; k < 5; k++) {
			d.pickups[k].enabled = d.pickups[k].visible;
			d.racers[k].enabled = d.racers[k].visible;
		}
	}

	/** Highest ground part under a point (VOID where none). */
	private float floorUnder(float x, float y, float z) {
		float floor = VOID;
		for (Triangle t : this.ground) {
			if (t.raycastDown(x, y + 1f, z, this.hit) != null && this.hit[0] > floor) {
				floor = this.hit[0];
			}
		}
		return floor;
	}

	private AiDriver near(float x, float y, float z, float radius, AiDriver owner) {
		for (AiDriver c : this.cars) {
			float dx = c.posX - x, dy = c.posY - y, dz = c.posZ - z;
			if (c != owner && dx * dx + dy * dy + dz * dz < radius * radius) {
				return c;
			}
		}
		return null;
	}

	private static void hurt(AiDriver victim, AiDriver by) {
		if (victim == null) {
			return;
		}
		victim.lapCount = Math.max(0, victim.lapCount - 1);
		victim.throttle *= 0.5f;
		if (victim != by) {
			by.missileHits++;
		}
	}

	/** The shadow quad under the car, along its heading. */
	private static void shadow(AiDriver d) {
		float y = Math.max(d.floorHeight, VOID) + 0.02f;
		float lx = d.dirX * 0.8f, lz = d.dirZ * 0.8f, wx = -d.dirZ * 0.45f, wz = d.dirX * 0.45f;
		float[] c = {d.posX - lx - wx, d.posZ - lz - wz, d.posX - lx + wx, d.posZ - lz + wz, d.posX + lx + wx, d.posZ + lz + wz,
				d.posX + lx - wx, d.posZ + lz - wz};
		int[] order = {0, 1, 2, 0, 2, 3};
		for (int k = 0; k < 6; k++) {
			d.lightsEntity.vertexData[k * 3] = c[order[k] * 2];
			d.lightsEntity.vertexData[k * 3 + 1] = y;
			d.lightsEntity.vertexData[k * 3 + 2] = c[order[k] * 2 + 1];
		}
	}

	private void updateCamera() {
		if (this.player == null) {
			return;
		}
		Camera camera = this.world.cameraObject;
		AiDriver d = this.player;
		// Chase camera (1): close behind the car; classic (any other value): higher, farther back, looking down.
		boolean chase = GameManager.config.chaseCamera == 1;
		float back = chase ? 6f : 9f;
		camera.setPosition(d.posX - d.dirX * back, d.posY + (chase ? 2.5f : 5f), d.posZ - d.dirZ * back);
		camera.dirX = d.dirX;
		camera.dirY = chase ? -0.3f : -0.55f;
		camera.dirZ = d.dirZ;
		// Effects are heard from the player's car.
		SoundManager.getInstance().updateListener(d);
	}

	private void updateHud() {
		int place = Arrays.asList(this.standings).indexOf(this.player) + 1;
		this.lapLabel.setText(Screen.getString(R.string.race_laps) + Math.max(1, Math.min(this.laps, this.player.raceSlot + 1)) + "/" + this.laps);
		this.placeLabel.setText(place + "/" + this.cars.length);
		this.placeLabel.enabled = this.cars.length > 1;
		int start = 3 * Screen.frameRate;
		this.timeLabel.setText(Screen.getString(R.string.game_racetime) + time(millis(Math.max(0, this.ticks - start))));
	}

	/**
	 * The finish: the place, times and records, trophies, cup points, career points and credits,
	 * all saved, for the result screen and the menus.
	 */
	public void handOn(long raceTime) {
		GameConfig config = GameManager.config;
		PlayerRecord trackRecord = cameraState;
		int[] placeOf = places(this.cars, this.standings);
		int place = placeOf[0];
		long bestLap = this.player.bestLapTime;
		int hits = (int) this.player.missileHits;
		laneCount = place;
		bestLapMillis = bestLap;
		forceSave = false;
		if (trackRecord.bestLapTime == 0 || bestLap < trackRecord.bestLapTime) {
			trackRecord.bestLapTime = bestLap;
		}
		bonusText = hits > 0 ? Screen.getString(R.string.race_bonus) + ": " + hits + " x" : null;
		bonusDetailText = hits > 0 ? "+" + hits * CREDITS_PER_HIT : "";
		if (canSave) {
			// Time trial: the best lap against the class's ghost file and the track's record.
			String file = ((CarSpec) playerSlot.car).speedGrade + "_" + trackRecord.trackId;
			BestTimeRecord ghost = null;
			try {
				ghost = (BestTimeRecord) ResourceManager.loadSerializable(file, "/Android/data/net.po.pequenosvelozes/files/", BestTimeRecord.class);
			} catch (Exception e) {
				// no record yet
			}
			if (ghost == null || ghost.time == 0 || bestLap < ghost.time) {
				ghost = new BestTimeRecord();
				ghost.time = bestLap;
				ghost.trackId = trackRecord.trackId;
				ghost.laps = lapCounter;
				try {
					ResourceManager.saveSerializable(file, "/Android/data/net.po.pequenosvelozes/files/", ghost);
				} catch (Exception e) {
					// no external storage: the record stays on the track only
				}
				forceSave = true;
			}
			if (trackRecord.bestTrialTime == 0 || bestLap < trackRecord.bestTrialTime) {
				trackRecord.bestTrialTime = bestLap;
			}
		} else {
			if (trackRecord.bestRaceTime == 0 || raceTime < trackRecord.bestRaceTime) {
				trackRecord.bestRaceTime = raceTime;
			}
			int trophy = place <= 3 ? 4 - place : 0;
			if (config.difficulty == 0) {
				trackRecord.easyTrophy = Math.max(trackRecord.easyTrophy, trophy);
			} else if (config.difficulty == 1) {
				trackRecord.normalTrophy = Math.max(trackRecord.normalTrophy, trophy);
			} else {
				trackRecord.hardTrophy = Math.max(trackRecord.hardTrophy, trophy);
			}
		}
		if (inReplay) {
			// Cup: points per place for every racer, the player's place in the cup, the next track.
			Cup cup = inputState;
			for (int i = 0; i < this.cars.length; i++) {
				racePoints[i] = POINTS[placeOf[i] - 1];
				cupPoints[i] += racePoints[i];
			}
			cupPlace = placeByPoints(cupPoints, this.cars.length);
			cup.pointsEarned += racePoints[0];
			cup.numberOfShots += this.player.boostsUsed;
			cup.numberOfMines += this.player.rocketsUsed;
			cup.numberOfTurbos += this.player.nitroUsed;
			replayIndex++;
			if (replayIndex < cup.tracks.length) {
				cameraState = cup.tracks[replayIndex];
			} else {
				// The cup is over: its trophy for this difficulty (3 gold .. 1 bronze).
				int trophy = cupPlace <= 3 ? 4 - cupPlace : 0;
				if (config.difficulty == 0) {
					cup.cupsWon = Math.max(cup.cupsWon, trophy);
				} else if (config.difficulty == 1) {
					cup.racesPlayed = Math.max(cup.racesPlayed, trophy);
				} else {
					cup.bestPosition = Math.max(cup.bestPosition, trophy);
				}
			}
		}
		Career career = hasGhostData ? carController : null;
		if (career != null) {
			// Career: points per place to the cup standings, credits for the points and the hits.
			for (int i = 0; i < this.cars.length; i++) {
				career.finishOrder[i] += POINTS[placeOf[i] - 1];
			}
			long credits = (long) POINTS[place - 1] * CREDITS_PER_POINT;
			career.bestTimes[0] += credits + (long) hits * CREDITS_PER_HIT;
			career.raceIndex++;
			career.title = (place == 1 ? Screen.getString(R.string.race_won) : place + "/" + this.cars.length) + "  +" + credits;
			career.description = hits > 0 ? bonusText + " +" + hits * CREDITS_PER_HIT : Screen.getString(R.string.race_no_bonus);
			GameManager.saveGameData();
		}
		if (GameManager.achievements != null) {
			GameManager.achievements.racesFinished++;
			if (place == 1) {
				GameManager.achievements.racesWon++;
			}
		}
		GameManager.saveConfig();
		GameManager.saveAchievements();
	}

	@Override
	public void onKeyDown(app.input.KeyInput key) {
		key(key.getKeyCode(), true);
	}

	@Override
	public void onKeyUp(app.input.KeyInput key) {
		key(key.getKeyCode(), false);
	}

	/** Keys and gamepad: d-pad steers, S/A shoots, M/X mines, T/Y turbo, B/d-pad down brakes. */
	private void key(int code, boolean down) {
		if (code == 4 && down) {
			SoundManager.resetFade();
			this.host.nextScreen = pendingCup;
		} else if (code == 21 || code == 22) {
			this.steerInput = down ? (code == 21 ? 1f : -1f) : 0f;
		} else if (code == 30 || code == 97 || code == 20) {
			this.brakeKey = down;
		} else if (down && this.player != null && this.ticks > 3 * Screen.frameRate) {
			if (code == 47 || code == 96) {
				this.player.fireProjectile(this.standings[0] == this.player && this.standings.length > 1 ? this.standings[1] : this.standings[0]);
			} else if (code == 41 || code == 99) {
				this.player.fireRocket();
			} else if (code == 48 || code == 100) {
				this.player.activateNitro();
			}
		}
	}

	/** The left and right touch buttons, or the wheel: held while touched. */
	@Override
	public void onScreenTouch(TouchEvent event) {
		int action = event.getAction();
		float x = event.getX(), y = event.getY();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			this.steerInput = 0f;
		} else if (inside(this.leftButton, x, y)) {
			this.steerInput = 1f;
		} else if (inside(this.rightButton, x, y)) {
			this.steerInput = -1f;
		} else if (!this.sensorSteering && inside(this.wheel, x, y)) {
			// VirtualWheel: toward the touched side of the wheel's centre.
			this.steerInput = x < this.wheel.posX + this.wheel.sizeXScale * 0.5f ? 1f : -1f;
		}
	}

	private static boolean inside(SceneNode2 b, float x, float y) {
		return b.enabled && x >= b.posX && x <= b.posX + b.sizeXScale && y >= b.posY && y <= b.posY + b.sizeYScale;
	}

	/** Gamepad stick. */
	@Override
	public void onJoystickMotion(TouchEvent event) {
		float axis = event.getAxisValue(MotionEvent.AXIS_X);
		this.steerInput = axis > 0.25f ? -1f : axis < -0.25f ? 1f : 0f;
	}

	/** Tilt: the sensitivity of the options divides the tilt. */
	@Override
	public void onSensorEvent(SensorEvent event) {
		this.tilt = Math.max(-1f, Math.min(1f, -event.values[1] / (6f - 1.5f * GameManager.config.opacityLevel)));
	}

	@Override
	public void onApply(UiNode node) {
		if (this.player == null || this.ticks <= 3 * Screen.frameRate) {
			return;
		}
		if (node == this.shotButton) {
			key(47, true);
		} else if (node == this.mineButton) {
			key(41, true);
		} else if (node == this.turboButton) {
			key(48, true);
		}
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onStep() {
	}

	@Override
	public void onDetach(UiNode node) {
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
		// LAN race: a player's state (see exchange); the host passes each one on to every joined side.
		String[] s = new String(receivedBuffer).split("[:]");
		if (s.length == 11 && "CS".equals(s[0]) && !s[1].equals(names[0])) {
			this.remoteStates.put(s[1], s);
			SocketServer server = activeMenu;
			if (server != null && !server.client.connected) {
				server.broadcastData(receivedBuffer);
			}
		}
	}
}
