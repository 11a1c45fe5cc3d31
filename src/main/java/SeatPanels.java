/**
 * Keeps one SeatPanel per board seat for a hand of hold'em. initChannels must run first: it sizes
 * the array from the player count, gives the local seat a LocalSeatPanel and every other seat an
 * OpponentSeatPanel, and loads a shared text and two fonts from a cache element. updateChannels
 * brings every panel in line with the match phase and battle state by sending numbered commands
 * through handleCommand. The lock and message helpers pass text and font choices to
 * OpponentSeatPanel.setMessage. Loops built on lastIndex stop before the last channel.
 */
public final class SeatPanels
{
    public SeatPanels() 
    {
        // -1 marks the panels as not built; count-based loops then run zero times.
        channelCount = -1;
    }

    private boolean isChannelLocked(byte watcherIdx) {
        return ((OpponentSeatPanel)channels[watcherIdx]).active2;
    }

    /**
     * Sends command 0 only when forced, busy and focused, and sends nothing when forced and busy
     * but not focused. Every other case sends 4. Through setFlagged, focused is false, so the
     * result is either nothing or 4.
     */
    private void dispatchChannel(boolean isBusy, byte watcherIdx, boolean forced, boolean focused) { if(forced && isBusy) {
          if(focused) {
              channelAt(watcherIdx).handleCommand((byte)0, false);
          }
      }else {
          channelAt(watcherIdx).handleCommand((byte)4, false);
        }
    }

    private void resetChannel(byte watcherIdx)
    {
        // Unlike finishChannel, which uses pauseNow, this uses pauseSoon before showing the panel.
        channelAt(watcherIdx).pauseSoon();
        channelAt(watcherIdx).showPanel();
    }

    private void applyChannel(byte watcherIdx, boolean isLocked) {
        applyChannelAt(watcherIdx, isLocked, -1);
    }

    private void applyChannelAt(byte watcherIdx, boolean isLocked, int balance) {
        applyChannelWith(watcherIdx, isLocked, balance, false);
    }

    /**
     * Text is set only when the seat is locked with a negative balance, and the default font only
     * when it is locked and forFolded. Otherwise the pending font is used. Example: locked with -1
     * gives stateStore with pendingStore; locked with 500 and forFolded gives no text with
     * defaultStore.
     */
    public void applyChannelWith(byte watcherIdx, boolean isLocked, int balance, boolean forFolded) {
        ShortString cellText = null;
        BitmapFont channelTex = pendingStore;

        if(isLocked) {
            if(balance < 0) {
                cellText = stateStore;
            }

            if(forFolded) {
                channelTex = defaultStore;
            }
        }

        ((OpponentSeatPanel)channels[watcherIdx]).setMessage(isLocked, balance, cellText, channelTex);
    }

    private void notifyOthers(boolean isLocked, byte watcherIdx, int balance)
    {
        // The seat data comes from the match manager's rules board.
        Board board = HoldemGame.getInstance2().getMatchManager().bank.rules;

        // Besides watcherIdx, the last channel is also skipped because the count comes from
        // lastIndex.
        int count = lastIndex();

        for(int i = 0; i < count; i++) {
            // setAll passes -1 here, so no seat is excluded.
            if(i != watcherIdx) {
                ActorBase part = board.slotAt((byte)i);
                if(!part.isInactive())
                {
                    // A negative balance means each seat shows its own energy instead.
                    if(balance >= 0) {
                        applyChannelWith((byte)i, isLocked, balance, false);
                    }else {
                        int res = part.energy;
                        applyChannelWith((byte)i, isLocked, res, false);
                    }
                }
            }
        }
    }

    // Channel count minus one; the loops using it stop before the last channel.
    private int lastIndex()
    {
        return channelCount - 1;
    }

    public void setChannelWith(byte watcherIdx, boolean isLocked, int balance, boolean forFolded) {
        applyChannelWith(watcherIdx, isLocked, balance, forFolded);
    }

    private void setAllExcept(boolean isLocked, byte watcherIdx)
    {
        notifyOthers(isLocked, watcherIdx, -1);
    }

    public void sendAction(byte watcherIdx, byte sequenceNum, ActionRecord actionData)
    {
        SeatPanel channel = channelAt(watcherIdx);
        channel.onEvent(sequenceNum, actionData);
    }

    public void sendIdle(byte watcherIdx)
    {
        SeatPanel channel = channelAt(watcherIdx);
        channel.handleCommand((byte)0, false);
    }

    public void resetAll()
    {
        // The count is read from the current BattleState, not from channelCount.
        int pos = (BattleState.current2()).board.playerCount;
        for(int i = 0; i < pos; i++) {
            resetChannel((byte)i);
        }
    }

    public void initChannels() 
    {
        // The loader is released at the end, after the three slots are read, so nothing may keep
        // using dyn afterwards.
        CacheSlot loader = ElementCache.obtainElement(1015839);
        Deserializer dyn = loader.node;
        byte localSeat = Board.getLocalSeat();
        BattleState battleData = BattleState.current2();
        channelCount = battleData.board.playerCount;
        channels = new SeatPanel[this.channelCount];

        // In heads-up, every opponent panel is built with 2 instead of its seat index.
        boolean isSpectatorMode = HoldemGame.getInstance2().getCharacterStats().isHeadsUp();

        for(int i = 0; i < channelCount; i++) {
            if(i == localSeat) {
                channels[i] = new LocalSeatPanel(localSeat);
            }else {
                if(isSpectatorMode) {
                    channels[i] = new OpponentSeatPanel((byte)2);
                }else {
                    channels[i] = new OpponentSeatPanel((byte)i);
                }
            }
            channels[i].setupLevel();
        }

        // These three slots supply the text and fonts that applyChannelWith picks between.
        stateStore = ShortString.of(dyn.getSlot(32));
        defaultStore = BitmapFont.cast(dyn.getSlot(167));
        pendingStore = BitmapFont.cast(dyn.getSlot(166));
        ElementCache.releaseElement(loader);
    }

    public void releaseChannels() 
    {
        // channelCount is left unchanged, so other methods must not run after this until
        // initChannels builds the array again.
        for(int i = 0; i < channelCount; i++) {
            if(channels[i] != null) {
                channels[i].clearRefs();
                channels[i] = null;
            }
        }

        channels = null;
    }

    public void updateChannels()
    {
        byte matchState = HoldemGame.getInstance2().getMatchManager().bank.getPhase();
        BattleState battle = BattleState.current2();
        Board board = battle.board;

        // In phases 0, 1, 2 and 10, the else branch sends command 4 to every panel, and phases 1
        // and 2 also start the start seat's panel.
        if(!(matchState == 2 || matchState == 1 || matchState == 0 || matchState == 10))
        {
            // The local panel shows the energy of the actor to act.
            primaryChannel().showResult(board.currentActor().energy);

            byte matchPhase3 = battle.handStage;
            // Stages below 10 are treated as a hand in progress. A battle that is not active marks
            // the start seat busy.
            if(matchPhase3 < 10)
            {
                if(!battle.active) {
                    startChannel(board.indexOf(battle.start));
                }

                // In stages 0 to 3, the main slot's panel is set not busy and the secondary slot's
                // panel busy.
                if(matchPhase3 >= 0 && matchPhase3 < 4) {
                    ActorBase mainActor = battle.mainSlot;
                    ActorBase secondActor = battle.secondarySlot;

                    byte mainIndex = board.indexOf(mainActor);
                    byte secondIndex = board.indexOf(secondActor);

                    channelAt(mainIndex).setBusy(false);
                    channelAt(secondIndex).setBusy(true);
                }

                // Walks from head up to and including the current actor. For example, with seats 0
                // to 3, head 1 and current 2, stop is 3 and seats 1 and 2 are visited. The
                // do-while always visits head. Actions of type -1 are skipped.
                ActorBase stop = board.next(battle.current());
                ActorBase cursor = battle.head;
                do {
                    byte i = board.indexOf(cursor);
                    ActionRecord action = cursor.getCurrent();
                    if(action.type != -1) {
                        sendAction(i, cursor.status, action);
                    }
                    cursor = board.next(cursor);
                }while(cursor != stop);
            }

            for(int i = 0; i < channelCount; i++) {
                byte actorIndex = (byte)i;
                ActorBase actor = board.slotAt(actorIndex);
                SeatPanel channel = channelAt(actorIndex);

                // Each seat gets one command: 4 if inactive, 0 if locked, 2 through sendPending if
                // not busy with status 3, and 1 otherwise.
                if(actor.isActive())
                {
                    byte[] extras = actor.extras;
                    channel.setPaneModes(extras[0], extras[1]);
                    if(actor.locked) {
                        channel.handleCommand((byte)0, true);
                    } else {
                        if(!(actor.isBusy()) && actor.status == 3) {
                            sendPending(actorIndex);
                        } else {
                            channel.handleCommand((byte)1, true);
                        }
                    }
                }
                else
                {
                    channel.handleCommand((byte)4, true);
                }
            }
        }else {
            for(int j = 0; j < channelCount; j++) {
                SeatPanel channel = channelAt((byte)j);
                channel.handleCommand((byte)4, true);
            }

            if(matchState == 1 || matchState == 2) {
                startChannel(board.indexOf(battle.start));
                return;
            }
        }
    }

    public void startChannel(byte watcherIdx)
    {
        SeatPanel channel = channelAt(watcherIdx);
        channel.startBusy();
    }

    public void pauseChannel(byte watcherIdx)
    {
        SeatPanel channel = channelAt(watcherIdx);
        channel.setActive(false);
    }

    public void disableChannel(byte watcherIdx)
    {
        SeatPanel channel = channelAt(watcherIdx);
        channel.setActive(false);
    }

    public void finishChannel(byte watcherIdx)
    {
        SeatPanel channel = channelAt(watcherIdx);
        // Uses pauseNow, where resetChannel uses pauseSoon.
        channel.pauseNow();
    }

    public void applyTable(TableStateMachine controller)
    {
        // The controller gets its back reference before the opponent panels refresh against it.
        controller.channelGroup = this;
        int pos = lastIndex();
        for(int i = 0; i < pos; i++) {
            OpponentSeatPanel channel = (OpponentSeatPanel)(channelAt((byte)i));
            channel.refreshIfNeeded(controller);
        }
    }

    public void releaseLocked()
    {
        int pos = lastIndex();
        for(int i = 0; i < pos; i++) {
            byte watcherIdx = (byte)i;
            // A locked seat is reset through the unlocked path, which sets no text and uses the
            // pending font.
            if(isChannelLocked(watcherIdx)) {
                applyChannel(watcherIdx, false);
            }
        }
    }

    public boolean anyChannelLocked()
    {
        int count = lastIndex();

        for(int i = 0; i < count; i++)
        {
            if(isChannelLocked((byte)i)) {
                return true;
            }
        }

        return false;
    }

    public void clearChannel(byte watcherIdx)
    {
        ((OpponentSeatPanel)channelAt(watcherIdx)).clearBody();
    }

    public void applyTiles(Tile grid1, Tile grid2, Tile grid3)
    {
        for(int i = 0; i < channelCount; i++)
        {
            // The same three tiles go to every panel, including the last.
            channels[i].attachAll(grid1, grid2, grid3);
        }
    }

    public void setChannelActor(byte watcherIdx, ActorBase actor)
    {
        SeatPanel channel = channelAt(watcherIdx); 
        channel.onEvent(actor);
    }

    public SeatPanel channelAt(byte watcherIdx) {
        return  channels[watcherIdx];
    }

    public void setFlagged(boolean isLocked, byte recipientIdx, boolean isFlaged)
    {
        dispatchChannel(isLocked, recipientIdx, isFlaged, false);
    }

    public void setChannelState(byte watcherIdx, boolean isLocked, int balance) {
        setChannelWith(watcherIdx, isLocked, balance, false);
    }

    public void setChannelDefault(byte watcherIdx, boolean isLocked) {
        setChannelState(watcherIdx, isLocked, -1);
    }

    public void setAll(boolean isLocked) {
        setAllExcept(isLocked, (byte)-1);
    }

    public LocalSeatPanel primaryChannel()
    {
        byte recipientIdx = Board.getLocalSeat();
        // The local seat's panel is always a LocalSeatPanel, as built in initChannels.
        return (LocalSeatPanel)channels[recipientIdx];
    }

    public static boolean alwaysTrue() {
        return true;
    }

    public void sendToAll(byte cmdCode)
    {
        int len = channelCount;
        // Reaches every channel, unlike the loops built on lastIndex.
        for(int i = 0; i < len; i++) {
            byte watcherIdx = (byte)i;
            channelAt(watcherIdx).handleCommand(cmdCode, false);
        }
    }

    public void sendPending(byte watcherIdx)
    {
        // Command 2 is the one updateChannels uses for a non-busy seat with status 3.
        channelAt(watcherIdx).handleCommand((byte)2, false);
    }

    /**
     * Font for locked seats in folded messages.
     */
    public BitmapFont defaultStore;
    public SeatPanel[] channels;
    /**
     * Text shown for locked seats with a negative balance.
     */
    public ShortString stateStore;
    /**
     * Font used for every message that does not use defaultStore.
     */
    public BitmapFont pendingStore;
    public int channelCount;

}
