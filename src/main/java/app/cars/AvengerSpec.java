/*
 * Sets the Avenger's display text, asset names, price, five skin colours and base stats on the
 * inherited CarSpec fields. applyStats later copies these fields onto an AiDriver, so populate
 * must run first. The three slots and the upgrade costs keep their CarSpec defaults.
 */
package app.cars;

import app.layout.Color;

/**
 * Specification for the Avenger car.
 */
public final class AvengerSpec extends CarSpec {
    @Override
    public final void populate() {
        opponentNames = new String[]{"The Sting", "Danika", "Mad Cow", "Jack", "Cpt Slow"};
        speedGrade = "C";
        accelGrade = "C";
        tagA = "";
        tagB = "";
        carName = "Avenger";
        jetFile = "car_ttr6.jet";
        imageFile = "car08.jpg";
        modelName = "car_rr06";
        thumbnailFiles = new String[]{"car_rr06.jpg", "car_rr061.jpg", "car_rr062.jpg"};
        price = 25000L;
        skins[0] = new Color(1f, 1f, 1f);
        skins[1] = new Color(1f, 0.85f, 0.95f);
        skins[2] = new Color(0.8f, 0.1f, 0.1f);
        skins[3] = new Color(0.2f, 0.6f, 0.1f);
        skins[4] = new Color(0.8f, 0.1f, 0.7f);
        // With tierD 2 and tierC 1, applyStats sets gripBase to (0.43 + 2 × 0.004) × 1.25 =
        // 0.5475.
        baseDamage = 0.43f;
        baseSpeed = 0.45f;
        baseCooldown = 0.38f;
        baseMass = 0.047f;
        baseArmor = 0.045f;
        baseHandling = 3.0f;
        baseShield = 0.0050f;
        baseBrake = 0.11f;
        baseFuel = 0.048f;
        baseBoost = 0.24f;
        maxHealth = 3000f;
    }
}
