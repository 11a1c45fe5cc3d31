/**
 * Wrapper over a ToggleButton node that exposes its value, enabled state, visibility and first
 * child's text.
 */
public final class SoftKey
{
	public ToggleButton node;
	
	public final int getSize()
	{
		return node.value;
	}
	
	public final void setEnabledIfLinked(boolean e)
	{
		if (node != null && node.enabled)
		{
			node.setPressedState(e);
		}
	}
	
	public final void setValue(int v)
	{
		// Zero disables and hides the key. The value is cut to a signed byte before it is stored,
		// so 200 is kept as -56.
		setActive(v != 0); node.value = (short)(byte)v;
	}
	
	
	public final ParagraphLayout getHead()
	{
		return (ParagraphLayout) node.getChild(0);
	}
	
	
	public final void setHeadText(ShortString text)
	{
		getHead().setText(text);
	}
	
	public final void clear()
	{
		node = null;
	}
	
	public final void setActive(boolean b)
	{
		node.setEnabled(b); node.setVisibleFlag(b);
	}
}
