/**
 * Fixed-size byte buffer with a cursor: the put methods write big-endian at position and the read
 * methods consume in the same order, so reads must start after rewind and mirror the writes. The
 * flagged and pending fields travel with the data: setFlag and markDirty raise pending, while
 * readFrom and writeTo clear it after moving the flag and all capacity bytes through a
 * RecordStream. readFrom also resets position to 0.
 */
public final class PacketBuffer {

    public byte[] data;
    public int capacity;
    public int position;
    public boolean flagged;
    public boolean pending;

    public PacketBuffer(final int capacity) {
        this.capacity = capacity;
        data = new byte[capacity];
    }

    public final void rewind() {
        position = 0;
    }

    public final void setFlag(final boolean flag) {
        flagged = flag;
        pending = true;
    }

    public final void markDirty() {
        pending = true;
    }

    public final int headerSize() {
        return capacity + 4;
    }

    public final void putByte(final byte value) {
        data[position++] = value;
    }

    public final void putBool(final boolean value) {
        putByte((byte) (value ? 1 : 0));
    }

    public final void putShort(final short value) {
        putByte((byte) (value >> 8));
        putByte((byte) value);
    }

    public final void putInt(final int value) {
        putByte((byte) (value >> 24));
        putByte((byte) (value >> 16));
        putByte((byte) (value >> 8));
        putByte((byte) value);
    }

    public final byte readByte() {
        return data[position++];
    }

    public final boolean readBool() {
        return readByte() != 0;
    }

    public final short readShortValue() {
        // Masking with 255 stops sign extension: bytes 1 and -1 give 511, not -1.
        int high = readByte() & 255;
        return (short) (high << 8 | readByte() & 255);
    }

    public final int readInt() {
        int value = (readByte() & 255) << 24;
        value |= (readByte() & 255) << 16;
        value |= (readByte() & 255) << 8;
        return value | readByte() & 255;
    }

    public final void readFrom(final RecordStream stream) {
        flagged = stream.readInt() != 0;
        stream.readBytes(data, capacity);
        position = 0;
        pending = false;
    }

    public final void writeTo(final RecordStream stream) {
        stream.writeInt(flagged ? 1 : 0);
        stream.writeBytes(data, capacity);
        pending = false;
    }
}
