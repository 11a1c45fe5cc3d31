public abstract class GameEntity {

    public boolean active;
    public Player head;
    public Player tail;
    public Player spare;
    public Player start;
    public Player previous;
    public Player last;
    public ObjectList marks;
    public int turn;
    public int bestRank;
    public int phase;
    public int level;
    public Player table[] = null;
    public Board board;

    public GameEntity() {
        marks = new ObjectList();
    }

    public void load(RecordStream stream) {
        active = stream.readBoolean();
        level = stream.readInt();
        head = board.playerAt(stream.readByte());
        previous = board.playerAt(stream.readByte());
        tail = board.playerAt(stream.readByte());
        spare = board.playerAt(stream.readByte());
        start = board.playerAt(stream.readByte());
        turn = stream.readInt();
        bestRank = stream.readInt();
        phase = stream.readInt();

        int entry = stream.readByte();
        marks.clear();
        for (int ndx = 0; ndx < entry; ndx++) {
            Player ent = board.playerAt(stream.readByte());
            marks.add(ent);
        }
        int i = board.playerCount;
        for (; entry < i; entry++)
            stream.readByte();

        for (int ndx = 0; ndx < i; ndx++)
            table[ndx] = board.playerAt(stream.readByte());

        last = board.playerAt(stream.readByte());
    }

    public void save(RecordStream stream) {
        stream.writeBoolean(active);
        stream.writeInt(level);
        stream.writeByte(board.indexOf(head));
        stream.writeByte(board.indexOf(previous));
        stream.writeByte(board.indexOf(tail));
        stream.writeByte(board.indexOf(spare));
        stream.writeByte(board.indexOf(start));
        stream.writeInt(turn);
        stream.writeInt(bestRank);
        stream.writeInt(phase);
        int entry = marks.size();
        stream.writeByte((byte) entry);
        for (int ndx = 0; ndx < entry; ndx++)
            stream.writeByte(board.indexOf(marks.get(ndx)));

        int i = board.playerCount;
        for (; entry < i; entry++)
            stream.writeByte((byte) 0);

        for (int ndx = 0; ndx < i; ndx++)
            stream.writeByte(board.indexOf(table[ndx]));

        stream.writeByte(board.indexOf(last));
    }

    public void allocate() {
        table = new Player[board.playerCount];
    }

    public void reset() {
        int i = board.playerCount;
        for (int ndx = 0; ndx < i; ndx++)
            table[ndx] = null;

        last = null;
    }

    public final boolean hasRival() {
        boolean flag = false;
        if (board.countByStatus((byte) 1) > 1)
            flag = true;
        else {
            int i = board.playerCount;
            for (short j = 0; j < i; j++) {
                byte index = (byte) j;
                if (board.playerAt(index).status == 1) {
                    if (board.amountOf(index) < board.requiredAmount())
                        flag = true;
                    return flag;
                }
            }
        }
        return flag;
    }

    public final boolean isSingle() {
        int cnt = 0;
        int i = board.playerCount;
        for (short j = 0; j < i; j = (short) (j + 1))
            if (!board.playerAt((byte) j).isOut() && ++cnt > 1)
                return false;
        return true;
    }

    public final boolean isAlone() {
        int i = board.countByStatus((byte) 0);
        int j = board.countByStatus((byte) 2);
        if (board.playerCount - i - j == 1)
            return true;
        return false;
    }

    public final int count() {
        return board.activeCount();
    }

    public final Player findForward() {
        Player node = board.next(head);
        while (node.status != 1) {
            node = board.next(node);
            if (node == head)
                break;
        }
        return node;
    }

    public final Player findBackward() {
        Player node = board.previous(head);
        while (node.status != 1) {
            node = board.previous(node);
            if (node == head)
                break;
        }
        return node;
    }

    public final Player pickNext() {
        Player node = current();
        if (node == null)
            node = board.next(start);
        boolean flag = false;
        ObjectList set = new ObjectList();
        board.collect(set, board.round - 1);
        int i = board.playerCount;
        for (int j = 0; j < i; j++) {
            if (set.indexOf(node) < 0 || node.status == 3 || node.status == 5) {
                node = board.next(node);
            } else {
                flag = true;
                break;
            }
        }

        if (!flag)
            node = null;
        set.clear();
        return node;
    }

    public final Player current() {
        return table[board.currentIndex];
    }

    public final void setCurrent(Player node) {
        table[board.currentIndex] = node;
    }

    public final Player pickAndMark() {
        Player node = pickNext();
        if (node != null)
            if (RankUtil.compare(bestRank, node.checksum) > 0) {
                node.setStatus((byte) 3);
            } else {
                node.setStatus((byte) 5);
                bestRank = node.checksum;
            }
        return node;
    }

    public final boolean hasCurrent() {
        Player node = current();
        if (node != null)
            return true;
        return false;
    }

    public final int rank(Layout layout) {
        Player node = start;
        // skip two seats, ignoring those with status 0
        for (int i = 0; i < 2; i++) {
            node = board.next(node);
            while (node.status == 0)
                node = board.next(node);
        }

        return layout.positionOf((BasePlayer) node);
    }

    public final boolean canAdvance() {
        int finished = board.countByStatus((byte) 4);
        int i = count();
        if (finished >= 1 && i - finished <= 1)
            return true;
        return false;
    }

    public void discard() {
        table = null;
        marks.clear();
    }

    public final void setHead(Player node) {
        previous = head;
        head = node;
    }
}
