/**
 * Default hooks: handleEvent reports every event as unhandled and onEvent ignores actions.
 */
public class EventHandler
{

    public boolean handleEvent(Widget3 sender, int event, int param)
    {
        return false;
    }

    public void onEvent(int actionId, int param)
    {
    }
}
