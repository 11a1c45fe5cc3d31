/**
 * Lazily creates one instance kept on GameContext and forwards stop, enable and vibrate calls to
 * its VibrationController.
 */
public final class Vibrator {
    public static Vibrator instance() {
        if (GameContext.getInstance().vibrator == null) { GameContext.getInstance().vibrator = new Vibrator(); }
        return GameContext.getInstance().vibrator;
    }

    public VibrationController store = new VibrationController();

    public final void reset()              { store.stop(); }
    public final void setFlag(boolean v)    { store.setEnabled(v); }
    public final boolean isFlagSet()       { return store.enabled; }
    public final void vibrate(int v)       { store.vibrate(v); }
}
