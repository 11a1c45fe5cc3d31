/**
 * Holds the state of one betting round over the seats of a Board: seat references, counters, a
 * list of marked seats and a table of seats indexed by the board's current index. load and save
 * use the same field order and turn each seat into a byte index through the Board. The marks list
 * is padded with zero bytes up to playerCount, so while marks holds no more than playerCount seats
 * the record length depends only on playerCount. allocate must run before load, reset, current or
 * setCurrent, because they index table; discard drops the table again. The other queries count
 * seats by status through Board, and pickNext and pickAndMark walk seats forward from the current
 * entry.
 */
public abstract class BettingRound {

    public boolean active;
    public ActorBase head;
    public ActorBase tail;
    public ActorBase spare;
    public ActorBase start;
    public ActorBase previous;
    public ActorBase last;
    public ObjectList marks;
    public int turn;
    public int bestRank;
    public int phase;
    public int level;
    public ActorBase table[] = null;
    public Board board;

    public BettingRound() {
        marks = new ObjectList();
    }

    /**
     * Reads fields in exactly the order save writes them. Changing one side without the other
     * shifts every later byte.
     */
    public void load(PacketBuffer stream) {
        active = stream.readBool();
        level = stream.readInt();
        head = board.slotAt(stream.readByte());
        previous = board.slotAt(stream.readByte());
        tail = board.slotAt(stream.readByte());
        spare = board.slotAt(stream.readByte());
        start = board.slotAt(stream.readByte());
        turn = stream.readInt();
        bestRank = stream.readInt();
        phase = stream.readInt();

        // The first byte is how many marks follow. Those seats replace the list's old contents.
        int entry = stream.readByte();
        marks.clearItems();
        for (int ndx = 0; ndx < entry; ndx++) {
            ActorBase ent = board.slotAt(stream.readByte());
            marks.addItem(ent);
        }
        // Skips the zero padding that save writes, so the table entries start at a fixed offset.
        // If the mark count is already at or above playerCount, nothing is skipped.
        int i = board.playerCount;
        for (; entry < i; entry++)
            stream.readByte();

        for (int ndx = 0; ndx < i; ndx++)
            table[ndx] = board.slotAt(stream.readByte());

        last = board.slotAt(stream.readByte());
    }

    public void save(PacketBuffer stream) {
        stream.putBool(active);
        stream.putInt(level);
        stream.putByte(board.indexOf(head));
        stream.putByte(board.indexOf(previous));
        stream.putByte(board.indexOf(tail));
        stream.putByte(board.indexOf(spare));
        stream.putByte(board.indexOf(start));
        stream.putInt(turn);
        stream.putInt(bestRank);
        stream.putInt(phase);
        // The count is cast to a byte, so it only round-trips while it fits in a byte.
        int entry = marks.itemCount();
        stream.putByte((byte) entry);
        for (int ndx = 0; ndx < entry; ndx++)
            stream.putByte(board.indexOf(marks.itemAt(ndx)));

        int i = board.playerCount;
        for (; entry < i; entry++)
            stream.putByte((byte) 0);

        for (int ndx = 0; ndx < i; ndx++)
            stream.putByte(board.indexOf(table == null ? null : table[ndx]));

        stream.putByte(board.indexOf(last));
    }

    public void allocate() {
        table = new ActorBase[board.playerCount];
    }

    public void reset() {
        int i = board.playerCount;
        for (int ndx = 0; ndx < i; ndx++)
            table[ndx] = null;

        last = null;
    }

    /**
     * Returns true when more than one seat has status 1. Otherwise only the first status-1 seat is
     * checked: it counts as a rival when its amount is below requiredAmount, for example 50
     * against 100. With no status-1 seat the result is false.
     */
    public final boolean hasRival() {
        boolean flag = false;
        if (board.countByStatus((byte) 1) > 1)
            flag = true;
        else {
            int i = board.playerCount;
            for (short j = 0; j < i; j++) {
                byte index = (byte) j;
                if (board.slotAt(index).status == 1) {
                    if (board.amountOf(index) < board.requiredAmount())
                        flag = true;
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * Stops at the second seat that is not inactive and returns false. Zero or one such seat gives
     * true.
     */
    public final boolean isSingle() {
        int cnt = 0;
        int i = board.playerCount;
        for (short j = 0; j < i; j = (short) (j + 1))
            if (!board.slotAt((byte) j).isInactive() && ++cnt > 1)
                return false;
        return true;
    }

    public final boolean isAlone() {
        // Example: with 6 seats, 3 of status 0 and 2 of status 2, 6 - 3 - 2 = 1, so the method
        // returns true.
        int i = board.countByStatus((byte) 0);
        int j = board.countByStatus((byte) 2);
        if (board.playerCount - i - j == 1)
            return true;
        return false;
    }

    public final int count() {
        return board.activeCount();
    }

    /**
     * Walks forward from the seat after head to the first seat with status 1. After a full lap it
     * stops at head and returns head, whatever head's status is.
     */
    public final ActorBase findForward() {
        ActorBase node = board.next(head);
        while (node.status != 1) {
            node = board.next(node);
            if (node == head)
                break;
        }
        return node;
    }

    /**
     * Mirror of findForward, walking with previous instead of next.
     */
    public final ActorBase findBackward() {
        ActorBase node = board.previous(head);
        while (node.status != 1) {
            node = board.previous(node);
            if (node == head)
                break;
        }
        return node;
    }

    /**
     * Starts at the current table entry, or at the seat after start when that entry is empty. It
     * advances at most playerCount times past seats that are outside the set collected for the
     * previous round or that have status 3 or 5. It returns null when no seat qualifies.
     */
    public final ActorBase pickNext() {
        ActorBase node = current();
        if (node == null)
            node = board.next(start);
        boolean flag = false;
        ObjectList set = new ObjectList();
        board.collect(set, board.round - 1);
        int i = board.playerCount;
        for (int j = 0; j < i; j++) {
            if (set.indexOfItem(node) < 0 || node.status == 3 || node.status == 5) {
                node = board.next(node);
            } else {
                flag = true;
                break;
            }
        }

        if (!flag)
            node = null;
        set.clearItems();
        return node;
    }

    public final ActorBase current() {
        return table[board.currentIndex];
    }

    public final void setCurrent(ActorBase node) {
        table[board.currentIndex] = node;
    }

    /**
     * A positive compareNibbles result for bestRank against the seat's checksum sets mode 3. Any
     * other result sets mode 5 and makes that checksum the new bestRank, so later calls compare
     * against it.
     */
    public final ActorBase pickAndMark() {
        ActorBase node = pickNext();
        if (node != null)
            if (NibbleCodec.compareNibbles(bestRank, node.checksum) > 0) {
                node.setMode((byte) 3);
            } else {
                node.setMode((byte) 5);
                bestRank = node.checksum;
            }
        return node;
    }

    public final boolean hasCurrent() {
        ActorBase node = current();
        if (node != null)
            return true;
        return false;
    }

    /**
     * The seat is found by walking this round's board, but its index is looked up in the layout
     * passed in.
     */
    public final int rank(Board layout) {
        ActorBase node = start;
        // skip two seats, ignoring those with status 0
        for (int i = 0; i < 2; i++) {
            node = board.next(node);
            while (node.status == 0)
                node = board.next(node);
        }

        return layout.indexOf(node);
    }

    /**
     * Example: 3 active seats with 2 at status 4 leave 3 - 2 = 1, which gives true. Having no seat
     * at status 4 always gives false.
     */
    public final boolean canAdvance() {
        int finished = board.countByStatus((byte) 4);
        int i = count();
        if (finished >= 1 && i - finished <= 1)
            return true;
        return false;
    }

    /**
     * After this, save still writes the table slots as null, but allocate is needed again before
     * load, reset or current.
     */
    public void discard() {
        table = null;
        marks.clearItems();
    }

    /**
     * Keeps the former head in previous, which save and load also carry.
     */
    public final void setHead(ActorBase node) {
        previous = head;
        head = node;
    }
}
