/**
 * Holds cache slots for four shared elements in two sets. load releases the loaded set and obtains
 * a fresh one; save releases the kept set and keeps the loaded one in its place; reset and flush
 * release the loaded or the kept set. Each release skips null arrays and null entries.
 */
public final class SharedElements
{
    private static final int[] SHARED_IDS = { 688149, -2145681366, -2145484757, 98307 };

    public short userIndex = -1;
    public CacheSlot[] loaded;
    public CacheSlot[] kept;

    public final void load()
    {
        reset();
        loaded = new CacheSlot[SHARED_IDS.length];
        for (int i = 0; i < SHARED_IDS.length; i++) {
            loaded[i] = ElementCache.obtainElement(SHARED_IDS[i]);
        }
    }

    public final void save()
    {
        flush();
        kept = loaded;
        loaded = null;
    }

    public final void reset()
    {
        releaseAll(loaded);
        loaded = null;
    }

    public final void flush()
    {
        releaseAll(kept);
        kept = null;
    }

    private static void releaseAll(CacheSlot[] slots)
    {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    ElementCache.releaseElement(slots[i]);
                }
            }
        }
    }
}
