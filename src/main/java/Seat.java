/**
 * A seat at the table. Holds the opponent profile placed on the seat, the hand strength that
 * EquityCalculator works out for each street, and picks the computer players' moves from the
 * legal actions BattleState builds (slots).
 */
public class Seat extends ActorBase {

    public boolean inPlay;
    public boolean visible;
    public boolean done;
    public byte kind;
    /**
     * Stays -1 until setRoundIndex records a street.
     */
    public byte roundIndex;
    public int resourceId;
    public OpponentEntry profile;
    public ActionRecord defaultRecord;
    /**
     * Per-street arrays indexed 0 flop, 1 turn, 2 river: ready flags, base ranks and improvement
     * scores read by strength.
     */
    public boolean[] ready;
    public int[] ranks;
    public int[] scores;

    public Seat(int id) {
        resourceId = id;
        roundIndex = -1;
        defaultRecord = new ActionRecord();
        ready = new boolean[3];
        ranks = new int[3];
        scores = new int[3];
    }

    public void dispose() {
        profile = null;
        defaultRecord = null;
        ready = null;
        ranks = null;
        scores = null;
    }

    public void reset() {
        super.reset();
        visible = status == 1;
        defaultRecord.reset();
    }

    public final void attachSlot(OpponentEntry entry) {
        profile = entry;
        kind = (byte) entry.cost;
        resourceId = entry.itemId;
    }

    public final int textOffset() {
        return resourceId;
    }

    public final void activate() {
        done = false;
        visible = true;
    }

    public final boolean isDone() {
        return done;
    }

    public final void finish() {
        done = true;
    }

    public final void setFlag(byte round, boolean value) {
        ready[round] = value;
    }

    public final void setRank(int rank, byte round) {
        ranks[round] = rank;
    }

    public final void setScore(int score, byte round) {
        scores[round] = score;
    }

    public final void setRoundIndex(byte round) {
        // Recording the street also marks its strength as ready.
        roundIndex = round;
        ready[round] = true;
    }

    // True once the strength for the street (0 flop, 1 turn, 2 river; -1 before the flop) is known.
    public final boolean accepts(byte round) {
        return round < 0 || ready[round];
    }

    // Strength in 8.8 fixed point (256 = sure winner) for the street.
    private int strength(byte round) {
        // Before the flop the value comes from ranking the hole cards held in flags.
        if (round < 0) {
            return EquityCalculator.bitsFor(EquityCalculator.rankHand(flags));
        }
        int value = ranks[round];
        // On the flop and turn, a positive score moves the rank toward 256 by score/512 of the
        // gap: rank 128 with score 256 gives 128 + (128 * 256 >> 9) = 192.
        if (round < 2 && scores[round] > 0) {
            value += ((256 - value) * scores[round]) >> 9;
        }
        return value;
    }

    public void apply(BattleState state) {
        byte round = BattleState.getSome(state.handStage);
        int value = strength(round);
        int rivals = state.count() - 1;
        if (round >= 0) {
            // Each rival beyond the first scales value by (value + 256) / 512, which lowers any
            // value under 256: with 3 seats, 192 becomes 192 * 448 >> 9 = 168.
            for (int i = 1; i < rivals; i++) {
                value = (value * (value + 256)) >> 9;
            }
        }
        ActorBase raiser = state.current();
        if (raiser != null && raiser != this) {
            // Adds the penalty of the current actor, capped at 24, when that actor is another
            // seat.
            value += raiser.penalty < 24 ? raiser.penalty : 24;
        }
        // Adds random jitter of randomShort(0, 32) minus 16.
        value += RandomUtil.randomShort((short) 0, (short) 32) - 16;

        ActionRecord[] actions = slots;
        ActionRecord choice = actions[1];
        // Only a type 2 entry in slot 1 carries a price to call; otherwise toCall is 0.
        int toCall = actions[1].type == 2 ? actions[1].value : 0;
        int need = 20;
        // need grows with the pot odds and with the call's share of the stack on the same 256
        // scale: calling 50 into a pot of 150 with energy 200 and streak 0 gives 20 + 64 + (64 >>
        // 2) = 100.
        if (toCall > 0) {
            need += (toCall << 8) / (state.board.getPot() + toCall)
                + ((toCall << 8) / (energy + streak) >> 2);
        }
        if (need > 235) {
            need = 235;
        }
        boolean canRaise = actions[2].type != -1;

        // Raises when a value of at least 180 clears need by 40, or on a small random chance when
        // nothing is owed; otherwise folds to slot 0 when chips are owed and value is under need,
        // and keeps slot 1 in every other case.
        if (canRaise && (value >= 180 && value >= need + 40 || toCall == 0 && RandomUtil.randomShort((short) 0, (short) 99) < 8)) {
            choice = actions[2];
            // When slot 3 is at most three times slot 2, it is taken whenever value clears need by
            // 40; with a deeper stack, slot 3 needs a value of 230 and a random draw, and a value
            // of 205 makes a triple-size raise in defaultRecord.
            boolean shortStack = actions[3].value <= 3 * actions[2].value;
            if (shortStack ? value >= need + 40 : value >= 230 && RandomUtil.randomShort((short) 0, (short) 99) < 40) {
                choice = actions[3];
            } else if (!shortStack && value >= 205) {
                defaultRecord.type = actions[2].type;
                defaultRecord.value = 3 * actions[2].value;
                choice = defaultRecord;
            }
        } else if (toCall > 0 && value < need) {
            choice = actions[0];
        }

        // defaultRecord always ends up holding the move, so the all-in check and applyOrder read a
        // single record.
        if (choice != defaultRecord) {
            defaultRecord.copyFrom(choice);
        }
        // A move that puts in all the chips is an all-in.
        if (defaultRecord.type > 1 && defaultRecord.value - (defaultRecord.type == 2 ? 0 : streak) == energy) {
            defaultRecord.type = 5;
        }
        // No order is applied while the seat is busy.
        if (!isBusy()) {
            applyOrder(defaultRecord);
        }
    }
}
