public class ObserverBase {
  public void onEvent(int eventType, int dt) {}
  public final void register() { GameMidlet.getCanvasView().addListener(this); }
  public final void unregister() { GameMidlet.getCanvasView().removeListener(this); }
}
