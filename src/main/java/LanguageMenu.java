/**
 * Language selection screen. onUpdate moves the list to the row of the stored language, sets
 * inputQueue's value by kind and fills both soft-key headings for the selected row. checkInput
 * maps an unhandled code in -153..-111 to a language id through mapCode, where unlisted codes give
 * 1. It saves that id as both current and default, then passes -102 to the base class. A
 * ToggleButton event of type -128 with z == 1 refreshes the headings for that button's language,
 * and findSlotIndex matches language ids back to list rows, falling back to row 0.
 */
public final class LanguageMenu extends MenuScreen
{
	public LanguageMenu(int k, int t)
	{
		super(k, t);
		listener = new MenuCursor();
	}

	public final void onUpdate()
	{
		super.onUpdate();
		index = findSlotIndex(SettingsSerializer.getLanguage());
		ColumnLayout.arrangeRow(list, 0, index);
		if (kind == 13)
		{
			inputQueue.setValue(-77);
		}
		else
		{
			inputQueue.setValue(-75);
		}
		setupSlot(mapCode(list.tabAt(list.selected).value));
	}
	
	// Fills the headings of both slots with the texts of the chosen item from the stream.
	private void setupSlot(int cmd)
	{
		// Items take three stream slots each from slot 4 on; e.g. index 2 gives base 10, label
		// slot 10, heading slot 11, or 12 when kind is 7.
		int basePtr = 4 + 3 * findSlotIndex(cmd);
		ShortString label = ShortString.of(stream.getSlot(basePtr));
		inputQueueA.setHeadText(label);
		int aIdx = basePtr + 1;
		if (kind == 7)
		{
			aIdx = basePtr + 2;
		}
		ShortString def = ShortString.of(stream.getSlot(aIdx));
		inputQueue.setHeadText(def);
	}
	
	// Command code -> language id.
	private static int mapCode(int cmd)
	{
		switch (cmd)
		{
			case -140: return 4126;
			case -130: return 20;
			case -145: return 13;
			case -124: return 10;
			case -123: return 15;
			case -121: return 12;
			default:   return 1;
		}
	}
	
	// Index of the list item whose code matches cmd; otherwise 0.
	private int findSlotIndex(int cmd)
	{
		int c = LanguageTable.count();
		for (int i = 0; i < c; ++i)
		{
			if (cmd == mapCode(list.tabAt(i).value))
			{
				return i;
			}
		}
		return 0;
	}
	
	public final boolean checkInput(int s)
	{
		boolean b = super.checkInput(s);
		if (!b && s <= -111 && s >= -153)
		{
			short sub = (short) mapCode(s);
			SettingsSerializer.setLanguage(sub);
			SettingsSerializer.setDefaultLanguage(sub);
			b = super.checkInput(-102);
		}
		return b;
	}

	public final boolean handleEvent(Widget3 Widget3, int type, int z)
	{
		boolean b = super.handleEvent(Widget3, type, z);
		if (!b && type == -128 && Widget3 instanceof ToggleButton)
		{
			if (z == 1)
			{
				setupSlot(mapCode(((ToggleButton) Widget3).value));
				b = true;
			}
		}
		return b;
	}
}
