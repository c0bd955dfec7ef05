/*
 * A result-screen variant whose key and button handlers only navigate, all through
 * host.nextScreen. Key code 4 copies RaceScene.pendingCup into MenuScreen.MENU_ID and moves to
 * "adMenu". The back button goes straight to pendingCup. Retry only reveals the loading label and
 * panel. Continue counts presses and navigates to pendingCup once the count reaches 2.
 */
package app.screen;

import app.assets.GameContext;
import app.race.RaceResultScreen;
import app.race.RaceScene;
import app.ui.scene.UiNode;

import app.input.KeyInput;

import audio.SoundManager;

public final class AdScreen extends RaceResultScreen {

    // 构造函数 - 初始化结果屏幕
    public AdScreen(GameContext ctx) {
        super(ctx);
    }

    // 按键处理：返回键跳转到广告菜单
    @Override
    public final void onKeyDown(KeyInput event) {
        switch (event.getKeyCode()) {
        case 4: {
            // RaceOverScreen also sets MENU_ID before switching to "adMenu". Here the value comes
            // from whatever screen id the main menu stored in pendingCup.
            MenuScreen.MENU_ID = RaceScene.pendingCup;
            SoundManager.resetFade();
            host.nextScreen = "adMenu";
            break;
        }
        default:
            break;
        }
    }

    // 处理按钮点击事件
    @Override
    public final void onApply(UiNode ctrl) {
        // 返回按钮：返回之前的菜单
        if (ctrl == backButton) {
            SoundManager.resetFade();
            host.nextScreen = RaceScene.pendingCup;
        }

        // 重试按钮：显示加载标签和面板
        if (ctrl == retryButton) {
            loadingLabel.enabled = true;
            panel.enabled = true;
        }

        // 继续按钮：累计继续次数，达到阈值时执行相应操作
        if (ctrl == continueButton) {
            // 累计继续按钮点击次数
            ++continueCount;

            // 第二次点击继续按钮
            if (continueCount == 2) {
                String[] label = RaceScene.finalLapLabel;
                // The test is equality, so only the press that brings continueCount to exactly 2
                // navigates; earlier and later presses do not navigate through this branch.
                SoundManager.resetFade();
                host.nextScreen = RaceScene.pendingCup;
            }

            // 第三次点击继续按钮
            if (continueCount == 3) {
                String[] contentLabel = RaceScene.finalLapLabel;
            }
        }

    }
}
