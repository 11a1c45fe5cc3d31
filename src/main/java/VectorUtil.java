/*
 * Static wrappers over java.util.Vector. create starts empty and grows in steps of eight. indexOf
 * matches by identity (==), not equals, and returns -1 when the item is absent. getAt casts each
 * element to ObserverBase, so lists read that way must hold only ObserverBase instances.
 */
import java.util.Vector;

/**
 * Vector helpers for the tick listener list; entries are compared by identity.
 */
public final class VectorUtil
{
    public static Vector create()
    {
        return new Vector(0, 8);
    }

    public static void addItem(Object item, Vector list)
    {
        list.addElement(item);
    }

    public static int indexOf(Object item, Vector list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            if(list.elementAt(i) == item) return i;
        }
        return -1;
    }

    public static void replaceAt(Object item, int index, Vector list)
    {
        list.setElementAt(item, index);
    }

    public static ObserverBase getAt(int index, Vector list)
    {
        return (ObserverBase) list.elementAt(index);
    }

    public static int size(Vector list)
    {
        return list.size();
    }

    public static void removeAt(int index, Vector list)
    {
        list.removeElementAt(index);
    }
}
