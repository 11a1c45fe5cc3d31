/**
 * Sub-state screen that tracks a phase byte, settles pending stats entries when the phase is 0
 * and reads or writes the phase byte.
 */
public final class PhaseScreen extends BaseController {

    public byte phase;

    public final void reset() {
        this.controller.clear();
        super.reset();
    }

    private void setPhase(byte phase, int index) {
        this.phase = phase;
        this.setIndex(index);
    }

    private void setPhaseNoReset(byte phase) {
        this.setPhase(phase, -1);
    }

    public final void flushPending(int var1, int var2) {
        switch (this.phase) {
            case 0: {
                if (!(this.buffer.isLoaded()) && this.buffer.compact.activate().isActive()) {
                    this.setPending(((byte) 1));
                } else {
                    this.setPending(((byte) 10));
                }

                IntBuffer entry = HoldemGame.getInstance2().getStatsView().get(17);
                if (entry.paused && !HoldemGame.getInstance2().getFrame().isLocked()) {
                    PuzzleBoard puzzle = ThreadLock.board;
                    int seatCount = puzzle.seatCount;
                    int total = 0;
                    int index = 0;
                    while (index < seatCount) {
                        ActorBase actor = puzzle.getActor(((byte) index));
                        total += actor.energy;
                        actor.spendEnergy(actor.energy);
                        index = index + 1;
                    }

                    puzzle.getTotal().setValue(total);
                    puzzle.reset();
                    this.setPending(((byte) 10));
                    entry.resume();
                }

                entry = HoldemGame.getInstance2().getStatsView().get(4);
                if (entry.paused) {
                    PuzzleBoard puzzle = ThreadLock.board;
                    puzzle.getTotal().setValue(0);
                    puzzle.reset();
                    this.setPending(((byte) 10));
                    entry.resume();
                }
                break;
            }
            default:
                break;
        }

        super.flushPending(var1, var2);
    }

    public PhaseScreen(SeatController controller) {
        super(controller);
        this.phase = -1;
    }

    public final byte getKind() {
        return ((byte) 9);
    }

    public final void updateState() {
        if (this.phase == -1) {
            this.buffer.getStartPoint();
            if (this.buffer.resetRect() && !this.buffer.end().isFinished()) {
                HoldemGame.getInstance2().getFrame().lock();
                this.buffer.getEndPoint();
                this.buffer.attachTo(this.controller.current);
                this.sendIfIdle(((byte) 12));
            }

            this.setPhaseNoReset(((byte) 0));
        }
    }

    public final void onEnter() {
        this.setPhaseNoReset(((byte) -1));
    }

    public final void readState(PacketBuffer buffer) {
        this.phase = buffer.readByte();
    }

    public final void writeState(PacketBuffer buffer) {
        buffer.putByte(((byte) this.phase));
    }
}
