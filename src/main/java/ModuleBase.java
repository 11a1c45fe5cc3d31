public abstract class ModuleBase
{
	public boolean active;
	
	public SeatController context;
	
	public GameScreen screen;
	
	public BattleState buffer;
	
	public abstract boolean update();
	
	public ModuleBase(SeatController handle)
	{
		context = handle; buffer = BattleState.current2();
	}
}
