import java.util.Vector;

/**
 * The queue of pack elements whose loading the main loop finishes.
 */
public final class DeferredLoads
{
    /**
     * Enqueues an element node.
     */
    public static void enqueue(final Deserializer memory, final Vector queue)
    {
        // The node is marked ready before it is queued.
        memory.markReady();
        ListUtil.addItem(memory, queue);
    }

    /**
     * Finishes queued nodes until the queue is empty or a node is not done.
     */
    public static void playAll(final Vector queue)
    {
        // Stops at the first node that is not done and leaves it at the head. The next call
        // resumes there, so nodes always finish in queue order.
        while (!ListUtil.isListEmpty(queue))
        {
            final Deserializer node = ListUtil.getItem(0, queue);

            node.finish();

            if (!node.isDone()) return;

            ListUtil.removeItem(node, queue);
        }
    }

    /**
     * Removes a node from the queue.
     */
    public static void dequeue(final Deserializer memory, final Vector queue)
    {
        ListUtil.removeItem(memory, queue);
    }

    /**
     * Creates a new empty queue.
     */
    public static Vector newQueue()
    {
        return ListUtil.newList();
    }
}
