import java.util.Vector;

public final class GameContext {
    public texasholdemDeluxe app;
    public ViewScale mainView;
    public GameMidlet stage;
    public int mode;
    public StateHolder input;
    public KeyMapper table;
    public Vector listeners;
    public BrowserLauncher browserLauncher;

    public static GameContext getInstance() {
        return texasholdemDeluxe.platform;
    }

    public GameContext() {
        listeners = SoundQueue.newQueue();
    }
}
