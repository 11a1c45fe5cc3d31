/*
 * Forwards each frame event to a list of listeners, optionally rescaling the frame count by
 * threshold with a carried remainder and adding it to a running total in count. Removal only nulls
 * a slot and sets dirty, and flush compacts the list after every event.
 */
import java.util.Vector;

/**
 * Listener group for timing events.
 * Combines multiple listeners for notification dispatch.
 */
public final class ListenerGroup extends ObserverBase
{
    public Vector listeners;
    public int threshold;
    public boolean dirty;
    public boolean removing;
    public int remainder;
    public int count;

    /** Creates listener group. */
    public ListenerGroup()
    {
        threshold = IntOps.same(IntOps.powerOfTwo(16));
        remainder = IntOps.same(IntOps.zeroValue());
        listeners = VectorUtil.create();
    }

    /** Dispatches event to listeners. */
    public void onEvent(final int timeMs, int FPS)
    {
        if(!isPaused())
        {
            // Rescaling runs only when threshold differs from its starting IntOps.powerOfTwo(16)
            // value; the scaled result plus the stored remainder is split into this call's frames
            // and the next call's remainder.
            if(!IntOps.isEqual(IntOps.powerOfTwo(16), threshold))
            {
                int result = IntOps.shiftLeft(FPS, 16);

                result = IntOps.scaleShift(threshold, 16, result);

                result = IntOps.same(IntOps.add(remainder, result));

                FPS = IntOps.shiftRight(16, result);

                remainder = IntOps.subtract(IntOps.shiftLeft(FPS, 16), result);
            }

            // Listeners receive this running total as their time argument, not timeMs.
            count += FPS;
            dispatch(count, FPS);
        }
        flush();
    }

    /**
     * Adds a listener to the group.
     */
    public void add(final ObserverBase listener)
    {
        // Duplicate adds are ignored.
        if(contains(listener)) return;

        VectorUtil.addItem(listener, listeners);
    }

    /**
     * Removes a listener from the group.
     */
    public void remove(final ObserverBase listener)
    {
        final int idx = VectorUtil.indexOf(listener, listeners);

        if(idx < 0) return;

        // A null slot keeps positions fixed if removal happens during dispatch; flush closes the
        // gap later.
        VectorUtil.replaceAt(null, idx, listeners);

        dirty = true;
    }

    private boolean contains(final ObserverBase listener)
    {
        if(VectorUtil.indexOf(listener, listeners) >= 0) return true;

        return false;
    }

    private boolean isPaused()
    {
        // Events are dropped while removing is set or threshold equals the IntOps.zeroValue()
        // result, but flush still runs.
        if(removing || IntOps.isEqual(IntOps.zeroValue(), threshold)) return true;

        return false;
    }

    private void flush()
    {
        if(!dirty) return;

        final Vector host = listeners;

        // fill removed slots with the last entry
        while(true)
        {
            // Each pass moves the last entry into the first null slot and drops the tail, so order
            // is not kept.
            final int position = VectorUtil.indexOf(null, host);

            if(-1 == position) break;

            VectorUtil.replaceAt(VectorUtil.getAt(VectorUtil.size(host) - 1, host), position, host);
            VectorUtil.removeAt(VectorUtil.size(host) - 1, host);
        }

        dirty = false;
    }

    private void dispatch(final int timeMs, final int frames)
    {
        // Listeners appended during the loop are still visited but receive zero frames.
        final int attachedCount = VectorUtil.size(listeners);
        for(int col = 0; col < VectorUtil.size(listeners); col++)
        {
            final ObserverBase item = VectorUtil.getAt(col, listeners);

            if(null != item)
            {
                int newFPS = frames;

                if(col >= attachedCount) newFPS = 0;

                item.onEvent(timeMs, newFPS);
            }
        }
    }
}
