package app.screen;

import app.assets.GameContext;
import app.race.RaceScene;

public final class RaceOverScreen extends RaceScene {
    // 构造函数 - 初始化比赛结束屏幕
    public RaceOverScreen(GameContext ctx) {
        super(ctx);
    }

    // goToNextScreen - 跳转到下一个屏幕
    @Override
    public final void goToNextScreen() {
        // 如果有幽灵数据，发放奖励并保存比赛结果
        String returnScreenId;
        // Career runs get bonuses before saving and come back to "raceOver". Other runs only save
        // and come back to "menu". Both go through the ad menu.
        if (hasGhostData) {
            awardBonuses(); // 发放奖励
            saveResult(); // 保存比赛结果
            returnScreenId = "raceOver"; // 设置返回屏幕ID为比赛结束
        } else { // 没有幽灵数据
            saveResult(); // 仅保存比赛结果
            returnScreenId = "menu"; // 设置返回屏幕ID为菜单
        }
        // 设置返回屏幕ID
        MenuScreen.MENU_ID = returnScreenId;
        // 设置下一个屏幕为广告屏幕
        host.nextScreen = "adMenu";
    }

    // endRace - 结束比赛
    @Override
    public final void endRace() {
        // Unlike goToNextScreen, this always awards bonuses, whatever hasGhostData holds.
        awardBonuses(); // 发放奖励
        saveResult(); // 保存比赛结果
        MenuScreen.MENU_ID = "raceOver"; // 设置返回屏幕ID为比赛结束
        host.nextScreen = "adMenu"; // 设置下一个屏幕为广告屏幕
    }
}
