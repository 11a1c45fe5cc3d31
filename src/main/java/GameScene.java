public class GameScene extends LayeredStage
{
    public ItemList2 panel;

    public GameScene(int index, int count)
    {
        super(index, count);
    }

    public void onShow()
    {
        super.onShow();
        panel.refresh();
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
        Widget3 layer = widgets.find(lineCount);
        ItemList2 list = ItemList2.cast(layer);
        panel = list;
    }
}
