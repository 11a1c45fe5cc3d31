/**
 * Saves and loads game data.
 * Handles serialization and cache slot coordination.
 */
public final class MatchManager
{
    public CharacterStats holder;
    public BattleState store;
    public TableStateMachine bank;
    /**
     * True after startNewMatch or load; false after write or release.
     */
    public boolean pending;

    /**
     * Creates MatchManager with reference to player's character stats.
     * @param holder Player character stats to save/load
     */
    public MatchManager(final CharacterStats holder)
    {
        this.holder = holder;
    }

    /** Saves data to slot. */
    public void startNewMatch()
    {
        HoldemGame.getInstance2().getWallet().clearPending();

        // reinit releases any previous bank and store before making new ones, so it can be called
        // again safely.
        reinit();
        refresh();
        // A new match scores the turn before allocating the store, whereas load allocates the
        // store and then reads saved data into it.
        this.store.allocate();

        // Sets the flag on the default slot's state; clearSlot clears it again.
        HoldemGame.getInstance2().getSaveStore().getSlotState(CharacterStats.getDefaultValue()).setFlag(true);
        this.pending = true;
    }

    /** Loads data from slot. */
    public void load()
    {
        // Reads in the order that write stores: the mode byte, the tier byte, then the store's
        // data and the bank's data.
        final PacketBuffer pb = HoldemGame.getInstance2().getSaveStore().getSlotState(CharacterStats.getDefaultValue());

        this.holder.mode = pb.readByte();
        this.holder.tier = pb.readByte();

        reinit();
        this.store.allocate();
        this.store.load(pb);
        this.bank.load(pb);
        this.pending = true;
    }

    /**
     * Writes save data to cache slot.
     */
    public void write()
    {
        HoldemGame.getInstance2().getSaveStore().activate(2);

        // Writes go to peekSlotState while load reads getSlotState; the buffer is flagged only
        // after every put.
        final PacketBuffer pb = HoldemGame.getInstance2().getSaveStore().peekSlotState(CharacterStats.getDefaultValue());

        pb.putByte((byte) this.holder.mode);
        pb.putByte((byte) this.holder.tier);

        this.store.save(pb);
        this.bank.save(pb);

        pb.setFlag(true);
        this.pending = false;
    }

    /** Clears slot. */
    public void clearSlot()
    {
        final SaveStore timer = HoldemGame.getInstance2().getSaveStore();
        final int slot = CharacterStats.getDefaultValue();

        // Both slot states lose their flag, and the peeked one is also marked dirty.
        timer.getSlotState(slot).setFlag(false);
        timer.peekSlotState(slot).setFlag(false);
        timer.peekSlotState(slot).markDirty();
    }

    private void release()
    {
        this.pending = false;

        // These null checks let release run before anything exists, as on the first reinit.
        if(null != this.bank)
        {
            bank.releaseViews();
            bank = null;
        }
        if(null != this.store)
        {
            this.store.discard();
            this.store = null;
        }
    }

    private void reinit()
    {
        release();

        this.bank = new TableStateMachine();
        this.store = new BattleState();
        this.store.tickTimer();
        // The fresh store is saved once, after tickTimer, into a new buffer that is not kept.
        this.store.save(Board.newBuffer());
        this.bank.createStates();
    }

    private void refresh()
    {
        this.store.scoreTurn();
    }
}
