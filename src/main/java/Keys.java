/**
 * Device constants: screen size, key codes, main loop delays and media player limits.
 */
public final class Keys {

    public static int getScreenWidth() {
        return 240;
    }

    public static int getScreenHeight() {
        return 320;
    }

    /**
     * Rendering uses the full screen, so the render size equals the 240 by 320 screen size.
     */
    public static int renderWidth() {
        return getScreenWidth();
    }

    public static int renderHeight() {
        return getScreenHeight();
    }

    /**
     * Main loop delay while active; the paused delay below is much longer, 250 against 30.
     */
    public static int activeDelay() {
        return 30;
    }

    public static int pausedDelay() {
        return 250;
    }

    /**
     * Direction, fire, soft and clear keys use negative codes, while star and pound below use the
     * character codes of '*' (42) and '#' (35).
     */
    public static int getUpKey() {
        return -1;
    }

    public static int getDownKey() {
        return -2;
    }

    public static int getLeftKey() {
        return -3;
    }

    public static int getRightKey() {
        return -4;
    }

    public static int getFireKey() {
        return -5;
    }

    public static int getLeftSoftKey() {
        return -6;
    }

    public static int getRightSoftKey() {
        return -7;
    }

    public static int getClearKey() {
        return -8;
    }

    public static int getStarKey() {
        return 42;
    }

    public static int getPoundKey() {
        return 35;
    }

    // The device has none of the following keys: codes that no key sends.
    public static int getBackKey() {
        return -1001;
    }

    public static int getCallKey() {
        return -1002;
    }

    public static int getEndCallKey() {
        return -1003;
    }

    public static int getMenuKey() {
        return -1004;
    }

    public static int getVolumeUpKey() {
        return -1005;
    }

    public static int getVolumeDownKey() {
        return -1006;
    }

    public static int getCameraKey() {
        return -1007;
    }

    /**
     * At most one MIDI player and one WAV player are allowed, and AMR playback gets none.
     */
    public static short maxMidiPlayers() {
        return 1;
    }

    public static short maxWavPlayers() {
        return 1;
    }

    public static short maxAmrPlayers() {
        return 0;
    }

    public static int getSleepTime() {
        return 50;
    }

    /**
     * A time scale of 1 and a scale shift of 0 leave any value scaled with them unchanged.
     */
    public static int getTimeScale() {
        return 1;
    }

    public static int scaleShift() {
        return 0;
    }
}
