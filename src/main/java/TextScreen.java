/**
 * A LayeredStage whose loadPayload takes a ScrollView from stream slot -1. Each update brings it
 * to the front, onUpdate lays out its items, and shutdown drops it before the parent shuts down.
 */
public class TextScreen extends LayeredStage
{
    public ScrollView panel;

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
        ScrollView list = ScrollView.cast(layer);
        panel = list;
    }
}
