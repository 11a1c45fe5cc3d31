/**
 * Holds one opponent's cost, item id and board slot type, where -1 means not placed. The packet
 * form is three ints in the order cost, item id, slot type, read and written in the same order.
 */
public final class OpponentEntry {
    public int slotType;
    public int itemId;
    public int cost;
    private OpponentEntry(int cost, int itemId, int slotType) {
        this.cost = cost;
        this.itemId = itemId;
        this.slotType = slotType;
    }

    public OpponentEntry(int cost, int itemId) {
        this(cost, itemId, -1);
    }

    public OpponentEntry(PacketBuffer buffer) {
        cost = buffer.readInt();
        itemId = buffer.readInt();
        slotType = buffer.readInt();
    }

    public final void write(PacketBuffer buffer) {
        buffer.putInt(cost);
        buffer.putInt(itemId);
        buffer.putInt(slotType);
    }

}
