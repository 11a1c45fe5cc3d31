public final class HudActor extends TabbedPanel
{
    public HudActor(int kind, int typeCode)
    {
        super(kind, typeCode);
    }

    public final ShortString tabStyleFor(int index)
    {
        return ShortString.of(stream.getSlot(5 + index));
    }
}
