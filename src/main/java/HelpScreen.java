/**
 * A TabbedPanel whose tab style for index i is the text in stream slot 5 + i.
 */
public final class HelpScreen extends TabbedPanel
{
    public HelpScreen(int kind, int typeCode)
    {
        super(kind, typeCode);
    }

    public final ShortString tabStyleFor(int index)
    {
        return ShortString.of(stream.getSlot(5 + index));
    }
}
