/**
 * Links actions into a stack through next, with GameMidlet.rootForm as its top, and answers four
 * negative event codes in handleEvent. Code -115 is passed down the chain to its last action,
 * which unlinks the actions above it, becomes the root and calls advance. Advance either sends
 * -117 with key 1 to the root's next or, when there is none, clears rootForm and detaches the
 * root. pushTask stores a key in midlet.pendingKey before sending -117, and execute reads that key
 * to re-root (1) or detach next (2), then clears it.
 */
public final class ChainedAction extends Frame {

    public ChainedAction next;

    /**
     * Only i == -2 pushes task onto the top of the stack; any other value is just passed along as
     * the event argument with the current root.
     */
    private static void pushTask(byte key, ChainedAction task, int i) {
        GameMidlet midlet = GameMidlet.getInstance();

        if (i == -2) {
            task.next = midlet.rootForm;
            midlet.rootForm = task;
        }

        midlet.pendingKey = key;
        midlet.refreshScreen();
        task.dispatchInput(midlet.rootForm, -117, i);
    }

    private void forward(Widget3 root, int command, int rootArg) {
        detach();
        next.dispatchInput(root, command, rootArg);
    }

    private void execute() {
        GameMidlet midlet = GameMidlet.getInstance();
        byte key = midlet.pendingKey;

        // Key 1 acts on the current root; any other key acts on the next action.
        Widget3 task = (key != 1) ? next : midlet.rootForm;

        if (task != null) {
            // Takes the target's owner before the dispatch or detach below, and only when this
            // action has no owner yet.
            Frame frame = (owner != null) ? null : task.owner;

            if (key == 1) {
                dispatch(task, -116);
                midlet.rootForm = this;
            } else if (key == 2) {
                task.detach();
            }

            if (frame != null)
                setOwner(frame);
        }

        midlet.resetMenu();
        markDirty();
        // Cleared so a later -117 without a fresh pushTask neither re-roots nor detaches.
        midlet.pendingKey = 0;
    }

    private static void advance(int key) {
        GameMidlet midlet = GameMidlet.getInstance();
        ChainedAction task = midlet.rootForm;
        ChainedAction next = task.next;

        if (next != null) {
            pushTask((byte) 1, next, key);
        } else {
            midlet.refreshScreen();
            midlet.rootForm = null;
            task.detach();
        }
    }

    public final boolean handleEvent(Widget3 root, int eventCode, int rootArg) {
        switch (eventCode) {
            case -118:
                root.detach();
                return true;

            case -117:
                execute();
                return true;

            case -116:
                // Unlinks every action chained above this one.
                ChainedAction task = (ChainedAction) root;
                // Relies on this being reachable from root through next, otherwise following
                // becomes null; each unlinked action is sent -118.
                while (task != this) {
                    ChainedAction following = task.next;
                    task.next = null;
                    following.dispatch(task, -118);
                    task = following;
                }
                return true;

            case -115:
                // Passes the event down the chain, detaching this action first.
                if (next != null) {
                    forward(root, eventCode, rootArg);
                } else {
                    GameMidlet midlet = GameMidlet.getInstance();

                    dispatch(midlet.rootForm, -116);
                    midlet.rootForm = this;
                    midlet.pendingKey = 0;
                    advance(-3);
                }
                return true;
        }
        return false;
    }
}
