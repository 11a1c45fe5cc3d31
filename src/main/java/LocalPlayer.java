// LocalPlayer: a Seat with an ActionRecord {type, value}.
public final class LocalPlayer extends Seat
{
	// The move the player chose.
	public ActionRecord settings;
	public LocalPlayer()
	{
		// The seat takes its resource id from the current battle state.
		super(BattleState.current2().getResourceId());
		settings = new ActionRecord();
	}
	
	public final void dispose()
	{
		settings = null;
		super.dispose();
	}
	
	public final void reset()
	{
		super.reset();
		settings.type = -1;
	}
	
	public final boolean isBusy() { return true; }
	
	public final void setEnergy(int level)
	{
		super.setEnergy(level);
		// Mirrors the level into the wallet's pendingAmount after the base update.
		HoldemGame.getInstance2().getWallet().pendingAmount = level;
	}
	
	public final void readState(PacketBuffer buf)
	{
		// Type byte then value int, before the base state; this order must match writeState.
		settings.type = buf.readByte();
		settings.value = buf.readInt();
		super.readState(buf);
	}
	
	public final void writeState(PacketBuffer buf)
	{
		buf.putByte(settings.type);
		buf.putInt(settings.value);
		super.writeState(buf);
	}
	
	public final void applyOrder(ActionRecord s)
	{
		// Copies s into this seat's own record, which is what the base receives, then marks the
		// seat changed.
		settings.value = s.value;
		settings.type = s.type;
		super.applyOrder(settings);
		changed = true;
	}
	
	public final ActionRecord getSettings() { return settings; }
	public final ActionRecord getDefaults() { return defaultRecord; }
}
