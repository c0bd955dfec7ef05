package app.cars;

import app.assets.Screen;
import app.career.AiDriver;
import app.layout.Color;

import net.po.pequenosvelozesttrdemo.R;

/**
 * Specification for a car model. Holds display strings, base stats, slot
 * values and upgrade costs, and applies them to a driver.
 */
public abstract class CarSpec {

    /** Name of the car. */
    public String carName;

    /** Model file (.jet) of the car. */
    public String jetFile;

    /** Image file of the car. */
    public String imageFile;

    /** First letter grade of the car (e.g., "A"). */
    public String speedGrade;

    /** Second letter grade of the car (e.g., "B"). */
    public String accelGrade;

    /** Extra label, empty by default. */
    public String tagA;

    /** Extra label, empty by default. */
    public String tagB;

    // ---- Base stats ----
    public float baseDamage;
    /**
     * baseDamage, not baseSpeed, is what drives maxSpeed in applyStats; baseSpeed only becomes
     * turnSpeed.
     */
    public float baseSpeed;
    public float baseCooldown;
    public float baseMass;
    public float baseArmor;
    public float baseHandling;
    public float baseShield;
    public float baseBrake;
    public float baseFuel;
    public float baseBoost;

    /** Health given to the driver. */
    public float maxHealth = 1000f;

    /** Asset base name of the car (e.g., "car_rr05"). */
    public String modelName = "";

    /** Image files belonging to the car. */
    public String[] thumbnailFiles = new String[0];

    /** Price of the car. */
    public long price;

    /**
     * Copied as-is into emitterType, side and weaponType by applyStats; a subclass that never sets
     * one leaves it 0.
     */
    public int slotA = 0;
    public int slotB = 0;
    public int slotC = 0;

    /** Colour variants of the car. */
    public Color[] skins = new Color[5];
    /**
     * Upgrade costs: seven rows of seven tiers each.
     */
    public long[][] upgradeCosts = {
            {500,  750,  1250, 1700, 2500, 3300, 4200},
            {500, 1000, 2000, 3000, 4000, 5000, 6000},
            {500,  750,  1250, 1700, 2500, 3300, 4200},
            {500, 1000, 2000, 3000, 4000, 5000, 6000},
            {500,  750,  1250, 1700, 2500, 3300, 4200},
            {500,  800, 1100, 1400, 1700, 2000, 2300},
            {500,  750,  1250, 1700, 2500, 3300, 4200}
    };

    /** Names of available weapon shot types. */
    public static final String[] shotNames = {
            Screen.getString(R.string.shot_lasershot),
            Screen.getString(R.string.shot_land),
            Screen.getString(R.string.shot_seeking)
    };

    /** Names of available booster levels. */
    public static final String[] boosterNames = {
            Screen.getString(R.string.booster_level1),
            Screen.getString(R.string.booster_level2),
            Screen.getString(R.string.booster_level3)
    };

    /** Names of available mine types. */
    public static final String[] mineNames = {
            "Proximity mines",
            "Area damage mines"
    };

    /** Opponent driver names. */
    public String[] opponentNames = {"Dark Wasp", "Blue Arrow", "The Pearl"};

    /** Populates this specification with the car's name, stats, and configuration. */
    public abstract void populate();

    /**
     * Applies the base stats of this car to a driver, scaled by the given
     * upgrade tiers.
     *
     * @param player the driver whose stats will be set
     * @param tierC  level selecting the multiplier (1: 1.25, 2: 1.4, else 1.1)
     * @param tierM  tier added to the shield value
     * @param tierD  tier added to the speed value
     * @param tierA  tier added to the mass and fuel values
     */
    public final void applyStats(AiDriver player, int tierC, byte tierM,
                                 byte tierD, byte tierA) {
        // Any tierC other than 1 or 2, including 0 or a negative value, uses 1.1. Example:
        // baseDamage 0.48, tierD 3, tierC 1 gives maxSpeed (0.48 + 3 * 0.004) * 1.25 = 0.615.
        float multiplier = 1.1F;
        if (tierC == 1) multiplier = 1.25F;
        else if (tierC == 2) multiplier = 1.4F;

        player.gripBase = scaleDamage(tierD) * multiplier;
        player.brakeGrip = baseSpeed;
        player.frictionFactor = baseCooldown * multiplier;
        // tierA raises both mass and fuel use, by 0.0009 per tier each; fuelUse then multiplies
        // that sum by 6.
        player.dragBase = (float) tierA * 0.0009F + baseMass;
        player.dragFactor = baseArmor;
        player.steerScale = baseHandling;
        // Shield takes tierM through scaleTurn, which adds to baseShield; turnSpeed gets no tier
        // at all.
        player.throttleRate = scaleTurn(tierM);
        player.brakeRate = baseBrake;
        player.steerRate = scaleFuel(tierA) * 6F;
        player.boostFactor = baseBoost * 3F;
        player.fuelCapacity = maxHealth;
        player.emitterType = slotA;
        player.side = slotB;
        player.weaponType = slotC;
    }

    /**
     * Applies stats like {@link #applyStats}, with an additional multiplier on
     * speed and acceleration.
     */
    public final void applyStatsScaled(AiDriver driver, int tierC,
                                       byte tierM, byte tierD, byte tierA,
                                       float globalMul) {
        float levelScale = 1.1F;
        if (tierC == 1) levelScale = 1.25F;
        else if (tierC == 2) levelScale = 1.4F;

        // globalMul touches only maxSpeed and acceleration, so globalMul 1 gives the same result
        // as applyStats.
        driver.gripBase = scaleDamage(tierD) * levelScale * globalMul;
        driver.brakeGrip = baseSpeed;
        driver.frictionFactor = baseCooldown * levelScale * globalMul;
        // The 1F factors leave these values exactly as applyStats sets them.
        driver.dragBase = ((float) tierA * 0.0009F + baseMass) * 1F;
        driver.dragFactor = baseArmor * 1F;
        driver.steerScale = baseHandling * 1F;
        driver.throttleRate = scaleTurn(tierM);
        driver.brakeRate = baseBrake * 1F;
        driver.steerRate = scaleFuel(tierA) * 1F * 6F;
        driver.boostFactor = baseBoost * 1F * 3F;
        driver.fuelCapacity = maxHealth;
        driver.emitterType = slotA;
        driver.side = slotB;
        driver.weaponType = slotC;
    }

    /**
     * Adds 0.0001 per tier to baseShield; tiers are bytes, so a negative tier lowers the value
     * below the base.
     */
    public final float scaleTurn(byte tierM) {
        return (float) tierM * 0.0001F + baseShield;
    }

    public final float scaleFuel(byte tier) {
        return (float) tier * 0.0009F + baseFuel;
    }

    /**
     * index must lie within opponentNames, which holds 3 names until populate replaces it; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public final String opponentName(int index) {
        return opponentNames[index];
    }

    /**
     * Adds 0.004 per tier, the largest step of the three scale helpers; tier 10 adds 0.04 to
     * baseDamage.
     */
    public final float scaleDamage(byte tier) {
        return (float) tier * 0.004F + baseDamage;
    }
}
