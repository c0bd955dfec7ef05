package records;

/** Variant 2 of a track layout (see PlayerRecord). */
public final class GhostRecord extends PlayerRecord {
    public GhostRecord(int layout) {
        super(layout * 3 + 2);
    }
}
