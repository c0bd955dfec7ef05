package records;

/** Variant 1 of a track layout (see PlayerRecord). */
public final class RaceRecord extends PlayerRecord {
    public RaceRecord(int layout) {
        super(layout * 3 + 1);
    }
}
