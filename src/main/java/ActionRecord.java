/**
 * Holds a mutable type and value pair; new records start at -1 for both, but reset sets value to
 * 0.
 */
public final class ActionRecord {
    public byte type;
    public int value;

    public ActionRecord() {
        type = -1;
        value = -1;
    }

    public final ActionRecord copyFrom(ActionRecord other) {
        type = other.type;
        value = other.value;
        return this;
    }

    public final void reset() {
        type = -1;
        value = 0;
    }
}
