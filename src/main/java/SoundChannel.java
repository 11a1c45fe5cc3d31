/**
 * Wraps a single SoundPlayer and forwards each call to it. createArray builds the given number of
 * channels, each with its own player, and a count of 0 gives an empty array.
 */
public final class SoundChannel {
    public SoundPlayer store = new SoundPlayer();
    public final short getValue() {
        return store.getVolume();
    }

    public final void setFlag(boolean flag) {
        store.setLooping(flag);
    }

    public final boolean isFlag() {
        return store.isLooping();
    }

    public final void reset() {
        store.applyVolume();
    }

    /**
     * Returns the player's nextTrack field directly.
     */
    public final SoundClip getTrack() {
        return store.nextTrack;
    }

    public static SoundChannel[] createArray(int i) {
        SoundChannel[] arr = new SoundChannel[i];
        for (int j = 0; j < i; j++) {
            arr[j] = new SoundChannel();
        }

        return arr;
    }

    public final void clearState() {
        store.update();
    }

    public final void setTrack(SoundClip mediaTypeInfo) {
        store.setTrack(mediaTypeInfo);
    }

    public final void release() {
        store.resume();
    }
}
