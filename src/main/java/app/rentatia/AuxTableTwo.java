/*
 * A FlatTable made by mode 0: white, with paint and skin 0.
 */
package app.rentatia;

public final class AuxTableTwo extends FlatTable {
    public AuxTableTwo() {
        super(0);
    }
}
