/**
 * Holds one hand's table state on top of BettingRound: the board, the blind timer, the stage
 * counter handStage and the two seats that post forced amounts. allocate seeds a new hand with a
 * random start seat, and reset moves the seat links on and clears the betting counters.
 * advancePhase posts the forced amounts, and beginWait, beginDrop and beginClear reveal three, one
 * and one board cards before opening a betting turn. applyMove settles each chosen action,
 * moveToNext and buildActions pass the turn and fill the next seat's options, and finishRound
 * closes a turn through checkPhase, which moves handStage forward. load and save keep one fixed
 * field order.
 */
public final class BattleState extends BettingRound {

    public OpponentLineup scorer;
    public ShortString[] sprites = null;
    public BlindSchedule timer = new BlindSchedule();
    /**
     * Stage values: 0 after allocate or reset, 1 while forced amounts post, 3 for the betting that
     * follows, 5, 7 and 9 after reveals; checkPhase turns 1 or 3 into 4, 5 into 6, 7 into 8 and 9
     * into 10, and sets 11 when one seat is left, while startTurn sets 12.
     */
    public byte handStage = 0;
    /**
     * Set by reset from board.resolvePair only while still false, so once true it stays true until
     * allocate clears it.
     */
    public boolean hasBonus;
    public boolean scoreBoard;
    /**
     * Chosen by rebuildLinks as the seats after start; advancePhase charges the type 6 post to
     * mainSlot and the type 7 post to secondarySlot.
     */
    public ActorBase mainSlot;
    public ActorBase secondarySlot;

    public BattleState() {
        board = new HoldemBoard();
        scorer = new OpponentLineup();
    }

    /**
     * Reads in exactly the order save writes: board, then scorer (given the board just read), base
     * fields, timer ticks, bonus byte, stage byte and the two seat indices; changing one side
     * alone shifts every later field.
     */
    public void load(PacketBuffer buffer) {
        board.readBoard(buffer);
        scorer.loadFrom(buffer, board);
        super.load(buffer);
        timer.restartAt(buffer.readInt());
        boolean flag;
        // Any nonzero byte counts as true; save only ever writes 0 or 1.
        if (buffer.readByte() != 0) {
            flag = true;
        } else {
            flag = false;
        }
        hasBonus = flag;
        handStage = buffer.readByte();
        // Seats are stored as board indices and resolved through slotAt, so the board has to be
        // read before them.
        mainSlot = board.slotAt(buffer.readByte());
        secondarySlot = board.slotAt(buffer.readByte());
    }

    public void save(PacketBuffer buffer) {
        board.writeBoard(buffer);
        scorer.writeSlots(buffer);
        super.save(buffer);
        buffer.putInt(timer.ticks);
        int bonusFlag;
        if (hasBonus) {
            bonusFlag = 1;
        } else {
            bonusFlag = 0;
        }
        buffer.putByte((byte) bonusFlag);
        buffer.putByte(handStage);
        buffer.putByte(board.indexOf(mainSlot));
        buffer.putByte(board.indexOf(secondarySlot));
    }

    /**
     * Sets the local seat's delay, clears board and bonus, shuffles, then picks the start seat at
     * random between index 0 and playerCount - 1 (0 and 5 with six players) before resetting the
     * board.
     */
    public void allocate() {
        super.allocate();
        setFlagState(Board.getLocalSeat());
        board.clearAll();
        hasBonus = false;
        handStage = 0;
        board.shuffleCards();
        byte startIndex = (byte) RandomUtil.randomShort((short) 0, (short) (board.playerCount - 1));
        start = board.slotAt(startIndex);
        board.reset();
    }

    /**
     * Clears marks and every betting counter and rebuilds the seat links; the board is asked for
     * the bonus only while it has not been won yet.
     */
    public void reset() {
        super.reset();
        handStage = 0;
        marks.clearItems();
        phase = 0;
        level = 0;
        turn = 0;
        active = false;
        rebuildLinks();
        if (!hasBonus) {
            hasBonus = board.resolvePair();
        }
    }

    public static int getResourceId() {
        return -1;
    }

    /**
     * SeatPanel reaches its seat on the board through this shared instance.
     */
    public static BattleState current2() {
        return HoldemGame.getInstance2().getMatchManager().store;
    }

    /**
     * Restarts the blind schedule through reset, unlike startTurn, which calls tick.
     */
    public void tickTimer() {
        timer.reset();
    }

    // Maps a phase to its index: 5, 7 and 9 give 0, 1 and 2, anything else -1.
    public static byte getSome(byte phase) {
        byte index;
        switch (phase) {
            default:
                index = -1;
                break;

            case 5:
                index = 0;
                break;

            case 7:
                index = 1;
                break;

            case 9:
                index = 2;
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * Copies the strings in slots 33 to 40 of the cached element into sprites[0] to sprites[7] and
     * then releases the element; sprites is null until this runs.
     */
    public void loadSprites() {
        CacheSlot slot = ElementCache.obtainElement(1015839);
        Deserializer reader = slot.node;
        sprites = new ShortString[8];
        for (int index = 0; index < 8; index++) {
            sprites[index] = ShortString.of(reader.getSlot(33 + index));
        }
        ElementCache.releaseElement(slot);
    }

    /**
     * mainSlot posts type 6 for the lower of its energy and drawMin, secondarySlot type 7 for the
     * lower of its energy and drawMax, each through applyMove with that seat as head; energy 30
     * against a drawMin of 50 posts 30. If a rival remains, stage 3 betting opens, and it is
     * closed at once if none remains after beginTurn.
     */
    public void advancePhase() {
        handStage = 1;
        // One record serves both posts; its type and value are overwritten between them.
        ActionRecord action = new ActionRecord();
        action.type = 6;
        if (mainSlot.energy < timer.drawMin()) {
            action.value = mainSlot.energy;
        } else {
            action.value = timer.drawMin();
        }
        mainSlot.applyOrder(action);
        setHead(mainSlot);
        applyMove();
        action.type = 7;
        if (secondarySlot.energy < timer.drawMax()) {
            action.value = secondarySlot.energy;
        } else {
            action.value = timer.drawMax();
        }
        secondarySlot.applyOrder(action);
        setHead(secondarySlot);
        applyMove();
        if (this.hasRival()) {
            handStage = 3;
            beginTurn();
            if (!this.hasRival()) {
                finishRound();
            }
        }
    }

    /**
     * Type 0 only sets head's mode to 2 and type 1 spends nothing; types 2, 6 and 7 spend their
     * value; types 3 to 5 bet up to a total of value and count as a match (flag) when value does
     * not exceed level. Afterwards the round closes when head is tail after a match, pass or type
     * 0, when no other seat can act, or when no rival is left.
     */
    public void applyMove() {
        byte type = head.getCurrent().type;
        boolean flag = false;

        moves:
        {
            switch (type) {

                case 0:
                    head.setMode((byte) 2);
                    break moves;

                case 2:
                case 6:
                case 7:
                    break;

                case 3:
                case 4:
                case 5:

                    // flag stops streak from being taken off below, so the full value is charged
                    // and no counters move.
                    if (level >= head.getCurrent().value) {
                        flag = true;
                        break;
                    }

                    tail = findBackward();
                    // E.g. level 10, turn 10, phase 20 and value 30 give newPhase 50, threshold
                    // (21 - 10) / 2 = 5 and delta 20, so phase becomes 50 and turn 30; value 12
                    // gives delta 2, below 5, so phase and turn stay and spare records current().
                    int newPhase = 2 * head.getCurrent().value - level;
                    int threshold = (phase + 1 - turn) / 2;
                    int delta = head.getCurrent().value - turn;
                    level = head.getCurrent().value;

                    // A seat left in last by an earlier status-4 check is made current again and
                    // the board's top entry is discarded before this raise takes over.
                    if (last != null) {
                        setCurrent(last);
                        last = null;
                        board.discardTop();
                    }

                    // A raise of at least threshold clears spare; a smaller one keeps turn and
                    // stores the previous raiser in spare only if none is stored yet, and
                    // buildActions uses it to limit re-raises.
                    if (delta >= threshold) {
                        spare = null;

                        if (newPhase >= phase) {
                            phase = newPhase;
                        }

                        turn = level;
                    } else if (spare == null) {
                        spare = current();
                    }

                    setCurrent(head);
                    break;

                default:
                    break moves;
            }

            // Types 3 to 7 carry a total, so streak is taken off to get the new spend; raising to
            // 30 with streak 10 spends 20, while type 2 and a flagged match are charged as given.
            int v = head.getCurrent().value;
            if (head.getCurrent().type != 2 && !flag) {
                v -= head.streak;
            }

            board.setValueAt((int) board.indexOf(head), v);
            head.spendEnergy(v);

            // For a status-4 head the current seat is kept in last; for types 2, 6, 7 or a match
            // it is restored at once and the board's top entry discarded, while after a raise it
            // waits for the next raise.
            if (head.status == 4) {
                last = current();

                if (type == 2 || flag || type == 7 || type == 6) {
                    board.discardTop();
                    setCurrent(last);
                    last = null;
                }
            }

            // A type 7 post sets level and turn to drawMax and phase to twice that, e.g. 20, 20
            // and 40.
            if (type == 7) {
                level = timer.drawMax();
                turn = level;
                phase = level * 2;
            }
        }

        if (!head.isInactive()
                && (head.status == 2 || head.status == 4)) {
            ((Seat) head).visible = false;
        }

        // finishRound sets active, so once one of these three checks closes the round the later
        // two, which need !active, are skipped.
        if (head == tail && (type == 2 || flag
                || type == 1 || type == 0)) {
            finishRound();
        }

        if (!active && !moveToNext()) {
            finishRound();
        }

        if (type != 6 && !active
                && !this.hasRival()) {
            finishRound();
        }
    }

    /**
     * Calls resetFlags on each seat whose isActive is true.
     */
    public void updateAll() {
        int size = board.playerCount;
        for (byte index = 0; index < size; index++) {
            final ActorBase slot = board.slotAt(index);
            if (slot.isActive()) {
                slot.resetFlags();
            }
        }
    }

    /**
     * Moves start on with findForward from the old start and takes mainSlot and secondarySlot with
     * findForward from start and from mainSlot. If secondarySlot comes back to start, start
     * becomes mainSlot and the seat after it secondarySlot; if secondarySlot matches the one from
     * before the call, it is looked up again with head set directly to mainSlot.
     */
    private void rebuildLinks() {
        final ActorBase slot = secondarySlot;
        setHead(start);
        start = findForward();
        setHead(start);
        mainSlot = findForward();
        setHead(mainSlot);
        secondarySlot = findForward();
        if (start == secondarySlot) {
            head = start;
            secondarySlot = findForward();
            mainSlot = start;
        }
        if (slot == secondarySlot) {
            secondarySlot = start;
            secondarySlot = mainSlot;
            head = secondarySlot;
            secondarySlot = findForward();
        }
    }

    /**
     * Fills marks with each seat that has no energy and a nonzero status; popSlot and peekSlot
     * treat marks as a stack whose top is its last item.
     */
    public void collectBonuses() {
        marks.clearItems();
        int size = board.playerCount;
        for (short index = 0; index < size; index++) {
            final ActorBase slot = board.slotAt((byte) index);
            if (slot.energy == 0 && slot.status != 0) {
                marks.addItem(slot);
            }
        }
    }

    /**
     * Advances the timer with tick, resets the board and sets stage 12, which checkPhase ignores.
     */
    public void startTurn() {
        timer.tick();
        board.reset();
        handStage = 12;
    }

    /**
     * Clears counters and the current seat. In stage 3 level becomes drawMax and phase twice that,
     * head moves to the seat after secondarySlot and the method returns before moveToNext.
     * Otherwise tail is found backward from board.resolveNext(start), then head moves from start
     * to the next seat able to act, closing the round if none is.
     */
    private void beginTurn() {
        phase = 0;
        level = 0;
        turn = 0;
        active = false;
        setCurrent(null);
        spare = null;
        if (handStage == 3) {
            phase = timer.drawMax() * 2;
            level = timer.drawMax();
            setHead(secondarySlot);
            setHead(findForward());
            tail = findBackward();
            return;
        } else {
            board.prepareRound();
            setHead(board.resolveNext(start));
            tail = findBackward();
            setHead(start);
        }

        if (!moveToNext()) {
            finishRound();
        }
    }

    public void beginDrop() {
        board.revealNext();
        handStage = 7;
        beginTurn();
        if (!this.hasRival()) {
            finishRound();
        }
    }

    /**
     * Reveals three board cards and opens stage 5 betting; beginDrop and beginClear do the same
     * with one card for stages 7 and 9.
     */
    public void beginWait() {
        for (int index = 0; index < 3; index++) {
            board.revealNext();
        }
        handStage = 5;
        beginTurn();
        if (!this.hasRival()) {
            finishRound();
        }
    }

    public void beginClear() {
        board.revealNext();
        handStage = 9;
        beginTurn();
        // The extra !active test keeps a round that beginTurn already closed from being closed
        // again.
        if (!active && !this.hasRival()) {
            finishRound();
        }
    }

    /**
     * Marks the turn closed, lets the board resolve it, then moves handStage on through
     * checkPhase.
     */
    private void finishRound() {
        active = true;
        board.resolveRound();
        checkPhase();
    }

    public void discard() {
        super.discard();
        clearSprites();
        mainSlot = null;
        secondarySlot = null;
        if (board != null) {
            board.dispose();
            board = null;
            board = null;
        }
        if (scorer != null) {
            scorer = null;
        }
    }

    /**
     * Returns false when findForward gives head itself, so no other seat can act; otherwise that
     * seat becomes head and gets its options.
     */
    private boolean moveToNext() {
        final ActorBase slot = findForward();
        final ActorBase currentHead = head;
        final boolean returnVal = !(currentHead == slot);
        if (returnVal) {
            setHead(slot);
            buildActions();
        }
        return returnVal;
    }

    /**
     * Acts only in stages 1, 3, 5, 7, 9 and 10. With one seat left it shuffles, sets 11 and
     * settles; otherwise stage 9 also shuffles, applies values to seats, settles and takes
     * scoreBoard from the board's current actor, while stage 10 only applies values again.
     */
    private void checkPhase() {
        if (handStage != 3 && handStage != 1 && handStage != 5 && handStage != 7
            && handStage != 9 && handStage != 10) {
            return;
        }
        if (this.isAlone()) {
            board.shuffleCards();
            handStage = 11;
            board.settleHand();
            return;
        }
        switch (handStage) {
            default:
                break;

            case 1:
                if (active) {
                    handStage = 4;
                    break;
                }
                handStage = 3;
                break;

            case 3:
                handStage = 4;
                break;

            case 5:
                handStage = 6;
                break;

            case 7:
                handStage = 8;
                break;

            case 9:
                board.shuffleCards();
                handStage = 10;
                applyValuesToAll();
                board.settleHand();
                scoreBoard = board.currentActor().changed;
                break;

            case 10:
                applyValuesToAll();
                break;
        }
    }

    /**
     * timerValue gives drawMax, the amount secondarySlot posts, while slotCount gives drawMin, the
     * amount mainSlot posts.
     */
    public int timerValue() {
        return timer.drawMax();
    }

    public int slotCount() {
        return timer.drawMin();
    }

    /**
     * True only in a tournament below tier 3 with more than two seats of status 0.
     */
    public boolean canBonus() {
        return HoldemGame.getInstance2().getCharacterStats().isTournament()
            && HoldemGame.getInstance2().getCharacterStats().tier < 3
            && board.countByStatus((byte) 0) > 2;
    }

    public void fillFrom(SeatPanels group) {
        scorer.fillEmpty(board, group);
    }

    public void scoreTurn() {
        scorer.assignSlots(board);
    }

    /**
     * The wallet's pendingAmount is used unless it is -1 or lower, in which case the timer's
     * pickDelay is stored instead.
     */
    public void setFlagState(byte slotIndex) {
        int delay = HoldemGame.getInstance2().getWallet().pendingAmount;
        if (delay <= -1) {
            delay = timer.pickDelay();
        }
        board.setDelayAt(slotIndex, delay);
    }

    public void clearSprites() {
        sprites = null;
    }

    public void popSlot() {
        if (marks.itemCount() != 0) {
            marks.removeItemAt(marks.itemCount() - 1);
        }
    }

    /**
     * Returns the last marked seat, or null when marks is empty.
     */
    public ActorBase peekSlot() {
        if (marks.itemCount() == 0) {
            return null;
        } else {
            return marks.itemAt(marks.itemCount() - 1);
        }
    }

    public boolean hasTimer() {
        return timer.due;
    }

    public int timerCount() {
        return timer.pickDelay();
    }

    public OpponentEntry scoreSheet() {
        return scorer.getSpecial();
    }

    /**
     * Needs an index from 0 to 7 and a prior loadSprites, since sprites is null otherwise.
     */
    public ShortString spriteAt(byte index) {
        return sprites[index];
    }

    /**
     * Fills head's four option records, only in stages 1, 3, 5, 7 and 9; record 0 is always type
     * 0. With no bet yet (level 0) it offers type 1 for nothing and type 3 bets of
     * drawCapped(energy) and of all energy. Otherwise record 1 is a type 2 match, or type 1 for
     * secondarySlot in stage 3 when its streak already equals level, and records 2 and 3 may offer
     * type 4 raises.
     */
    private void buildActions() {
        if (handStage != 1 && handStage != 3 && handStage != 5 && handStage != 7
            && handStage != 9) {
            return;
        }
        ActionRecord actions[] = head.slots;
        head.clearSlots();
        int j = head.energy;
        actions[0].type = 0;
        if (level == 0) {
            actions[1].type = 1;
            actions[1].value = 0;
            actions[2].type = 3;
            actions[2].value = timer.drawCapped(j);
            actions[3].type = 3;
            actions[3].value = j;
            return;
        }
        if (handStage == 3 && head == secondarySlot
            && level == secondarySlot.streak) {
            actions[1].type = 1;
        } else {
            actions[1].type = 2;
            // E.g. level 50, streak 20 and energy 25: the match needs 30 but is capped at 25.
            int amount = level - head.streak;
            if (amount > j) {
                amount = j;
            }
            actions[1].value = amount;
        }
        boolean flag = true;
        // Raises need head able to go past level and more than one seat with status 1.
        if (head.energy + head.streak > level
            && board.countByStatus((byte) 1) > 1) {
            // After a short raise, the walk goes forward from head: a raise is refused when head
            // is spare or when current() comes before spare, and allowed when spare comes first.
            if (spare != null) {
                final byte spareIndex = board.indexOf(spare);
                final byte currentIndex = board.indexOf(current());
                byte headIndex = board.indexOf(head);
                int position = headIndex;
                int size = board.playerCount;
                for (int k = 0; k < size; k++) {
                    if (headIndex == spareIndex) {
                        flag = false;
                        break;
                    }
                    position = (position + 1) % size;
                    if (position == currentIndex) {
                        flag = false;
                        break;
                    }
                    if (position == spareIndex) {
                        break;
                    }
                }
            }
            // Both bounds are totals that include streak: the lower is phase capped at energy +
            // streak, the upper all of it; energy 100, streak 20 and phase 50 give 50 and 120.
            if (flag) {
                actions[2].type = 4;
                int limit = phase;

                if (limit > j + head.streak) {
                    limit = j + head.streak;
                }

                actions[2].value = limit;
                int i = j + head.streak;
                actions[3].type = 4;
                actions[3].value = i;
            }
        }
    }

    /**
     * Passes the board's values to updateChecksum for each seat whose status is neither 0 nor 2.
     */
    private void applyValuesToAll() {
        int size = board.playerCount;
        for (int index = 0; index < size; index++) {
            if (board.slotAt((byte) index).status != 2 && board
                .slotAt((byte) index).status != 0) {
                board.slotAt((byte) index).updateChecksum(
                    board.getValues());
            }
        }
    }

    public ActorBase topSlot() {
        return board.peekTop();
    }

}
