/**
 * Abstract unit of work bound to a TableStateMachine, whose subclasses implement update returning
 * a boolean.
 */
public abstract class ModuleBase
{
	public boolean active;
	
	public TableStateMachine context;
	
	public GameScreen screen;
	
	public BattleState buffer;
	
	public abstract boolean update();
	
	public ModuleBase(TableStateMachine handle)
	{
		context = handle; buffer = BattleState.current2();
	}
}
