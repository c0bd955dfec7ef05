/*
 * Sets the Thor's CarSpec fields: text, asset names, price, skins, base stats and a replacement
 * upgrade cost table. It sets slotA to 2 and slotB and slotC to 1, so applyStats gives the driver
 * an emitterType of 2, a side of 1 and a weaponType of 1.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Thor car.
 */
public final class ThorSpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow"};
        speedGrade = "A";
        accelGrade = "B";
        tagA = "";
        tagB = "";
        carName = "Thor";
        jetFile = "car_ttr3.jet";
        imageFile = "car15.jpg";
        modelName = "car_rr03";
        thumbnailFiles = new String[]{"car_rr03.png", "car_rr031.png", "car_rr032.png", "car_rr033.png"};
        // Identical to the Hawk's table; compared with the CarSpec default, only the second row
        // changes, with every tier costing twice as much.
        upgradeCosts = new long[][]{{500, 750, 1250, 1700, 2500, 3300, 4200}, {1000, 2000, 4000, 6000, 8000, 10000, 12000}, {500, 750, 1250, 1700, 2500, 3300, 4200}, {500, 1000, 2000, 3000, 4000, 5000, 6000}, {500, 750, 1250, 1700, 2500, 3300, 4200}, {500, 800, 1100, 1400, 1700, 2000, 2300}, {500, 750, 1250, 1700, 2500, 3300, 4200}};
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(0.8f, 0.6f, 0.25f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.6f, 0.7f);
        price = 65000L;
        // With tierC 2 the multiplier is 1.4, so tierD 0 gives a gripBase of 0.505 × 1.4 = 0.707.
        baseDamage = 0.505f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        baseMass = 0.055f;
        baseArmor = 0.045f;
        baseHandling = 3.2f;
        baseShield = 0.0059f;
        baseBrake = 0.11f;
        baseFuel = 0.055f;
        baseBoost = 0.28f;
        maxHealth = 2600f;
        slotC = 1;
        slotA = 2;
        slotB = 1;
    }
}
