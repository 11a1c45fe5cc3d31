public class TextScreen extends LayeredStage
{
    public ItemList2 panel;

    public TextScreen(int index, int count)
    {
        super(index, count);
    }

    public void update()
    {
        super.update();
        panel.bringToFront();
    }

    public final void shutdown()
    {
        panel = null;
        super.shutdown();
    }

    public void onUpdate()
    {
        super.onUpdate();
        panel.layoutItems();
    }

    public void loadPayload()
    {
        super.loadPayload();

        short lineCount = -1;
        Object layer = stream.getSlot(lineCount);
        ItemList2 list = ItemList2.cast(layer);
        panel = list;
    }
}
