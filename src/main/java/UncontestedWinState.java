/**
 * A controller of kind 6 that steps a byte state from -1 to 0 to 1. onEnter releases locked
 * channels, clears hasBonus and sets state -1. updateState then takes the first actor from the
 * board; if that actor is not the local seat, it sets the actor's channel with its energy and sets
 * hasBonus, which lengthens the next delays to 250 and 500. Each flushPending runs runState: state
 * 0 assigns the actor to its channel and zeroes the pot, and state 1 requests pending 9. readFrom
 * and writeTo carry the state, hasBonus and the target's seat index in the same order.
 */
public final class UncontestedWinState extends BaseController
{
    public boolean hasBonus;
    /**
     * -1 is the entry state, handled only by updateState; runState acts only on 0 and 1.
     */
    public byte state = -1;
    public ActorBase target;

    public UncontestedWinState(TableStateMachine sc)
    {
        super(sc);
    }

    public final void updateState()
    {
        context.actionDone = false;
        Board rules = context.rules;
        SeatPanels consumer = controller.channels;

        switch (state)
        {
        default:
            break;
        case -1:
            ObjectList targets = new ObjectList();
            int flags = 0;
            rules.fillActors(targets, flags);
            target = targets.itemAt(0);

            byte stage = rules.indexOf(target);
            byte highStage = Board.getLocalSeat();

            if (stage != highStage)
            {
                ActorBase actor = target;
                int energy = actor.energy;
                consumer.setChannelWith(stage, true, energy, true);
                hasBonus = true;
            }

            int indexValue = rules.playerCount - 1;
            // The actors are handed back with the last seat index before the temporary list is
            // cleared.
            rules.putActors(targets, indexValue);
            targets.clearItems();

            if (hasBonus)
            {
                setState((byte)0, 250);
            }
            else
            {
                setState((byte)0, 0);
            }
            break;
        }
    }

    private void runState()
    {
        Board rules = context.rules;
        SeatPanels consumer = controller.channels;

        switch (state)
        {
        default:
            break;
        case 0:
            byte stage = rules.indexOf(target);
            consumer.setChannelActor(stage, target);

            PotLabel g = controller.layout;
            g.setPot(0);

            if (hasBonus)
            {
                setState((byte)1, 500);
            }
            else
            {
                setState((byte)1, 0);
            }
            break;
        case 1:
            setPending((byte)9);
            break;
        }
    }

    private void setState(byte s, int timer)
    {
        state = s;
        setStepDelay(timer);
    }

    public final void onEnter()
    {
        SeatPanels consumer = controller.channels;
        consumer.releaseLocked();

        hasBonus = false;
        changeState((byte)-1);
    }

    private void changeState(byte s)
    {
        // A delay of -1 is passed on entry.
        setState(s, -1);
    }

    public final void flushPending(int seed, int scrollY)
    {
        runState();
        super.flushPending(seed, scrollY);
    }

    public final void readFrom(PacketBuffer ls)
    {
        Board rules = BattleState.current2().board;
        byte savedState = ls.readByte();
        state = savedState;

        boolean savedBonus = ls.readBool();
        hasBonus = savedBonus;

        byte savedStage = ls.readByte();
        ActorBase savedTarget = rules.slotAt(savedStage);
        // Reads the state, the bonus flag and the seat index in the order writeTo writes them. The
        // seat index is turned back into an actor through the current board.
        target = savedTarget;
    }

    public final void writeTo(PacketBuffer ls)
    {
        Board rules = BattleState.current2().board;
        byte currentState = state;
        ls.putByte(currentState);

        boolean currentBonus = hasBonus;
        ls.putBool(currentBonus);

        ActorBase currentTarget = target;
        byte targetStage = rules.indexOf(currentTarget);
        ls.putByte(targetStage);
    }

    // Runs the state machine until it reaches state 1.
    public final void reset()
    {
        byte s = state;
        byte current;

        for (; ; )
        {
            current = s;
            if (current == 1)
            {
                break;
            }

            // From state 0 one pass reaches 1, and from state 1 the loop body does not run.
            runState();
            s = state;
        }

        super.reset();
    }

    public final byte getKind()
    {
        byte kind = 6;
        return kind;
    }
}
