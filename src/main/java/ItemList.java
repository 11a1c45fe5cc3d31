import java.util.Vector;

public final class ItemList
{

    public Vector items;

    public final void add(ItemResource item)
    {
        items.addElement(item);
    }

    private ItemList(int initialCapacity, int capacityIncrement)
    {
        Vector t = new Vector(initialCapacity, capacityIncrement);
        items = t;
    }

    public ItemList()
    {
        this(0, 32);
    }

    public final int size()
    {
        return items.size();
    }

    public final ItemList copyFrom(ItemList src)
    {
        Vector tbl = items;
        Vector rgt = src.items;
        int size = rgt.size();
        tbl.setSize(size);
        int index = 0;
        while (index < size)
        {
            Object item = rgt.elementAt(index);
            int i = index;
            tbl.setElementAt(item, i);
            index++;
        }
        return this;
    }

    public final void clear()
    {
        items.removeAllElements();
    }

    public final int indexOf(ItemResource o)
    {
        int index = items.indexOf(o);
        return index;
    }

    public final ItemResource get(int index)
    {
        Object obj = items.elementAt(index);
        ItemResource item = (ItemResource)obj;
        return item;
    }
}
