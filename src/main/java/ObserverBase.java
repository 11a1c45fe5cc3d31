/**
 * Base for objects that join the canvas view to receive onEvent calls.
 */
public class ObserverBase {
  public void onEvent(int eventType, int dt) {}
  public final void register() { GameMidlet.getCanvasView().add(this); }
  public final void unregister() { GameMidlet.getCanvasView().remove(this); }
}
