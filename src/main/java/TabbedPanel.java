/**
 * A text screen paired with a TabGroup from its payload. When a tab is clicked, syncSelection lays
 * out the text from the subclass's tabStyleFor for the selected tab into the panel. onUpdate
 * arranges the tabs as a carousel around selectedIndex. loadPayload must run before update,
 * onUpdate or handleEvent, since they use tabGroup.
 */
public abstract class TabbedPanel extends TextScreen
{
    public TabbedPanel(int i, int i1)
    {
        super(i, i1);
    }

    public final void loadPayload()
    {
        super.loadPayload();
        // Slot -1 must hold a TabGroup, or the cast fails.
        tabGroup = TabGroup.cast3(stream.getSlot(-1));
    }

    public final void update()
    {
        super.update();
        tabGroup.bringToFront();
    }

    public void onUpdate()
    {
        super.onUpdate();
        CarouselLayout.arrange(tabGroup, selectedIndex);
        syncSelection();
    }

    public final boolean handleEvent(Widget3 source, int eventType, int param)
    {
        panel.handleChildInput(source, eventType, param);
        // Tabs sit two levels below the group, so a ToggleButton's owner's owner is compared with
        // tabGroup.
        if(-127 == eventType && (source instanceof ToggleButton)) {
            Widget3 parent = source.owner;
            boolean isTab = parent != null && parent.owner == tabGroup;
            // The text is relaid for the new tab before selectedIndex records it.
            if(isTab && selectedIndex != tabGroup.selected) {
                syncSelection();
                selectedIndex = tabGroup.selected;
            }
        }
        return super.handleEvent(source, eventType, param);
    }

    public abstract ShortString tabStyleFor(int index);

    public final void syncSelection() {
        ShortString style = tabStyleFor(tabGroup.selected);
        ScrollTextLayout.layout(panel, style);
    }

    public TabGroup tabGroup;
    public int selectedIndex;


}
