// A table of 20 IntBuffer entries, indexed by their limit field.
public final class SlotTable
{
	public IntBuffer[] slots = null;

	public SlotTable()
	{
		slots = new IntBuffer[20];
	}
	
	public final void store(IntBuffer buf) { slots[buf.limit] = buf; }
	
	public final IntBuffer get(int index) { return slots[index]; }
}
