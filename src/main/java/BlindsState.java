/**
 * Runs a per-table sequence kept in the byte state, one step per advance(): 0 goes to 1, 1 goes to
 * 3 with a 2500 delay when the buffer has a timer or else to 2, 3 goes to 2, and 2 sends both
 * slots' actions and ends at 4, which reports completion through setPending. The machine idles at
 * -1 until updateState starts it. Later updateState calls, or a reset while the context is paused,
 * set resumePending, and the next flushPending then reruns the sequence from 0 through settle().
 */
public final class BlindsState extends BaseController {

    public byte state;
    public boolean resumePending;

    public BlindsState(TableStateMachine owner) {
        super(owner);
        state = -1;
    }

    // Steps the state machine until it comes back to the state it started from.
    private void settle() {
        byte previous = state;
        // If the saved state was already 0 the loop body never runs. From a saved 2, for example,
        // it steps 0 to 1, then 1 to 2 (or 1 to 3 to 2 with a timer), and stops.
        setState((byte) 0);

        while (previous != state) {
            advance();
            super.reset();
        }

        resumePending = false;
    }

    private void setState(byte b, int i) {
        state = b;
        setStepDelay(i);
    }

    private void setState(byte b) {
        setState(b, -1);
    }

    private void advance() {
        // Only state 4 makes step() return true, and state 4 never changes state, so every later
        // advance repeats this setPending call.
        if (step())
            setPending((byte) 3);
    }

    // Returns true once the final state (4) has been reached.
    private boolean step() {
        Board board = context.rules;
        boolean result = false;

        switch (state) {
            case 0:
                setState((byte) 1);
                break;

            case 1:
                // During a replay the buffer's phase is not advanced a second time.
                if (!resumePending)
                    buffer.advancePhase();

                if (buffer.hasTimer()) {
                    setState((byte) 3, 2500);
                } else {
                    setState((byte) 2);
                }
                break;

            case 2:
                SeatPanels channels = controller.channels;
                ActorBase first = buffer.mainSlot;
                ActorBase second = buffer.secondarySlot;
                byte firstSeat = board.indexOf(first);
                byte secondSeat = board.indexOf(second);

                // The secondary slot's action is sent before the main slot's.
                channels.sendAction(secondSeat, second.status, second.getCurrent());
                channels.sendAction(firstSeat, first.status, first.getCurrent());

                if (second.changed || first.changed)
                    applyConfig();

                controller.layout.syncFrame();
                setState((byte) 4);
                break;

            case 3:
                if (!resumePending)
                    sendIfIdle((byte) 13);

                setState((byte) 2);
                break;

            case 4:
                result = true;
                break;

            default:
        }

        return result;
    }

    public final byte getKind() {
        return 2;
    }

    public final void flushPending(int i, int j) {
        // The replay has to finish before the single normal step below.
        if (resumePending)
            settle();

        advance();
        super.flushPending(i, j);
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void readFrom(PacketBuffer in) {
        // Only the state byte is stored; resumePending is not written or read.
        state = in.readByte();
    }

    public final void writeTo(PacketBuffer out) {
        out.putByte(state);
    }

    public final void reset() {
        flushDisplay();
        advance();

        if (context.paused)
            resumePending = true;

        super.reset();
    }

    public final void updateState() {
        // The first call starts the sequence; later calls only ask for a replay on the next
        // flushPending.
        if (state == -1) {
            setState((byte) 0);
        } else {
            resumePending = true;
        }
    }
}
