/*
 * A thin wrapper over a Vector of Seat references, offering add, indexed lookup, search, clear and
 * bulk copy.
 */
import java.util.Vector;

public final class SeatList
{

    public Vector items;

    public final void add(Seat item)
    {
        items.addElement(item);
    }

    private SeatList(int initialCapacity, int capacityIncrement)
    {
        Vector t = new Vector(initialCapacity, capacityIncrement);
        items = t;
    }

    public SeatList()
    {
        // Starts with capacity 0 and grows by 32 elements at a time.
        this(0, 32);
    }

    public final int size()
    {
        return items.size();
    }

    public final SeatList copyFrom(SeatList src)
    {
        Vector tbl = items;
        Vector rgt = src.items;
        int size = rgt.size();
        // Resizing first makes the target exactly as long as the source, dropping any extra
        // elements. The same Seat references are then copied in order, and this is returned for
        // chaining.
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

    public final int indexOf(Seat o)
    {
        int index = items.indexOf(o);
        return index;
    }

    public final Seat get(int index)
    {
        Object obj = items.elementAt(index);
        Seat item = (Seat)obj;
        return item;
    }
}
