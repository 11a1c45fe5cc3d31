/**
 * Plays numbered tracks on channel 0 of ViewScale and drives vibration through the shared
 * Vibrator. A track id is resolved by TrackLocator, which needs setSlot before the first play.
 * playTrack sets the track and flag on the channel and then calls release. play leaves the channel
 * as it is, while playQueued first clears its state and track.
 */
public final class SoundController
{
    public          SoundChannel channel;
    public TrackLocator slots;
    /**
     * Checked only by playTrack; vibration is gated by the Vibrator's own flag instead.
     */
    public boolean enabled;

    private void playTrack(final int trackId, final boolean flag)
    {
        if(enabled)
        {
            channel.setTrack(this.slots.getTrack(trackId));
            channel.setFlag(flag);
            channel.release();
        }
    }

    public SoundController()
    {
        slots = new TrackLocator();
        channel = ViewScale.getInstance().getChannel(0);
        enabled = true;

        // Each new controller turns vibration on globally.
        Vibrator.instance().setFlag(true);
    }

    private void resetChannel()
    {
        channel.clearState();
        channel.setTrack(null);
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
        // Disabling clears the channel state immediately, and play calls do nothing until it is
        // enabled again.
        if(!enabled) channel.clearState();
    }

    public short getLevel() {return channel.getValue();}

    public static void setGlobalFlag(final boolean flag) {Vibrator.instance().setFlag(flag);}
    public static boolean isGlobalFlag() {return Vibrator.instance().isFlagSet();}

    /**
     * Both play and playQueued pass false as the channel flag.
     */
    public void play(final int trackId) {startPlay(trackId, false);}

    private void startPlay(final int trackId, final boolean flag)
    {
        playCore(trackId, flag);
    }

    public void playQueued(final int trackId) {playFlagged(trackId, false);}

    private void playFlagged(final int trackId, final boolean flag)
    {
        restartPlay(trackId, flag);
    }

    public void reset() {resetAll();}

    private void resetAll()
    {
        resetChannel();
    }

    public void vibrate(final int value)
    {
        // vibrate does nothing while the global flag is off.
        if(false == isGlobalFlag()) return;

        Vibrator.instance().vibrate(value);
    }

    public void clear() {clearChannel();}

    public static void stopAll() {Vibrator.instance().reset();}

    private void playCore(final int trackId, final boolean flag) {playTrack(trackId, flag);}

    private void restartPlay(final int trackId, final boolean flag)
    {
        resetChannel();
        playTrack(trackId, flag);
    }

    private void clearChannel()
    {
        channel.clearState();
        channel.setTrack(null);
    }

    public void setSlot(final CacheSlot player) {this.slots.player = player;}
}
