package records;

/** Variant 0 of a track layout (see PlayerRecord). */
public final class LapRecord extends PlayerRecord {
    public LapRecord(int layout) {
        super(layout * 3 + 0);
    }
}
