/**
 * Menu stage that holds a TabGroup list from its payload and remembers the index of the chosen
 * tab.
 */
public class MenuScreen extends LayeredStage
{
	public int index;

	public TabGroup list;

	public MenuScreen(int width, int height)
	{
		super(width, height);
	}

	public void loadPayload()
	{
		super.loadPayload();
		list = TabGroup.cast3(stream.getSlot(-1));
	}

	public void update()
	{
		super.update();
		if (list.getCount() > 0)
		{
			// Moves index forward, wrapping to 0, until an enabled tab is found. n caps this at
			// one full pass, so if no tab is enabled, index ends where it began.
			for (int n = list.getCount(); n > 0 && !list.tabAt(index).enabled; n--)
			{
				if (++index >= list.getCount()) index = 0;
			}
			
			list.tabAt(index).bringToFront();
			list.selectWithFlag(index, true);
			
			if (menu != null) menu.setEnabled(true);
			if (listener != null) { listener.setAnchored(true); }
		}
	}
	
	public boolean handleEvent(Widget3 src, int eventType, int itemIndex)
	{
		if (eventType == -128 && src == list)
		{
			if (itemIndex == 0)
			{
				index = list.selected;
				
				list.tabAt(index).setState2(false, false);
				if (menu != null) { menu.setEnabled(false); }
				if (listener != null)	listener.setAnchored(false);	
			}
		}
		
		return super.handleEvent(src, eventType, itemIndex);
	}

	public void shutdown()
	{
		if (list != null)
		{
			// Keeps the selection before the list is dropped so that update can select it again;
			// -1, meaning nothing is selected, is stored as 0.
			index = list.selected; if (index == -1) index = 0;
			list = null;
		}
		
		super.shutdown();
	}
}
