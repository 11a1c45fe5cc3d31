// Master audio: the volume, the sound channel, the pool of prefetched players and the suspend flag.
public final class ViewScale {
    public short volume;
    public short scaledVolume;
    public MediaPlayerPool playerPool;
    public SoundChannel[] channels;
    public boolean suspended;

    /**
     * Shifts volume by Keys.scaleShift, left when positive and right when negative: e.g. 255 gives
     * 510 at shift 1 and 127 at shift -1.
     */
    private short computeScaledVolume() {
        if (Keys.scaleShift() > 0) {
            short z = volume;
            short n = (short) Keys.scaleShift();
            return (short) (z << n);
        }

        if (Keys.scaleShift() < 0) {
            short z = volume;
            short n = (short) -Keys.scaleShift();
            return (short) (z >> n);
        }

        return volume;
    }

    public final void stopChannels() {
        ThreadLock.lock();

        // Only one channel exists, since the array is created with size 1, and it is cleared
        // between ThreadLock.lock and unlock.
        for (int i = 0; i < 1; i++) {
            channels[i].clearState();
        }

        ThreadLock.unlock();
    }

    private void setVolume(short value) {
        short v = value;

        // Volume is clamped to 0..255 before the scaled value is recomputed and the channel is
        // reset.
        if (v > 255) {
            v = 255;
        }

        if (v < 0) {
            v = 0;
        }
        volume = v;
        scaledVolume = computeScaledVolume();

        for (int i = 0; i < 1; i++) {
            channels[i].reset();
        }
    }

    public static void volumeUp() {
        ViewScale vs = GameContext.getInstance().audio;

        if (vs != null) {
            // Steps of 51 split 0..255 into five; 255 + 51 clamps back to 255. Nothing happens
            // before an audio instance exists.
            vs.setVolume((short) (vs.volume + 51));
        }
    }

    public static void volumeDown() {
        ViewScale vs = GameContext.getInstance().audio;

        if (vs != null) {
            vs.setVolume((short) (vs.volume - 51));
        }
    }

    public final SoundChannel getChannel(int id) {
        return channels[id];
    }

    private static int scaleValue(short volume, int value) {
        // Multiplies value by both volumes and drops 16 bits: e.g. 100 with volume 255 and
        // scaledVolume 255 gives 6502500 >> 16 = 99. GameContext audio must be set.
        int scaled = value;
        scaled *= volume;
        ViewScale viewScale = GameContext.getInstance().audio;
        int mul = viewScale.scaledVolume;
        scaled *= mul;
        return scaled >> 16;
    }

    public static int scaleFor(short volume) {
        return scaleValue(volume, 100);
    }

    public final void setAudioSuspended(boolean enable) {
        MediaPlayerPool.setSuspended(enable);
    }

    public final boolean isAudioSuspended() {
        return MediaPlayerPool.isSuspended();
    }

    /**
     * Created lazily; the constructor itself also stores the new instance in GameContext.
     */
    public static ViewScale getInstance() {
        if (GameContext.getInstance().audio == null) {
            GameContext.getInstance().audio = new ViewScale();
        }

        return GameContext.getInstance().audio;
    }

    public ViewScale() {
        channels = null;
        volume = 255;
        playerPool = new MediaPlayerPool();
        scaledVolume = computeScaledVolume();
        GameContext.getInstance().audio = this;
        channels = SoundChannel.createArray(1);
    }
}
