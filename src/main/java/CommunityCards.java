/**
 * The row of the five community cards on the table.
 * Shows none, the flop, the turn or the river.
 */
public final class CommunityCards
{
    public CardView[] channels = null;

    /**
     * Shows the cards dealt so far.
     *
     * @param state 0 none, 2 the flop, 3 the turn, 4 the river
     */
    public void setState(final byte state)
    {
        // States 3 and 4 touch only the later cards. They rely on the previous state having shown
        // the earlier ones. State 1 and any other value do nothing.
        switch(state)
        {
            case 0:
                for(int i = 0; i < 5; i++)
                    this.channels[i].setPanelVisible(false);
                break;
            case 2:
                for(int i = 0; i < 5; i++)
                    this.channels[i].setPanelVisible(i <= 2);
                break;
            case 3:
                this.channels[3].setPanelVisible(true);
                this.channels[4].setPanelVisible(false);
                break;
            case 4:
                this.channels[4].setPanelVisible(true);
                break;
        }
    }

    /**
     * Creates the row with 5 empty card views.
     */
    public CommunityCards()
    {
        channels = new CardView[5];
        for(int i = 0; i < 5; i++)
            channels[i] = null;
    }

    /**
     * Apply channels to bank based on player state.
     */
    public void applyChannels()
    {
        // Every card is hidden first, so only the first cursor cards end up visible, each showing
        // its board value.
        setState((byte) 0);

        final HoldemBoard puzzle = HoldemBoard.current();
        final byte[] pips = puzzle.values;

        for(int i = 0; i < puzzle.cursor; i++)
        {
            setChannelValue((byte) i, pips[i]);
            channels[i].setPanelVisible(true);
        }
    }

    /**
     * Creates the card views from the table layout.
     */
    public void createChannels()
    {
        final CacheSlot cacheSlot = ElementCache.obtainElement(1015839);
        final Deserializer container = cacheSlot.node;
        container.getSlot(123);

        // The views are built only once, in slots 63, 67, 71, 75 and 79. A second call changes
        // nothing while channels[0] is set.
        if(this.channels[0] == null)
            for(int i = 0; i < 5; i++)
                this.channels[i] = new CardView(container, 63 + i * 4);

        ElementCache.releaseElement(cacheSlot);
    }

    /**
     * Releases the card views.
     */
    public void clearChannels()
    {
         for(int i = 0; i < 5; i++)
            if (null != channels[i]) channels[i] = null;

         // Every other method indexes channels, so none of them may be called after this.
         channels = null;
    }

    /**
     * Gives every card view its rank and suit images.
     */
    public void applyRanges(final Tile first, final Tile second, final Tile third)
    {
        for(int i = 0; i < 5; i++)
            applyRange(first, second, third, i);
    }

    private void applyRange(final Tile first, final Tile second, final Tile third, final int index)
    {
        channels[index].attach(first, second, third);
    }

    /**
     * Sets the card shown by one card view.
     */
    public void setChannelValue(final byte index, final byte value)
    {
        channels[index].setMode(value);
    }
}
