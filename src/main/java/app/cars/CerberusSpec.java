/*
 * Gives the Cerberus its CarSpec values: text, asset names, price, skins and base stats. It also
 * sets each of the three slots to 1, which applyStats copies to the driver's emitterType, side and
 * weaponType. The upgrade cost table keeps its default.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Cerberus car.
 */
public final class CerberusSpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow"};
        speedGrade = "B";
        accelGrade = "B";
        tagA = "";
        tagB = "";
        carName = "Cerberus";
        jetFile = "car_ttr5.jet";
        imageFile = "car17.jpg";
        modelName = "car_rr05";
        thumbnailFiles = new String[]{"car_rr05.png", "car_rr051.png", "car_rr052.png"};
        price = 50000L;
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(0.8f, 0.6f, 0.25f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.6f, 0.7f);
        baseDamage = 0.48f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        baseMass = 0.051f;
        baseArmor = 0.045f;
        baseHandling = 3.1f;
        baseShield = 0.0056f;
        baseBrake = 0.11f;
        baseFuel = 0.051f;
        baseBoost = 0.26f;
        // maxHealth goes unchanged into the driver's fuelCapacity; 4000 is the highest value among
        // these cars.
        maxHealth = 4000f;
        slotA = 1;
        slotC = 1;
        slotB = 1;
    }
}
