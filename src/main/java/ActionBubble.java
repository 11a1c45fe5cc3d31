/**
 * Shows a timed popup whose content depends on mode: modes 7, 6 and 8 each fill card and frame
 * slots from a cached element tree, set a countdown, and position a shared sprite by a rank read
 * from the board. onPrepare picks the builder, and setupCards, showChips and applyBetState are the
 * shared steps. Each step that needs the bundle element obtains it and releases it before
 * returning. The builders read primaryHandle.node, which onExpire assigns. deactivate and release
 * undo the card attachments through clearCards, and restart and deactivate toggle the shared
 * sprite only for the three handled modes.
 */
public final class ActionBubble extends TimedPopup
{
    public ParagraphLayout primaryCard;
    public Frame secondaryCard;

    public final void onExpire()
    {
        primaryHandle = ElementCache.obtainElement(0x138027);
    }

    public final void applyFrame(int frameIndex)
    {
        // Passes a fixed frame index of 5 to the superclass, whatever index the caller asks for.
        super.applyFrame(5);
    }

    public final void release()
    {
        // Cards are detached first; clearCards nulls both fields, so a later deactivate or release
        // finds nothing left to undo.
        clearCards();
        super.release();
    }

    public ActionBubble(Session session, SoftKey frameSlot, SoftKey elapsedSlot, byte loopMode)
    {
        super(session, frameSlot, elapsedSlot, loopMode);
    }

    public final void onPrepare()
    {
        // Modes other than 6, 7 and 8 build nothing here, leaving the card fields as they were.
        switch(mode)
        {
        case 7:
            showResults();
            break;

        case 8:
            showBetting();
            break;

        case 6:
            showDealer();
            break;
        }
    }

    /**
     * Empties the primary card's text and unhooks the secondary card from its owner, then nulls
     * each field so a second call does nothing.
     */
    private void clearCards()
    {
        if(primaryCard != null)
        {
            primaryCard.setText(new ShortString());
            primaryCard = null;
        }
        if(secondaryCard != null)
        {
            secondaryCard.setOwner(null);
            secondaryCard = null;
        }
    }

    public final void deactivate()
    {
        // Only the modes that onPrepare builds touch the shared sprite and the cards.
        if(mode == 7 || mode == 6 || mode == 8)
        {
            setVisible(false);
            clearCards();
        }
        super.deactivate();
    }

    public final void restart()
    {
        if(mode == 7 || mode == 6 || mode == 8)
            setVisible(true);
        super.restart();
    }

    private void showResults()
    {
        HoldemGame game = HoldemGame.getInstance2();
        countdownB = 1500;
        setupCards(0, 5, 6);
        byte rank = resources.board.rankOf(resources.head);
        // Heads-up play adds 2 before the test, so a raw rank of 0 becomes 2 and picks code T,
        // while a raw rank of 1 becomes 3 and picks code S.
        if(game.getCharacterStats().isHeadsUp())
            rank += 2;
        int code;
        if(rank == 1 || rank == 2)
            code = ResourceIds.getCodeT();
        else
            code = ResourceIds.getCodeS();
        // Only the vertical position changes; the screen keeps its current x.
        screen.setPosition(screen.posX, (short)code);
        applyBetState(rank);
    }

    private void showDealer()
    {
        Deserializer deserializer = primaryHandle.node;
        CacheSlot cacheslot = ElementCache.obtainElement(0xf801f);
        Frame frame1 = Frame.cast(deserializer.getSlot(8));
        // The secondary card comes from slot 9 and is parented to the frame in slot 8; clearCards
        // later detaches it.
        secondaryCard = Frame.cast(deserializer.getSlot(9));
        secondaryCard.setOwner(frame1);
        countdownB = 1958;
        ElementCache.releaseElement(cacheslot);
        // Slots 7, 10 and 12 supply the screen frame, the action label card and the amount layout,
        // in that order.
        setupCards(7, 10, 12);
        byte rank = resources.board.rankOf(resources.head);
        showChips(rank);
        HoldemGame.getInstance2().getSoundController().play(175);
    }

    private void showBetting()
    {
        countdownB = 1500;
        Deserializer deserializer = primaryHandle.node;
        // screen must be set here before showChips, which repositions it.
        screen = Frame.cast(deserializer.getSlot(7));
        Frame frame1 = Frame.cast(deserializer.getSlot(8));
        // The card from slot 13 is parented to the frame in slot 8 and given the text stored in
        // slot 14; it must be assigned before centerOn reads its size.
        primaryCard = ParagraphLayout.cast2(deserializer.getSlot(13));
        primaryCard.setOwner(frame1);
        // The rank here comes from resources.peekSlot(), not from resources.head as in the other
        // two builders.
        byte rank = resources.board.rankOf(resources.peekSlot());
        ShortString shortstring = ShortString.of(deserializer.getSlot(14));
        primaryCard.setText(shortstring);
        showChips(rank);
        centerOn(frame1);
    }

    /**
     * Fills the screen, the label card and the amount layout from the three given slots of
     * primaryHandle.node. The label text comes from the bundle at slot 33 plus the current
     * record's type, so type 2 reads slot 35.
     */
    private void setupCards(int framePool, int tablePool, int infoPool)
    {
        Deserializer deserializer = primaryHandle.node;
        CacheSlot cacheSlot = ElementCache.obtainElement(0xf801f);
        Deserializer bundleDeserializer = cacheSlot.node;
        ActionRecord playerRec = resources.head.getCurrent();
        screen = Frame.cast(deserializer.getSlot(framePool));
        primaryCard = ParagraphLayout.cast2(deserializer.getSlot(tablePool));
        byte actionCode = playerRec.type;
        ShortString actionLabel = ShortString.of(bundleDeserializer.getSlot(33 + actionCode));
        primaryCard.setText(actionLabel);
        ParagraphLayout labelTextLayout = ParagraphLayout.cast2(deserializer.getSlot(infoPool));
        // Types 0 and 1 show an empty amount; any other type shows playerRec.value, so type 3 with
        // value 200 shows 200.
        if(actionCode != 0 && actionCode != 1)
        {
            labelTextLayout.setText(new ShortString(playerRec.value));
        }
        else
        {
            labelTextLayout.setText(new ShortString());
        }
        // The bundle is released only after its label string has been read.
        ElementCache.releaseElement(cacheSlot);
    }

    private void showChips(byte infoLevel)
    {
        HoldemGame game = HoldemGame.getInstance2();
        // Without heads-up, level 1 or 2 selects code F. With heads-up, a raw 0 becomes 2 and
        // still selects F, while a raw 1 becomes 3 and selects E.
        if(game.getCharacterStats().isHeadsUp())
            infoLevel += 2;
        int code;
        if(infoLevel == 1 || infoLevel == 2)
            code = ResourceIds.getCodeF();
        else
            code = ResourceIds.getCodeE();
        screen.setPosition(screen.posX, (short)code);
        // The adjusted level, not the raw rank, is passed on.
        applyBetState(infoLevel);
    }

    private void applyBetState(byte infoLevel)
    {
        CacheSlot cacheslot = ElementCache.obtainElement(0xf801f);
        ImageWidget flaggedsprite = ImageWidget.castFlagged(cacheslot.node.getSlot(165));
        boolean flag = false;
        boolean flag1 = false;
        short word0 = 0;
        // Levels map as follows: 0 shows the sprite at code G; 1 hides it at code U; 2 freezes and
        // hides it at code U; 3 freezes it and places it at code G. Any other level leaves it
        // unfrozen, shown and at y 0.
        if(infoLevel == 2 || infoLevel == 3)
            flag = true;
        if(infoLevel == 2 || infoLevel == 1)
        {
            flag1 = true;
            word0 = (short)ResourceIds.getCodeU();
        }
        if(infoLevel == 0 || infoLevel == 3)
            word0 = (short)ResourceIds.getCodeG();
        flaggedsprite.setFrozen(flag);
        flaggedsprite.setHidden(flag1);
        flaggedsprite.setPosition(flaggedsprite.posX, word0);
        ElementCache.releaseElement(cacheslot);
    }

    private void setVisible(boolean flag)
    {
        CacheSlot cacheslot = ElementCache.obtainElement(0xf801f);
        Deserializer deserializer = cacheslot.node;
        Widget3 widget3 = ImageWidget.castFlagged(deserializer.getSlot(165));
        // When showing, this popup and its screen move under the sprite's owner, their position is
        // synced and the sprite is raised; when hiding, only the visibility flag changes.
        if(flag)
        {
            attachTo(widget3.owner);
            screen.setOwner(widget3.owner);
            syncPosition();
            widget3.raise();
        }
        widget3.setVisibleFlag(flag);
        ElementCache.releaseElement(cacheslot);
    }

    private void centerOn(Frame frame1)
    {
        // Integer halves center the card in the frame: a 100-wide frame and a 40-wide card give x
        // 30, and a card wider than the frame gives a negative offset.
        int i = (frame1.sizeW - primaryCard.sizeW) / 2;
        int j = (frame1.sizeH - primaryCard.sizeH) / 2;
        primaryCard.setPosition((short)i, (short)j);
    }
}
