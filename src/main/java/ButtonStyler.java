/**
 * Restyles a ToggleButton's children in response to widget events. dispatchEvent reads the
 * button's mode code and, for event types -127 and -126, picks which child labels to refresh and
 * whether cascade styling applies. applyMode then sets a font taken from a slot of a cached
 * resource node. Mode 6, through updateLinked, also copies the button's enabled state to every tab
 * of its TabGroup child, while mode 2 goes through updateAll and updateFlags to updateLinked with
 * cascading off, so for mode 2 only the enabled state is copied and no fonts change. Handle modes
 * refresh an image child's frame, and a press with value 1 can reposition the session's cursor and
 * menu highlight.
 */
public final class ButtonStyler
{
	private static void applyMode(ToggleButton ln, int index, boolean b, boolean cascadeButton)
	{
		// The cached element must be released after the font is read, which the last line does.
		CacheSlot res = ElementCache.obtainElement(1540143);
		Deserializer de = res.node;
		
		ParagraphLayout htl = (ParagraphLayout)(ln.getChild(index));
		
		BitmapFont fe;
		
		int flagsIdx = 0;
		
		// Font slot for an enabled, unselected button is 1 with cascade styling and 4 without;
		// selected buttons use slot 3 and disabled ones use slot 2 in either case.
		if (cascadeButton) flagsIdx = 1;
		else flagsIdx = 4;
		
		if (ln.enabled)
		{
			if (b)
			{
				fe = BitmapFont.cast(de.getSlot(3));
			}
			
			else fe = BitmapFont.cast(de.getSlot(flagsIdx));
		}
		else
		{
			fe = BitmapFont.cast(de.getSlot(2));
		}
		
		htl.setFont(fe);
		
		ElementCache.releaseElement(res);
	}
	
	
	private static void updateSlot(ToggleButton bt, int fontIndex, boolean flags)
	{
		applyMode(bt, fontIndex, flags, false);
	}
	
	
	private static void updateAll(ToggleButton bt)
	{
		updateFlags(bt, true);
	}

	public static void dispatchEvent(Session g, Widget3 src, int type, int eventValue)
	{
		if (src instanceof ToggleButton)
		{
			ToggleButton bt = ((ToggleButton)src);
			
			byte code = bt.mode;
			
			if (type == -127 || type == -126)
			{
				boolean flags = bt.selected;
				
				if (code == -1 || code == -4 || code == 1 || code == 7 || code == -3)
				{
					updateSlot(bt, 0, flags);
				}
				else if (code == 8 || code == 5)
				{
					applyMode(bt, 0, flags, true);
				}
				
				else if (code == -2)
				{
					applyMode(bt, 2, flags, true);
				}
				
				else if (code == 2)
				{
					updateAll(bt);
				}
				
				else if (code == 6)
				{
					updateLinked(bt, true, true);
				}
				
				else if (code == 3)
				{
					updateSlot
					(
						bt, 0, flags
					);
					
					updateSlot
					(
						bt, 1, flags
					);
				}
				
				else if (code == 4)
				{
					applyMode(bt, 0, flags, true);
					applyMode(bt, 1, flags, true);
				}
			}
			
			if (code == -10 || code == -9
			|| code == -11 || code == -12
			|| code == -8 || code == -7)
				updateHandle(bt, type, eventValue);
			
			if (type == -127 && eventValue == 1)
			{
				MenuCursor placer = g.listener;
				if (placer != null)	 placer.placeNear(src);
			}
			
			// Sessions of kind 26 are skipped; any other session with flag 2 must be a
			// LayeredStage, or the cast throws ClassCastException.
			if (type == -127
			&& eventValue == 1
			&& g.hasFlag(2)
			&& g.kind != 26)
			{
				HighlightBar menu_ = ((LayeredStage)g).menu;
				
				if (menu_ != null)	menu_.adjustPosition(src, src.owner);
			}
		}
	}

	private static void updateFlags(ToggleButton item, boolean cascadeSub)
	{
		updateLinked(item, cascadeSub, false);
	}
	
	private static void updateLinked(ToggleButton bt, boolean cascadeButton, boolean updateSelection)
	{
		boolean flags = bt.selected;
		
		if (cascadeButton)
		applyMode(bt, 0, flags, updateSelection);
		
		TabGroup lst = (TabGroup) bt.getChild(1); (lst.getChild(1)).setVisibleFlag(bt.enabled);
		
		int i;
		
		// Walks the tabs from the last index down to 0 and enables each one to match the parent;
		// with 3 tabs it visits 2, 1, then 0.
		for (int i2 = lst.getCount() - 1; (i = i2) >= 0; i2 = i - 1)
		{
			ToggleButton child = lst.tabAt(i); child.setEnabled(bt.enabled);
			
			if (cascadeButton) applyMode(child, 0, flags, updateSelection);
		}
	}
	
	private static void updateHandle(ToggleButton btn, int evt, int evdt)
	{
		if (evt == -125 
		|| evt == -126 || evt == -127 ||
		(evt == -122 && evdt == 1))
		{
			FrameImage btnCtrl = (FrameImage) btn.getChild(0);
			byte cmpCode = btn.mode;
			
			if (btn.enabled)
			{
				// While the button is enabled, modes -9 and -10 always show the raised or pressed
				// frame even when unselected; frame 2 is pressed, 1 is raised and 0 is idle.
				if (btn.selected || (cmpCode == -9 || cmpCode == -10))
				{
					if (btn.pressed) btnCtrl.updateSlot(2);
					else btnCtrl.updateSlot(1);
				}
				else btnCtrl.updateSlot(0);
				btnCtrl.setVisibleFlag(true);
			}
			
			else btnCtrl.setVisibleFlag(false);
		}
	}
}
