/**
 * Builds a filled ColorRect, and inserts or removes tabs in a TabGroup's items array while keeping
 * selected and lastSelected pointing at the same tabs.
 */
public final class GameUtil
{
    public static ColorRect createDialog(short[] colors, Frame parent)
    {
        ColorRect item = new ColorRect(parent);
        item.setFilled(true);
        item.setColors(colors);
        return item;
    }

    public static int keyToDigit(int keyId)
    {
        // Subtracts 17 from the key id, so key id 17 gives 0.
        return keyId - 17;
    }

    public static void insertItem(TabGroup list, ToggleButton item, int index)
    {
        // A full array is grown by one slot before the shift.
        if(list.count >= list.capacity) {
            list.setCapacity(list.count + 1);
        }
        Widget3[] items = list.items;
        // Moves the item at index and every later item up one place.
        for(int i = list.count; i > index; i--) {
            items[i] = items[i - 1];
        }
        items[index] = item;
        list.count++;
        // Selection indexes at or after the insert point move up with their items.
        if(list.selected >= index) {
            list.selected++;
        }
        if(list.lastSelected >= index) {
            list.lastSelected++;
        }
        item.setVisibleFlag(true);
    }

    public static void deleteItemAt(TabGroup list, int index)
    {
        Widget3[] items = list.items;
        Widget3 item = items[index];
        for(int i = index + 1; i < list.count; i++) {
            items[i - 1] = items[i];
        }
        list.count--;
        items[list.count] = null;
        // Indexes after the removed slot move down, and one that now points past the end moves
        // back to the new last item.
        if(list.selected > index || list.selected >= list.count) {
            list.selected--;
        }
        if(list.lastSelected > index || list.lastSelected >= list.count) {
            list.lastSelected--;
        }
        item.setVisibleFlag(false);
    }

    public static void removeItemAt(TabGroup list, int command)
    {
        // Removes only the first tab whose value equals command; nothing happens when none
        // matches.
        for(int i = 0; i < list.count; i++) {
            if(list.tabAt(i).value == command) {
                deleteItemAt(list, i);
                return;
            }
        }
    }
}
