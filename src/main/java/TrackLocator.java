/**
 * Audio track locator.
 * Fetches MediaTypeInfo directly from cache slot.
 */
public final class TrackLocator
{
    public CacheSlot player;

    /**
     * Fetches a MediaTypeInfo by track ID directly from cache.
     */
    public MediaTypeInfo getTrack(final int id)
    {
        final int localIdx = TrackIndex.indexFor(id);
        return MediaTypeInfo.cast(this.player.node.getSlot(localIdx));
    }
}
