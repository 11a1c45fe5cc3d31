/**
 * Showdown sequencer
 * Walks the players in turn, skips those not taking part, and marks each player's state.
 */
public final class ShowdownSequencer extends ModuleBase {

    /**
     * -1 means the limit has not been computed yet; 0 means each update selects the next player.
     */
    public byte state;
    public boolean first;
    public int count;
    /**
     * index is the last seat visited; while first is true, selectNext starts from the current
     * player's seat.
     */
    public int index;
    /**
     * The pass ends when count, the number of players handled so far, reaches limit.
     */
    public int limit;

    public ShowdownSequencer(TableStateMachine seatCtrl) {
        super(seatCtrl);
        state = -1;
        first = true;
        index = -1;
    }

    /** Moves on to the next player, or finishes */
    private void advance() {
        if (!context.suspended) {
            count++;
            // Outside suspension the seat is marked idle and counted at once, without a pending
            // signal.
            screen.channels.sendIdle((byte) index);
            finishOrWait();
        }
    }

    /** Sets the state and the wait time */
    private void setStateDelayed(byte s, int time) {
        // setState passes -1 as the time; finishOrWait passes 1000.
        context.stepDelay = time;
        state = s;
    }

    /** Marks every player taking part */
    private void queueAll() {
        SeatPanels ch = screen.channels;
        Board mgr = buffer.board;
        int n = mgr.playerCount;
        // When canAdvance is true, every seat below playerCount is checked; otherwise only seated
        // ones are. Active players with status 3 who are not locked get a pending signal, and the
        // others get idle.
        boolean show = buffer.canAdvance();

        for (int i = 0; i < n; i++) {
            if (show || mgr.isSeated((byte) i)) {
                ActorBase actor = mgr.slotAt((byte) i);
                if (actor.isActive()) {
                    if (actor.status != 3 || actor.locked) {
                        ch.sendIdle((byte) i);
                    } else {
                        ch.sendPending((byte) i);
                    }
                }
            }
        }
        active = true;
    }

    private void initLimit() {
        Board mgr = buffer.board;
        if (buffer.canAdvance()) {
            // The limit must count the same set of players that selectNext walks, all active ones
            // or only seated active ones, or count never reaches it.
            limit = mgr.activeCount();
        } else {
            limit = mgr.countSeatedActive();
        }
    }

    private void finishOrWait() {
        if (count == limit) {
            active = true;
            return;
        }
        // Until the limit is reached, state 0 schedules another selectNext after 1000.
        setStateDelayed((byte) 0, 1000);
    }

    /** Picks the next player */
    private void selectNext() {
        SeatPanels ch = screen.channels;
        Board mgr = context.rules;
        byte currentIndex = mgr.indexOf(buffer.current());
        byte maxIndex = Board.getLocalSeat();

        if (first) {
            index = currentIndex;

            // When the current player has no seat, use the seat of buffer.start
            if (index == -1) {
                index = mgr.indexOf(mgr.resolveNext(buffer.start));
            }
            // The loop adds one before checking, so this decrement makes the starting seat itself
            // the first one examined.
            index--;
            first = false;
        }

        boolean show = buffer.canAdvance();
        ActorBase actor = null;

        while (true) {
            index++;

            // Seats wrap after getLocalSeat: with a maximum of 5, the seat after 5 is 0.
            if (index > maxIndex) {
                index = 0;
            }

            actor = mgr.slotAt((byte) index);

            if (show) {
                if (actor.isActive()) {
                    break;
                }
            } else {
                if (mgr.isSeated((byte) index) && actor.isActive()) {
                    break;
                }
            }
        }

        byte playerStatus = actor.status;

        // The current player, or a player whose status is not 3, moves on at once
        if (!actor.isBusy() && !actor.locked && (currentIndex == (byte) index || playerStatus != 3)) {
            advance();
            return;
        }

        // Busy or locked players get no pending signal but are still counted.
        if (!actor.isBusy() && !actor.locked) {
            ch.sendPending((byte) index);
        }
        count++;
        finishOrWait();
    }

    private void reset() {
        first = true;
        index = -1;
        count = 0;
        init();
    }

    private void init() {
        state = -1;
        limit = 0;
        active = false;
    }

    private void setState(byte s) {
        setStateDelayed(s, -1);
    }

    @Override
    public final boolean update() {
        CheatTable gameCard = HoldemGame.getInstance2().getCheatTable();
        CheatCode gameCmd = gameCard.get(15);

        // While cheat 15 is paused, update reports done without stepping.
        if (gameCmd.paused) {
            return true;
        }

        // When the context is suspended, queueAll marks everyone at once and ends the pass.
        if (super.context.suspended) {
            queueAll();
        } else {
            switch (state) {
                case -1:
                    initLimit();
                    setState((byte) 0);
                    break;
                case 0:
                    selectNext();
                    break;
            }
        }

        // A finished pass resets first, index, count, state and limit, so the next update starts a
        // fresh pass; update returns true only in that case or while paused.
        if (active) {
            reset();
            return true;
        }

        return false;
    }
}
