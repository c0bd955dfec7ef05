/*
 * A scene node that, after startRace copies an AiDriver's position, falls under a fixed pull on
 * each tick call and deactivates itself once maxTicks passes. startRace must come first, since it
 * sets the flags, mode and limit that tick reads.
 */
package app.career;

import app.layout.SceneNode;

public final class Racer extends SceneNode {

    public boolean finished3 = false;

    public boolean reachedHalfway = false;

    public boolean paused2 = false;

    public int tickCount = 0;

    public int mode = 0;

    public int maxTicks = 990;

    /** Size of the mine. */
    public float scale = 1.0F;

    public float verticalSpeed;

    /**
     * This is read from scale at construction, and startRace reads it again.
     */
    public float boostMultiplier = scale;

    public Racer() {
        super(0.0F, 0.0F, 0.0F);
    }

    /**
     * Mode 0 allows 990 ticks and mode 1 allows 150; any other mode keeps the previous maxTicks.
     */
    public final void startRace(final AiDriver aiDriver, final int mode) {
        finished3 = true;
        reachedHalfway = false;
        paused2 = false;
        visible = true;
        boostMultiplier = scale;
        if ((this.mode = mode) == 0) {
            maxTicks = 990;
        }
        if (mode == 1) {
            maxTicks = 150;
        }
        posX = aiDriver.posX;
        posY = aiDriver.posY;
        posZ = aiDriver.posZ;
        verticalSpeed = 0;
        tickCount = 0;
    }

    public final void tick() {
        ++tickCount;
        // Falls with a constant pull unless paused.
        if (!paused2)
            posY += (verticalSpeed -= 0.018D);
        if (tickCount == 15)
            reachedHalfway = true;
        // Blinks before the end.
        if (tickCount > 900) {
            // Ticks 901 to 914 show, 915 to 929 hide, and so on in blocks of 15; mode 1 ends at
            // 150, so it never blinks.
            visible = ((tickCount - 900) / 15 % 2) == 0;
        }
        if (mode == 1 && tickCount > 45 && tickCount < 140) {
            // Grows by 0.1 per tick: 1.1 times scale at tick 46 and 10.4 at tick 139, then holds.
            boostMultiplier = ((tickCount - 45.0F) * 0.1F + 1.0F) * scale;
        }
        if (tickCount > maxTicks) {
            finished3 = false;
            reachedHalfway = false;
            visible = false;
            tickCount = 0;
        }
    }
}
