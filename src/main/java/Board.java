/**
 * Holds the state of one poker hand: a Seat per player with the LocalPlayer last, each seat's
 * chips for this street (bets) and for the whole hand (totals), the stacks set per seat (delays),
 * and the pots with their eligible seats and winners. Betting goes through setValueAt, which adds
 * to both bets and totals, while prepareRound clears only bets at each street. settleHand first
 * calls resolveRound to cut totals into pots capped at each all-in level, then ranks each pot's
 * eligible seats by checksum through NibbleCodec and pays them with gainEnergy. readBoard and
 * writeBoard move the whole state through a PacketBuffer in one field order, so they must change
 * together.
 */
public abstract class Board {

    /**
     * Shared by every board and created on the first newBuffer call; each call rewinds and returns
     * this same instance, so a caller must be done with it before the next call.
     */
    private static PacketBuffer scratch;

    /**
     * Seats by index; index playerCount - 1 holds the LocalPlayer, and every lower index holds a
     * plain Seat built with that index.
     */
    public Seat[] items = null;
    public int playerCount;
    public int[] bets = null;
    public int[] totals = null;
    public int[] delays = null;
    public int[] pots = null;
    /**
     * eligible[p][i] is true when seat i can win pot p, and winners[p][i] when it took a share of
     * pot p; only rows below round belong to the last split.
     */
    public boolean[][] eligible = null;
    public boolean[][] winners = null;
    /**
     * Number of pots built by the last resolveRound, or 0 before any split.
     */
    public int round;
    /**
     * Pot index that discardTop advances; resolveRound pulls it back inside the pots it built.
     */
    public int currentIndex;

    public Board() {
        // getLocalSeat returns 4, so the table has 5 seats and the local player takes the last
        // one. Each pot cap is a total strictly above the one before, so there are never more pots
        // than seats, and playerCount rows are enough.
        playerCount = getLocalSeat() + 1;
        items = new Seat[playerCount];
        for (int i = 0; i < playerCount - 1; i++) {
            items[i] = new Seat(i);
        }
        items[playerCount - 1] = new LocalPlayer();
        bets = new int[playerCount];
        totals = new int[playerCount];
        delays = new int[playerCount];
        pots = new int[playerCount];
        eligible = new boolean[playerCount][playerCount];
        winners = new boolean[playerCount][playerCount];
    }

    public abstract void shuffleCards();

    public abstract void revealNext();

    public abstract byte[] getValues();

    public abstract boolean resolvePair();

    public static byte getLocalSeat() {
        return 4;
    }

    public static PacketBuffer newBuffer() {
        if (scratch == null) {
            scratch = new PacketBuffer(978);
        }
        scratch.rewind();
        return scratch;
    }

    public final Seat slotAt(byte index) {
        // Out-of-range indexes, including the -1 from indexOf, give null instead of an exception.
        if (index < 0 || index >= playerCount) {
            return null;
        }
        return items[index];
    }

    /**
     * Matches by reference and returns -1 when the actor is not seated at this board.
     */
    public final byte indexOf(ActorBase actor) {
        for (byte i = 0; i < playerCount; i++) {
            if (items[i] == actor) {
                return i;
            }
        }
        return -1;
    }

    public final ActorBase next(ActorBase actor) {
        // Wraps round the table: with 5 seats, the seat after index 4 is index 0. An unseated
        // actor (-1) gives index 0.
        return items[(indexOf(actor) + 1) % playerCount];
    }

    public final ActorBase previous(ActorBase actor) {
        // Adding playerCount keeps the dividend non-negative: for index 0 with 5 seats, (0 + 5 -
        // 1) % 5 = 4.
        return items[(indexOf(actor) + playerCount - 1) % playerCount];
    }

    public final Seat currentActor() {
        // Returns the seat at getLocalSeat, which is the LocalPlayer the constructor built last.
        return items[getLocalSeat()];
    }

    public final int countByStatus(byte status) {
        int n = 0;
        for (int i = 0; i < playerCount; i++) {
            if (items[i].status == status) {
                n++;
            }
        }
        return n;
    }

    // Seats still holding cards: to act or all-in.
    public final int activeCount() {
        return countByStatus((byte) 1) + countByStatus((byte) 4);
    }

    // A seat taking part in the showdown: holds cards and has chips in a pot it may win.
    public final boolean isSeated(byte index) {
        // Checks only the pots built by the last resolveRound, that is, the rows below round.
        for (int p = 0; p < round; p++) {
            if (eligible[p][index]) {
                return true;
            }
        }
        return false;
    }

    public final int countSeatedActive() {
        int n = 0;
        for (byte i = 0; i < playerCount; i++) {
            if (isSeated(i) && items[i].isActive()) {
                n++;
            }
        }
        return n;
    }

    public final byte rankOf(ActorBase actor) {
        // With 5 seats, 5 / 2 = 2, so indexes 0 and 1 give 0 and the rest give 1; an unseated
        // actor (-1) also gives 0.
        if (indexOf(actor) < playerCount / 2) {
            return 0;
        }
        return 1;
    }

    // Finishing place of the local seat: the number of other seats still holding chips.
    public final byte pickValue() {
        byte place = 0;
        for (int i = 0; i < playerCount; i++) {
            // Seats with no chips left are not counted, so the result is 0 once every other seat
            // is out of chips.
            if (i != getLocalSeat() && items[i].energy > 0) {
                place++;
            }
        }
        return place;
    }

    public final void placeItem(byte index, int delay, OpponentEntry entry) {
        // The same value becomes the seat's chips now and is kept in delays, which clearAll uses
        // to restore the stacks.
        items[index].attachSlot(entry);
        items[index].setEnergy(delay);
        setDelayAt(index, delay);
    }

    public final void setDelayAt(byte index, int delay) {
        delays[index] = delay;
    }

    public final void setValueAt(int index, int amount) {
        // The amount counts toward this street (bets, which prepareRound clears) and toward the
        // hand (totals, which resolveRound splits into pots).
        bets[index] += amount;
        totals[index] += amount;
    }

    public final int amountOf(byte index) {
        return bets[index];
    }

    public final int requiredAmount() {
        // Highest bet of the current street; 0 just after prepareRound or while no seat has bet.
        int max = 0;
        for (int i = 0; i < playerCount; i++) {
            if (bets[i] > max) {
                max = bets[i];
            }
        }
        return max;
    }

    // Chips in the middle: the pots and the bets of the street.
    public final int getPot() {
        int sum = 0;
        for (int i = 0; i < playerCount; i++) {
            sum += totals[i];
        }
        return sum;
    }

    public final void prepareRound() {
        // Only the street bets are cleared; totals keep counting toward the pots.
        for (int i = 0; i < playerCount; i++) {
            bets[i] = 0;
            items[i].clearProgress();
        }
    }

    public final ActorBase resolveNext(ActorBase start) {
        return next(start);
    }

    public final void discardTop() {
        // Stops at playerCount - 1, the highest pot index there can be.
        if (currentIndex < playerCount - 1) {
            currentIndex++;
        }
    }

    public final ActorBase peekTop() {
        // Returns the winner with the lowest seat index in the last pot built.
        if (round == 0) {
            return null;
        }
        for (int i = 0; i < playerCount; i++) {
            if (winners[round - 1][i]) {
                return items[i];
            }
        }
        return null;
    }

    private boolean inHand(int index) {
        // Seats with status 0 or 2 take no part in the split; every other status counts as in the
        // hand.
        return items[index].status != 0 && items[index].status != 2;
    }

    // Splits the chips put in so far into the main pot and the side pots, each capped by an all-in.
    public final void resolveRound() {
        // Example: three seats in the hand put in 100, 300 and 300, and the first is all-in. The
        // first pass picks cap 100, a pot of 3 × 100 = 300 open to all three. The next pass picks
        // 300, since no seat in the hand is above it, a pot of 2 × 200 = 400 for the other two.
        // After that no cap is left and the loop ends with round 2.
        round = 0;
        int low = 0;
        while (true) {
            int cap = -1;
            for (int i = 0; i < playerCount; i++) {
                // A cap is the smallest total above the current level among seats in the hand that
                // are all-in (status 4) or that no seat in the hand tops.
                if (inHand(i) && totals[i] > low && (cap == -1 || totals[i] < cap)
                        && (items[i].status == 4 || !hasLiveAbove(totals[i]))) {
                    cap = totals[i];
                }
            }
            // With no cap left, chips above the level can only belong to seats out of the hand;
            // they are added to the last pot, or to nothing if no pot was built.
            if (cap == -1) {
                int max = low;
                for (int i = 0; i < playerCount; i++) {
                    if (totals[i] > max) {
                        max = totals[i];
                    }
                }
                if (max > low && round > 0) {
                    for (int i = 0; i < playerCount; i++) {
                        pots[round - 1] += clip(totals[i], low, max);
                    }
                }
                break;
            }
            int amount = 0;
            for (int i = 0; i < playerCount; i++) {
                amount += clip(totals[i], low, cap);
                // A seat can win this pot when it is in the hand and its total reaches the cap.
                eligible[round][i] = inHand(i) && totals[i] >= cap;
                winners[round][i] = false;
            }
            pots[round] = amount;
            round++;
            low = cap;
        }
        // Clears pot entries left over from an earlier, larger split.
        for (int p = round; p < playerCount; p++) {
            pots[p] = 0;
        }
        // Keeps currentIndex inside the pots just built.
        if (currentIndex > round - 1 && round > 0) {
            currentIndex = round - 1;
        }
    }

    private boolean hasLiveAbove(int amount) {
        for (int i = 0; i < playerCount; i++) {
            if (inHand(i) && totals[i] > amount) {
                return true;
            }
        }
        return false;
    }

    /**
     * The part of value between low and high: with low 100 and high 300, a value of 50 gives 0,
     * 250 gives 150 and 400 gives 200.
     */
    private static int clip(int value, int low, int high) {
        if (value <= low) {
            return 0;
        }
        if (value >= high) {
            return high - low;
        }
        return value - low;
    }

    // Finds the winners of every pot from the hand ranks and pays them; odd chips go to the
    // first winners after the button.
    public final void settleHand() {
        resolveRound();
        // The seat of BattleState.current2().start; payment order begins with the seat after it.
        int button = indexOf(BattleState.current2().start);
        for (int p = 0; p < round; p++) {
            int best = 0;
            int count = 0;
            for (int i = 0; i < playerCount; i++) {
                winners[p][i] = false;
                // A compareNibbles result above 0 means a stronger hand, so best ends as the top
                // rank among the pot's eligible seats and count as the number of seats holding it.
                if (eligible[p][i] && (count == 0
                        || NibbleCodec.compareNibbles(items[i].checksum, best) > 0)) {
                    best = items[i].checksum;
                    count = 1;
                } else if (eligible[p][i] && NibbleCodec.compareNibbles(items[i].checksum, best) == 0) {
                    count++;
                }
            }
            // A pot with no eligible seat pays no one.
            if (count == 0) {
                continue;
            }
            // Example: a pot of 305 shared by 3 gives share 101 and odd 2, so the first two
            // winners after the button get 102 and the third gets 101.
            int share = pots[p] / count;
            int odd = pots[p] - share * count;
            // k runs from 1 to playerCount, so the button seat itself comes last in the order.
            for (int k = 1; k <= playerCount; k++) {
                int i = (button + k) % playerCount;
                if (eligible[p][i] && NibbleCodec.compareNibbles(items[i].checksum, best) == 0) {
                    winners[p][i] = true;
                    int gain = share;
                    if (odd > 0) {
                        gain++;
                        odd--;
                    }
                    items[i].gainEnergy(gain);
                }
            }
        }
        // All chips have been paid, so bets and totals restart at 0; pots, eligible and winners
        // are kept and can still be read through scoreAt, collect, fillActors and putActors.
        for (int i = 0; i < playerCount; i++) {
            totals[i] = 0;
            bets[i] = 0;
        }
    }

    public final int scoreAt(int pot) {
        return pots[pot];
    }

    /**
     * An index at or above round reads rows that the last split did not set.
     */
    public final void collect(ObjectList list, int pot) {
        for (int i = 0; i < playerCount; i++) {
            if (eligible[pot][i]) {
                list.addItem(items[i]);
            }
        }
    }

    public final void fillActors(ObjectList list, int pot) {
        for (int i = 0; i < playerCount; i++) {
            if (winners[pot][i]) {
                list.addItem(items[i]);
            }
        }
    }

    // Adds to the list every seat that won one of the pots 0..last.
    public final void putActors(ObjectList list, int last) {
        // Stops at round, and the indexOfItem check keeps a seat that won several pots from being
        // added twice.
        for (int p = 0; p <= last && p < round; p++) {
            for (int i = 0; i < playerCount; i++) {
                if (winners[p][i] && list.indexOfItem(items[i]) < 0) {
                    list.addItem(items[i]);
                }
            }
        }
    }

    /**
     * Clears the hand but leaves delays and the eligible and winners tables as they are.
     */
    public void reset() {
        for (int i = 0; i < playerCount; i++) {
            items[i].reset();
            bets[i] = 0;
            totals[i] = 0;
            pots[i] = 0;
        }
        round = 0;
        currentIndex = 0;
    }

    // New match: every seat starts with the stack set for it (delays), an empty seat with none.
    public final void clearAll() {
        for (int i = 0; i < playerCount; i++) {
            items[i].setEnergy(delays[i]);
        }
        reset();
    }

    /**
     * Every other method reads items, so after this the board can no longer be used.
     */
    public final void dispose() {
        for (int i = 0; i < playerCount; i++) {
            if (items[i] != null) {
                items[i].dispose();
                items[i] = null;
            }
        }
        items = null;
    }

    /**
     * Reads exactly what writeBoard writes, in the same order: each seat's state and four ints,
     * then round and currentIndex as single bytes, then both tables row by row.
     */
    public void readBoard(PacketBuffer buffer) {
        for (int i = 0; i < playerCount; i++) {
            items[i].readState(buffer);
            bets[i] = buffer.readInt();
            totals[i] = buffer.readInt();
            delays[i] = buffer.readInt();
            pots[i] = buffer.readInt();
        }
        round = buffer.readByte();
        currentIndex = buffer.readByte();
        for (int p = 0; p < playerCount; p++) {
            for (int i = 0; i < playerCount; i++) {
                eligible[p][i] = buffer.readBool();
                winners[p][i] = buffer.readBool();
            }
        }
    }

    public void writeBoard(PacketBuffer buffer) {
        for (int i = 0; i < playerCount; i++) {
            items[i].writeState(buffer);
            buffer.putInt(bets[i]);
            buffer.putInt(totals[i]);
            buffer.putInt(delays[i]);
            buffer.putInt(pots[i]);
        }
        buffer.putByte((byte) round);
        buffer.putByte((byte) currentIndex);
        for (int p = 0; p < playerCount; p++) {
            for (int i = 0; i < playerCount; i++) {
                buffer.putBool(eligible[p][i]);
                buffer.putBool(winners[p][i]);
            }
        }
    }
}
