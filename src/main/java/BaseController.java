/**
 * Base for per-state controllers that share a TableStateMachine context and a GameScreen. One byte
 * action can be queued in pending, where -1 means empty. flushPending hands that action to the
 * context and then clears it. tryStart, reset and updateState turn the context's suspended flag on
 * or off, and sendIfIdle switches the screen state only while the context is not suspended.
 * Subclasses override the hooks for entry, exit, stream reading and writing, and timing.
 */
public abstract class BaseController
{
	public TableStateMachine context;
	
	public GameScreen controller;
	
	public byte pending;
	
	public BattleState buffer;

	public abstract byte getKind();
	
	public final boolean hasPending() { return pending != -1; }
	
	public final void setStepDelay(int v)
	{
		context.stepDelay = v;
	}
	
	public void onExit() {}
	
	public final void setPending(byte v)
	{
		// Once pending holds 10 it is never overwritten, so that action stays queued until
		// flushPending clears it back to -1.
		if (pending != 10) pending = v;
	}

	public void flushPending(int defaultSpeed, int ch)
	{
		if (hasPending())
		{
			context.applyAction(pending);
			pending = -1;
		}
	}
	
	public boolean tryStart(int min)
	{
		// Only the first caller while the context is idle gets true; that call also suspends the
		// context, so later calls return false until reset clears it.
		if (!context.suspended)
		{
			context.setSuspended(true);
			return true;
		}
		
		return false;
	}
	
	public void onEnter()
	{
		
	}
	
	public boolean isBusy() { return false; }
	
	public boolean isWaiting() { return false; }
	
	public void readFrom(PacketBuffer stream) {}
	
	public void writeTo(PacketBuffer stream) {}
	
	public final void flushDisplay()
	{
		if (controller.currentRequest != null)
		{
			controller.resume();
		}
	}
	
	public int getDelay()
	{
		return 2;
	}
	
	public final void sendIfIdle(byte state)
	{
		if (!context.suspended) controller.switchState(state);
	}
	
	public void reset()
	{
		setStepDelay(0);
		context.setSuspended(false);
	}
	
	public int getDuration()
	{
		return 3;
	}
	
	public BaseController(TableStateMachine context)
	{
		this.context = context;
		pending = -1;
		buffer = BattleState.current2();
	}
	
	public final void applyConfig()
	{
		controller.channels.primaryChannel().apply(context.rules.currentActor().current);
	}
	
	public void updateState()
	{
		if (context.actionDone)
		{
			if (!HoldemGame.getInstance2().getCheatTable().get(13).paused)
			{
				context.setSuspended(true);
			}
		}
	}
}
