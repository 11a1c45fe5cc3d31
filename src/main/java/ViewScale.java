public final class ViewScale {
    public short zoom;
    public short scaledZoom;
    public MediaPlayerPool music;
    public Holder[] panels;
    public boolean active;

    private short computeScaledZoom() {
        if (Keys.scaleShift() > 0) {
            short z = zoom;
            short n = (short) Keys.scaleShift();
            return (short) (z << n);
        }

        if (Keys.scaleShift() < 0) {
            short z = zoom;
            short n = (short) -Keys.scaleShift();
            return (short) (z >> n);
        }

        return zoom;
    }

    public final void redraw() {
        ThreadLock.lock();

        for (int i = 0; i < 1; i++) {
            panels[i].clearState();
        }

        ThreadLock.unlock();
    }

    private void setZoom(short value) {
        short v = value;

        if (v > 255) {
            v = 255;
        }

        if (v < 0) {
            v = 0;
        }
        zoom = v;
        scaledZoom = computeScaledZoom();

        for (int i = 0; i < 1; i++) {
            panels[i].reset();
        }
    }

    public static void zoomIn() {
        ViewScale vs = GameContext.getInstance().audio;

        if (vs != null) {
            vs.setZoom((short) (vs.zoom + 51));
        }
    }

    public static void zoomOut() {
        ViewScale vs = GameContext.getInstance().audio;

        if (vs != null) {
            vs.setZoom((short) (vs.zoom - 51));
        }
    }

    public final Holder getPanel(int id) {
        return panels[id];
    }

    private static int scaleValue(short zoom, int value) {
        int scaled = value;
        scaled *= zoom;
        ViewScale viewScale = GameContext.getInstance().audio;
        int mul = viewScale.scaledZoom;
        scaled *= mul;
        return scaled >> 16;
    }

    public static int scaleFor(short zoom) {
        return scaleValue(zoom, 100);
    }

    public final void setMusicEnabled(boolean enable) {
        MediaPlayerPool.setEnabled(enable);
    }

    public final boolean isMusicEnabled() {
        return MediaPlayerPool.isEnabled();
    }

    public static ViewScale getInstance() {
        if (GameContext.getInstance().audio == null) {
            GameContext.getInstance().audio = new ViewScale();
        }

        return GameContext.getInstance().audio;
    }

    public ViewScale() {
        panels = null;
        zoom = 255;
        music = new MediaPlayerPool();
        scaledZoom = computeScaledZoom();
        GameContext.getInstance().audio = this;
        panels = Holder.createArray(1);
    }
}
