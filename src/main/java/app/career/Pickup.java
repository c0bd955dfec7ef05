package app.career;

import app.layout.SceneNode;

/**
 * A shot fired by a car (AiDriver.fireProjectile); Racer is the matching mine.
 */
public final class Pickup extends SceneNode {

    /** True while the shot is in flight. */
    public boolean collected = false;

    /** Shot type: 0 laser, 1 land, 2 seeking. */
    public int pickupType = 0;

    /** Flight speed: the shooter's speed plus 0.6, 0.5 or 0.4 by type. */
    public float expiresAt;

    public float tilt;

    public float yaw;

    public float roll;

    public float fallSpeed;

    public AiDriver owner;

    public AiDriver target;

    /** Ticks since it was fired. */
    public int age;

    public Pickup() {
        super(0.0F, 0.0F, 0.0F);
    }
}
