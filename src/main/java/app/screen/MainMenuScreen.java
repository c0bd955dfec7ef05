/*
 * Main menu screen that builds two stacked scenes, sends button presses to game-mode choices and
 * reveals its button groups after a short count. loadResources creates the nickname keyboard and
 * exit dialog that onApply and reset use, wires every button to onApply and leaves all buttons and
 * both frame sprites hidden. A press on the free race or back button, a key other than code 4 or a
 * touch with action 0 restarts frameCounter and turns frameSprite on; the key and touch paths do
 * this only while it is off. From its tenth call on, update picks the button group from the
 * enabled flags of the two frame sprites. Mode buttons write static fields on RaceScene and
 * CupSelectScene and set host.nextScreen.
 */
package app.screen;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.Color;
import app.race.CupSelectScene;
import app.race.RaceScene;
import app.render.ImageTexture;
import app.ui.scene.ChoiceWidget;
import app.ui.scene.GlRootStage;
import app.ui.scene.LabelBox;
import app.ui.scene.TextKeyboard;
import app.ui.scene.UiNode;

import app.input.KeyInput;

import game.GameManager;

import java.io.IOException;

import net.po.pequenosvelozesttrdemo.R;

public final class MainMenuScreen extends app.race.MainMenuScreen {

    // 构造函数
    public MainMenuScreen(GameContext ctx) {
        super(ctx);
    }

    // onLowMemory - 无操作
    @Override
    public final void onLowMemory() {
        return;
    }

    // onApply - 按钮点击事件处理
    @Override
    public final void onApply(UiNode ctrl) {

        // 除否/是/退出按钮外，昵称为空时先要求输入昵称
        if ((ctrl != noButton) && (ctrl != yesButton) && (ctrl != exitButton)) {
            // When isBlank holds for the stored name, the keyboard is reset and the press is
            // dropped, so no handler below runs. No, yes and exit bypass this check, so quitting
            // never requires a nickname.
            if (isBlank(player.playerName)) {
                nicknameField.reset2();
                return;
            }
        }

        // 生涯模式
        if (ctrl == careerButton) {
            // Career is the only mode here that sets hasGhostData to true. RaceOverScreen checks
            // this flag to award bonuses and store "raceOver" rather than "menu" in MENU_ID.
            RaceScene.hasGhostData = true;
            // AdScreen later sets nextScreen to pendingCup, so a career run returns to
            // "careerMenu" rather than to "menu".
            RaceScene.pendingCup = "careerMenu";
            RaceScene.boosting = false;
            RaceScene.activeMenu = null;
            host.nextScreen = "careerMenu";
        }

        // 昵称按钮
        if (ctrl == nicknameButton) {
            // Because of the guard above, this branch only runs when a nickname already exists. A
            // blank name reaches reset2 through the guard instead.
            nicknameField.reset2();
        }

        // 自由模式
        if (ctrl == freeRaceButton) {
            // Free race hides every menu button and starts a 10-tick transition with the second
            // frame shown and a dark gray frame. update then shows the cup buttons once
            // frameCounter reaches 10.
            freeRaceButton.enabled = false;
            careerButton.enabled = false;
            nicknameButton.enabled = false;
            optionsButton.enabled = false;
            exitButton.enabled = false;
            cupButton.enabled = false;
            multiplayerButton.enabled = false;
            singleRaceButton.enabled = false;
            timeTrialButton.enabled = false;
            backButton.enabled = false;
            frameCounter = 0;
            secondFrameSprite.enabled = true;
            frameSprite.color = Color.DARK_GRAY;
            frameSprite.enabled = true;
        }

        // 选项按钮
        if (ctrl == optionsButton) {
            host.nextScreen = "options";
        }

        // 退出按钮
        if (ctrl == exitButton) {
            // Exit skips the nickname guard, and the key-code-4 handler opens the same dialog.
            exitDialog.show();
        }

        // 赛杯按钮
        if (ctrl == cupButton) {
            // The three cup-menu entries differ only in these CupSelectScene flags. Cup sets
            // hasCups, single race sets touchControl and time trial sets
            // buttonControl, with the other two false.
            CupSelectScene.hasCups = true;
            CupSelectScene.touchControl = false;
            CupSelectScene.buttonControl = false;
            // With hasGhostData false, RaceOverScreen.goToNextScreen only saves the result and
            // stores "menu" in MENU_ID.
            RaceScene.hasGhostData = false;
            RaceScene.pendingCup = "menu";
            // Career and all three cup-menu entries clear boosting and activeMenu. Multiplayer
            // leaves both unchanged.
            RaceScene.boosting = false;
            RaceScene.activeMenu = null;
            host.nextScreen = "cupMenu";
        }

        // 多人模式
        if (ctrl == multiplayerButton) {
            // Multiplayer sets only the ghost flag, pendingCup and the next screen. It touches no
            // CupSelectScene flag, and "multiplayer" serves as both its target and the id AdScreen
            // returns to.
            RaceScene.hasGhostData = false;
            RaceScene.pendingCup = "multiplayer";
            host.nextScreen = "multiplayer";
        }

        // 单人比赛
        if (ctrl == singleRaceButton) {
            CupSelectScene.hasCups = false;
            CupSelectScene.touchControl = true;
            CupSelectScene.buttonControl = false;
            RaceScene.hasGhostData = false;
            RaceScene.pendingCup = "menu";
            RaceScene.boosting = false;
            RaceScene.activeMenu = null;
            host.nextScreen = "cupMenu";
        }

        // 计时赛模式
        if (ctrl == timeTrialButton) {
            CupSelectScene.hasCups = false;
            CupSelectScene.touchControl = false;
            CupSelectScene.buttonControl = true;
            RaceScene.hasGhostData = false;
            RaceScene.pendingCup = "menu";
            RaceScene.boosting = false;
            RaceScene.activeMenu = null;
            host.nextScreen = "cupMenu";
        }

        // 返回按钮
        if (ctrl == backButton) {
            // Back matches free race but hides the second frame and uses a white frame. After 10
            // ticks update therefore shows the main buttons instead of the cup buttons.
            freeRaceButton.enabled = false;
            careerButton.enabled = false;
            nicknameButton.enabled = false;
            optionsButton.enabled = false;
            exitButton.enabled = false;
            cupButton.enabled = false;
            multiplayerButton.enabled = false;
            singleRaceButton.enabled = false;
            timeTrialButton.enabled = false;
            backButton.enabled = false;
            frameCounter = 0;
            secondFrameSprite.enabled = false;
            frameSprite.color = Color.WHITE;
            frameSprite.enabled = true;
        }

        // 取消退出对话框
        if (ctrl == noButton) {
            // This only hides the dialog. It opens again only through exitDialog.show, called from
            // the exit button and from key code 4.
            exitDialog.enabled = false;
        }

        // 确认退出
        if (ctrl == yesButton) {
            // This only raises a flag on host; the method changes no screen and hides nothing
            // here.
            host.exitRequested = true;
        }
    }

    // release - 初始化界面状态并填入昵称
    @Override
    public final void reset() {
        // Resetting to 0 means update waits ten more calls before it applies a button group again.
        frameCounter = 0;
        // 获取游戏管理器实例
        GameManager gameManager = (GameManager) host;
        // 获取配置信息
        player = GameManager.config;
        // 获取焦点
        onFocus();
        // 如果昵称为空则重置输入框
        if (player.playerName == null || player.playerName.length() == 0) { // 检查昵称有效性
            // This test catches only null and zero-length names, whereas onApply asks isBlank. Any
            // other stored name is copied into the keyboard as its text.
            nicknameField.reset2(); // 重置昵称输入框
        } else { // 昵称不为空
            nicknameField.setText(player.playerName); // 设置昵称文本
        }

    }

    // loadResources - 加载所有界面资源
    @Override
    public final void loadResources() {
        // 创建两个场景图层：背景层、菜单层
        backgroundLayer = new GlRootStage(0);
        // Further down, backgroundLayer goes into scene slot 0 and menuLayer into slot 1 through
        // setScene.
        menuLayer = new GlRootStage(0);

        // 单例覆盖层
        Scene.overlay = new LabelBox();

        // Declared outside the try so setStateImages can use it below. Every load failure is
        // rethrown as GameException, so the code after the try only runs once all five textures
        // have been assigned.
        ImageTexture buttonSheet;
        // 加载各个按钮的纹理贴图
        try {
            buttonTexture = ResourceManager.loadTexture("kbbt.png");
            buttonPressedTexture = ResourceManager.loadTexture("kbbtp.png");
            buttonKeyTexture = ResourceManager.loadTexture("kbbk.png");
            buttonFocusedTexture = ResourceManager.loadTexture("kbbtf.png");
            buttonSheet = ResourceManager.loadTexture("bts.png");
        } catch (Exception e) {
            e.printStackTrace();
            throw new GameException(e);
        }

        // 创建昵称输入键盘
        nicknameField = new TextKeyboard(Screen.getString(R.string.menu_enterNickname), buttonTexture,
                buttonPressedTexture, buttonFocusedTexture, buttonKeyTexture, this);
        nicknameField.hideUnusedKeys = true;
        nicknameField.maxLength = 12.0F;      // 最大长度12

        // 设置提示文字
        nicknameField.hintText = Screen.getString(R.string.menu_maximumText);

        // 创建确认对话框
        exitDialog = new ChoiceWidget(Screen.getString(R.string.menu_confirmExit));
        // items[0] and items[1] become the controls that onApply compares against noButton and
        // yesButton, and setText replaces their captions.
        noButton = exitDialog.items[0];    // 否按钮
        yesButton = exitDialog.items[1];   // 是按钮
        noButton.setText(Screen.getString(R.string.gen_no));
        yesButton.setText(Screen.getString(R.string.gen_yes));
        // Registering this screen on the dialog is the route by which no and yes presses reach
        // onApply.
        exitDialog.addListener(this);

        // 将背景精灵添加到背景图层
        backgroundLayer.addNode(backgroundSprite);
        backgroundLayer.addNode(titleSprite);

        // 将触摸提示、框精灵添加到菜单图层
        menuLayer.addNode(touchStartLabel);
        // update reads the enabled flags of both frame sprites to choose which button group to
        // show.
        menuLayer.addNode(frameSprite);
        menuLayer.addNode(secondFrameSprite);

        // 为所有按钮设置按钮状态贴图
        freeRaceButton.setStateImages(buttonSheet);
        careerButton.setStateImages(buttonSheet);
        nicknameButton.setStateImages(buttonSheet);
        optionsButton.setStateImages(buttonSheet);
        exitButton.setStateImages(buttonSheet);
        cupButton.setStateImages(buttonSheet);
        multiplayerButton.setStateImages(buttonSheet);
        singleRaceButton.setStateImages(buttonSheet);
        timeTrialButton.setStateImages(buttonSheet);
        backButton.setStateImages(buttonSheet);

        // 将按钮（多人模式按钮除外）添加到菜单图层
        menuLayer.addNode(freeRaceButton);
        menuLayer.addNode(careerButton);
        menuLayer.addNode(nicknameButton);
        menuLayer.addNode(optionsButton);
        menuLayer.addNode(exitButton);
        menuLayer.addNode(cupButton);
        menuLayer.addNode(singleRaceButton);
        menuLayer.addNode(timeTrialButton);
        menuLayer.addNode(backButton);
        menuLayer.addNode(exitDialog);
        menuLayer.addNode(nicknameField);
        menuLayer.addNode(versionLabel);

        // 为所有按钮添加监听器
        freeRaceButton.addListener(this);
        careerButton.addListener(this);
        nicknameButton.addListener(this);
        optionsButton.addListener(this);
        exitButton.addListener(this);
        cupButton.addListener(this);
        multiplayerButton.addListener(this);
        singleRaceButton.addListener(this);
        timeTrialButton.addListener(this);
        backButton.addListener(this);

        // 设置场景图层
        setScene(0, backgroundLayer);
        setScene(1, menuLayer);
        invalidateScenes();

        // 隐藏所有框精灵
        frameSprite.enabled = false;
        secondFrameSprite.enabled = false;

        // 隐藏所有按钮
        freeRaceButton.enabled = false;
        careerButton.enabled = false;
        nicknameButton.enabled = false;
        optionsButton.enabled = false;
        exitButton.enabled = false;
        cupButton.enabled = false;
        multiplayerButton.enabled = false;
        singleRaceButton.enabled = false;
        timeTrialButton.enabled = false;
        backButton.enabled = false;

        // 启用覆盖层
        Scene.overlay.enabled = true;

        needsReload = true;
    }

    // reloadResources - 无操作
    @Override
    public final void reloadResources() {
        return;
    }

    // onKeyDown - 键盘事件处理：按下返回键显示退出确认框
    @Override
    public final void onKeyDown(KeyInput event) {
        if (event.getKeyCode() == 4) { // 如果是返回键
            exitDialog.show();
        } else { // 其他按键
            // Trace: while frameSprite is off, a key other than 4 restarts the count with a white
            // frame. If secondFrameSprite is also off, update shows the main buttons ten calls
            // later. Once frameSprite is on, further keys do not restart the count.
            if (!frameSprite.enabled) {
                frameCounter = 0;
                frameSprite.enabled = true;
                frameSprite.color = Color.WHITE;
            }
        }
    }

    // onScreenTouch - 触摸事件处理
    @Override
    public final void onScreenTouch(TouchEvent event) {
        // Touch action 0 behaves like a key other than 4. Other actions are ignored, and touches
        // do not restart the count while frameSprite is on.
        if (event.getAction() == 0) { // 动作为0时显示框精灵
            if (!frameSprite.enabled) {
                frameCounter = 0;
                frameSprite.enabled = true;
                frameSprite.color = Color.WHITE;
            }
        }
    }

    // update - 每次调用计数，达到10后按当前框状态显示对应按钮组
    @Override
    public final void update() {
        // frameCounter keeps rising past 10, so from then on every call applies the chosen group
        // and the label again.
        ++frameCounter; // 增加帧计数器
        if (frameCounter >= 10) { // 当帧计数器达到10时执行切换
            // The cases are checked in order. Frame on with second frame off (back button, key or
            // touch) shows the main buttons. Second frame on (free race) shows the cup buttons,
            // whatever frameSprite is. Both off, as loadResources leaves them, hides every button.
            if ((frameSprite.enabled) && (!secondFrameSprite.enabled)) { // 如果第一个框被启用且第二个框未被启用
                showMainButtons(); // 显示主要按钮
            } else if (secondFrameSprite.enabled) { // 当第二个框也被启用时
                showCupButtons(); // 显示赛杯按钮
            } else {
                // 隐藏所有菜单按钮
                freeRaceButton.enabled = false;
                careerButton.enabled = false;
                nicknameButton.enabled = false;
                optionsButton.enabled = false;
                exitButton.enabled = false;
                cupButton.enabled = false;
                multiplayerButton.enabled = false;
                singleRaceButton.enabled = false;
                timeTrialButton.enabled = false;
                backButton.enabled = false;
            }
            // The touch-start label is enabled in all three cases once the count reaches 10.
            touchStartLabel.enabled = true; // 启用触摸开始提示标签
        }
    }
}
