/**
 * Audio track locator.
 * Fetches SoundClip directly from cache slot.
 */
public final class TrackLocator
{
    public CacheSlot player;

    /**
     * Fetches a SoundClip by track ID directly from cache.
     */
    public SoundClip getTrack(final int id)
    {
        // The id maps through TrackIndex.indexFor to a local slot, and player must already be set.
        final int localIdx = TrackIndex.indexFor(id);
        return SoundClip.cast(this.player.node.getSlot(localIdx));
    }
}
