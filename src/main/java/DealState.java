/**
 * Deals the hole cards. The first updateState after onEnter picks the seat after buffer.start, and
 * each flushPending then runs one step that visits the next seat in table order and shows the
 * cards of an active seat on its SeatPanel. After a shown seat the next step waits unless the
 * context is suspended; any other step follows at once. When every seat has been visited, state 1
 * sets pending 4. state, seat and dealt are what writeTo saves.
 */
public final class DealState extends BaseController {

    /**
     * -1 before the deal starts, 0 while dealing, 1 once every seat has been visited.
     */
    public byte state;
    public byte seat;
    public byte dealt;

    public DealState(TableStateMachine owner) {
        super(owner);
        state = -1;
    }

    public final byte getKind() {
        return 3;
    }

    private void setState(byte s, int delay) {
        state = s;
        setStepDelay(delay);
    }

    private void setState(byte s) {
        setState(s, -1);
    }

    // Hands the hole cards out one seat at a time, starting left of the button.
    private void runState() {
        Board board = context.rules;
        switch (state) {
            case 0:
                ActorBase actor = board.slotAt(seat);
                boolean shown = false;
                if (actor.isActive()) {
                    SeatPanel channel = controller.channels.channelAt(seat);
                    channel.setPaneModes(actor.extras[0], actor.extras[1]);
                    channel.handleCommand((byte) 1, false);
                    shown = true;
                }
                // seat wraps round the table while dealt counts the visits, so every seat is
                // visited exactly once wherever the deal began.
                seat = (byte) ((seat + 1) % board.playerCount);
                dealt++;
                if (dealt >= board.playerCount) {
                    setState((byte) 1);
                } else if (shown && !context.suspended) {
                    setState((byte) 0, 150);
                } else {
                    setState((byte) 0);
                }
                break;

            case 1:
                setPending((byte) 4);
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
        if (state == -1) {
            Board board = context.rules;
            // Runs only on the first update after onEnter, when state is -1.
            seat = board.indexOf(board.next(buffer.start));
            dealt = 0;
            setState((byte) 0);
        }
        super.updateState();
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void reset() {
        flushDisplay();
        // Runs the remaining steps directly until the deal is done or was never started, so the
        // base reset sees a finished deal.
        while (state != 1 && state != -1) {
            runState();
        }
        super.reset();
    }

    /**
     * Must read the three bytes in the order writeTo writes them.
     */
    public final void readFrom(PacketBuffer in) {
        state = in.readByte();
        seat = in.readByte();
        dealt = in.readByte();
    }

    public final void writeTo(PacketBuffer out) {
        out.putByte(state);
        out.putByte(seat);
        out.putByte(dealt);
    }
}
