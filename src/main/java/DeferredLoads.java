import java.util.Vector;

/**
 * Queue management facility for sound playback.
 */
public final class DeferredLoads
{
    /**
     * Enqueues a media node to the queue.
     */
    public static void enqueue(final Deserializer memory, final Vector queue)
    {
        memory.markReady();
        ListUtil.addItem(memory, queue);
    }

    /**
     * Processes queued media nodes until the queue is empty or a node is not done.
     */
    public static void playAll(final Vector queue)
    {
        while (!ListUtil.isListEmpty(queue))
        {
            final Deserializer node = ListUtil.getItem(0, queue);

            node.finish();

            if (!node.isDone()) return;

            ListUtil.removeItem(node, queue);
        }
    }

    /**
     * Removes a specific media node from the queue.
     */
    public static void dequeue(final Deserializer memory, final Vector queue)
    {
        ListUtil.removeItem(memory, queue);
    }

    /**
     * Creates a new empty media queue.
     */
    public static Vector newQueue()
    {
        return ListUtil.newList();
    }
}
