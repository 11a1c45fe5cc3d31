/**
 * Persists a fixed set of PacketBuffer entries in a record named by bounds: isMode(0) loads it,
 * any other mode saves it. A record holds a marker int, a version int, then the first count
 * entries in array order, read and written in the same order. Saves are skipped unless some entry
 * is pending.
 */
public final class SerialBlock {

    public ShortString bounds;
    public int count;
    public PacketBuffer[] entries = null;
    public int version;

    private int computeSize() {
        int total = 8;
        for (int index = 0; index < count; index++) {
            total += entries[index].headerSize();
        }
        return total;
    }

    public SerialBlock(final ShortString bounds, final PacketBuffer[] blocks,
            final int size) {
        this.bounds = new ShortString(bounds);
        count = size;
        entries = blocks;
    }

    public boolean isMode(int mode) {
        boolean returnValue;
        if (mode == 0) {
            returnValue = this.loadFromRecord();
        } else {
            returnValue = this.saveToRecord();
        }
        return returnValue;
    }

    public final PacketBuffer entryAt(int index) {
        PacketBuffer entry = entries[index];
        entry.rewind();
        return entry;
    }

    private void readFromRecord(final RecordStream record) {
        refreshEntries();
        // Flags are cleared above even when the record is invalid or its marker does not match;
        // then version and entries stay as they were.
        if (record.valid) {
            if (record.readInt() == -802142208) {
                version = record.readInt();
                for (int index = 0; index < count; ++index) {
                    entries[index].readFrom(record);
                }
            }
        }
    }

    private void writeToRecord(final RecordStream record) {
        record.writeInt(-802142208);
        // Version rises before writing, so a block never loaded writes 1 on its first save and one
        // loaded at 5 writes 6.
        ++version;
        record.writeInt(version);
        for (int index = 0; index < count; ++index) {
            entries[index].writeTo(record);
        }
    }

    public void refreshEntries() {
        for (int index = 0; index < count; ++index) {
            entries[index].setFlag(false);
        }
    }

    public void setBounds(ShortString nameArr) {
        bounds.append(nameArr);
    }

    private boolean anyDirty() {
        boolean foundDirty = false;
        // Stops at the first pending entry; with count 0 it returns false.
        for (int index = 0; !foundDirty && index < count; ++index) {
            foundDirty = entries[index].pending;
        }
        return foundDirty;
    }

    private boolean loadFromRecord() {
        // A missing record leaves entries and version untouched, still returning true.
        if (RecordStream.exists(bounds)) {
            int size = computeSize();
            RecordStream record = new RecordStream(bounds, (byte) 0, size);
            readFromRecord(record);
            record.close();
        }
        return true;
    }

    private boolean saveToRecord() {
        if (anyDirty()) {
            int size = computeSize();
            RecordStream record = new RecordStream(bounds, (byte) 1, size);
            writeToRecord(record);
            record.close();
        }
        return true;
    }
}
