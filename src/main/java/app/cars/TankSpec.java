/*
 * Sets the Tank's CarSpec fields: text, asset names, price, five skins and base stats. Only slotA
 * is raised, to 1, which applyStats copies into the driver's emitterType. slotB and slotC stay 0,
 * and the upgrade costs keep their default table.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Tank car.
 */
public final class TankSpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"Bruce", "Spinner", "Mad Cow", "Silver Dust", "Cpt Slow"};
        speedGrade = "B";
        accelGrade = "C";
        tagA = "";
        tagB = "";
        carName = "Tank";
        jetFile = "car_ttr2.jet";
        imageFile = "car14.jpg";
        modelName = "car_rr02";
        thumbnailFiles = new String[]{"car_rr02.png", "car_rr021.png", "car_rr022.png"};
        price = 38000L;
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(0.8f, 0.6f, 0.25f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.6f, 0.7f);
        baseDamage = 0.445f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        baseMass = 0.048f;
        baseArmor = 0.045f;
        baseHandling = 2.95f;
        // throttleRate is baseShield plus 0.0001 per tierM step, so tierM 3 gives 0.0057.
        baseShield = 0.0054f;
        baseBrake = 0.11f;
        baseFuel = 0.048f;
        baseBoost = 0.25f;
        maxHealth = 3500f;
        slotA = 1;
    }
}
