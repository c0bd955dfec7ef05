/*
 * Runs the LAN multiplayer menu as one scene whose nodes are all built up front and then shown or
 * hidden per state, with screenState recording which state is active. loadResources must run
 * first, because it creates the eight carousels and attaches every node to two stages. reset then
 * creates or restarts the SocketServer, points all its listeners at this screen, picks the menu or
 * the lobby and calls onFocus to lay everything out from the screen size. Button presses come back
 * through onApply, while the network callbacks fill in the found host, the player slots and the
 * start signal. Both Accept and a "GS:1" message go through startRace, which hands the sockets to
 * the "racing" screen and enables the loading overlay; update then counts ticks and requests the
 * switch.
 */
package app.race;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.assets.EngineRenderer;
import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.cups.Cup;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.net.ClientHandler;
import app.net.GsBroadcastTask;
import app.net.SendStringTask;
import app.net.ServerAcceptor;
import app.net.ServerListener;
import app.net.ShutdownTask;
import app.net.SocketServer;
import app.render.ImageTexture;
import app.ui.scene.Carousel;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;

/**
 * One scene that holds the LAN menu, host search, lobby, game config and car menu, switching
 * between them only by toggling enabled flags. screenState is 0 for the menu, 1 for the lobby, 2
 * for game config, 3 for the car menu and 4 for searching. Back and the tick in update both
 * branch on it.
 */
public final class LanGameScreen extends Scene implements ServerListener, NodeBehavior {
    /**
     * Null until loadResources creates it, like the other seven carousels; onFocus, showMenu,
     * showLobby and the state blocks in onApply all dereference them. It holds two entries, Normal
     * and Iso, in the right-hand column.
     */
    public Carousel modeSprite;
    /**
     * Four entries, named from rendererSets 0 to 3.
     */
    public Carousel cupSprite;
    /**
     * One entry per track of rendererSets[0].
     */
    public Carousel trackSprite;
    /**
     * Ten entries labeled 1 to 10, so entry index i shows i + 1.
     */
    public Carousel lapsSprite;
    /**
     * This carousel and the next three each hold ten entries numbered 1 to 10 and sit in the left
     * column at 5% of the width, one row for each right-hand carousel.
     */
    public Carousel modeArrowSprite;
    public Carousel cupArrowSprite;
    public Carousel trackArrowSprite;
    public Carousel lapsArrowSprite;
    /**
     * spriteLayer carries only the background and becomes scene 0; spriteLayer2 carries every
     * other attached node and becomes scene 1.
     */
    public GlRootStage spriteLayer;
    public GlRootStage spriteLayer2;
    /**
     * Incremented once per update. It picks the search animation frame and, in the lobby on the
     * side that pressed Host, is reset to 0 each time a heartbeat is queued.
     */
    public int frameCounter = 0;
    /**
     * Used both for the SocketServer constructor and for every connectClient call.
     */
    public int port = 42436;
    public SceneNode2 background = new SceneNode2(null, 0f, 0f, 0f);
    /**
     * What Back does depends on screenState, as laid out in the back branch of onApply; onKeyDown
     * routes key code 4 here as well.
     */
    public TextButton backButton = new TextButton("Back", 200f, 30f);
    public TextButton acceptButton = new TextButton("Accept", 200f, 30f);
    public TextButton carButton = new TextButton("Car", 200f, 30f);
    public TextButton configButton = new TextButton("Config", 200f, 30f);
    public TextButton joinButton = new TextButton("Join", 200f, 30f);
    public TextButton hostButton = new TextButton("Host", 200f, 30f);
    /**
     * Starts hidden; it shows the name from a GM packet heard while searching and, when pressed,
     * connects to hostAddress.
     */
    public TextButton waitingButton = new TextButton("Waiting", 200f, 30f);
    /**
     * These three start with empty text; each connects with a null address and then sends its own
     * CC message.
     */
    public TextButton slotButtonA = new TextButton("", 200f, 30f);
    public TextButton slotButtonB = new TextButton("", 200f, 30f);
    public TextButton slotButtonC = new TextButton("", 200f, 30f);
    /**
     * Source address of the last GM or GQ packet taken while searching; it stays null until one
     * arrives and is not cleared by Back.
     */
    public InetAddress hostAddress = null;
    public TextLabel lanGameLabel = new TextLabel("LAN Game", 0f, 0f);
    public TextLabel modeLabel = new TextLabel("Mode", 0f, 0f);
    public TextLabel cupLabel = new TextLabel("Cup", 0f, 0f);
    public TextLabel trackLabel = new TextLabel("Track", 0f, 0f);
    public TextLabel lapsLabel = new TextLabel("Laps", 0f, 0f);
    public TextLabel searchLabel = new TextLabel("Looking for games", 0f, 0f);
    /**
     * update picks an entry with (frameCounter % 120) / 30, which gives indexes 0 to 3, so the
     * dots grow every 30 ticks.
     */
    public String[] searchFrames = {"Looking for games", "Looking for games.", "Looking for games..", "Looking for games...", "Looking for games"};
    /**
     * Starts empty; connection failures write to it, and showMenu enables it, so a failure message
     * stays visible on the menu.
     */
    public TextLabel statusLabel = new TextLabel("", 0f, 0f);
    public TextLabel modeValueLabel = new TextLabel("Mode", 0f, 0f);
    public TextLabel cupValueLabel = new TextLabel("Cup", 0f, 0f);
    public TextLabel trackValueLabel = new TextLabel("Track", 0f, 0f);
    public TextLabel lapsValueLabel = new TextLabel("Laps", 0f, 0f);
    /**
     * Counts ticks while the loading overlay (carPanel) is enabled; update switches to
     * racing once it passes 10.
     */
    public int readyTicks = 0;
    /**
     * Sized to the full screen by onFocus and painted black by reset. Its enabled flag also tells
     * update that a race is starting.
     */
    public Quad carPanel = new Quad(1, 1);
    public TextLabel loadingLabel = new TextLabel("Loading...\nPlease wait", 0f, 0f);
    /**
     * Set by showMenu (0), showLobby (1), and by the config (2), car (3) and join (4) branches of
     * onApply.
     */
    public int screenState = 0;
    /**
     * True after Host is pressed and false after Join. It decides whether showLobby enables
     * Accept, whether update sends heartbeats, and which of onRemoteMessage or onMessageReceived
     * acts on incoming text.
     */
    public boolean isClientMode = false;
    public TextLabel playersLabel = new TextLabel("Players", 0f, 0f);
    public TextLabel player1Label = new TextLabel("Empty", 0f, 0f);
    public TextLabel player2Label = new TextLabel("Empty", 0f, 0f);
    public TextLabel player3Label = new TextLabel("Empty", 0f, 0f);
    public TextLabel player4Label = new TextLabel("Empty", 0f, 0f);
    /**
     * Aliases the four labels so the slot numbers in PL messages index them directly; slot 0 holds
     * the local name on the side that pressed Host.
     */
    public TextLabel[] playerLabels = {player1Label, player2Label, player3Label, player4Label};
    /**
     * Shows the player name, set in createObjects, near the bottom edge.
     */
    public TextLabel trackNameLabel = new TextLabel("", 0f, 0f);
    /**
     * Set to the player level in createObjects.
     */
    public TextLabel lapInfoLabel = new TextLabel("", 0f, 0f);
    /**
     * Textured with cpanel.png in createObjects and centered horizontally by onFocus.
     */
    public SceneNode2 infoPanel = new SceneNode2();
    /**
     * Frame image behind the rows and buttons, textured with frame.jpg.
     */
    public SceneNode2 footerPanel = new SceneNode2();
    /**
     * Created once in reset() and kept across visits, so a running server survives leaving and
     * re-entering this screen.
     */
    public SocketServer network = null;
    /**
     * The shared GameManager.config; it supplies the player name, the level and the track sets.
     */
    public GameConfig gameData;

    /**
     * The context must be a GameManager, or the cast throws ClassCastException; only the shared
     * config is kept.
     */
    public LanGameScreen(final GameContext c) {
        super(c);
        GameManager gameInstance = (GameManager) c;
        gameData = GameManager.config;
        Cup[] trackSets = gameData.rendererSets;
    }

    /**
     * Lays out every node from Screen.screenWidth and Screen.screenHeight. It dereferences the carousels, so
     * loadResources must have run first; reset() calls it last.
     */
    @Override
public final void onFocus() {
        // The background stretches across the whole screen from the top-left corner.
        SceneNode2 imgNode = background;
        imgNode.sizeXScale = Screen.screenWidth;
        imgNode.sizeYScale = Screen.screenHeight;
        imgNode.posX = 0;
        imgNode.posY = 0;
        TextLabel titleNode = lanGameLabel;
        // Title and loading text are both 12% of the screen height tall; the loading text sits at
        // half height.
        titleNode.setTextSize(Screen.screenHeight * 0.12f);
        titleNode.posX = Screen.screenWidth * 0.5f;
        titleNode.posY = titleNode.textSize;
        titleNode.alignment = 2;
        TextLabel msgNode = loadingLabel;
        msgNode.setTextSize(Screen.screenHeight * 0.12f);
        float msgTop = Screen.screenHeight * 0.5f;
        msgNode.posX = Screen.screenWidth * 0.5f;
        msgNode.posY = msgTop;
        msgNode.alignment = 2;
        Quad carNode = carPanel;
        carNode.sizeXScale = Screen.screenWidth;
        carNode.sizeYScale = Screen.screenHeight;
        carNode.scaleX = 0.6f;
        // With Screen.screenHeight 720, the title text is 86.4 high at posY 86.4, so titleBottom = 86.4
        // * 1.1 + 86.4 = 181.44.
        float titleBottom = titleNode.textSize * 1.1f + titleNode.posY;
        // splitTop is the height of one carousel row. Continuing with a height of 720: (720 -
        // 181.44 - 90) * 0.12 = 53.83.
        float splitTop = (Screen.screenHeight - titleBottom - Screen.screenHeight / 8f) * 0.12f;
        SceneNode2 ovNode = footerPanel;
        ovNode.posX = 0;
        ovNode.posY = titleBottom;
        ovNode.sizeXScale = Screen.screenWidth;
        ovNode.sizeYScale = Screen.screenHeight - titleBottom + Screen.screenHeight * 0.05f;
        // Rows start 20% below the title bottom, 217.73 in the example, and gap, 36 there, is the
        // space from a row label down to its carousel.
        float topA = titleBottom * 1.2f;
        float gap = Screen.screenHeight * 0.05f;
        TextLabel labA = modeLabel;
        labA.posX = Screen.screenWidth * 0.55f;
        labA.posY = topA;
        labA.setTextSize(gap * 0.95f);
        modeSprite.posX = Screen.screenWidth * 0.55f;
        modeSprite.posY = topA + gap;
        modeSprite.sizeYScale = splitTop;
        modeSprite.sizeXScale = Screen.screenWidth * 0.4f;
        // Each row adds splitTop + gap, 89.83 in the example, so topB is 307.56, topC 397.39 and
        // topD 487.22.
        float topB = topA + (splitTop + gap);
        TextLabel labB = cupLabel;
        labB.posX = Screen.screenWidth * 0.55f;
        labB.posY = topB;
        labB.setTextSize(gap * 0.95f);
        cupSprite.posX = Screen.screenWidth * 0.55f;
        cupSprite.posY = topB + gap;
        cupSprite.sizeYScale = splitTop;
        cupSprite.sizeXScale = Screen.screenWidth * 0.4f;
        float topC = topA + 2 * (splitTop + gap);
        TextLabel labC = trackLabel;
        labC.posX = Screen.screenWidth * 0.55f;
        labC.posY = topC;
        labC.setTextSize(gap * 0.95f);
        trackSprite.posX = Screen.screenWidth * 0.55f;
        trackSprite.posY = topC + gap;
        trackSprite.sizeYScale = splitTop;
        trackSprite.sizeXScale = Screen.screenWidth * 0.4f;
        float topD = topA + 3 * (splitTop + gap);
        TextLabel labD = lapsLabel;
        labD.posX = Screen.screenWidth * 0.55f;
        labD.posY = topD;
        labD.setTextSize(gap * 0.95f);
        lapsSprite.posX = Screen.screenWidth * 0.55f;
        lapsSprite.posY = topD + gap;
        lapsSprite.sizeYScale = splitTop;
        lapsSprite.sizeXScale = Screen.screenWidth * 0.4f;
        // The left column repeats the four right-hand rows at 5% of the width, using the same row
        // tops.
        TextLabel ctrlA = modeValueLabel;
        ctrlA.posX = Screen.screenWidth * 0.05f;
        ctrlA.posY = topA;
        ctrlA.setTextSize(gap * 0.95f);
        modeArrowSprite.posX = Screen.screenWidth * 0.05f;
        modeArrowSprite.posY = topA + gap;
        modeArrowSprite.sizeYScale = splitTop;
        modeArrowSprite.sizeXScale = Screen.screenWidth * 0.4f;
        TextLabel ctrlB = cupValueLabel;
        ctrlB.posX = Screen.screenWidth * 0.05f;
        ctrlB.posY = topB;
        ctrlB.setTextSize(gap * 0.95f);
        cupArrowSprite.posX = Screen.screenWidth * 0.05f;
        cupArrowSprite.posY = topB + gap;
        cupArrowSprite.sizeYScale = splitTop;
        cupArrowSprite.sizeXScale = Screen.screenWidth * 0.4f;
        TextLabel ctrlC = trackValueLabel;
        ctrlC.posX = Screen.screenWidth * 0.05f;
        ctrlC.posY = topC;
        ctrlC.setTextSize(gap * 0.95f);
        trackArrowSprite.posX = Screen.screenWidth * 0.05f;
        trackArrowSprite.posY = topC + gap;
        trackArrowSprite.sizeYScale = splitTop;
        trackArrowSprite.sizeXScale = Screen.screenWidth * 0.4f;
        TextLabel ctrlD = lapsValueLabel;
        ctrlD.posX = Screen.screenWidth * 0.05f;
        ctrlD.posY = topD;
        ctrlD.setTextSize(gap * 0.95f);
        lapsArrowSprite.posX = Screen.screenWidth * 0.05f;
        lapsArrowSprite.posY = topD + gap;
        lapsArrowSprite.sizeYScale = splitTop;
        lapsArrowSprite.sizeXScale = Screen.screenWidth * 0.4f;
        // 80% of the row height, 43.06 in the example; this replaces the 40% of the width that
        // loadResources set.
        float animK = splitTop * 0.8f;
        modeSprite.itemGap = animK;
        cupSprite.itemGap = animK;
        trackSprite.itemGap = animK;
        lapsSprite.itemGap = animK;
        modeArrowSprite.itemGap = animK;
        cupArrowSprite.itemGap = animK;
        trackArrowSprite.itemGap = animK;
        lapsArrowSprite.itemGap = animK;
        // The players heading is twice the row-label size. player1 sits on topB and the others at
        // 1.6, 2.2 and 2.8 row steps, which in the example gives 361.46, 415.36 and 469.25, so the
        // list is spaced about 54 apart rather than a full row.
        TextLabel hdrA = playersLabel;
        hdrA.posX = Screen.screenWidth * 0.13f;
        hdrA.posY = topA;
        hdrA.setTextSize(gap * 1.9f);
        TextLabel plyA = player1Label;
        plyA.posX = Screen.screenWidth * 0.05f;
        plyA.posY = topB;
        plyA.setTextSize(gap * 1.3f);
        TextLabel plyB = player2Label;
        plyB.posX = Screen.screenWidth * 0.05f;
        plyB.posY = topA + 1.6f * (splitTop + gap);
        plyB.setTextSize(gap * 1.3f);
        TextLabel plyC = player3Label;
        plyC.posX = Screen.screenWidth * 0.05f;
        plyC.posY = topA + 2.2f * (splitTop + gap);
        plyC.setTextSize(gap * 1.3f);
        TextLabel plyD = player4Label;
        plyD.posX = Screen.screenWidth * 0.05f;
        plyD.posY = topA + 2.8f * (splitTop + gap);
        plyD.setTextSize(gap * 1.3f);
        // 36% wide starting at 32% of the width, so the panel is centered horizontally.
        SceneNode2 cardNode = infoPanel;
        cardNode.sizeXScale = Screen.screenWidth * 0.36f;
        cardNode.sizeYScale = Screen.screenHeight * 0.55f;
        cardNode.posX = Screen.screenWidth * 0.32f;
        cardNode.posY = Screen.screenHeight * 0.7f;
        trackNameLabel.setTextSize(Screen.screenHeight * 0.07f);
        TextLabel badgeNode = trackNameLabel;
        badgeNode.posX = Screen.screenWidth * 0.5f;
        badgeNode.posY = Screen.screenHeight * 0.95f;
        badgeNode.alignment = 2;
        lapInfoLabel.setTextSize(Screen.screenHeight * 0.06f);
        TextLabel lapNode = lapInfoLabel;
        lapNode.posX = Screen.screenWidth * 0.5f;
        lapNode.posY = Screen.screenHeight * 0.85f;
        lapNode.alignment = 2;
        // This second layout of footerPanel is the one that takes effect. posY + sizeYScale equals
        // Screen.screenHeight, so the frame runs from 5% of the height above the first row down to the
        // bottom edge.
        SceneNode2 footerNode = footerPanel;
        footerNode.posX = 0;
        footerNode.posY = topA - Screen.screenHeight * 0.05f;
        footerNode.sizeXScale = Screen.screenWidth;
        footerNode.sizeYScale = Screen.screenHeight - topA + Screen.screenHeight * 0.05f;
        // Back and Accept share one row 15% above the bottom edge, Back starting at 2% of the
        // width and Accept ending at 98%.
        TextButton closeBtn = backButton;
        closeBtn.posX = Screen.screenWidth * 0.02f;
        closeBtn.posY = Screen.screenHeight - Screen.screenHeight * 0.15f;
        closeBtn.sizeYScale = Screen.screenHeight * 0.12f;
        closeBtn.sizeXScale = Screen.screenWidth * 0.3f;
        closeBtn.setTextSize(Screen.screenHeight * 0.07f);
        TextButton readyBtn = acceptButton;
        readyBtn.posX = Screen.screenWidth * 0.68f;
        readyBtn.posY = Screen.screenHeight - Screen.screenHeight * 0.15f;
        readyBtn.sizeYScale = Screen.screenHeight * 0.12f;
        readyBtn.sizeXScale = Screen.screenWidth * 0.3f;
        readyBtn.setTextSize(Screen.screenHeight * 0.07f);
        TextLabel statusLabelA = modeLabel;
        statusLabelA.posX = Screen.screenWidth * 0.55f;
        statusLabelA.posY = topA;
        statusLabelA.setTextSize(gap * 0.95f);
        // Car and Config sit at the right, from 73% to 98% of the width, on the first and last
        // rows.
        TextButton cfgBtnA = carButton;
        cfgBtnA.posX = Screen.screenWidth * 0.73f;
        cfgBtnA.posY = topA;
        cfgBtnA.sizeYScale = Screen.screenHeight * 0.12f;
        cfgBtnA.sizeXScale = Screen.screenWidth * 0.25f;
        cfgBtnA.setTextSize(Screen.screenHeight * 0.07f);
        TextButton cfgBtnB = configButton;
        cfgBtnB.posX = Screen.screenWidth * 0.73f;
        cfgBtnB.posY = topD;
        cfgBtnB.sizeYScale = Screen.screenHeight * 0.12f;
        cfgBtnB.sizeXScale = Screen.screenWidth * 0.25f;
        cfgBtnB.setTextSize(Screen.screenHeight * 0.07f);
        // The status line is centered on the first row, above Join and Host, which fill the middle
        // 40% of the width on the second and third rows.
        TextLabel serverLabel = statusLabel;
        serverLabel.setTextSize(Screen.screenHeight * 0.06f);
        TextLabel menuLabel = statusLabel;
        menuLabel.posX = Screen.screenWidth * 0.5f;
        menuLabel.posY = topA;
        menuLabel.alignment = 2;
        TextButton menuBtnA = joinButton;
        menuBtnA.posX = Screen.screenWidth * 0.3f;
        menuBtnA.posY = topB;
        menuBtnA.sizeYScale = Screen.screenHeight * 0.12f;
        menuBtnA.sizeXScale = Screen.screenWidth * 0.4f;
        menuBtnA.setTextSize(Screen.screenHeight * 0.07f);
        TextButton menuBtnB = hostButton;
        menuBtnB.posX = Screen.screenWidth * 0.3f;
        menuBtnB.posY = topC;
        menuBtnB.sizeYScale = Screen.screenHeight * 0.12f;
        menuBtnB.sizeXScale = Screen.screenWidth * 0.4f;
        menuBtnB.setTextSize(Screen.screenHeight * 0.07f);
        TextLabel searchNode = searchLabel;
        searchNode.setTextSize(Screen.screenHeight * 0.06f);
        // 1.5 row steps below the first row, 352.48 in the example, so the search text sits
        // between the second and third rows.
        float searchTop = 1.5f * (splitTop + gap) + topA;
        searchNode.posX = 0.5f * Screen.screenWidth;
        searchNode.posY = searchTop;
        searchNode.alignment = 2;
        // Waiting and the three slot buttons form one column in the middle 40% across the four
        // rows, overlapping Join and Host; the state changes in this class never enable the two
        // groups at the same time.
        TextButton backBtn = waitingButton;
        backBtn.posX = Screen.screenWidth * 0.3f;
        backBtn.posY = topA;
        backBtn.sizeYScale = Screen.screenHeight * 0.12f;
        backBtn.sizeXScale = Screen.screenWidth * 0.4f;
        backBtn.setTextSize(Screen.screenHeight * 0.07f);
        TextButton backBtnA = slotButtonA;
        backBtnA.posX = Screen.screenWidth * 0.3f;
        backBtnA.posY = topB;
        backBtnA.sizeYScale = Screen.screenHeight * 0.12f;
        backBtnA.sizeXScale = Screen.screenWidth * 0.4f;
        backBtnA.setTextSize(Screen.screenHeight * 0.07f);
        TextButton backBtnB = slotButtonB;
        backBtnB.posX = Screen.screenWidth * 0.3f;
        backBtnB.posY = topC;
        backBtnB.sizeYScale = Screen.screenHeight * 0.12f;
        backBtnB.sizeXScale = Screen.screenWidth * 0.4f;
        backBtnB.setTextSize(Screen.screenHeight * 0.07f);
        TextButton backBtnC = slotButtonC;
        backBtnC.posX = Screen.screenWidth * 0.3f;
        backBtnC.posY = topD;
        backBtnC.sizeYScale = Screen.screenHeight * 0.12f;
        backBtnC.sizeXScale = Screen.screenWidth * 0.4f;
        backBtnC.setTextSize(Screen.screenHeight * 0.07f);
        // Applied to every button label once, after all sizes are set.
        backButton.text.alignment = 2;
        acceptButton.text.alignment = 2;
        configButton.text.alignment = 2;
        carButton.text.alignment = 2;
        joinButton.text.alignment = 2;
        hostButton.text.alignment = 2;
        waitingButton.text.alignment = 2;
        slotButtonA.text.alignment = 2;
        slotButtonB.text.alignment = 2;
        slotButtonC.text.alignment = 2;
    }

    /**
     * Sets up RaceScene for a networked race with car 0 and the first track of the first set,
     * whatever the carousels show. It then points every socket listener at the "racing" screen, so
     * incoming packets go there instead of here. reset() points them back.
     */
    public final void startRace() {
        RaceScene.boosting = true;
        // The race scene takes the SocketServer here.
        RaceScene.activeMenu = network;
        // The local car is always entry 0 of carSpecs.
        RaceScene.playerSlot.car = GameConfig.carSpecs[0];
        // The other players' cars (and any AI filling the grid) are car 0 as well.
        for (int i = 0; i < RaceScene.opponentSlots.length; i++) {
            RaceScene.opponentSlots[i].car = GameConfig.carSpecs[0];
        }
        // cameraState gets the first track of set 0 and inputState gets the set itself.
        RaceScene.cameraState = gameData.rendererSets[0].tracks[0];
        RaceScene.inputState = gameData.rendererSets[0];
        RaceScene.inReplay = false;
        RaceScene.isNetworked = true;
        RaceScene.canSave = false;
        // The screen registered as "racing" must implement ServerListener, otherwise this cast
        // throws ClassCastException.
        ServerListener networkAdapter = (ServerListener) host.screens.get("racing");
        SocketServer socketServer = network;
        socketServer.client.listener = networkAdapter;
        socketServer.broadcastSocket.listener = networkAdapter;
        socketServer.sendSocket.listener = networkAdapter;
        // Every client handler is switched, whether connected or not.
        for (int slotIndex = 0; slotIndex < socketServer.clients.length; slotIndex++) {
            socketServer.clients[slotIndex].listener = networkAdapter;
        }
    }

    /**
     * Compares the node by identity against each button in turn. The tests are separate ifs rather
     * than an else chain, but a node equals at most one button, so at most one branch runs per
     * call.
     */
    @Override
public final void onApply(final UiNode node) {
        int stateCode;
        SocketServer socketServer;
        if (node == backButton) {
            // Back steps one level out: config and car return to the lobby, lobby and search
            // return to the menu, and the menu leaves the screen.
            stateCode = screenState;
            if (stateCode == 2 || stateCode == 3) {
                showLobby();
            } else if (stateCode == 1) {
                // Leaving the lobby stops accepting and closes the listening socket so no one else
                // can join; an IOException from close is only printed and the menu is still shown.
                ServerAcceptor srv = network.acceptor;
                srv.accepting = false;
                try {
                    ServerSocket ss = srv.serverSocket;
                    if (ss != null) {
                        ss.close();
                    }
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
                showMenu();
            } else if (stateCode == 4) {
                // Leaving the search keeps hostAddress and the waitingButton text; showMenu only
                // hides the button.
                showMenu();
            } else if (stateCode == 0) {
                socketServer = network;
                Objects.requireNonNull(socketServer);
                // Shutdown runs as a queued task. The executor then has up to 5 seconds to finish
                // before leftover work is cancelled with shutdownNow and the executor is dropped.
                // reset() creates a new one when the server restarts.
                EngineRenderer.submitTask(new ShutdownTask(socketServer));
                try {
                    if (EngineRenderer.networkExecutor != null) {
                        EngineRenderer.networkExecutor.shutdown();
                        EngineRenderer.networkExecutor.awaitTermination(5L, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException exc) {
                    // leftover tasks are cancelled below
                } finally {
                    if (EngineRenderer.networkExecutor != null && !EngineRenderer.networkExecutor.isTerminated()) {
                        EngineRenderer.networkExecutor.shutdownNow();
                    }
                    EngineRenderer.networkExecutor = null;
                }
                // The finally block has already dropped the executor, so the switch to the "menu"
                // screen happens whether the wait finished, timed out or was interrupted.
                host.nextScreen = "menu";
            }
        }
        if (node == carButton) {
            // Only the listed nodes change; the player list and the Car and Config buttons keep
            // the state the lobby left them in.
            screenState = 3;
            acceptButton.enabled = false;
            searchLabel.enabled = false;
            statusLabel.enabled = false;
            waitingButton.enabled = false;
            slotButtonA.enabled = false;
            slotButtonB.enabled = false;
            slotButtonC.enabled = false;
            lanGameLabel.setText("Car Menu");
        }
        if (node == hostButton) {
            statusLabel.enabled = false;
            // isClientMode true makes showLobby put the local name in slot 0 and enable Accept,
            // and makes update start sending GM heartbeats.
            isClientMode = true;
            // Relies on network from reset; when setup there throws, reset disables Join and Host
            // so this branch is not reached by a press.
            network.acceptor.accepting = true;
            showLobby();
        }
        if (node == joinButton) {
            statusLabel.enabled = false;
            isClientMode = false;
            // The search state hides everything except the search text and Back;
            // onMulticastReceived then reveals waitingButton when a GM packet arrives.
            screenState = 4;
            lanGameLabel.setText("LAN Game");
            searchLabel.enabled = true;
            statusLabel.enabled = false;
            waitingButton.enabled = false;
            slotButtonA.enabled = false;
            slotButtonB.enabled = false;
            slotButtonC.enabled = false;
            acceptButton.enabled = false;
            carButton.enabled = false;
            configButton.enabled = false;
            joinButton.enabled = false;
            hostButton.enabled = false;
            playersLabel.enabled = false;
            player1Label.enabled = false;
            player2Label.enabled = false;
            player3Label.enabled = false;
            player4Label.enabled = false;
            modeLabel.enabled = false;
            cupLabel.enabled = false;
            trackLabel.enabled = false;
            lapsLabel.enabled = false;
            modeValueLabel.enabled = false;
            cupValueLabel.enabled = false;
            trackValueLabel.enabled = false;
            lapsValueLabel.enabled = false;
            modeSprite.enabled = false;
            cupSprite.enabled = false;
            trackSprite.enabled = false;
            lapsSprite.enabled = false;
            modeArrowSprite.enabled = false;
            cupArrowSprite.enabled = false;
            trackArrowSprite.enabled = false;
            lapsArrowSprite.enabled = false;
        }
        if (node == waitingButton) {
            try {
                // The CC name message is left to onConnected here. On any exception the failure
                // text is shown and the menu returns.
                network.connectClient(hostAddress, port);
                showLobby();
                socketServer = network;
                Objects.requireNonNull(socketServer);
            } catch (Exception e) {
                statusLabel.setText("Connection failed");
                statusLabel.enabled = true;
                showMenu();
            }
        }
        if (node == slotButtonA) {
            try {
                // The three slot branches are identical: connect with a null address, show the
                // lobby, then send CC with the player name straight away. Any exception, including
                // one from sendMessage, shows the failure text and returns to the menu.
                network.connectClient(null, port);
                showLobby();
                network.sendMessage("CC:" + gameData.playerName);
                socketServer = network;
                Objects.requireNonNull(socketServer);
            } catch (Exception e) {
                statusLabel.setText("Connection failed");
                statusLabel.enabled = true;
                showMenu();
            }
        }
        if (node == slotButtonB) {
            try {
                network.connectClient(null, port);
                showLobby();
                network.sendMessage("CC:" + gameData.playerName);
                socketServer = network;
                Objects.requireNonNull(socketServer);
            } catch (Exception e) {
                statusLabel.setText("Connection failed");
                statusLabel.enabled = true;
                showMenu();
            }
        }
        if (node == slotButtonC) {
            try {
                network.connectClient(null, port);
                showLobby();
                network.sendMessage("CC:" + gameData.playerName);
                socketServer = network;
                Objects.requireNonNull(socketServer);
            } catch (Exception e) {
                statusLabel.setText("Connection failed");
                statusLabel.enabled = true;
                showMenu();
            }
        }
        if (node == configButton) {
            // Config shows both columns of labels and carousels and hides the lobby nodes,
            // including Car, Config and Accept, so only Back leads out.
            screenState = 2;
            lanGameLabel.setText("Game Config");
            searchLabel.enabled = false;
            statusLabel.enabled = false;
            waitingButton.enabled = false;
            slotButtonA.enabled = false;
            slotButtonB.enabled = false;
            slotButtonC.enabled = false;
            carButton.enabled = false;
            configButton.enabled = false;
            acceptButton.enabled = false;
            joinButton.enabled = false;
            hostButton.enabled = false;
            playersLabel.enabled = false;
            player1Label.enabled = false;
            player2Label.enabled = false;
            player3Label.enabled = false;
            player4Label.enabled = false;
            modeLabel.enabled = true;
            cupLabel.enabled = true;
            trackLabel.enabled = true;
            lapsLabel.enabled = true;
            modeValueLabel.enabled = true;
            cupValueLabel.enabled = true;
            trackValueLabel.enabled = true;
            lapsValueLabel.enabled = true;
            modeSprite.enabled = true;
            cupSprite.enabled = true;
            trackSprite.enabled = true;
            lapsSprite.enabled = true;
            modeArrowSprite.enabled = true;
            cupArrowSprite.enabled = true;
            trackArrowSprite.enabled = true;
            lapsArrowSprite.enabled = true;
        }
        // startRace moves the listeners first. Then the server is locked, unusedCount is reset to
        // 0 and the GS broadcast is queued. Enabling carPanel starts the countdown in
        // update.
        if (node == acceptButton) {
            startRace();
            SocketServer gameSrv = network;
            // lockedFlag makes reset show the lobby instead of the menu if this screen is entered
            // again; onMessageReceived clears it when "GS:1" arrives.
            gameSrv.lockedFlag = true;
            gameSrv.unusedCount = 0;
            EngineRenderer.submitTask(new GsBroadcastTask(gameSrv));
            loadingLabel.enabled = true;
            carPanel.enabled = true;
        }
    }

    @Override
public final void onScreenTouch(TouchEvent e) {
        return;
    }

    /**
     * Returns the screen to the menu with empty slots and no overlay, makes sure the server exists
     * and is running, takes its listeners back and lays the screen out. showMenu dereferences the
     * carousels, so loadResources must have run before this.
     */
    @Override
    public final void reset() {
        readyTicks = 0;
        loadingLabel.enabled = false;
        carPanel.enabled = false;
        carPanel.color = Color.BLACK;
        // Clearing the slots here means a lobby shown after a race starts with no joined names.
        player1Label.setText("Empty");
        player2Label.setText("Empty");
        player3Label.setText("Empty");
        player4Label.setText("Empty");
        showMenu();
        int slotIdx;
        try {
            if (network == null) {
                network = new SocketServer(this, port);
            }
            // A server stopped by Back from the menu is restarted, and a new single-thread
            // executor replaces the one that branch set to null.
            if (network.stopped) {
                network.startServer(this);
                EngineRenderer.networkExecutor = Executors.newSingleThreadExecutor();
            }
            Objects.requireNonNull(network);
            SocketServer sockets = network;
            // startRace pointed these listeners at the racing screen, so they are taken back on
            // every reset.
            sockets.client.listener = this;
            sockets.broadcastSocket.listener = this;
            sockets.sendSocket.listener = this;
            int slot = 0;
            while (slot < sockets.clients.length) {
                sockets.clients[slot].listener = this;
                slot++;
            }
            sockets = network;
            String localPlayer = gameData.playerName;
            slotIdx = 0;
            // This loop only checks each client slot for null; a null slot throws, which lands in
            // the catch below.
            while (slotIdx < sockets.clients.length) {
                Objects.requireNonNull(sockets.clients[slotIdx]);
                slotIdx++;
            }
            // showMenu already ran above, so this only changes the state when lockedFlag is set.
            if (!network.lockedFlag) {
                showMenu();
            } else {
                showLobby();
            }
        } catch (Exception e) {
            // Any failure while setting up the server is printed and leaves Join and Host
            // disabled, so Back is the only way out; layout still runs afterwards.
            e.printStackTrace();
            joinButton.enabled = false;
            hostButton.enabled = false;
        }
        onFocus();
    }

    /**
     * A heartbeat goes out only in the lobby on the side that pressed Host, and only after more
     * than 30 ticks since the last one. The counter returns to 0 after sending, so one "GM:<name>"
     * packet is queued every 31 ticks; searching players turn it into the Waiting button.
     */
    @Override
public final void update() {
        frameCounter += 1;
        if (screenState != 1 || frameCounter <= 30 || !isClientMode) {
            /* intentionally empty */
        } else {
            frameCounter = 0;
            byte[] heartbeat = ("GM:" + gameData.playerName).getBytes();
            // The packet is added to the multicast queue only while holding its sendLock.
            synchronized (SocketServer.multicast.sendLock) {
                SocketServer.multicast.sendQueue.add(heartbeat);
            }
        }
        // With frameCounter at 75, 75 % 120 is 75 and 75 / 30 is 2, so the text shows two dots.
        searchLabel.setText(searchFrames[(frameCounter % 120) / 30]);
        // Once carPanel is enabled, readyTicks climbs by one per tick; after 11 ticks it reaches
        // 11, and from the next tick on every update sets nextScreen to "racing". Only reset
        // clears readyTicks.
        if (!carPanel.enabled || readyTicks <= 10) {
            if (carPanel.enabled) {
                readyTicks += 1;
            }
        } else {
            host.nextScreen = "racing";
        }
    }

    @Override
public final void onKeyDown(app.input.KeyInput keyEvent) {
        // Key code 4 is treated exactly like a press of Back, so it follows the same per-state
        // rules.
        if (keyEvent.getKeyCode() == 4) {
            onApply(backButton);
        }
    }

    /**
     * Builds both stages, loads the textures, creates and fills the eight carousels, attaches the
     * nodes and registers this screen as listener of every button and carousel before installing
     * the stages as scenes 0 and 1.
     */
    @Override
    public final void loadResources() {
        spriteLayer = new GlRootStage(0);
        spriteLayer2 = new GlRootStage(0);
        ImageTexture nextTrackImg;
        ImageTexture prevTrackImg;
        ImageTexture nextTrackHl;
        ImageTexture prevTrackHl;
        ImageTexture lapBadge;
        // Any texture failure is printed and rethrown as GameException, so the carousels stay
        // null.
        try {
            background.bounds = ResourceManager.loadTexture("back.jpg");
            nextTrackImg = ResourceManager.loadTexture("right.png");
            prevTrackImg = ResourceManager.loadTexture("left.png");
            nextTrackHl = ResourceManager.loadTexture("right_f.png");
            prevTrackHl = ResourceManager.loadTexture("left_f.png");
            footerPanel.bounds = ResourceManager.loadTexture("frame.jpg");
            lapBadge = ResourceManager.loadTexture("bts.png");
        } catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }
        // Each carousel's constructor argument matches the number of entries filled in below. All
        // eight share the same left and right arrow images and their highlighted versions, and the
        // itemGap set here is replaced in onFocus.
        modeSprite = new Carousel(2);
        Carousel selectorNode = modeSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        cupSprite = new Carousel(4);
        selectorNode = cupSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        trackSprite = new Carousel(gameData.rendererSets[0].tracks.length);
        selectorNode = trackSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        lapsSprite = new Carousel(10);
        selectorNode = lapsSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        modeArrowSprite = new Carousel(10);
        selectorNode = modeArrowSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        cupArrowSprite = new Carousel(10);
        selectorNode = cupArrowSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        trackArrowSprite = new Carousel(10);
        selectorNode = trackArrowSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        lapsArrowSprite = new Carousel(10);
        selectorNode = lapsArrowSprite;
        selectorNode.itemGap = Screen.screenWidth * 0.4f;
        selectorNode.addListener(this);
        selectorNode.addLeftHandler(prevTrackImg);
        selectorNode.addRightHandler(nextTrackImg);
        selectorNode.addLeftView(prevTrackHl);
        selectorNode.addRightView(nextTrackHl);
        selectorNode.spacing = Screen.screenWidth * 0.1f;
        selectorNode.applyColors();
        modeSprite.setItemText(0, "Normal");
        modeSprite.setItemText(1, "Iso");
        int ci = 0;
        // The cup names come from rendererSets 0 to 3, so the config must hold at least four sets
        // or this throws ArrayIndexOutOfBoundsException.
        while (ci < 4) {
            cupSprite.addItem(ci, gameData.rendererSets[ci].name, "" + ci);
            ci++;
        }
        int ti = 0;
        // Track names come from set 0 only, which is also the set startRace uses.
        while (ti < gameData.rendererSets[0].tracks.length) {
            trackSprite.addItem(ti, gameData.rendererSets[0].tracks[ti].name, "" + ti);
            ti++;
        }
        int li = 0;
        while (li < 10) {
            // Entry li shows li + 1, so index 0 reads 1 and index 9 reads 10.
            lapsSprite.setItemText(li, "" + (li + 1));
            li++;
        }
        int mi = 0;
        while (mi < 10) {
            modeArrowSprite.setItemText(mi, "" + (mi + 1));
            mi++;
        }
        int xi = 0;
        while (xi < 10) {
            cupArrowSprite.setItemText(xi, "" + (xi + 1));
            xi++;
        }
        int yi = 0;
        while (yi < 10) {
            trackArrowSprite.setItemText(yi, "" + (yi + 1));
            yi++;
        }
        int zi = 0;
        while (zi < 10) {
            lapsArrowSprite.setItemText(zi, "" + (zi + 1));
            zi++;
        }
        // The background alone goes on the first stage; the rest, including the loading overlay,
        // go on the second.
        spriteLayer.addNode(background);
        spriteLayer2.addNode(footerPanel);
        spriteLayer2.addNode(infoPanel);
        spriteLayer2.addNode(lanGameLabel);
        spriteLayer2.addNode(trackNameLabel);
        spriteLayer2.addNode(modeSprite);
        spriteLayer2.addNode(cupSprite);
        spriteLayer2.addNode(trackSprite);
        spriteLayer2.addNode(lapsSprite);
        spriteLayer2.addNode(modeArrowSprite);
        spriteLayer2.addNode(cupArrowSprite);
        spriteLayer2.addNode(trackArrowSprite);
        spriteLayer2.addNode(lapsArrowSprite);
        spriteLayer2.addNode(modeLabel);
        spriteLayer2.addNode(cupLabel);
        spriteLayer2.addNode(trackLabel);
        spriteLayer2.addNode(lapsLabel);
        spriteLayer2.addNode(modeValueLabel);
        spriteLayer2.addNode(cupValueLabel);
        spriteLayer2.addNode(trackValueLabel);
        spriteLayer2.addNode(lapsValueLabel);
        spriteLayer2.addNode(playersLabel);
        spriteLayer2.addNode(player1Label);
        spriteLayer2.addNode(player2Label);
        spriteLayer2.addNode(player3Label);
        spriteLayer2.addNode(player4Label);
        spriteLayer2.addNode(backButton);
        spriteLayer2.addNode(acceptButton);
        spriteLayer2.addNode(carButton);
        spriteLayer2.addNode(configButton);
        spriteLayer2.addNode(joinButton);
        spriteLayer2.addNode(hostButton);
        spriteLayer2.addNode(waitingButton);
        spriteLayer2.addNode(slotButtonA);
        spriteLayer2.addNode(slotButtonB);
        spriteLayer2.addNode(slotButtonC);
        spriteLayer2.addNode(searchLabel);
        spriteLayer2.addNode(statusLabel);
        spriteLayer2.addNode(carPanel);
        spriteLayer2.addNode(loadingLabel);
        // All ten buttons use the same bts.png image.
        backButton.setStateImages(lapBadge);
        acceptButton.setStateImages(lapBadge);
        carButton.setStateImages(lapBadge);
        configButton.setStateImages(lapBadge);
        joinButton.setStateImages(lapBadge);
        hostButton.setStateImages(lapBadge);
        waitingButton.setStateImages(lapBadge);
        slotButtonA.setStateImages(lapBadge);
        slotButtonB.setStateImages(lapBadge);
        slotButtonC.setStateImages(lapBadge);
        // Presses on these ten buttons arrive in onApply.
        backButton.addListener(this);
        acceptButton.addListener(this);
        carButton.addListener(this);
        configButton.addListener(this);
        joinButton.addListener(this);
        hostButton.addListener(this);
        waitingButton.addListener(this);
        slotButtonA.addListener(this);
        slotButtonB.addListener(this);
        slotButtonC.addListener(this);
        setScene(0, spriteLayer);
        setScene(1, spriteLayer2);
        invalidateScenes();
        needsReload = true;
    }

    /**
     * Fills the name and level texts, gives every button its UV rows and loads the background,
     * frame and info panel textures.
     */
    @Override
    public final void createObjects() {
        trackNameLabel.setText(gameData.playerName);
        lapInfoLabel.setText("Lvl " + gameData.level);
        // Every button gets the same four UV rows, in the order 3, 1, 0, 2.
        backButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        acceptButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        carButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        configButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        joinButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        hostButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        waitingButton.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        slotButtonA.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        slotButtonB.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        slotButtonC.setBuffers(uvRow3, uvRow1, uvRow0, uvRow2);
        // An exception here is swallowed: textures assigned before the failure keep their new
        // value and the rest keep whatever they had.
        try {
            background.bounds = ResourceManager.loadTexture("back.jpg");
            footerPanel.bounds = ResourceManager.loadTexture("frame.jpg");
            infoPanel.bounds = ResourceManager.loadTexture("cpanel.png");
        } catch (Exception exc) {
        }
        needsReload = true;
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
public final void unloadResources() {
        // Only the buttons are touched, each through its reloadResources; stages, carousels and
        // other textures stay as they are.
        backButton.reloadResources();
        acceptButton.reloadResources();
        carButton.reloadResources();
        configButton.reloadResources();
        joinButton.reloadResources();
        hostButton.reloadResources();
        waitingButton.reloadResources();
        slotButtonA.reloadResources();
        slotButtonB.reloadResources();
        slotButtonC.reloadResources();
    }

    /**
     * State 0: Join, Host and the status line are shown and every lobby, search and config node is
     * hidden. The carousels must exist, so this cannot run before loadResources.
     */
    public final void showMenu() {
        screenState = 0;
        joinButton.enabled = true;
        hostButton.enabled = true;
        searchLabel.enabled = false;
        // statusLabel is enabled so a "Connection failed" text set just before stays visible.
        statusLabel.enabled = true;
        waitingButton.enabled = false;
        slotButtonA.enabled = false;
        slotButtonB.enabled = false;
        slotButtonC.enabled = false;
        lanGameLabel.setText("LAN Game");
        carButton.enabled = false;
        configButton.enabled = false;
        acceptButton.enabled = false;
        playersLabel.enabled = false;
        player1Label.enabled = false;
        player2Label.enabled = false;
        player3Label.enabled = false;
        player4Label.enabled = false;
        modeLabel.enabled = false;
        cupLabel.enabled = false;
        trackLabel.enabled = false;
        lapsLabel.enabled = false;
        modeValueLabel.enabled = false;
        cupValueLabel.enabled = false;
        trackValueLabel.enabled = false;
        lapsValueLabel.enabled = false;
        modeSprite.enabled = false;
        cupSprite.enabled = false;
        trackSprite.enabled = false;
        lapsSprite.enabled = false;
        modeArrowSprite.enabled = false;
        cupArrowSprite.enabled = false;
        trackArrowSprite.enabled = false;
        lapsArrowSprite.enabled = false;
    }

    /**
     * State 1, shared by both sides: the player list and the Car and Config buttons are shown,
     * while the menu, search and config nodes are hidden.
     */
    public final void showLobby() {
        screenState = 1;
        if (isClientMode) {
            // On the side that pressed Host the slots are rewritten on each call, so returning
            // from config or the car menu clears joined names until new CC messages arrive.
            player1Label.setText(gameData.playerName);
            player2Label.setText("Empty");
            player3Label.setText("Empty");
            player4Label.setText("Empty");
            acceptButton.enabled = true;
        } else {
            // On the joined side Accept stays hidden and the slots are filled only by PL messages
            // in onMessageReceived.
            acceptButton.enabled = false;
        }
        lanGameLabel.setText("LAN Game");
        searchLabel.enabled = false;
        statusLabel.enabled = false;
        waitingButton.enabled = false;
        slotButtonA.enabled = false;
        slotButtonB.enabled = false;
        slotButtonC.enabled = false;
        carButton.enabled = true;
        configButton.enabled = true;
        joinButton.enabled = false;
        hostButton.enabled = false;
        playersLabel.enabled = true;
        player1Label.enabled = true;
        player2Label.enabled = true;
        player3Label.enabled = true;
        player4Label.enabled = true;
        modeLabel.enabled = false;
        cupLabel.enabled = false;
        trackLabel.enabled = false;
        lapsLabel.enabled = false;
        modeValueLabel.enabled = false;
        cupValueLabel.enabled = false;
        trackValueLabel.enabled = false;
        lapsValueLabel.enabled = false;
        modeSprite.enabled = false;
        cupSprite.enabled = false;
        trackSprite.enabled = false;
        lapsSprite.enabled = false;
        modeArrowSprite.enabled = false;
        cupArrowSprite.enabled = false;
        trackArrowSprite.enabled = false;
        lapsArrowSprite.enabled = false;
    }

    @Override
public final void onPacketProcessed() {
        return;
    }

    @Override
    public final void onConnected() {
        // The connect runs on its own thread, so the name goes out once it has connected.
        network.sendMessage("CC:" + gameData.playerName);
    }

    @Override
public final void onConnectFailed() {
        // The failure text is written before showMenu, which then makes statusLabel visible.
        statusLabel.setText("Connection failed");
        showMenu();
    }

    @Override
public final void onRemoteMessage(byte[] data) {
        // The text is split on colons, and split drops trailing empty strings, so "CC:" gives only
        // "CC" and fails the length check. A name containing a colon keeps only the part before
        // it: "CC:P2:x" lists P2.
        String[] parts = new String(data).split("[:]");
        int count = parts.length;
        // The host lists a joined player in the first empty slot and sends every filled slot
        // to the joined sides as "PL:<name>:<slot>".
        if (count > 1 && isClientMode && "CC".equals(parts[0])) {
            // The search starts at slot 1 because slot 0 holds the local name. When all three are
            // taken the name is dropped; names are not compared, so a repeated CC fills another
            // slot, and a label whose text is literally Empty counts as free.
            for (int i = 1; i < playerLabels.length; i++) {
                if ("Empty".equals(playerLabels[i].text)) {
                    playerLabels[i].setText(parts[1]);
                    break;
                }
            }
            // Each connected handler gets every filled slot, slot 0 included. With slots "H",
            // "P2", Empty, Empty this queues "PL:H:0" and "PL:P2:1" for each; the connected flag
            // is tested per iteration, so a handler that is not connected gets nothing.
            for (ClientHandler handler : network.clients) {
                for (int i = 0; handler.connected && i < playerLabels.length; i++) {
                    if (!"Empty".equals(playerLabels[i].text)) {
                        EngineRenderer.submitTask(new SendStringTask(handler, "PL:" + playerLabels[i].text + ":" + i));
                    }
                }
            }
        }
    }

    @Override
    public final void onBegin() {
    }

    @Override
public final void onStep() {
        return;
    }

    @Override
public final void onMulticastReceived(final byte[] data, final InetAddress addr) {
        // Only the joined side acts on these packets, and only while searching.
        String[] packetParts = new String(data).split("[:]");
        // "GM:Racer " puts Racer, trimmed, on waitingButton, shows it and hides the search text.
        if (packetParts.length > 1 && !isClientMode && screenState == 4 && "GM".equals(packetParts[0])) {
            hostAddress = addr;
            waitingButton.setText(packetParts[1].trim());
            waitingButton.enabled = true;
            searchLabel.enabled = false;
        }
        // GQ also updates hostAddress and the button text but hides the button and shows the
        // search text again.
        if (packetParts.length > 1 && !isClientMode && screenState == 4 && "GQ".equals(packetParts[0])) {
            hostAddress = addr;
            waitingButton.setText(packetParts[1].trim());
            waitingButton.enabled = false;
            searchLabel.enabled = true;
        }
    }

    @Override
public final void onClientDisconnected() {
    }

    @Override
public final void onDetach(final UiNode btn) {
        // Has no effect beyond a null check when the node is cupSprite.
        Carousel relatedCarousel = cupSprite;
        if (btn == relatedCarousel) {
            Objects.requireNonNull(relatedCarousel);
        }
    }

    @Override
public final void onMessageReceived(final byte[] data) {
        // Only the joined side acts on these messages.
        String msg = new String(data);
        String[] parts = msg.split("[:]");
        if (parts.length > 1 && !isClientMode) {
            // "PL:P2:1" sets player2Label to P2 and stores 1 in unusedCount. A slot that is not a
            // number becomes -1 and, like any slot outside 0 to 3, is ignored.
            if ("PL".equals(parts[0]) && parts.length > 2) {
                int slotIndex;
                try {
                    slotIndex = Integer.parseInt(parts[2]);
                } catch (NumberFormatException exc) {
                    slotIndex = -1;
                }
                if (slotIndex >= 0 && slotIndex < playerLabels.length) {
                    playerLabels[slotIndex].setText(parts[1]);
                    SocketServer srv = network;
                    srv.unusedCount = slotIndex;
                }
            }
            // The outer length check guarantees that parts[1] exists. GS unlocks the server and
            // enables the overlay, and the countdown in update then switches to racing.
            if ("GS".equals(parts[0]) && "1".equals(parts[1])) {
                // Only the exact value 1 starts the race; "GS:0" or "GS:yes" does nothing.
                startRace();
                network.lockedFlag = false;
                loadingLabel.enabled = true;
                carPanel.enabled = true;
            }
        }
    }

    @Override
public final void onClientAccepted() {
        // Nothing happens on accept; a player appears only once its CC message is handled in
        // onRemoteMessage.
        return;
    }

    @Override
public final void onClientLost() {
        return;
    }

    @Override
public final void reloadResources() {
        return;
    }
}
