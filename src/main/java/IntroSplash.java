/**
 * A TimedScreen whose only change is calling KeyBindings.registerKeys(0) before the base shutdown.
 */
public final class IntroSplash extends TimedScreen
{

    public IntroSplash(int type, int primaryType, int actionCount)
    {
        super(type, primaryType, actionCount);
    }

    public void onUpdate()
    {
        super.onUpdate();
    }

    public void shutdown()
    {
        KeyBindings.registerKeys(0);
        super.shutdown();
    }
}
