/*
 * Bundles three Slot references in constructor order, with no null checks.
 */
package app.layout;

public final class Triad {
    public Slot m1;
    public Slot m2;
    public Slot m3;

    public Triad(Slot m1, Slot m2, Slot m3) {
        this.m1 = m1;
        this.m2 = m2;
        this.m3 = m3;
    }
}
