/**
 * Timed popup that fills one of several layouts from a cached resource node, chosen by its mode.
 * The show methods read primaryHandle, which onExpire assigns from the element cache. onPrepare
 * sends modes 10 to 16 to a show method; each one sets the countdown length, picks the frame used
 * as screen and writes label texts. Any other mode leaves the popup unchanged, and drawAtPosition
 * skips drawing in mode 14.
 */
public final class NoticePopup extends TimedPopup
{
	private void showScore(int labelIndex, int cur, int max)
	{
		countdownB = 1500;
		
		Deserializer de = primaryHandle.node; 
		screen = Frame.cast(de.getSlot(15));
		ParagraphLayout tl = ParagraphLayout.cast2(de.getSlot(16)); 
		// The first label's text comes from the slot the caller gives. The second label joins cur,
		// " / " and max, each number built with ShortString's int constructor.
		tl.setText(ShortString.of(de.getSlot(labelIndex)));
		tl = ParagraphLayout.cast2(de.getSlot(17));
		ShortString str = ShortStringUtil.fromText(""); 
		str.appendAll(new ShortString(cur)); 
		str.appendAll(ShortStringUtil.fromString(" / ")); 
		str.appendAll(new ShortString(max));
		tl.setText(str);
	}
	
	
	public final void onExpire()
	{
		primaryHandle = ElementCache.obtainElement(1245222);
	}
	
	
	private void showLevelInfo()
	{
		countdownB = 3500;
		Board rules = resources.board; 
		ObjectList list = new ObjectList(); 
		// index is round minus one and selects the actors, the score and, when above zero, title
		// slot 42 + index - 1; round 3 gives index 2 and slot 43.
		int index = rules.round - 1; 
		rules.fillActors(list, index);
		
		ActorBase npc = list.itemAt(0);
		byte bCls = NibbleCodec.lowNibble(npc.checksum);
		// Needs at least one actor, as itemAt(0) above also does; the score is split evenly by
		// integer division, so 100 over 3 actors gives 33.
		int levelScore = rules.scoreAt(index) / list.itemCount();
		
		Deserializer de = primaryHandle.node; 
		screen = Frame.cast(de.getSlot(7)); 
		Frame ld = Frame.cast(de.getSlot(8));
		ParagraphLayout tl = ParagraphLayout.cast2(de.getSlot(9));
		
		// The first round shows no title, so the frame is shifted down by ResourceIds.getCodeH()
		// instead.
		if (index > 0) 
		{
			tl.setText(ShortString.of(de.getSlot(42 + index - 1)));
			tl.setVisibleFlag(true);
			ld.setPosition((short) 0, (short) 0);
		} 
		else 
		{ 
			tl.setVisibleFlag(false);
			ld.setPosition((short) 0, (short) ResourceIds.getCodeH());
		}
		
		ShortString trl;
		// Slot 31 is used for several actors and slot 29 for a single busy actor; otherwise the
		// text is the actor's text followed by slot 30.
		if (list.itemCount() > 1) 
		{
			trl = ShortString.of(de.getSlot(31)); 
		} 
		else if (npc.isBusy()) 
		{
			trl = ShortString.of(de.getSlot(29)); 
		} 
		else 
		{
			trl = ShortString.of(de.getSlot(30)); 
			ShortString str = new ShortString(npc.text);
			str.appendAll(trl);
			trl = str;
		}
		ParagraphLayout.cast2(de.getSlot(10)).setText(trl);
		ParagraphLayout.cast2(de.getSlot(11)).setText(new ShortString(levelScore));
		// The low nibble of the first actor's checksum selects a slot from 32 onward.
		ParagraphLayout.cast2(de.getSlot(12)).setText(ShortString.of(de.getSlot(32 + bCls)));
		list.clearItems();
	}
	
	public NoticePopup(Session g, SoftKey data, SoftKey panel, byte kind)
	{
		super(g, data, panel, kind);
	}
	
	
	private void showLoading()
	{
		countdownB = 1000;
		screen = Frame.cast(primaryHandle.node.getSlot(20));
	}
	
	
	public final void drawAtPosition()
	{
		if (mode != 14) { super.drawAtPosition(); }
	}
	
	
	private void showPause()
	{
		countdownB = 3000;
		screen = Frame.cast(primaryHandle.node.getSlot(21));
	}
	
	
	public final void onPrepare()
	{
		switch (mode)
		{
			case 15:
				showTimer();
				return;
			
			case 16:
				showLoading();
				return;
			
			case 10:
				showHighScore();
				return;
			
			case 11:
				showLevelInfo();
				return;
			
			case 12:
				showNote();
				return;
			
			case 13:
				showMessage();
				return;
			
			case 14:
				showPause();
				return;
			
			default:
				return;
		}
	}
	
	
	private void showHighScore()
	{
		countdownB = 2500;
		Deserializer de = primaryHandle.node; 
		screen = Frame.cast(de.getSlot(5));
		ParagraphLayout tl = ParagraphLayout.cast2(de.getSlot(6));
		
		tl.setText(CharacterStats.lookupItem(HoldemGame.getInstance2().getCharacterStats().skill));
	}
	
	
	private void showTimer()
	{
		countdownB = 1500;
		
		Deserializer de = primaryHandle.node; 
		screen = Frame.cast(de.getSlot(13));
		ParagraphLayout.cast2(de.getSlot(14)).setText(ShortString.of(de.getSlot(26)));
	}
	
	
	private void showNote()
	{
		countdownB = 1500;
		Deserializer de = primaryHandle.node; 
		screen = Frame.cast(de.getSlot(18));
		ParagraphLayout t =  ParagraphLayout.cast2(de.getSlot(19));
		ShortString s = ShortString.of(de.getSlot(28));
		ShortString so = new ShortString(HoldemGame.getInstance2().getCharacterStats().tier);
		so.appendAll(s);
		t.setText(so);
	}
	
	private void showMessage()
	{
		// Uses label slot 24, with the resources' slot count as cur and the timer value as max.
		showScore(24, resources.slotCount(), resources.timerValue());
	}
}
