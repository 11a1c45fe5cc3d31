/**
 * Keeps a growable byte sequence: the first size entries of data are live, and the rest of the
 * buffer is spare room. Appends and setSize grow the buffer through ensureCapacity, and clear only
 * resets size, so the buffer is reused. Removal by value finds the last matching byte and shifts
 * the bytes after it one place left.
 */
public final class ByteList {

    /**
     * Stays null until the first growth, or a copy from a list that has a buffer; its length is
     * the capacity.
     */
    public byte[] data;

    public int chunkSize;
    public int size;

    public ByteList() {
        data = null;
        chunkSize = 32;
        size = 0;
    }

    private int capacity() {
        return (data == null) ? 0 : data.length;
    }

    /**
     * Allocates a buffer of the source's capacity, not its size, and copies only the live bytes; a
     * source with no buffer leaves data null.
     */
    public final ByteList copyFrom(ByteList list) {
        size = 0;
        chunkSize = list.chunkSize;
        data = null;

        if (list.capacity() > 0) {
            data = new byte[list.capacity()];
        }

        for (int i = 0; i < list.size; i++) {
            data[i] = list.get(i);
            size++;
        }
        return this;
    }

    public static ByteList[] createArray(int length) {
        ByteList[] lists = new ByteList[length];
        for (int i = 0; i < length; i++) {
            lists[i] = new ByteList();
        }
        return lists;
    }

    /**
     * Grows by at least chunkSize: at capacity 32 a request for 33 yields 64, while a request for
     * 100 yields exactly 100.
     */
    private void ensureCapacity(int capacity) {
        int currentCapacity = capacity();
        if (currentCapacity >= capacity) {
            return;
        } else {
            if (capacity - currentCapacity < chunkSize) {
                capacity = currentCapacity + chunkSize;
            }

            byte[] newData = new byte[capacity];
            for (int j = 0; j < size; j++) {
                newData[j] = data[j];
            }

            data = newData;
            return;
        }
    }

    /**
     * Slots exposed by growing keep what the buffer held: zero in freshly allocated space, earlier
     * values otherwise.
     */
    public final void setSize(int newSize) {
        ensureCapacity(newSize);
        size = newSize;
    }

    public final void clear() {
        size = 0;
    }

    public final byte get(int index) {
        return data[index];
    }

    public final void setAt(byte value, int index) {
        data[index] = value;
    }

    public final int add(byte value) {
        int pos = size;
        int newSize = pos + 1;

        ensureCapacity(newSize);
        data[pos] = value;
        size = newSize;

        return pos;
    }

    /**
     * Indexes outside 0..size-1 are ignored.
     */
    private void removeAt(int index) {
        if (index < 0 || index >= size) {
            return;
        }

        if (size > 0) {
            size--;
        }

        for (int j = index; j < size; j++) {
            data[j] = data[j + 1];
        }
    }

    /**
     * Scans from the end, so the highest matching index wins; returns -1 when the value is absent
     * or the list is empty.
     */
    public final int lastIndexOf(byte value) {
        int index = size - 1;
        while (index >= 0 && data[index] != value) {
            index--;
        }
        return index;
    }

    public final void remove(byte value) {
        int index = lastIndexOf(value);
        if (index >= 0) {
            removeAt(index);
        }
    }
}
