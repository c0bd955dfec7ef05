/*
 * A FlatTable built with mode 0: white colour, paint and skin 0.
 */
package app.rentatia;

public final class AuxTableOne extends FlatTable {
    public AuxTableOne() {
        super(0);
    }
}
