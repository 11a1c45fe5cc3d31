/**
 * Board for a hold'em hand that keeps five community cards. shuffleCards deals two cards per seat
 * and draws all five targets at once, and revealNext copies them into values one at a time, with
 * cursor counting how many are shown. readBoard and writeBoard place cursor, values and targets
 * after the base board data, in the same order.
 */
public final class HoldemBoard extends Board {
    public int cursor;
    public byte[] targets;
    public byte[] values = null;

    public HoldemBoard() {
        targets = null;
        values = new byte[5];
        targets = new byte[5];
        ByteMath.fillBytes(values, 5);
        ByteMath.fillBytes(targets, 5);

    }

    /**
     * Finishes the one unfinished kind-1 seat when exactly two seats are of kind 1. It returns
     * false with three kind-1 seats or when both are finished; if both are unfinished, the later
     * one is finished.
     */
    public final boolean resolvePair() {
        Seat found = null;
        int count = 0;
        int size = this.playerCount;
        for (byte i = 0; i < size; i++) {
            if (items[i].kind == 1) {
                count++;
                if (!items[i].isDone()) {
                    found = items[i];
                }
            }
        }
        if (count == 2 && found != null) {
            found.finish();
            return true;
        }
        return false;
    }

    public final void shuffleCards() {
        Deck deck = new Deck();
        deck.shuffle();
        int size = this.playerCount;
        // Cards go round the table twice, one per seat per pass, before the five targets are
        // drawn.
        for (int pass = 0; pass < 2; pass++) {
            for (int j = 0; j < size; j++) {
                items[j].setFlag(deck.draw(), pass);
            }
        }
        for (int k = 0; k < 5; k++) {
            targets[k] = deck.draw();
        }
    }

    /**
     * cursor must stay below 5, so at most five reveals fit between resets.
     */
    public final void revealNext() {
        byte[] vals = this.values;
        byte[] tgts = this.targets;
        short index = (short) this.cursor;
        vals[index] = tgts[index];
        this.cursor++;
    }

    public final byte[] getValues() {
        return this.values;
    }

    /**
     * Only values and cursor are cleared; targets stay until the next shuffle.
     */
    public final void reset() {
        super.reset();
        ByteMath.fillBytes(this.values, 5);
        this.cursor = 0;

    }

    public static HoldemBoard current() {
        return (HoldemBoard) BattleState.current2().board;
    }

    public final void readBoard(PacketBuffer buffer) {
        super.readBoard(buffer);
        this.cursor = buffer.readByte();

        for (int i = 0; i < 5; i++) {
            this.values[i] = buffer.readByte();
        }

        for (int i = 0; i < 5; i++) {
            this.targets[i] = buffer.readByte();
        }

    }

    public final void writeBoard(PacketBuffer buffer) {
        super.writeBoard(buffer);
        buffer.putByte((byte) this.cursor);

        for (int i = 0; i < 5; i++) {
            buffer.putByte(this.values[i]);
        }

        for (int i = 0; i < 5; i++) {
            buffer.putByte(this.targets[i]);
        }

    }
}
