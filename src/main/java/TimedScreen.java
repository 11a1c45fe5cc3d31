/**
 * Sums the amounts passed to onEvent into total; once total exceeds limit, it unregisters from the
 * renderer and sends input -102. onUpdate registers only for a positive limit.
 */
public class TimedScreen extends Session {
    public int total;
    public int limit;

    public TimedScreen(int id, int weight, int limit) {
        super(id, weight);
        this.limit = limit;
        super.flags = 1;
    }

    public final void onEvent(int type, int a) {
        total += a;

        if (total > limit) {
            renderer.unregister();
            checkInput(-102);
        }
    }

    public void onUpdate() {
        super.onUpdate();

        if (limit > 0) {
            renderer.register();
        }
    }

    public final boolean consumeKey(int key) {
        return super.consumeKey(key);
    }
}
