/**
 * Showdown step of the hand. The first updateState marks show or muck for every pot and then
 * starts step 0; after that, each flushPending runs one step. Step 0 waits until the sequencer's
 * update returns true and then pauses 500. Steps 1 and 2 send command 11 and count board.round
 * down until it reaches 0. Step 3 requests table step 8. reset fast-forwards this loop to step 3
 * so the state can be saved, and readFrom and writeTo carry the step byte.
 */
public final class RevealState extends BaseController {

    public byte state;

    public RevealState(TableStateMachine owner) {
        super(owner);
        state = -1;
    }

    public final byte getKind() {
        return 7;
    }

    private void setState(byte s, int delay) {
        state = s;
        setStepDelay(delay);
    }

    private void setState(byte s) {
        setState(s, -1);
    }

    // For every pot, from the last side pot down, the seats show or muck in turn from its last aggressor.
    private void markHands() {
        Board board = context.rules;
        int pots = board.round;
        for (int p = pots - 1; p >= 0; p--) {
            // round and currentIndex are pointed at pot p and bestRank restarts at 0 before the
            // picking loop; for 3 pots the loop sets round to 3, 2 and then 1.
            board.round = p + 1;
            board.currentIndex = p;
            buffer.bestRank = 0;
            while (buffer.pickAndMark() != null) {
            }
        }
        // Restores the pot count so that steps 1 and 2 can count the pots down again.
        board.round = pots;
        if (pots > 0) {
            board.currentIndex = pots - 1;
        }
    }

    private void runState() {
        Board board = context.rules;
        switch (state) {
            case 0:
                if (context.sequencer.update()) {
                    setState((byte) 1, 500);
                }
                break;

            case 1:
                if (board.round > 0) {
                    sendIfIdle((byte) 11);
                    setState((byte) 2);
                } else {
                    setState((byte) 3);
                }
                break;

            case 2:
                board.round--;
                setState((byte) 1);
                break;

            case 3:
                setPending((byte) 8);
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
            markHands();
            setState((byte) 0);
        }
        controller.refresh();
        super.updateState();
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void reset() {
        flushDisplay();
        // The loop ends at 3, the last step, or at -1, the state before the first updateState.
        while (state != 3 && state != -1) {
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
