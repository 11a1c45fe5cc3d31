/**
 * Runs the turn of the actor at the head of buffer as a numbered state machine held in phase,
 * advancing from the flushPending, reset and updateState callbacks. Each runCurrent call does the
 * work of the current phase and picks the next one, and enterPhase attaches a step delay. reset
 * keeps stepping until it reaches phase 3, 4, 7 or 10. Phase 10 sets skipped, and finish then
 * hands off with a pending code chosen from handStage. Only phase, hasA and hasB are serialized.
 */
public final class ActionState extends BaseController {
  public boolean hasA;
  public boolean hasB;

  /**
   * -1 means not started. updateState turns it into 0, or into 10 when buffer is already active.
   */
  public byte phase;
  public ActorBase target;
  public boolean failed;
  /**
   * Set by phase 10. It stops pollStep from running further phases until onEnter clears it.
   */
  public boolean skipped;
  { phase = -1; }

  public ActionState(TableStateMachine ctx) { super(ctx); }

  @Override public final void flushPending(int passed, int limit) {
    pollStep();
    super.flushPending(passed, limit);
  }

  @Override public final void reset() {
    if (phase != 4) { flushDisplay(); }
    // Both branches drain phases the same way. The second first runs a parked phase 1 through
    // pollStep alone, so that one step does not fire the handHolder event that stepOnce would
    // fire.
    if (!context.rules.currentActor().isActive() &&
        !(HoldemGame.getInstance2().getCheatTable().get(13).paused)) {
      while (canContinue()) { stepOnce(); }
      if (phase == 10) { finish(); }
    } else {
      if (phase == 1) { pollStep(); }
      while (canContinue()) { stepOnce(); }
      if (phase == 10) { finish(); }
    }
    super.reset();
  }

  @Override public final byte getKind() { return 4; }

  @Override public final void updateState() {
    if (phase == -1) {
      setPhase((byte) (!buffer.active ? 0 : 10));
    } else if (canContinue()) {
      context.setPaused(true);
      reset();
    }
    controller.refresh();
    super.updateState();
  }

  @Override public final void onEnter() {
    controller.channels.sendToAll((byte) 6);
    setPhase((byte) -1);
    skipped = false;
  }

  @Override public final void readFrom(PacketBuffer stream) {
    // Field order must match writeTo. failed, skipped and target are not transmitted.
    phase = stream.readByte();
    hasA = stream.readBool();
    hasB = stream.readBool();
  }

  @Override public final void writeTo(PacketBuffer stream) {
    stream.putByte(phase);
    stream.putBool(hasA);
    stream.putBool(hasB);
  }

  @Override public final boolean isWaiting() {
    return (phase == 3);
  }

  @Override public final boolean isBusy() {
    return (phase == 4);
  }

  @Override public final int getDelay() {
    switch (phase) {
      default:
        return super.getDelay();
      case 9:
        return 5;
    }
  }

  @Override public final int getDuration() {
    switch (phase) {
      default:
        return super.getDuration();
      case 9:
        return 3;
    }
  }

  /**
   * False for 3, 4, 7 and 10. Phases 3 and 7 poll outside conditions, 4 has no step of its own,
   * and 10 ends the sequence.
   */
  private boolean canContinue() {
    if (phase != 10 && phase != 7 && phase != 4 && phase != 3) {
      return true;
    }
    return false;
  }

  @Override public final boolean tryStart(int required) {
    if (phase == 4 || phase == 3) {
      return false;
    }
    return super.tryStart(required);
  }

  public final void onActionChosen() {
    // Type -1 marks an empty record, so only a real choice moves the turn to phase 5, where it is
    // applied.
    if (buffer.head.getCurrent().type != -1) { setPhase((byte) 5); }
  }

  public final void unlockCurrent() {
    SeatPanels channels = controller.channels;
    Seat item = (Seat) buffer.head;
    channels.setChannelDefault(context.rules.indexOf(item), false);
  }

  /**
   * Phase 9, entered with a 500 step delay, calls setAll(true) unless suspended and then parks in
   * phase 3.
   */
  public final void scheduleLockAll() { enterPhase((byte) 9, 500); }

  /**
   * Phase 8 sends code 5 and then parks in phase 3.
   */
  public final void requestStop() { setPhase((byte) 8); }

  private void finish() {
    // Stages 10 and 11 map to pending codes 7 and 6 and also refresh the hand. Any other stage
    // yields 5.
    boolean flag = false;
    if (buffer.handStage == 10) {
      flag = true;
      setPending((byte) 7);
    } else if (buffer.handStage == 11) {
      flag = true;
      setPending((byte) 6);
    } else {
      setPending((byte) 5);
    }
    if (flag) { context.refreshHand(); }
  }

  private void pollStep() {
    // finish runs right after the step that reaches phase 10, and skipped keeps it from running
    // again.
    if (!skipped) {
      runCurrent();
      if (skipped) { finish(); }
    }
  }

  private void enterPhase(byte nextPhase, int delayVal) {
    phase = nextPhase;
    setStepDelay(delayVal);
  }

  private void setPhase(byte type) {
    enterPhase(type, -1);
  }

  private void stepOnce() {
    pollStep();
    // The handHolder event fires only when the step leaves phase at 0 or 1 and failed is false,
    // for example when accepts rejected the actor and the phase stayed put.
    if ((phase == 1 || phase == 0) && !failed) {
      context.handHolder.onEvent(0, 0);
    }
  }

  private void runCurrent() {
    target = buffer.head;
    ActorBase actor = target;
    SeatPanels channels = controller.channels;

    switch (phase) {
      case 0:
        controller.refresh();
        // An active buffer ends the turn: phase 6 when it can advance, otherwise phase 10 straight
        // away.
        if (buffer.active) {
          if (buffer.canAdvance()) {
            setPhase((byte) 6);
            return;
          }
          setPhase((byte) 10);
          return;
        }
        // A busy actor, or a paused entry 13 in the cheat table, skips the choice phases: the
        // action is applied at once and the turn waits in phase 3.
        if (actor.isBusy() || HoldemGame.getInstance2().getCheatTable().get(13).paused) {
          byte bit = buffer.handStage;
          // Stage 3 bypasses the accepts check. A rejected actor leaves the phase unchanged, so
          // the next step retries it.
          if (!(bit == 3 || ((Seat) actor)
              .accepts(BattleState.getSome(bit)))) {
            failed = false;
            break;
          }
          failed = true;
          ((Seat) actor).apply(buffer);
          setPhase((byte) 3);
          break;
        }
        setPhase((byte) 1);
        break;

      case 1:
        Seat item = (Seat) actor;
        if (!(buffer.handStage == 3
            || item.accepts(BattleState.getSome(buffer.handStage)))) {
          failed = false;
          break;
        }
        failed = true;
        item.apply(buffer);
        hasA = context.canStart(item);
        hasB = context.canRun(item);
        // When either flag is set, the seat's channel is switched on unless suspended, and phase 2
        // follows after a 1000 delay.
        if (hasA || hasB) {
          if (!context.suspended) {
            channels.setChannelDefault(
                context.rules.indexOf(item), true);
          }
          enterPhase((byte) 2, 1000);
          break;
        }
        setPhase((byte) 2);
        break;

      case 2:
        // When suspended, the seat's channel is cleared if its panel shows active2. Otherwise code
        // 6 is sent for hasA, or else 7 for hasB.
        if (context.suspended) {
          byte sl = context.rules.indexOf(actor);
          if (((OpponentSeatPanel) channels.channelAt(sl)).active2) {
            channels.setChannelDefault(sl, false);
          }
        } else if (hasA) {
          sendIfIdle((byte) 6);
        } else if (hasB) {
          sendIfIdle((byte) 7);
        }
        setPhase((byte) 5);
        break;

      case 3:
        // Stays in phase 3 while any channel is locked. After that it submits an empty
        // ActionRecord and moves to phase 4.
        if (channels.anyChannelLocked()) {
          break;
        }
        actor.applyOrder(new ActionRecord());
        setPhase((byte) 4);
        sendIfIdle((byte) 9);
        break;

      case 5:
        int d = -1;
        buffer.applyMove();
        applyResult(actor);
        // A delay of 1000 follows only when the actor is not busy. Both status branches return to
        // phase 0, and status 2 first finishes the seat's channel.
        if (!actor.isBusy()) {
          d = 1000;
        }
        if (actor.status == 2) {
          flashItem();
          enterPhase((byte) 0, d);
          break;
        }
        enterPhase((byte) 0, d);
        break;

      case 6:
        sendIfIdle((byte) 16);
        setPhase((byte) 7);
        break;

      case 7:
        // Phase 7 holds until the context timer is running.
        if (context.isTimerRunning()) {
          setPhase((byte) 10);
          break;
        }
        break;

      case 8:
        sendIfIdle((byte) 5);
        setPhase((byte) 3);
        break;

      case 9:
        if (!context.suspended) {
          channels.setAll(true);
          controller.refresh();
        }
        setPhase((byte) 3);
        break;

      default:
        break;

      case 10:
        skipped = true;
        return;
    }
  }

  private void applyResult(ActorBase actor) {
    Board rules = context.rules;
    byte slot = rules.indexOf(actor);
    SeatPanels channels = controller.channels;
    ActionRecord action = actor.getCurrent();
    byte type = actor.getCurrent().type;
    applyConfig();
    // Action types 3, 4 and 5 reset all channels before the new action is shown.
    if (type == 3 || type == 4 || type == 5) {
      channels.resetAll();
    }
    channels.sendAction(slot, actor.status, action);
    controller.layout.setPot(rules.getPot());
  }

  private void flashItem() {
    byte idx = context.rules.indexOf(target);
    controller.channels.finishChannel(idx);
  }
}
