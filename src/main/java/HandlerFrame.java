/**
 * A Frame that passes onEvent and handleEvent to an optional EventHandler; without one, events are
 * dropped and handleEvent returns false. isIdle is true while the frame is not in the canvas
 * view's listener list.
 */
public class HandlerFrame extends Frame
{
    public EventHandler handler;

    public HandlerFrame()
    {
    }

    public final boolean isIdle()
    {
        return VectorUtil.indexOf(this, GameMidlet.getCanvasView().listeners) < 0;
    }

    public final void release()
    {
        unregister();
        detach();
    }

    public void onEvent(int eventType, int dt)
    {
        if(handler != null) {
            handler.onEvent(eventType, dt);
        }
    }

    public boolean handleEvent(Widget3 sender, int eventType, int param)
    {
        if(handler != null) {
            return handler.handleEvent(sender, eventType, param);
        }
        return false;
    }
}
