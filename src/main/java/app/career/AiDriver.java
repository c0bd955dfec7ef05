/*
 * Drives a car along a loop of path points and moves it each tick. followPath compares the car's
 * heading with the current and next point and chooses steering, throttle and braking. It advances
 * along the path and sometimes fires rockets or projectiles or starts a nitro burst. updatePhysics
 * turns throttle and steering into a sliding velocity, moves and turns the car, animates wheels
 * and wings, and handles dropping below the floor with a respawn on the path. Cooldowns and charge
 * counters are shared by fireRocket, fireProjectile and activateNitro, which reset and
 * regenerateCharges refill, while compareTo orders cars by their rank fields.
 */
package app.career;

import java.util.Random;

import app.assets.Screen;
import audio.SoundEffect;
import app.cars.CarSpec;
import app.font2.TextSprite;
import app.font2.Triangle;
import app.geom.TrigTable;
import app.layout.BufferedEntity;
import app.layout.LayoutWidget;
import app.layout.SceneNode;
import app.layout.SceneNode2;
import app.layout.WidgetGroup;
import app.race.RaceScene;
import app.render.Body;
import app.render.ImageTexture;
import app.shader.ShaderRegistry;

/**
 * Car controller built on a scene node, whose bones, position, direction and size angles it reads
 * and writes; sizeZ acts as yaw, sizeY as pitch and sizeW as roll in the code below. Instances
 * sort leader-first through compareTo.
 */
public final class AiDriver extends SceneNode implements Comparable {
    public WidgetGroup leftWing;
    public WidgetGroup rightWing;
    public WidgetGroup frontWheels;
    public WidgetGroup rearWheels;
    public WidgetGroup driveWheels;
    public WidgetGroup steerWheels;
    public WidgetGroup brakeLights;
    public WidgetGroup reverseLights;
    /**
     * Loop of path points; followPath and the respawn step index it with wrap-around, so it needs
     * at least one point and pathIndex must stay inside it.
     */
    public Triangle[] path;
    /**
     * Incremented each time followPath reaches a point, and weighted by 1000 in the progress score
     * maxSpeedBase.
     */
    public int checkpointsPassed;
    public int pathIndex = 0;
    /**
     * Smallest distance to the current path point seen since the last advance; reset to
     * Float.MAX_VALUE whenever the car moves on.
     */
    public float bestDistance = Float.MAX_VALUE;
    /**
     * Horizontal distance to the point after the current one, written at the end of followPath and
     * read on the next call for look-ahead and nitro decisions.
     */
    public float distanceToTarget = 0.0f;
    public float rollAngle = 0.0f;
    public float pitchAngle = 0.0f;
    public float yawAngle = 0.0f;
    public float bankAngle = 0.0f;
    /**
     * Progress score: raceSlot * 100000 + checkpointsPassed * 1000 + 1000 - speed. For example,
     * slot 2, five points passed and 30 units from the point gives 200000 + 5000 + 970 = 205970.
     */
    public float maxSpeedBase;
    public float spareA;
    public float spareB;
    public float spareC;
    public int historyIndex;
    public float lastX;
    public float lastY;
    public float lastZ;
    public long checkTime;
    public AiDriver[] opponents;
    public float sideSlip;
    public float forwardSpeed;
    public float slopeAngle;
    /**
     * Pedal position from 0 to 1, set by updateThrottle and capped by updatePhysics on low lap
     * counts.
     */
    public float throttle = 0.0f;
    /**
     * Steering input from -1 to 1; every setter clamps it, and updatePhysics turns it into yaw,
     * wheel angle and wing angle.
     */
    public float steering = 0.0f;
    /**
     * Ticks since the last respawn; values below 100 make updatePhysics blink the car, and reset
     * sets it to 100 so no blink occurs.
     */
    public int blinkTimer = 0;
    public boolean tickGate = false;
    public float brakeAmount = 0.0f;
    public int raceStarted;
    public Body currentBody = null;
    public int emitterType;
    /**
     * Horizontal distance from the car to the current path point, written by followPath.
     */
    public float speed = 0.0f;
    public float targetAngle = 0.0f;
    public int side;
    /**
     * Ticks spent without reaching the current path point; cleared on each advance.
     */
    public int stuckTimer = 0;
    public int skipTicks = 0;
    /**
     * Incremented once per updatePhysics call. Values below 3, or for braking below 2, enable
     * steering-velocity tracking and brake deceleration, while values above 3 freeze the slide
     * velocity.
     */
    public int frameCounter = 0;
    /**
     * Counts ticks while lapCount is zero or less; at 65 updatePhysics respawns the car.
     */
    public int stallTicks = 0;
    public int weaponType;
    /**
     * Projectile slots; fireProjectile uses the first slot whose collected flag is clear, so every
     * element must be non-null.
     */
    public Pickup[] pickups = new Pickup[5];
    /**
     * Rocket slots for fireRocket; every element must be non-null because the loop reads each
     * one's tickCount.
     */
    public Racer[] racers = new Racer[5];
    /**
     * Doubles as the car's life and control state: zero blocks acceleration, decays throttle and
     * starts the stall count toward respawn. Values 1 and 2 cap throttle at 0.9 and 0.95.
     */
    public int lapCount = 0;
    /**
     * Value that lapCount returns to on reset and respawn, and its ceiling in regenerateCharges.
     */
    public int resetLapCount = 3;
    public int maxBoostCharges = 1;
    public int maxRocketCharges = 1;
    public int maxNitroCharges = 1;
    public int boostCharges = 0;
    public int rocketCharges = 0;
    public int nitroCharges = 0;
    /**
     * Each cooldown rises by 1 per updatePhysics tick and must reach 15 before the matching weapon
     * can fire again. A successful shot resets it to 0.
     */
    public float rocketCooldown = 0.0f;
    public float shotCooldown = 0.0f;
    public float nitroCooldown = 0.0f;
    public float fuelCapacity = 1000.0f;
    public float fuel = 1000.0f;
    /**
     * Multiplies throttle into intended movement; updatePhysics adds fallSpeed to it, so a falling
     * car gets less grip. followPath also uses it to size the arrival radius.
     */
    public float gripBase = 0.3f;
    public float brakeGrip = 0.3f;
    /**
     * Slide blend rate at full throttle; updatePhysics adds (1 - throttle) * 0.2, so an idle car
     * blends at 0.25 per tick.
     */
    public float dragBase = 0.05f;
    public float dragFactor = 0.04f;
    /**
     * Degrees of yaw per tick per unit of steering, times 1.2; 4.0 gives up to 4.8 degrees per
     * tick. followPath takes 15% of it as its braking and look-ahead threshold.
     */
    public float steerScale = 4.0f;
    /**
     * Throttle gained per tick with the pedal down: from 0 to full in 112 ticks, compared with 100
     * ticks to release at 0.01 per tick.
     */
    public float throttleRate = 0.009f;
    public float brakeRate = 0.05f;
    /**
     * Steering change per call of steer; from centre, full lock is reached after 11 calls of
     * 0.095.
     */
    public float steerRate = 0.095f;
    /**
     * Both the input band treated as "no steering" and the amount steering springs back toward
     * centre per call.
     */
    public float steerDeadZone = 0.1f;
    /**
     * Mode 2 uses brakeGrip and 1.2 * dragFactor instead of the normal grip and drag, and mode 1
     * enables skid ticks. updatePhysics switches to mode 3 while the car pitches up.
     */
    public int mode;
    public boolean finished2 = false;
    public boolean aiStopped = false;
    public boolean aiPaused = false;
    /**
     * Ring size for historyDirX and historyDirZ; it must not exceed their length of 4.
     */
    public int historyLength = 4;
    public float[] historyDirX = new float[4];
    public float[] historyDirZ = new float[4];
    public int spinCounter = 0;
    public int waitTicks = 0;
    public boolean needsRespawn = false;
    public String driverName = "Driver";
    public long raceStartTime = 0L;
    public long lastLapTime = 0L;
    public long lapStartTime = 0L;
    public int raceSlot = -1;
    /**
     * Remaining boost ticks; while positive, intended movement uses 2 * boostFactor instead of
     * grip.
     */
    public int nitroTimer = 0;
    /**
     * Sort keys for compareTo in priority order: lap, then checkpoint, then distance, then order;
     * higher values rank first.
     */
    public int rankLap = 0;
    public int rankCheckpoint = 0;
    public int rankDistance = 0;
    public int rankOrder = 0;
    public float[] lookVector = {0.0f, 0.0f, 0.0f};
    public float[] moveVector = {0.0f, 0.0f, 0.0f};
    /**
     * Rises by 0.001 per tick up to 1 and is zeroed by reset, so the nitro condition progress >
     * 0.4 holds only after 400 ticks.
     */
    public float progress = 0.0f;
    public int skidTicks = 0;
    public int aiTicks = 100;
    /**
     * With the default 0.3, a nitro burst gives 0.6 times throttle, double the default grip.
     */
    public float boostFactor = 0.3f;
    public float frictionFactor = 0.7f;
    public float accumulatedTurn = 0.0f;
    public long bestLapTime = Long.MAX_VALUE;
    public long boostsUsed = 0L;
    public long rocketsUsed = 0L;
    public long nitroUsed = 0L;
    public long spentTokens = 0L;
    public long pendingBoosts = 0L;
    public long pendingRockets = 0L;
    public long pendingNitro = 0L;
    public long finishCount = 0L;
    public long missileHits = 0L;
    public long crashCount = 0L;
    public long spinOuts = 0L;
    public long collisions = 0L;
    public long wallBumps = 0L;
    public long pickupsTaken = 0L;
    public int blockedTicks = 0;
    public boolean inTutorial = true;
    /**
     * Yaw applied per tick; it carries turning momentum and is damped each tick unless
     * RaceScene.initialized2 zeroes it.
     */
    public float steerVelocity = 0.0f;
    public int penaltyTicks = 0;
    /**
     * Must be set before updatePhysics runs; the blink step writes its visibility every tick.
     */
    public BufferedEntity lightsEntity = null;
    /**
     * The car counts as fallen when posY drops more than 0.3 below this height.
     */
    public float floorHeight = 0.0f;
    /** This tick's intended movement, then (after the move) previous minus current position. */
    public float moveX;
    public float moveY;
    public float moveZ;
    /** Horizontal velocity actually applied, blended towards the intended movement. */
    public float slideX;
    public float slideZ;
    /** Vertical velocity; gravity takes 0.018 per tick. */
    public float fallSpeed;
    /** Position before this tick's move. */
    public float prevX;
    public float prevY;
    public float prevZ;
    /** Height factor for where shots start above the car (posY + 1.5 * spawnLift). */
    public float spawnLift;
    /** Height of the car's top above posY; the menus' shadow stretches with it. */
    public float height;
    /** Skin last requested for this model in the car menu; none yet while above every skin index. */
    public int loadedIndex = Integer.MAX_VALUE;
    public static SoundEffect sparkEmitter;
    public static SoundEffect dustEmitter;
    public static SoundEffect skidEmitter;
    public static SoundEffect boostEmitter;
    public static Random random = new Random();

    /**
     * Looks for "metal" bones that are marked as dynamic metal. A bone counts as marked if its
     * colour has zero first and third entries, or it already carries the dynamicMetal tag, or it
     * is named "dynamicmetal". Each marked bone gets the tag, a shader on first use and a colour
     * triple for the given level. Only the low byte of level counts, so 258 acts as 2. Levels
     * outside 0 to 3 leave colours as they are.
     */
    public final void applyMetalMaterial(int level, ImageTexture texture) {
        for (LayoutWidget widget : this.bones) {
            TextSprite sprite = widget.behavior;
            // Cleared on every bone first, so only the levels that attach a texture (0 and 3)
            // leave one pending after this call.
            sprite.pendingFont = null;
            if (sprite.listcolor != null && sprite.name.contains("metal")) {
                level &= 0xff;
                float[] colors = sprite.listcolor;
                if (colors.length >= 3 && colors[0] == 0.0f && colors[2] == 0.0f || "dynamicMetal".equals(sprite.strings)
                        || "dynamicmetal".equals(sprite.name)) {
                    // Tagging keeps the bone matched on later calls even after its colour entries
                    // are overwritten with non-zero values.
                    sprite.strings = "dynamicMetal";
                    if (sprite.material == null) {
                        // Picked once per bone by device settings: detail above 3 with device
                        // class above 2 uses the shadow program, detail above 2 uses the dissolve
                        // program, and anything lower uses the camera program.
                        sprite.setMaterial(Screen.detailLevel > 3 && Screen.deviceClass > 2 ? ShaderRegistry.shadowProgram
                                : Screen.detailLevel > 2 ? ShaderRegistry.dissolveProgram : ShaderRegistry.cameraProgram);
                    }
                    if (sprite.listcolor == null || sprite.listcolor.length < 3) {
                        sprite.listcolor = new float[3];
                    }
                    if (level == 1) {
                        float[] values = sprite.listcolor;
                        values[0] = 0.0f;
                        values[1] = 1.0f;
                        values[2] = 0.2f;
                    }
                    if (level == 3) {
                        sprite.pendingFont = texture;
                        float[] values = sprite.listcolor;
                        values[0] = 0.2f;
                        values[1] = 2.0f;
                        values[2] = 0.2f;
                    }
                    if (level == 2) {
                        float[] values = sprite.listcolor;
                        values[0] = 0.4f;
                        values[1] = 32.0f;
                        values[2] = 0.4f;
                    }
                    if (level == 0) {
                        sprite.pendingFont = texture;
                        float[] values = sprite.listcolor;
                        values[0] = 0.3f;
                        values[1] = 16.0f;
                        values[2] = 0.4f;
                    }
                }
            }
        }
    }

    public final void setFrontWheels(WidgetGroup wheels) {
        this.frontWheels = wheels;
    }

    public final void setRearWheels(WidgetGroup wheels) {
        this.rearWheels = wheels;
    }

    public final void setSteerWheels(WidgetGroup wheels) {
        this.steerWheels = wheels;
    }

    public final void setDriveWheels(WidgetGroup wheels) {
        this.driveWheels = wheels;
    }

    public final void setLeftWing(WidgetGroup wing) {
        this.leftWing = wing;
    }

    public final void setRightWing(WidgetGroup wing) {
        this.rightWing = wing;
    }

    public final void setBrakeLights(WidgetGroup lights) {
        this.brakeLights = lights;
    }

    public final void setReverseLights(WidgetGroup lights) {
        this.reverseLights = lights;
    }

    public final void setPath(Triangle[] path) {
        this.path = path;
    }

    /**
     * Mode 1 enables skid ticks; mode 2 selects brakeGrip and the higher drag in updatePhysics.
     */
    public final void setMode(int m) {
        this.mode = m;
    }

    /**
     * With lapCount zero or below, the pedal is ignored and throttle falls by 0.01. Otherwise it
     * rises by throttleRate. The result is clamped to [0, 1].
     */
    public final void updateThrottle(boolean pedalDown) {
        if (this.lapCount <= 0 || !pedalDown) {
            this.throttle = (float) (this.throttle - 0.01d);
        } else {
            this.throttle += this.throttleRate;
        }
        if (this.throttle > 1.0f) {
            this.throttle = 1.0f;
        }
        if (this.throttle < 0.0f) {
            this.throttle = 0.0f;
        }
    }

    /**
     * Advances one tick. It runs cooldowns and the blink, derives intended movement from throttle
     * and grip, and blends it into the slide velocity. It then turns the car and animates wheels
     * and wings, moves the car and catches a fall below the floor. The end of the tick covers
     * respawn after a stall, the stored movement and gravity, and the direction history.
     */
    public final void updatePhysics() {
        this.rocketCooldown += 1.0f;
        this.shotCooldown += 1.0f;
        this.nitroCooldown += 1.0f;
        int blink = this.blinkTimer + 1;
        this.blinkTimer = blink;
        if (blink < 100) {
            // Blink during the first 100 ticks after a respawn
            boolean shown;
            // Visible for blink 1 to 14, hidden for 15 to 29, visible for 30 to 44, and so on up
            // to 99.
            if (blink / 15 % 2 == 0) {
                shown = true;
            } else {
                shown = false;
            }
            this.visible = shown;
            this.lightsEntity.visible = shown;
        } else {
            this.visible = true;
            this.lightsEntity.visible = true;
        }
        int laps = this.lapCount;
        // Zero laps means no control: throttle decays by 3% per tick and steer(0.0f) lets steering
        // spring back to centre.
        if (laps == 0) {
            this.throttle *= 0.97f;
            steer(0.0f);
        } else if (laps <= 1) {
            this.throttle = Math.min(this.throttle, 0.9f);
        } else if (laps <= 2) {
            this.throttle = Math.min(this.throttle, 0.95f);
        }
        float grip = this.gripBase + this.fallSpeed;
        float drag;
        if (this.mode == 2) {
            drag = this.dragFactor * 1.2f;
            grip = this.brakeGrip;
        } else {
            // Drag rises as throttle drops: 0.05 at full throttle and 0.25 at zero with the
            // defaults.
            drag = this.dragBase + (1.0f - this.throttle) * 0.2f;
        }
        int boostTicks = this.nitroTimer;
        if (boostTicks > 0) {
            this.moveX = this.dirX * this.throttle * this.boostFactor * 2.0f;
            this.moveZ = this.dirZ * this.throttle * this.boostFactor * 2.0f;
            this.nitroTimer = boostTicks - 1;
        } else {
            this.moveX = this.dirX * this.throttle * grip;
            this.moveZ = this.dirZ * this.throttle * grip;
        }
        this.progress = (float) (this.progress + 0.001d);
        if (this.progress <= 0.0f) {
            this.progress = 0.0f;
        }
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        this.aiTicks++;
        float keep = 1.0f - drag;
        // Once frameCounter passes 3 the blend is switched off and the car keeps its slide
        // velocity unchanged.
        if (this.frameCounter > 3) {
            keep = 1.0f;
            drag = 0.0f;
        }
        // Blend the slide velocity towards the intended movement
        this.slideX = this.moveX * drag + this.slideX * keep;
        this.slideZ = drag * this.moveZ + this.slideZ * keep;
        float dx = this.moveX - this.slideX;
        float dz = this.moveZ - this.slideZ;
        // Distance between intended and actual horizontal movement, capped at 0.5. Above 0.3 it
        // trims throttle; at 0.5 throttle keeps 97%.
        this.slopeAngle = (float) Math.sqrt(dz * dz + dx * dx);
        if (this.slopeAngle > 0.5f) {
            this.slopeAngle = 0.5f;
        }
        float slope = this.slopeAngle;
        if (slope > 0.3f) {
            this.throttle = (1.0f - 0.06f * slope) * this.throttle;
        }
        if (slope > 0.2f && this.mode == 1) {
            this.skidTicks = 2;
        } else {
            this.skidTicks--;
        }
        TrigTable.atan2Deg(this.slideX, -this.slideZ);
        // Includes the vertical speed, so a falling car spins its wheels faster.
        this.forwardSpeed = (float) Math.sqrt(this.fallSpeed * this.fallSpeed
                + (this.slideZ * this.slideZ + this.slideX * this.slideX));
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        float steerInput = this.steering;
        float turn = steerInput * 1.2f * this.steerScale;
        int frames = this.frameCounter;
        // For the first three frames the turn keeps whichever of the new turn and the current
        // steerVelocity lies further in the turn's direction, so momentum is not cut short.
        if (frames < 3) {
            if (turn > 0.0f) {
                if (this.steerVelocity > turn) {
                    turn = this.steerVelocity;
                }
            } else {
                if (this.steerVelocity < turn) {
                    turn = this.steerVelocity;
                }
            }
            this.steerVelocity = turn;
        }
        float turnStep = this.steerVelocity;
        this.sizeZ = this.sizeZ + turnStep;
        if (RaceScene.initialized2) {
            this.steerVelocity = 0.0f;
        } else {
            float damped;
            if (frames < 3) {
                double step = turnStep;
                // Early frames damp by 9% per tick below 1.5 degrees and by 6% above, so 4.8
                // becomes 4.512. Later frames damp by 3%.
                damped = turnStep * (step < 1.5d && step > -1.5d ? 0.91f : 0.94f);
            } else {
                damped = turnStep * 0.97f;
            }
            this.steerVelocity = damped;
        }
        this.frameCounter = frames + 1;
        // Full steering angles both wheel groups by ±40 degrees.
        float wheelTurn = steerInput * 40.0f;
        for (LayoutWidget node : this.frontWheels.nodes) {
            node.sizeZ = wheelTurn;
        }
        for (LayoutWidget node : this.rearWheels.nodes) {
            node.sizeZ = wheelTurn;
        }
        WidgetGroup front = this.frontWheels;
        // Spin adds 150 per unit of speed to front wheel 0's spin angle (sizeY); resetWheelAlpha subtracts
        // the same. All four wheel groups and leftWing must be set; rightWing may be null.
        float spin = this.forwardSpeed * 150.0f + front.nodes[0].sizeY;
        front.setAlpha(spin);
        this.rearWheels.setAlpha(spin);
        this.driveWheels.setAlpha(spin);
        this.steerWheels.setAlpha(spin);
        float wingAngle = this.steering * -1.0f;
        for (LayoutWidget node : this.leftWing.nodes) {
            node.sizeW = wingAngle;
        }
        if (this.rightWing != null) {
            float rightAngle = this.steering * -1.0f;
            for (LayoutWidget node : this.rightWing.nodes) {
                node.sizeW = rightAngle;
            }
        }
        this.posX += this.slideX;
        this.posZ += this.slideZ;
        float height = this.posY += this.fallSpeed;
        // Falling below the floor stops the car, counts a finish and zeroes lapCount. That starts
        // the stall count, so about 65 ticks later the block below respawns it.
        float floor = this.floorHeight - 0.3f;
        if (height < floor) {
            this.slideX = 0.0f;
            this.fallSpeed = 0.0f;
            this.slideZ = 0.0f;
            this.finishCount += 1L;
            this.lapCount = 0;
            this.posY = floor;
        }
        if (this.lapCount <= 0) {
            this.stallTicks++;
        }
        if (this.stallTicks >= 65) {
            // Respawn on the previous path segment, facing along it
            int previous = this.pathIndex - 1;
            if (previous < 0) {
                previous = this.path.length - 1;
            }
            Triangle[] points = this.path;
            Triangle from = points[previous];
            int following = previous + 1;
            Triangle to = points[following >= points.length ? 0 : following];
            SceneNode2 start = from.surface;
            SceneNode2 end = to.surface;
            this.sizeZ = TrigTable.atan2Deg(end.centerX - start.centerX, -(end.centerZ - start.centerZ)) - 90.0f;
            this.posX = start.centerX;
            this.posY = start.centerY;
            this.posZ = start.centerZ;
            this.slideX = 0.0f;
            this.fallSpeed = 0.0f;
            this.slideZ = 0.0f;
            this.blinkTimer = 0;
            this.throttle = 0.0f;
            this.stallTicks = 0;
            // Respawn refills fuel and lapCount and restarts the blink, since blinkTimer is set to
            // 0.
            this.fuel = this.fuelCapacity;
            this.lapCount = this.resetLapCount;
        }
        // The pitch (sizeY) grows by 1.2 per tick up to 75 while this holds.
        if (this.frameCounter > 3 && this.stallTicks <= 15) {
            this.mode = 3;
            if ((this.sizeY += 1.2f) > 75.0f) {
                this.sizeY = 75.0f;
            }
        }
        float px = this.posX;
        this.moveX = this.prevX - px;
        float py = this.posY;
        this.moveY = this.prevY - py;
        float pz = this.posZ;
        this.moveZ = this.prevZ - pz;
        this.fallSpeed = (float) (this.fallSpeed - 0.018d);
        this.lastX = px;
        this.lastY = py;
        this.lastZ = pz;
        // Ring buffer: the index advances before the write, so slot historyIndex always holds the
        // newest direction.
        if (++this.historyIndex >= this.historyLength) {
            this.historyIndex = 0;
        }
        int slot = this.historyIndex;
        this.historyDirX[slot] = this.dirX;
        this.historyDirZ[slot] = this.dirZ;
        rotateBy(0.0f);
    }

    public AiDriver() {
        super(0.0f, 0.0f, 0.0f);
        this.paused = true;
        this.reversed = true;
    }

    public AiDriver(float x, float y, float z) {
        super(x, y, z);
        this.paused = true;
        this.reversed = true;
    }

    public final void setOpponents(AiDriver[] opponents) {
        this.opponents = opponents;
    }

    /**
     * Needs rocketCooldown of at least 15 and a rocket charge. It launches the first racer slot
     * whose finished3 flag is clear. If every slot is finished, it reuses the slot with the
     * largest tickCount, the earliest one on ties. Each launch spends a charge and resets the
     * cooldown. Use is counted only outside the tutorial.
     */
    public final boolean fireRocket() {
        if (this.rocketCooldown < 15.0f || this.rocketCharges <= 0) {
            return false;
        }
        Racer nearest = null;
        for (Racer r : this.racers) {
            if (nearest == null || r.tickCount > nearest.tickCount) {
                nearest = r;
            }
            if (!r.finished3) {
                this.rocketCharges--;
                if (!this.inTutorial) {
                    this.rocketsUsed++;
                }
                r.startRace(this, this.side);
                if (boostEmitter != null) {
                    boostEmitter.play(0.6f, this.posX, this.posY, this.posZ);
                }
                this.rocketCooldown = 0.0f;
                return true;
            }
        }
        // Only an empty racers array leaves this null, because the loop assigns the first element
        // on its first pass.
        if (nearest == null) {
            return false;
        }
        this.rocketCharges--;
        if (!this.inTutorial) {
            this.rocketsUsed++;
        }
        nearest.startRace(this, this.side);
        if (boostEmitter != null) {
            boostEmitter.play(0.6f, this.posX, this.posY, this.posZ);
        }
        this.rocketCooldown = 0.0f;
        return true;
    }

    /**
     * Needs nitroCooldown of at least 15 and a nitro charge. weaponType 0 gives a 40-tick burst
     * and 1 gives 50. Other values still spend a charge but leave nitroTimer as it was.
     */
    public final boolean activateNitro() {
        if (this.nitroCooldown < 15.0f || this.nitroCharges <= 0) {
            return false;
        }
        String[] carNames = CarSpec.boosterNames;
        if (this.weaponType == 0) {
            this.nitroTimer = 40;
        } else if (this.weaponType == 1) {
            this.nitroTimer = 50;
        }
        if (!this.inTutorial) {
            this.nitroUsed++;
        }
        this.nitroCharges--;
        this.nitroCooldown = 0.0f;
        return true;
    }

    /**
     * Moves steering by steerRate * direction, doubled when reversing against the current
     * steering. When the input is inside the dead zone or opposes the current steering, steering
     * springs toward centre by steerDeadZone, and snaps to 0 inside the dead zone. Example:
     * steering -0.3 with direction 1 becomes -0.3 + 0.19 = -0.11, then -0.01 after the spring
     * step.
     */
    public final void steer(float direction) {
        if ((direction > 0.0f && this.steering < 0.0f) || (direction < 0.0f && this.steering > 0.0f)) {
            direction *= 2.0f;
        }
        this.steering += this.steerRate * direction;
        if ((-this.steerDeadZone < direction && direction < this.steerDeadZone) || ((this.steering > 0.0f && direction < 0.0f) || (this.steering < 0.0f && direction > 0.0f))) {
            if ((this.steering < this.steerDeadZone && this.steering > 0.0f) || (this.steering > (-this.steerDeadZone) && this.steering < 0.0f)) {
                this.steering = 0.0f;
            } else if (this.steering > 0.0f) {
                this.steering -= this.steerDeadZone;
            } else if (this.steering < 0.0f) {
                this.steering += this.steerDeadZone;
            }
        }
        if (this.steering > 1.0f) {
            this.steering = 1.0f;
        }
        if (this.steering < -1.0f) {
            this.steering = -1.0f;
        }
    }

    public final void setSteering(float s) {
        this.steering = s;
        if (this.steering > 1.0f) {
            this.steering = 1.0f;
        }
        if (this.steering < -1.0f) {
            this.steering = -1.0f;
        }
    }

    /**
     * Moves 20% of the way to the target per call; from 0 toward 1 it gives 0.2, 0.36, then 0.488.
     */
    public final void smoothSteering(float target) {
        this.steering = (this.steering * 0.8f) + (0.2f * target);
        if (this.steering > 1.0f) {
            this.steering = 1.0f;
        }
        if (this.steering < -1.0f) {
            this.steering = -1.0f;
        }
    }

    /**
     * One AI tick toward the current path point. It measures angles to this point and the next,
     * then steers, fires, brakes or accelerates if the car is active. It updates both distances
     * and the progress score, and advances pathIndex once the car is close to either point.
     * Distances are from the previous call, so the first call after reset sees zero.
     */
    public final void followPath() {
        Triangle[] points = this.path;
        if (points == null) {
            return;
        }
        int index = this.pathIndex;
        Triangle point = points[index];
        SceneNode2 node = point.surface;
        this.currentBody = point.body;
        int nextIndex = index + 1;
        SceneNode2 nextNode = points[nextIndex >= points.length ? 0 : nextIndex].surface;
        float nx = node.centerX;
        float nz = node.centerZ;
        float nnx = nextNode.centerX;
        float nnz = nextNode.centerZ;
        float heading = TrigTable.atan2Deg(this.dirX, -this.dirZ);
        float nodeAngle = TrigTable.atan2Deg(nx - this.posX, (-nz) + this.posZ);
        float nextNodeAngle = TrigTable.atan2Deg(nnx - this.posX, (-nnz) + this.posZ);
        // Maps nodeAngle into -180..180 by subtracting or adding 360.
        if (nodeAngle > 180.0f) {
            nodeAngle = nodeAngle - 180.0f + -180.0f;
        }
        if (nodeAngle < -180.0f) {
            nodeAngle = nodeAngle + 180.0f + 180.0f;
        }
        this.targetAngle = TrigTable.angleDelta(heading, nodeAngle);
        float nextAngleOffset = TrigTable.angleDelta(heading, nextNodeAngle);
        float distance = this.distanceToTarget;
        // Angle divided by this gives degrees of heading error per tick of travel time. When
        // forwardSpeed is 0 the quotient is infinite, the ratios are 0 and the car accelerates; if
        // distance is also 0 the ratios are NaN and every comparison fails the same way.
        float lookaheadDistance = distance / this.forwardSpeed;
        float currentTarget = this.targetAngle;
        float firstSegmentRatio = currentTarget / lookaheadDistance;
        float nextTurnMagnitude = nextAngleOffset / lookaheadDistance;
        // With the default steerScale of 4 this threshold is 0.6.
        float steeringThreshold = this.steerScale * 0.15f;
        if (firstSegmentRatio < 0.0f) {
            firstSegmentRatio = -firstSegmentRatio;
        }
        if (nextTurnMagnitude < 0.0f) {
            nextTurnMagnitude = -nextTurnMagnitude;
        }
        if (!this.aiStopped && !this.aiPaused && this.lapCount > 0) {
            // Steer for the following node only when close to the current one and the next turn is sharp
            if (!(distance + this.speed < 40.0f) || !(nextTurnMagnitude > steeringThreshold)) {
                nextAngleOffset = currentTarget;
            }
            // A 0.4% chance per tick when the car holds rockets and throttle is above half.
            if (this.rocketCharges > 0 && this.throttle > 0.5f && random.nextFloat() > 0.996f) {
                fireRocket();
            }
            if (this.boostCharges > 0) {
                // When boostCharges is positive, opponents must be set. The car itself may appear
                // in the array and is skipped.
                int count = this.opponents.length;
                boolean fired = false;
                float nearestDist = Float.MAX_VALUE;
                AiDriver nearest = null;
                for (int i = 0; i < count; i++) {
                    AiDriver other = this.opponents[i];
                    if (this != other) {
                        float dx = other.posX - this.posX;
                        float dy = other.posY - this.posY;
                        float dz = other.posZ - this.posZ;
                        float angle = (TrigTable.atan2Deg(dx, dz) - this.sizeZ) % 360.0f;
                        if (angle > 180.0f) {
                            angle -= 360.0f;
                        } else if (angle < -180.0f) {
                            angle += 360.0f;
                        }
                        float dist = (float) Math.sqrt(dz * dz + (dy * dy + dx * dx));
                        // Fires at the first opponent within ±15 degrees of the car's yaw and
                        // between 10 and 25 units away. Otherwise the nearest opponent gets a 0.5%
                        // chance shot, which can pass a null target when no other car exists.
                        if (angle > -15.0f && angle < 15.0f && dist > 10.0f && dist < 25.0f) {
                            fireProjectile(other);
                            fired = true;
                            break;
                        }
                        if (dist < nearestDist) {
                            nearestDist = dist;
                            nearest = other;
                        }
                    }
                }
                if (!fired && random.nextFloat() > 0.995f) {
                    fireProjectile(nearest);
                }
            }
            if (nextAngleOffset > 2.0f) {
                steer(-1.0f);
            } else if (nextAngleOffset < -2.0f) {
                steer(1.0f);
            } else {
                steer(0.0f);
                // Nitro is tried only while driving straight: more than 20 units from the next
                // point, after 400 progress ticks, with no burst running, and at a 2% chance.
                if (this.distanceToTarget > 20.0f && this.progress > 0.4d && this.nitroTimer <= 0 && random.nextFloat() > 0.98f) {
                    activateNitro();
                }
            }
            boolean accelerate;
            // Braking builds by 0.005 per tick up to 0.4, taking 80 ticks, and also releases the
            // pedal through updateThrottle(false).
            if (this.throttle > 0.2f && firstSegmentRatio > steeringThreshold) {
                this.brakeAmount = (float) (((double) this.brakeAmount) + 0.005d);
                if (this.brakeAmount > 0.4f) {
                    this.brakeAmount = 0.4f;
                }
                applyBrake(this.brakeAmount);
                accelerate = false;
            } else {
                this.brakeAmount = 0.0f;
                applyBrake(0.0f);
                accelerate = true;
            }
            updateThrottle(accelerate);
        }
        float spx = this.posX - nx;
        float spz = this.posZ - nz;
        float spxn = this.posX - nnx;
        float spzn = this.posZ - nnz;
        this.speed = (float) Math.sqrt((spz * spz) + (spx * spx));
        this.distanceToTarget = (float) Math.sqrt((spzn * spzn) + (spxn * spxn));
        int slotScore = this.raceSlot * 100000;
        int passed = this.checkpointsPassed;
        this.maxSpeedBase = 1000.0f - this.speed + (passed * 1000 + slotScore);
        // Arrival radius: 20 * gripBase * throttle, at least 5. With defaults at full throttle it
        // is 6, and reaching that near either point advances.
        float minSpeed = this.gripBase * this.throttle * 2.0f * 10.0f;
        if (minSpeed < 5.0f) {
            minSpeed = 5.0f;
        }
        if (!(this.speed < minSpeed) && !(this.distanceToTarget < minSpeed)) {
            this.stuckTimer++;
            if (this.speed < this.bestDistance) {
                this.bestDistance = this.speed;
            }
        } else {
            this.pathIndex++;
            this.checkpointsPassed = passed + 1;
            this.bestDistance = Float.MAX_VALUE;
            this.stuckTimer = 0;
            if (this.pathIndex >= this.path.length) {
                this.pathIndex = 0;
            }
        }
        if (this.stuckTimer > 450 && !this.aiStopped) {
            this.stuckTimer++;
        }
    }

    /**
     * A positive amount up to 1 cuts slide velocity by brakeRate * amount, for example 0.4 gives
     * ×0.98, but only while frameCounter is below 2. Any positive amount lights the brake group
     * and unlights the reverse group; zero or below does the opposite. Null groups are skipped.
     */
    public final void applyBrake(float amount) {
        if (amount > 0.0f && amount <= 1.0f && this.frameCounter < 2) {
            this.slideX *= 1.0f - (this.brakeRate * amount);
            this.slideZ *= 1.0f - (this.brakeRate * amount);
        }
        if (amount > 0.0f) {
            if (this.brakeLights != null) {
                this.brakeLights.setSelected(true);
            }
            if (this.reverseLights != null) {
                this.reverseLights.setSelected(false);
            }
            return;
        }
        if (this.brakeLights != null) {
            this.brakeLights.setSelected(false);
        }
        if (this.reverseLights != null) {
            this.reverseLights.setSelected(true);
        }
    }

    /**
     * Subtracts the spin that updatePhysics added, using the current forwardSpeed. It cancels that
     * step exactly only if the speed has not changed since.
     */
    public final void resetWheelAlpha() {
        float newAlpha = this.frontWheels.nodes[0].sizeY - (this.forwardSpeed * 150.0f);
        this.frontWheels.setAlpha(newAlpha);
        this.rearWheels.setAlpha(newAlpha);
        this.driveWheels.setAlpha(newAlpha);
        this.steerWheels.setAlpha(newAlpha);
    }

    /**
     * Prepares the car for a new race. It zeroes cooldowns, statistics, timers and path progress,
     * leaves the tutorial so usage is counted, and fills the direction history with the current
     * direction. It also restores lapCount and all charges to their configured values. Position,
     * velocity and steering are left untouched.
     */
    public final void reset() {
        this.rocketCooldown = 0.0f;
        this.shotCooldown = 0.0f;
        this.nitroCooldown = 0.0f;
        this.blinkTimer = 100;
        this.inTutorial = false;
        this.bestLapTime = Long.MAX_VALUE;
        this.boostsUsed = 0;
        this.nitroUsed = 0;
        this.spentTokens = 0;
        this.pendingNitro = 0;
        this.pendingRockets = 0;
        this.pickupsTaken = 0;
        this.missileHits = 0;
        this.finishCount = 0;
        this.crashCount = 0;
        this.spinOuts = 0;
        this.collisions = 0;
        this.wallBumps = 0;
        this.pendingBoosts = 0;
        this.rocketsUsed = 0;
        this.fuel = this.fuelCapacity;
        this.penaltyTicks = 0;
        this.throttle = 0.0f;
        this.accumulatedTurn = 0.0f;
        this.pitchAngle = 0.0f;
        this.spinCounter = 0;
        this.boostCharges = 0;
        for (int i = 0; i < this.historyDirZ.length; i++) {
            this.historyDirZ[i] = this.dirZ;
            this.historyDirX[i] = this.dirX;
        }
        this.aiTicks = 100;
        this.progress = 0.0f;
        this.nitroTimer = 0;
        this.checkTime = 0;
        this.raceStartTime = 0;
        this.lastLapTime = 0;
        this.lapStartTime = 0;
        this.needsRespawn = false;
        this.raceSlot = -1;
        this.pathIndex = 0;
        this.distanceToTarget = 0.0f;
        this.speed = 0.0f;
        this.skipTicks = 0;
        this.lapCount = this.resetLapCount;
        this.boostCharges = this.maxBoostCharges;
        this.rocketCharges = this.maxRocketCharges;
        this.nitroCharges = this.maxNitroCharges;
    }

    /**
     * Adds three of each charge and one lap, each capped at its maximum. A lapCount of 0 or below
     * stays as it is, so a fallen car is not revived here.
     */
    public final void regenerateCharges() {
        this.boostCharges += 3;
        this.rocketCharges += 3;
        this.nitroCharges += 3;
        if (this.lapCount > 0) {
            this.lapCount++;
        }
        if (this.lapCount > this.resetLapCount) {
            this.lapCount = this.resetLapCount;
        }
        if (this.boostCharges > this.maxBoostCharges) {
            this.boostCharges = this.maxBoostCharges;
        }
        if (this.rocketCharges > this.maxRocketCharges) {
            this.rocketCharges = this.maxRocketCharges;
        }
        if (this.nitroCharges > this.maxNitroCharges) {
            this.nitroCharges = this.maxNitroCharges;
        }
    }

    /**
     * Orders cars by rankLap, rankCheckpoint, rankDistance and then rankOrder, each from highest
     * to lowest, so sorting puts the leader first. Any argument that is not an AiDriver throws
     * ClassCastException at the cast.
     */
    @Override
    public final int compareTo(Object o) {
        AiDriver a = (AiDriver) o;
        if (this.rankLap > a.rankLap) {
            return -1;
        }
        if (this.rankLap < a.rankLap) {
            return 1;
        }
        if (this.rankCheckpoint > a.rankCheckpoint) {
            return -1;
        }
        if (this.rankCheckpoint < a.rankCheckpoint) {
            return 1;
        }
        if (this.rankDistance > a.rankDistance) {
            return -1;
        }
        if (this.rankDistance < a.rankDistance) {
            return 1;
        }
        if (this.rankOrder > a.rankOrder) {
            return -1;
        }
        if (this.rankOrder < a.rankOrder) {
            return 1;
        }
        return 0;
    }

    /**
     * Needs shotCooldown of at least 15 and a boost charge. It fills the first uncollected pickup
     * slot with the car's position, orientation and direction. The shot starts 1.5 * spawnLift
     * above the car and aims at the given target, which may be null. With every slot collected it
     * returns false without spending a charge or resetting the cooldown.
     */
    public final boolean fireProjectile(AiDriver nearestTarget) {
        if (this.shotCooldown < 15.0f || this.boostCharges <= 0) {
            return false;
        }
        Pickup[] slots = this.pickups;
        int length = slots.length;
        for (int i = 0; i < length; i++) {
            Pickup pickup = slots[i];
            if (!pickup.collected) {
                this.boostCharges--;
                if (!this.inTutorial) {
                    this.boostsUsed++;
                }
                if (sparkEmitter != null && this.emitterType == 0) {
                    sparkEmitter.play(0.6f, this.posX, this.posY, this.posZ);
                }
                if (dustEmitter != null && this.emitterType == 1) {
                    dustEmitter.play(0.6f, this.posX, this.posY, this.posZ);
                }
                if (skidEmitter != null && this.emitterType == 2) {
                    skidEmitter.play(0.6f, this.posX, this.posY, this.posZ);
                }
                pickup.collected = true;
                pickup.visible = true;
                pickup.pickupType = this.emitterType;
                pickup.dirX = this.dirX;
                pickup.dirY = this.dirY;
                pickup.dirZ = this.dirZ;
                // The lifetime limit is the car's speed plus 0.6, 0.5 or 0.4 for types 0, 1 and 2.
                // Other types keep the slot's previous value.
                if (pickup.pickupType == 0) {
                    pickup.expiresAt = this.forwardSpeed + 0.6f;
                } else if (pickup.pickupType == 1) {
                    pickup.expiresAt = this.forwardSpeed + 0.5f;
                } else if (pickup.pickupType == 2) {
                    pickup.expiresAt = this.forwardSpeed + 0.4f;
                }
                pickup.tilt = this.sizeY;
                pickup.yaw = this.sizeZ;
                pickup.roll = this.sizeW;
                pickup.posX = this.posX;
                pickup.posY = this.posY + (1.5f * this.spawnLift);
                pickup.posZ = this.posZ;
                pickup.fallSpeed = 0.0f;
                pickup.owner = this;
                pickup.target = nearestTarget;
                pickup.age = 0;
                this.shotCooldown = 0.0f;
                return true;
            }
        }
        return false;
    }
}
