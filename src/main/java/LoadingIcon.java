/**
 * The loading icon: the image of element 0, shown over the screen while something loads.
 * setShown attaches it to the root frame or takes it off.
 */
public final class LoadingIcon
{
    public CacheSlot handle;

    /**
     * Acquires a sound emitter sprite wrapper.
     */
    public void acquire()
    {
        // Element 0 of the cache. Call this before setPosition or setShown, which read the handle.
        handle = ElementCache.obtainElement(0);
    }

    /**
     * Positions the sound emitter in screen space.
     */
    public void setPosition(final short x, final short y)
    {
        ImageWidget.castFlagged(this.handle.node.getSlot(0)).setPosition(x, y);
    }

    /**
     * Returns true if sound emitter is active.
     */
    public boolean isAcquired()
    {
        return ElementCache.isActive(this.handle);
    }

    /**
     * Mutes or unmutes the sound emitter.
     */
    public void setShown(final boolean muted)
    {
        final Widget3 emitter = ImageWidget.castFlagged(this.handle.node.getSlot(0));

        // true attaches the image to the game root; false detaches it.
        if(muted) emitter.setOwner(HoldemGame.getInstance2());
        else      emitter.setOwner((Frame) null);
    }
}
