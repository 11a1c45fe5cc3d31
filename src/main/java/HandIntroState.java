/**
 * Plays a fixed chain of states 0 through 4, advancing one state per runState call. It sends codes
 * 10 and 12 on the way and ends by setting pending code 1. If reset happens while the context is
 * paused, or updateState finds the chain already started, queued marks a catch-up that settle
 * performs on the next flushPending.
 */
public final class HandIntroState extends BaseController {
  public boolean queued;
  public byte state;

  { state = -1; }

  @Override public final void flushPending(int passed, int limit) {
    if (queued) { settle(); }
    runState();
    super.flushPending(passed, limit);
  }

  @Override public final void reset() {
    flushDisplay();
    runState();
    if (context.paused) { queued = true; }
    super.reset();
  }

  @Override public final byte getKind() { return 0; }

  @Override public final void updateState() {
    resetSubsystems();
    if (state == -1) {
      gotoState((byte) 0);
    } else {
      queued = true;
    }
  }

  @Override public final void onEnter() { state = -1; }

  @Override public final void readFrom(PacketBuffer stream) {
    state = stream.readByte();
  }

  @Override public final void writeTo(PacketBuffer stream) {
    stream.putByte(state);
  }

  /**
   * Replays from state 0 up to the state it had, with queued still set so the sends in states 0
   * and 3 stay silent. Starting from state 3, for example, it runs states 0, 1 and 2.
   */
  private void settle() {
    byte type = state;
    gotoState((byte) 0);
    while (type != state) {
      runState();
      super.reset();
    }
    queued = false;
  }

  private void resetSubsystems() {
    controller.channels.sendToAll((byte) 4);
    controller.touchHandler.setState((byte) 0);
    controller.layout.setPot(0);
  }

  private void runState() {
    switch (state) {
      case 2:
        gotoState((byte) 3);
        return;

      case 1:
        gotoState((byte) 2);
        return;

      case 3:
        if (HoldemGame.getInstance2().getCharacterStats().mode == 2) {
          if (!queued) { sendIfIdle((byte) 12); }
        }
        gotoState((byte) 4);
        return;

      case 4:
        setPending((byte) 1);
        return;

      case 0:
        if (!queued) { sendIfIdle((byte) 10); }
        gotoState((byte) 1);
        return;

      default:
        return;
    }
  }

  private void enterState(byte newState, int delayVal) {
    state = newState;
    setStepDelay(delayVal);
  }

  private void gotoState(byte newState) {
    enterState(newState, -1);
  }

  public HandIntroState(TableStateMachine ctx) { super(ctx); }
}
