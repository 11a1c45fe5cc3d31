public final class Holder {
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

    public final MediaTypeInfo getCard() {
        return store.nextTrack;
    }

    public static Holder[] createArray(int i) {
        Holder[] arr = new Holder[i];
        for (int j = 0; j < i; j++) {
            arr[j] = new Holder();
        }

        return arr;
    }

    public final void clearState() {
        store.update();
    }

    public final void setCard(MediaTypeInfo mediaTypeInfo) {
        store.setTrack(mediaTypeInfo);
    }

    public final void release() {
        store.resume();
    }
}
