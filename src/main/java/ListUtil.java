/*
 * Static wrappers over java.util.Vector used as a list of Deserializer items; newList starts at
 * capacity 0 growing by 32, and getItem casts, so another element type throws ClassCastException.
 */
import java.util.Vector;

// ListUtil: static helpers for a Vector of Deserializer elements.
public final class ListUtil
{
	public static void removeItem(Deserializer item, Vector list)
	{
		list.removeElement(item);
	}
	
	public static Vector newList() { return createList(0, 32); }
	
	private static Vector createList(int initCap, int capIncrement)
	{
		return new Vector(initCap, capIncrement);
	}
	
	public static boolean isListEmpty(Vector list) { return list.isEmpty(); }
	
	public static Deserializer getItem(int index, Vector list) { return (Deserializer) list.elementAt(index); }
	
	public static void addItem(Deserializer item, Vector list) { list.addElement(item); }
}
