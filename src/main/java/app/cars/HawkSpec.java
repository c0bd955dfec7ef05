/*
 * Gives the Hawk its CarSpec values, including a replacement upgrade cost table, five skins and
 * base stats, with slotA 2 and slotC 1 while slotB stays 0. applyStats turns these fields into
 * driver values, so populate must run before it.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Hawk car.
 */
public final class HawkSpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"Hikari", "Spinner", "Sabine", "Jack", "Cpt Slow"};
        speedGrade = "A";
        accelGrade = "C";
        tagA = "";
        tagB = "";
        carName = "Hawk";
        jetFile = "car_ttr1.jet";
        imageFile = "car13.jpg";
        modelName = "car_rr01";
        thumbnailFiles = new String[]{"car_rr01.png", "car_rr011.png", "car_rr012.png"};
        // Only the second row differs from the CarSpec default: each tier costs double, from 1000
        // up to 12000 instead of 500 up to 6000.
        upgradeCosts = new long[][]{{500, 750, 1250, 1700, 2500, 3300, 4200}, {1000, 2000, 4000, 6000, 8000, 10000, 12000}, {500, 750, 1250, 1700, 2500, 3300, 4200}, {500, 1000, 2000, 3000, 4000, 5000, 6000}, {500, 750, 1250, 1700, 2500, 3300, 4200}, {500, 800, 1100, 1400, 1700, 2000, 2300}, {500, 750, 1250, 1700, 2500, 3300, 4200}};
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(0.8f, 0.6f, 0.25f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.6f, 0.7f);
        price = 80000L;
        baseDamage = 0.53f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        // applyStats adds 0.0009 per tierA step, so tierA 1 gives a dragBase of 0.0599.
        baseMass = 0.059f;
        baseArmor = 0.045f;
        baseHandling = 3.3f;
        baseShield = 0.0062f;
        baseBrake = 0.11f;
        baseFuel = 0.059f;
        baseBoost = 0.30f;
        maxHealth = 2400f;
        slotA = 2;
        slotC = 1;
    }
}
