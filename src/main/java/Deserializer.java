/**
 * Loads one table of objects from a ResourceReader into the slots array through a state machine
 * kept in state: 0 idle, 1 ready, 2 or 3 chosen by a leading flag, 4 reading slots, 6 done. start
 * either queues the load in DeferredLoads or runs finish at once. finish positions the context's
 * shared table reader at this typeId's offset and calls resume, which reads a header and then
 * every slot. Values may refer back into the slots of child deserializers attached with
 * setChildCount and setChild, so those children's slots must be filled before this load reads
 * them.
 */
public final class Deserializer {
    public int childCount;
    public int readIndex;
    public short typeId;
    /**
     * Next free position in pending; readObject claims it before reading the object's body, so
     * pending keeps objects in the order their reads start.
     */
    public int writeIndex;
    public Object[] slots;
    /**
     * Cursor for getSlot(-1); resume resets it to 0 once all slots are read.
     */
    public int nextRef;
    public Deserializer[] children;
    /**
     * Size of this object's slot range, which a parent's readValue subtracts when stepping past
     * this child.
     */
    public int slotCount;
    public byte state = 0;
    /**
     * Non-null only while resume runs, so every read method works only during a load.
     */
    public ResourceReader input;
    public Object[] pending;
    public static boolean gcEnabled;
    public int pendingCount;
    public ResourcePack context;
    /**
     * Puts the loader in state 1, so the next finish seeks to this typeId's offset before reading.
     */
    public final void markReady() {
        this.state = (byte)1;
    }

    /**
     * Advances the state machine as far as one call allows. Only a false flag, giving state 3,
     * leads on to the header and slot reads in this same call; a true flag leaves the load in
     * state 2.
     */
    private void resume(ResourceReader input) {
        this.input = input;
        if(this.state == 1) {
            int nextState;
            if(this.readFlag()) {
                nextState = 2;
            } else {
                nextState = 3;
            }

            this.state = (byte)nextState;
        }

        int index = 0;
        int count;
        if(this.state == 3) {
            // Header: a count of compact shorts that are read and discarded, then the slot count,
            // then the pending-object count.
            count = this.readIntValue();

            int j;
            for(j = 0; j < count; ++j) {
                this.readShortValue();
            }

            index = this.readIntValue();
            this.allocSlots(index);
            this.pendingCount = this.readIntValue();
            this.pending = new Object[this.pendingCount];

            this.readIndex = 0;
            this.writeIndex = 0;
            this.state = (byte)4;
        }

        if(this.state == 4) {
            while(this.readIndex < index) {
                // shared is true, so each inline object carries its own type byte in the stream.
                this.slots[this.readIndex] = this.readAny((byte)0, true, true);
                ++this.readIndex;
            }

            this.nextRef = 0;
            // Back-references resolve only during the load, so the pending table is released once
            // every slot is read.
            this.pending = null;

            this.state = (byte)6;
        }

        // Clearing input stops the reader being held after the call.
        this.input = null;
    }

    public final void finish() {
        ResourcePack loader = this.context;
        loader.ensureTable();
        ResourceReader reader = loader.table;
        // Only a fresh start (state 1) seeks; the offsets table is indexed by typeId.
        if(this.state == 1) {
            int offset = loader.offsets[this.typeId];
            reader.seek(offset);
        }

        this.resume(reader);
        if(gcEnabled) {
            Runtime.getRuntime().gc();
        }

    }

    /**
     * For a back-reference, the tag minus 2 indexes across the non-null children's slots in order,
     * then into pending. With tag 5, refIndex is 3; a first child of 2 slots leaves 1, so a second
     * child of 4 slots returns its slots[1]. Null children consume no indexes, and an index past
     * pendingCount yields null.
     */
    private Object readValue(byte type, boolean shared, boolean ref) {
        // 0 = new object, 1 = null, otherwise a back-reference into the children's or own pending objects
        short index = this.readShortValue();
        if(index == 0) {
            return this.readObject(type, shared);
        } else if(index == 1) {
            return null;
        } else {
            short refIndex = (short) (index - 2);
            int count = this.childCount;

            for(int i = 0; i < count; ++i) {
                Deserializer child = this.children[i];
                if(child != null) {
                    if(refIndex < child.slotCount) {
                        return child.slots[refIndex];
                    }

                    refIndex -= child.slotCount;
                }
            }

            return refIndex < this.pendingCount?this.pending[refIndex]:null;
        }
    }

    /**
     * When shared, the type byte comes from the stream and overrides the argument. The pending
     * position is claimed before ObjectReader reads the body, so nested objects read during that
     * call take later positions.
     */
    private Object readObject(byte type, boolean shared) {
        if(shared) {
            type = this.readByteValue();
        }

        int position = this.writeIndex++;
        Object[] target = this.pending;
        Object value = ObjectReader.readObject(this, type);
        target[position] = value;
        return value;
    }

    private void allocSlots(int count) {
        this.slotCount = count;
        this.slots = new Object[count];
    }

    public final int readBytes(byte[] buffer, int offset, int length) {
         return this.input.readBytes(buffer, offset, length);
     }

    public final void setChildCount(int count) {
        this.childCount = count;
        this.children = new Deserializer[this.childCount];
    }

    public final void setChild(int i, Deserializer child) {
        this.children[i] = child;
    }
    /**
     * With restart the load is queued in the game's pending loads and state is left unchanged;
     * otherwise it runs synchronously from state 1.
     */
    public final void start(boolean restart) {
        if(gcEnabled) {
            Runtime.getRuntime().gc();
        }

        if(restart) {
            DeferredLoads.enqueue(this, GameContext.getInstance().pendingLoads);
        } else {
            this.state = (byte)1;
            this.finish();
        }

    }

    /**
     * An active load is removed from the queue and keeps its slots; an idle or finished one loses
     * its slots. Both end in state 0.
     */
    public final void cancel() {
        if(this.isActive()) {
            DeferredLoads.dequeue(this, GameContext.getInstance().pendingLoads);
            this.state = (byte)0;
        } else {
            this.slots = null;
            this.state = (byte)0;
        }

    }

    public final boolean isDone() {
        if(this.state == 6) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isActive() {
        if(this.state != 6 && this.state != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Passing -1 reads the next slot in sequence, so three such calls after a load return slots 0,
     * 1 and 2.
     */
    public final Object getSlot(int i) {
        if(i == -1) {
            i = this.nextRef++;
        }

        return this.slots[i];
    }

    public final int getSlotInt(int i) {
        return ((Integer)this.getSlot(i)).intValue();
    }

    public final Object readAny(byte type, boolean shared, boolean ref) {
        return this.readValue(type, shared, ref);
    }

    private byte readByteRaw() {
         return this.input.readByte();
     }

    private int readIntRaw() {
         return this.input.readInt();
     }

    /**
     * Each wrapper layer calls Counter.increment once: a flag or byte read counts twice, and
     * compact shorts also count for every byte read through readByteValue.
     */
    public final boolean readFlag() {
        Counter.increment();
         return this.readFlagRaw();
     }

    private boolean readFlagRaw() {
        Counter.increment();
        return this.readByteRaw() != 0;
    }

    // variable-length value: low bit of each byte marks that another byte follows
    private short readCompactShort() {
        byte first = this.readByteValue();
        // The shift is arithmetic, so a lone byte with the top bit set gives a negative value:
        // 0xFE gives -1.
        int value = first >> 1;
        if((first & 1) != 0) {
            byte second = this.readByteValue();
            // The second byte's bits above bit 0 land at bit 7 and up, after the first byte's
            // seven payload bits: bytes 0x03, 0x04 give 1 | 256 = 257.
            value = (value & 127) | (second << 6 & -128);
            if((second & 1) != 0) {
                byte third = this.readByteValue();
                // A third byte fills bit 14 and up; the final cast keeps only the low 16 bits.
                value = (value & 16383) | (third << 13 & -16384);
            }
        }

        return (short)value;
    }

    public final byte readByteValue() {
        Counter.increment();
         return this.readByteCore();
     }

    private byte readByteCore() {
        Counter.increment();
         return this.readByteRaw();
     }

    public final short readShortValue() {
        Counter.increment();
         return this.readShortCore();
     }

    private short readShortCore() {
        Counter.increment();
         return this.readCompactShort();
     }

    public final int readIntValue() {
        Counter.increment();
         return this.readIntCore();
     }

    private int readIntCore() {
        Counter.increment();
         return this.readIntRaw();
     }

    public final byte[] readBytesArray(int count) {
        Counter.increment();
         return this.readBytesRaw(count);
     }

    public final short[] readShortArray(int count) {
        Counter.increment();
         return this.readShortsRaw(count);
     }

    private byte[] readBytesRaw(int count) {
         ResourceReader reader = this.input;
         byte[] buffer = new byte[count];
         reader.readBytes(buffer, 0, count);
         return buffer;
     }

    private short[] readShortsRaw(int count) {
        short[] shorts = new short[count];
        for(int i = 0; i < count; ++i) {
            shorts[i] = readCompactShort();
        }

        return shorts;
    }

    static {
        IntOps.zero();
        gcEnabled = true;
    }
}
