/**
 * Card widget built from four consecutive deserializer slots. setMode takes the high nibble of a
 * packed byte as the mode and the low nibble as the left label's frame.
 */
public final class CardView extends Frame
{
	public FrameImage gauge;
	
	public Tile fallback;
	
	public FrameImage leftLabel;
	
	public Frame panel;
	
	public final void setMode(byte mode)
	{
		this.mode = BitFieldUtil.highNibbleBits(mode);
		selectTarget(BitFieldUtil.highNibbleBits(mode));
		leftLabel.updateSlot(NibbleUtil.lowNibble(mode));
		gauge.updateSlot(this.mode);
	}

	public Tile current;
			
	public Tile next;

	public final void attach(Tile ss, Tile fallbackTile, Tile action)
	{
		fallback = fallbackTile; next = action;
		
		// While mode is still 5, the value the constructor sets, attach does not choose the left
		// label's item.
		if (mode != 5)	selectTarget(mode);
		
		
		this.current = ss;gauge.setItem(current);
	}
	
	public final void setPanelVisible(boolean val)
	{
		panel.setVisibleFlag(val);
	}

	public byte mode;

	public CardView(Deserializer de, int nodeIndex)
	{
		mode = 5;
		readFields(de, nodeIndex);
	}
	
	private void selectTarget(byte mode)
	{
		// Modes 1 and 3 show the fallback tile on the left label; every other mode shows the next
		// tile.
		if (mode == 3 || mode == 1)
		{
			leftLabel.setItem(fallback);
		}
		else leftLabel.setItem(next);
	}

	private void readFields(Deserializer de, int nodeIndex)
	{
		panel = Frame.cast(de.getSlot(nodeIndex ++));
		// The second slot is read but not kept, so the fields after it still line up with their
		// slots.
		de.getSlot(nodeIndex ++);
		leftLabel = FrameImage.cast4(de.getSlot(nodeIndex ++));
		gauge = FrameImage.cast4(de.getSlot(nodeIndex ++));
	}
}
