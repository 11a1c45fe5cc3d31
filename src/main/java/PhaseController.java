public final class PhaseController extends BaseController {

    public byte state;
    public boolean resumePending;

    public PhaseController(SeatController owner) {
        super(owner);
        state = -1;
    }

    // Steps the state machine until it comes back to the state it started from.
    private void settle() {
        byte previous = state;
        setState((byte) 0);

        while (previous != state) {
            advance();
            super.reset();
        }

        resumePending = false;
    }

    private void setState(byte b, int i) {
        state = b;
        setIndex(i);
    }

    private void setState(byte b) {
        setState(b, -1);
    }

    private void advance() {
        if (step())
            setPending((byte) 3);
    }

    // Returns true once the final state (4) has been reached.
    private boolean step() {
        Board board = context.board;
        boolean result = false;

        switch (state) {
            case 0:
                setState((byte) 1);
                break;

            case 1:
                if (!resumePending)
                    buffer.prepare();

                if (buffer.needsDelay()) {
                    setState((byte) 3, 2500);
                } else {
                    setState((byte) 2);
                }
                break;

            case 2:
                ChannelGroup channels = controller.channels;
                ActorBase first = buffer.first;
                ActorBase second = buffer.second;
                byte firstSeat = board.seatOf(first);
                byte secondSeat = board.seatOf(second);

                channels.assign(secondSeat, second.handle, second.getValue());
                channels.assign(firstSeat, first.handle, first.getValue());

                if (second.isDirty() || first.isDirty())
                    applyConfig();

                controller.display.update();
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
        if (resumePending)
            settle();

        advance();
        super.flushPending(i, j);
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void load(PacketBuffer in) {
        state = in.readByte();
    }

    public final void save(PacketBuffer out) {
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
        if (state == -1) {
            setState((byte) 0);
        } else {
            resumePending = true;
        }
    }
}
