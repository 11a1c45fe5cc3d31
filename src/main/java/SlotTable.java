// Таблица из 20 элементов IntBuffer, индексируемых по их полю limit.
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
