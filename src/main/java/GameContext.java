/*
 * Holds the game-wide services; getInstance returns the instance stored in
 * texasholdemDeluxe.platform, and construction sets up the pending-load queue via DeferredLoads.
 */
import java.util.Vector;

public final class GameContext {
    public texasholdemDeluxe app;
    public ViewScale audio;
    public GameMidlet root;
    public int randomSeed;
    public Vibrator vibrator;
    public KeyMapper keyMapper;
    public Vector pendingLoads;
    public BrowserLauncher browserLauncher;

    public static GameContext getInstance() {
        return texasholdemDeluxe.platform;
    }

    public GameContext() {
        pendingLoads = DeferredLoads.newQueue();
    }
}
