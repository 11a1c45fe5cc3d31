// A table of 20 CheatCode entries, indexed by their limit field.
public final class CheatTable
{
	public CheatCode[] slots = null;

	public CheatTable()
	{
		slots = new CheatCode[20];
	}
	
	/**
	 * A later entry with the same limit replaces the earlier one. limit must be within 0..19.
	 */
	public final void store(CheatCode buf) { slots[buf.limit] = buf; }
	
	public final CheatCode get(int index) { return slots[index]; }
}
