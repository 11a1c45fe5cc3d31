/**
 * A timed popup that shows the local player's suggested action, naming the action from its type
 * and, for types above 1, also showing the amount. onExpire switches the popup to another cached
 * element.
 */
public final class HintPopup extends TimedPopup
{
    public HintPopup(Session session, SoftKey normalBtn, SoftKey cancelBtn, byte mode)
    {
        super(session, normalBtn, cancelBtn, mode);
    }

    public final void onExpire()
    {
        primaryHandle = ElementCache.obtainElement(1081377);
    }

    public final void onPrepare()
    {
        countdownB = 2500;
        Deserializer de = primaryHandle.node;
        ActionRecord advice = ((LocalPlayer) resources.head).getDefaults();
        byte type = advice.type;
        // A negative type falls back to the text for type 0.
        if (type < 0)
        {
            type = 0;
        }
        ParagraphLayout.cast2(de.getSlot(5)).setText(resources.spriteAt(type));
        ParagraphLayout amount = ParagraphLayout.cast2(de.getSlot(6));
        amount.setVisibleFlag(type > 1);
        if (type > 1)
        {
            amount.setText(new ShortString(advice.value));
        }
    }
}
