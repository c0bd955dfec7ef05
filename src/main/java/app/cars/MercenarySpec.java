/*
 * Sets the Mercenary's CarSpec fields: text, asset names, four thumbnails, price, five skins and
 * base stats. The slots and upgrade costs stay at their defaults. Its price and opponent list
 * equal the Avenger's.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Mercenary car.
 */
public final class MercenarySpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"The Sting", "Danika", "Mad Cow", "Jack", "Cpt Slow"};
        speedGrade = "C";
        accelGrade = "C";
        tagA = "";
        tagB = "";
        carName = "Mercenary";
        jetFile = "car_ttr4.jet";
        imageFile = "car02.jpg";
        modelName = "car_rr04";
        thumbnailFiles = new String[]{"car_rr04.png", "car_rr041.png", "car_rr042.png", "car_rr043.png"};
        price = 25000L;
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(1f, 0.85f, 0.95f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.1f, 0.7f);
        baseDamage = 0.46f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        baseMass = 0.043f;
        baseArmor = 0.045f;
        baseHandling = 2.9f;
        baseShield = 0.0050f;
        baseBrake = 0.11f;
        // steerRate is (baseFuel + tierA × 0.0009) × 6, so with tierA 0 it becomes 0.258.
        baseFuel = 0.043f;
        baseBoost = 0.24f;
        maxHealth = 3000f;
    }
}
