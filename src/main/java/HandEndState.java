/**
 * Sub-state screen that tracks a phase byte, settles pending stats entries when the phase is 0
 * and reads or writes the phase byte.
 */
public final class HandEndState extends BaseController {

    /**
     * Set to -1 by construction and onEnter, and to 0 once updateState has run. It is the only
     * value readFrom and writeTo save.
     */
    public byte phase;

    public final void reset() {
        this.controller.showDefaultText();
        super.reset();
    }

    /**
     * Every phase change also calls setStepDelay; setPhaseNoReset passes -1.
     */
    private void setPhase(byte phase, int index) {
        this.phase = phase;
        this.setStepDelay(index);
    }

    private void setPhaseNoReset(byte phase) {
        this.setPhase(phase, -1);
    }

    /**
     * Only phase 0 does extra work, and super.flushPending always runs afterwards.
     */
    public final void flushPending(int var1, int var2) {
        switch (this.phase) {
            case 0: {
                // Pending kind is 1 when the buffer is not single and the current actor is not
                // inactive, and 10 otherwise.
                if (!this.buffer.isSingle() && !this.buffer.board.currentActor().isInactive()) {
                    this.setPending(((byte) 1));
                } else {
                    this.setPending(((byte) 10));
                }

                // Slot 17 is in the table CheatCodeInput toggles. While it is paused and stats are
                // not progressive, every seat's energy moves to the current actor: seats holding
                // 100, 50 and 0 leave it with 150. Resuming makes this happen once.
                CheatCode entry = HoldemGame.getInstance2().getCheatTable().get(17);
                if (entry.paused && !HoldemGame.getInstance2().getCharacterStats().isProgressive()) {
                    Board puzzle = this.buffer.board;
                    int seatCount = puzzle.playerCount;
                    int total = 0;
                    int index = 0;
                    while (index < seatCount) {
                        ActorBase actor = puzzle.slotAt(((byte) index));
                        total += actor.energy;
                        actor.spendEnergy(actor.energy);
                        index = index + 1;
                    }

                    puzzle.currentActor().setEnergy(total);
                    puzzle.reset();
                    this.setPending(((byte) 10));
                    entry.resume();
                }

                // Slot 4 is checked after slot 17, so with both paused the pooled energy is then
                // set to 0.
                entry = HoldemGame.getInstance2().getCheatTable().get(4);
                if (entry.paused) {
                    Board puzzle = this.buffer.board;
                    puzzle.currentActor().setEnergy(0);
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

    public HandEndState(TableStateMachine controller) {
        super(controller);
        this.phase = -1;
    }

    public final byte getKind() {
        return ((byte) 9);
    }

    public final void updateState() {
        // Bonus handling runs only from phase -1 and then moves to phase 0, so it happens once per
        // entry.
        if (this.phase == -1) {
            if (this.buffer.canBonus() && !this.buffer.board.currentActor().isInactive()) {
                HoldemGame.getInstance2().getCharacterStats().advanceTier();
                this.buffer.fillFrom(this.controller.channels);
                this.sendIfIdle(((byte) 12));
            }

            this.setPhaseNoReset(((byte) 0));
        }
    }

    public final void onEnter() {
        this.setPhaseNoReset(((byte) -1));
    }

    /**
     * readFrom and writeTo must stay symmetric, each handling the phase as a single byte.
     */
    public final void readFrom(PacketBuffer buffer) {
        this.phase = buffer.readByte();
    }

    public final void writeTo(PacketBuffer buffer) {
        buffer.putByte(this.phase);
    }
}
