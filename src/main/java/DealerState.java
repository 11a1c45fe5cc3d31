/**
 * Starts a hand. After onEnter sets state -1, the next updateState moves it to 0, and flushPending
 * then runs each step. Step 0 readies the buffer and context for the new hand and resets the seat
 * panels, touch handler and pot display; step 1 sets pending 2. reset runs any remaining steps at
 * once, and only state is saved and restored.
 */
public final class DealerState extends BaseController {

    public byte state;

    public DealerState(TableStateMachine owner) {
        super(owner);
        state = -1;
    }

    public final byte getKind() {
        return 1;
    }

    private void setState(byte s, int delay) {
        state = s;
        setStepDelay(delay);
    }

    private void setState(byte s) {
        setState(s, -1);
    }

    // Starts a hand: blinds clock, button and blinds, the dealt cards in play, the AI at work.
    private void runState() {
        switch (state) {
            case 0:
                // The buffer is reset and updated before it is handed to context.startHand.
                buffer.startTurn();
                buffer.reset();
                buffer.updateAll();
                context.actionDone = false;
                context.startHand(buffer);
                buffer.setHead(buffer.start);
                controller.channels.releaseLocked();
                controller.channels.resetAll();
                controller.touchHandler.setState((byte) 0);
                controller.layout.setPot(0);
                controller.channels.updateChannels();
                setState((byte) 1);
                break;

            case 1:
                setPending((byte) 2);
                break;

            default:
                break;
        }
    }

    public final void flushPending(int i, int j) {
        runState();
        super.flushPending(i, j);
    }

    public final void updateState() {
        // No base updateState call is made here, unlike in DealState.
        if (state == -1) {
            setState((byte) 0);
        }
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void reset() {
        while (state != 1 && state != -1) {
            runState();
        }
        super.reset();
    }

    public final void readFrom(PacketBuffer in) {
        state = in.readByte();
    }

    public final void writeTo(PacketBuffer out) {
        out.putByte(state);
    }
}
