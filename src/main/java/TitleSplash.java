/**
 * Timed title screen that registers key set 1 before the superclass sets up its handle, and plays
 * sound 0 after each superclass update.
 */
public final class TitleSplash extends TimedScreen
{
    public TitleSplash(int widgetId, int timer, int flag)
    {
        super(widgetId, timer, flag);
    }

    public final void initHandle()
    {
        KeyBindings.registerKeys(1);
        super.initHandle();
    }

    public final void shutdown()
    {
        super.shutdown();
    }

    public final void onUpdate()
    {
        super.onUpdate();
        HoldemGame.getInstance2().getSoundController().play(0);
    }
}
