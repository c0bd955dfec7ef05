package app.rentatia;

import app.layout.Color;

import game.GameConfig;

import java.io.Serializable;

/**
 * A car slot: the car (a CarSpec), its colour, paint index 0..3 and skin index.
 */
public class FlatTable implements Serializable {
    public Color color;
    public int skinIndex;
    public int paintIndex;

    /** Not stored: a loaded career re-links it from its car index (bestCup). */
    public transient Object car;

    public FlatTable(int mode) {
        this.color = new Color(Color.WHITE);
        this.skinIndex = 0;
        this.paintIndex = 0;
    }

    public FlatTable(Color color, int seed, int index) {
        this(color.red, color.green, color.blue, seed, index);
    }

    public FlatTable(float r, float g, float b, int seed, int index) {
        this.color = new Color(Color.WHITE);
        this.skinIndex = 0;
        this.paintIndex = 0;
        this.color.red = r;
        this.color.green = g;
        this.color.blue = b;
        // The seed is the paint index. The index must lie within GameConfig.carSpecs.
        this.paintIndex = seed;
        this.car = GameConfig.carSpecs[index];
    }
}
