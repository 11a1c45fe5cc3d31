/**
 * Start-up step that loads the sound element and hands it to the music player.
 */
public final class ResourceTask
{
    private static final int SOUND_ELEMENT = 917532;

    public CacheSlot slot;

    public final void begin()
    {
        slot = ElementCache.obtainElement(SOUND_ELEMENT);
    }

    /**
     * Call begin first; until then slot is null.
     */
    public final boolean isComplete()
    {
        return ElementCache.isActive(slot);
    }

    public final void finish()
    {
        HoldemGame.getInstance2().getSoundController().setSlot(slot);
    }
}
