/**
 * Runs a poker hand as a chain of eleven step controllers indexed by kind, from the hand intro to
 * the match-over step. createStates must run first: it binds the current board, builds the equity
 * calculator over the board's seats, and builds the steps. attach then gives every step the screen
 * and either enters step 0 or refreshes the step already set. applyAction leaves the old step and
 * enters the new one, while processEvent counts stepDelay down by the elapsed time and lets the
 * step act once it runs out. save and load write and read, in the same order, the kind, the delay,
 * the flag, and each step's pending byte and own data.
 */
public final class TableStateMachine {

    public Board rules;
    public boolean paused;
    public boolean suspended;
    public boolean actionDone;
    /**
     * Time left before the current step acts; -1 or 0 lets it act on the next processEvent.
     */
    public int stepDelay;
    public EquityCalculator handHolder;
    public SeatPanels channelGroup;
    public GameScreen screen;
    public ShortString title;
    public BaseController[] states = null;
    public ShowdownSequencer sequencer;
    /**
     * Index into states of the running step; -1 until the first applyAction.
     */
    public byte kind;

    public TableStateMachine() {
        kind = -1;
    }

    public final void createStates() {
        rules = BattleState.current2().board;
        handHolder = new EquityCalculator();
        SeatList seats = new SeatList();
        for (int i = 0; i < rules.playerCount; i++) {
            seats.add(rules.slotAt((byte) i));
        }
        handHolder.setHandList(seats);
        sequencer = new ShowdownSequencer(this);
        // The array index matches each step's kind, so kind 7 runs RevealState, whose getKind
        // returns 7, and kind 10 runs MatchOverState.
        states = new BaseController[11];
        states[0] = new HandIntroState(this);
        states[1] = new DealerState(this);
        states[2] = new BlindsState(this);
        states[3] = new DealState(this);
        states[4] = new ActionState(this);
        states[5] = new StreetDealState(this);
        states[6] = new UncontestedWinState(this);
        states[7] = new RevealState(this);
        states[8] = new EliminationState(this);
        states[9] = new HandEndState(this);
        states[10] = new MatchOverState(this);
    }

    private BaseController current() {
        // Yields null before createStates, after releaseViews, or before a step is chosen.
        if (states == null || kind < 0) {
            return null;
        }
        return states[kind];
    }

    public final void applyAction(byte next) {
        BaseController state = current();
        if (state != null) {
            state.onExit();
        }
        kind = next;
        // Clears any wait left by the old step so it cannot hold back the new one.
        stepDelay = -1;
        state = current();
        // For RevealState and MatchOverState, onEnter sets the step byte to -1, and the
        // updateState that follows starts step 0.
        state.onEnter();
        state.updateState();
    }

    public final void attach(GameScreen view) {
        screen = view;
        channelGroup = view.channels;
        sequencer.screen = view;
        for (int i = 0; i < states.length; i++) {
            states[i].controller = view;
        }
        // After a load the kind is already set, so attaching keeps that step and only rebuilds the
        // layers.
        if (current() == null) {
            applyAction((byte) 0);
        } else {
            view.prepareLayers();
            current().updateState();
        }
    }

    /**
     * Drops the equity calculator, the steps and the view links; createStates builds them again.
     */
    public final void releaseViews() {
        if (handHolder != null) {
            handHolder.resetAll();
            handHolder = null;
        }
        if (states != null) {
            for (int i = 0; i < states.length; i++) {
                states[i].controller = null;
            }
        }
        sequencer = null;
        states = null;
        screen = null;
        channelGroup = null;
        title = null;
    }

    public final void tickStates() {
        if (screen != null && current() != null) {
            current().updateState();
        }
    }

    public final void processEvent(int code, int elapsed) {
        BaseController state = current();
        if (state == null || screen == null) {
            return;
        }
        // With stepDelay 1000 and an elapsed time of 30 per call, 33 calls leave 10, and the 34th
        // brings it to -20 and lets the step act in that same call.
        if (stepDelay > 0) {
            stepDelay -= elapsed;
            if (stepDelay > 0) {
                return;
            }
        }
        state.flushPending(state.getDelay(), state.getDuration());
    }

    public final boolean handleKey(int key) {
        BaseController state = current();
        if (state == null || screen == null || key == 6) {
            return false;
        }
        // At the player's turn * shows every seat's name and stack, # the hint; the next key hides the stacks.
        if (state.isWaiting()) {
            channelGroup.setAll(false);
        } else if ((key == 16 || key == 15) && screen.isHintShowing()) {
            ActionState turn = (ActionState) state;
            turn.flushDisplay();
            if (key == 16) {
                turn.scheduleLockAll();
            } else {
                turn.requestStop();
            }
            return true;
        }
        return state.tryStart(key);
    }

    // Fast-forwards the step to a point where it waits or can be saved.
    public final void suspendCurrentState() {
        if (screen != null && current() != null) {
            current().reset();
        }
    }

    /**
     * Unlike suspendCurrentState, this resets the step even when no screen is attached.
     */
    public final void pauseCurrentState() {
        if (current() != null) {
            current().reset();
        }
    }

    public final void startCurrentState() {
        ((ActionState) states[4]).unlockCurrent();
        stepDelay = 0;
    }

    public final void resumeAction() {
        // Acts only when the current step reports busy: it passes on the chosen action and clears
        // the delay so the step proceeds on the next processEvent.
        if (current() != null && current().isBusy()) {
            ((ActionState) current()).onActionChosen();
            stepDelay = 0;
        }
    }

    public final boolean isTurnOver() {
        return current() != null && current().isBusy();
    }

    public final boolean isTimerRunning() {
        // Also true when no screen is attached.
        return screen == null || !screen.hasWork();
    }

    public final void setSuspended(boolean value) {
        suspended = value;
    }

    public final void setPaused(boolean value) {
        paused = value;
    }

    public final boolean canStart(Seat item) {
        return item.isTerminal();
    }

    public final boolean canRun(Seat item) {
        return !item.isTerminal();
    }

    // The local seat has left the hand: the rest of it may run without pauses.
    public final void refreshHand() {
        byte status = rules.currentActor().status;
        actionDone = status == 0 || status == 2;
    }

    public final void refresh() {
        if (screen != null) {
            screen.refresh();
        }
    }

    public final void setTitle(ShortString text) {
        title = text;
    }

    public final void applySeatText(byte seat, ShortString text) {
        rules.slotAt(seat).text = text;
    }

    public final byte getPhase() {
        return kind;
    }

    // Street shown on the status line: 0 none, 1 preflop, 2 flop, 3 turn, 4 river, 5 showdown.
    public final int getCurrentStateCode() {
        // Stage 6 gives 2, stage 9 gives 4, stages 10 and 11 give 5, and stages 0 and 12 give 0.
        byte phase = BattleState.current2().handStage;
        if (phase == 0 || phase == 12) {
            return 0;
        }
        if (phase < 5) {
            return 1;
        }
        if (phase < 7) {
            return 2;
        }
        if (phase < 9) {
            return 3;
        }
        if (phase == 9) {
            return 4;
        }
        return 5;
    }

    // Table text shown on the right soft key, which opens the menu: text 0.
    public final int getMenuText() {
        return 0;
    }

    public final void save(PacketBuffer buffer) {
        buffer.putByte(kind);
        buffer.putInt(stepDelay);
        buffer.putBool(actionDone);
        // Each step's pending byte comes before its own data, and load must read them in exactly
        // this order.
        for (int i = 0; i < states.length; i++) {
            buffer.putByte(states[i].pending);
            states[i].writeTo(buffer);
        }
    }

    public final void load(PacketBuffer buffer) {
        kind = buffer.readByte();
        stepDelay = buffer.readInt();
        actionDone = buffer.readBool();
        for (int i = 0; i < states.length; i++) {
            states[i].pending = buffer.readByte();
            states[i].readFrom(buffer);
        }
        BattleState battle = BattleState.current2();
        // Stages 1 to 9 fall between preflop and river, so a hand loaded mid-play gets its equity
        // calculator started again.
        if (battle.handStage > 0 && battle.handStage < 10) {
            startHand(battle);
        }
    }

    public final void startHand(BattleState battle) {
        // Starts the calculator from the board's targets and the seat index of battle.start, then
        // unregisters and registers it again.
        handHolder.startHand(((HoldemBoard) rules).targets, rules.indexOf(battle.start));
        handHolder.unregister();
        handHolder.register();
    }
}
