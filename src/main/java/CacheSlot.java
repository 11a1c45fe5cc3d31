/**
 * Holds one cached element's link to a Deserializer, plus a reference count, a kind code and a
 * redraw flag. bind attaches a node and element id, and marks the slot dirty when ElementCache
 * reports the id's high bit set. isReady and hasNode query the node. reset cancels the node, drops
 * it and restores the other fields to their starting values.
 */
public final class CacheSlot
{
    public Deserializer node;
    public int elementId = 0x00000030;
    public boolean needsRedraw;
    public short kind = 0x000C;
    public int refCount;

    public final void markDirty()
    {
        needsRedraw = true;
    }

    public final boolean isReady()
    {
        boolean result = false;
        Deserializer n = node;
        if (n != null)
        {
            boolean isDone = n.isDone();
            if (isDone)
            {
                result = true;
            }
        }
        return result;
    }

    public final void reset()
    {
        Deserializer n = node;
        if (n != null)
        {
            boolean done = n.isDone();
            boolean active = false;
            // isActive is consulted only when the node is not done; either state leads to cancel,
            // so a node that is neither is dropped without being cancelled.
            if (!done)
            {
                active = n.isActive();
            }
            if (done || active)
            {
                n.cancel();
            }
            node = null;
        }
        int elemRefCount = 0;
        refCount = elemRefCount;
        // 0x000C matches the field's initial kind; elementId is left as it was.
        kind = 0x000C;
        needsRedraw = false;
    }

    public final void bind(Deserializer n, int element, short elemKind)
    {
        node = n;
        elementId = element;
        kind = elemKind;
        boolean isHighBit = ElementCache.isHighBitSet(element);
        if (isHighBit)
        {
            markDirty();
        }
    }

    public final void acquire()
    {
        refCount++;
    }

    public final void release()
    {
        refCount--;
    }

    public final boolean hasNode()
    {
        boolean result = false;
        Deserializer n = node;
        if (n != null)
        {
            result = true;
        }
        return result;
    }
}
