/*
 * Wraps a Vector of ActorBase items with typed add, insert, lookup and removal by index.
 */
import java.util.Vector;

public final class ObjectList {
    public Vector items;

    public ObjectList() {
        // Starts empty and grows the backing Vector in steps of 32.
        this(0, 32);
    }

    public final int indexOfItem(ActorBase slot) {
        return items.indexOf(slot);
    }

    public final ActorBase itemAt(int index) {
        // Throws if index is outside 0 to itemCount minus 1.
        return (ActorBase) items.elementAt(index);
    }

    public final void addItem(ActorBase slot) {
        items.addElement(slot);
    }

    public final void insertItem(ActorBase slot, int index) {
        items.insertElementAt(slot, index);
    }

    private ObjectList(int initialCapacity, int growth) {
        items = new Vector(initialCapacity, growth);
    }

    public final int itemCount() {
        return items.size();
    }

    public final void clearItems() {
        items.removeAllElements();
    }

    public final void removeItemAt(int index) {
        // Later items shift down by one.
        items.removeElementAt(index);
    }
}
