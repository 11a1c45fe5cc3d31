/**
 * Moves between sessions as a staged state machine kept in each Session's timer. enqueue either
 * starts a transition or parks one session in queuedNext. startSession makes the current session
 * outgoing (pendingA) and the new one incoming (pendingB), then registers the watcher so onEvent
 * is driven. Each onEvent moves the outgoing session to finished first, and only then moves the
 * incoming one through loading until it becomes loadingNow. Once nothing is in flight, the watcher
 * unregisters itself.
 */
public final class LoadQueue extends EventHandler
{
    public HandlerFrame watcher;

    private static void prepare(Session session)
    {
        session.setLoader(HoldemGame.getInstance2());
        session.reset();
    }

    private static void detach(Session session)
    {
        session.setLoader((Frame)null);
    }

    public LoadQueue()
    {
        watcher = new HandlerFrame();
        buffer = new SharedElements();
        // Points the watcher back at this queue; register and unregister of the watcher bracket
        // each transition.
        watcher.handler = this;
    }

    public void onEvent(int id, int val)
    {
        HoldemGame game = HoldemGame.getInstance2();
        LoadingIcon view = game.getLoadingIcon();

        //active > start
        if(hasActive())
        {
            // Outgoing stages run 7, then 8, then 2 once Session.isReady (loading icon shown),
            // then 3 once accepts(1), then finished. Because of the else, 8→2 and 2→3 never happen
            // in the same call.
            Session srcNow = pendingA;

            //active
            if(srcNow.timer == 7) {
                srcNow.timer = 8;
            }

            //active
            if(srcNow.timer == 8 && Session.isReady()) {
                view.setShown(true);
                srcNow.timer = 2;
            } else {
                //active
                if(srcNow.timer == 2 && srcNow.accepts(1)) {
                    srcNow.timer = 3;
                }
            }


            //active
            if(srcNow.timer == 3) {
                // finish leaves the timer at 0, which is the first stage the incoming branch
                // expects if this session is loaded again.
                finish(srcNow);
                pendingA = null;
                srcNow = null;
            }

            // queue > start
            if(srcNow == null && hasQueued()) {
                // A session queued while the outgoing one was closing becomes the incoming one as
                // soon as the outgoing slot is empty.
                pendingB = queuedNext;
                queuedNext = null;
            }
        }

        // queue
        if(hasPending() && !hasActive()) {
            // Incoming stages run 0 (setup), 1 (wait for isFinished), 2 (wait for accepts(0)), 4,
            // 5, 6, then 7 as the current session.
            Session dstNow = pendingB;

            if(dstNow.timer == 0) {
                ElementCache sound = game.getElementCache();
                // Sound is paused during setup and restored to its earlier paused state
                // afterwards.
                boolean wasPaused = sound.setPaused(true);
                int changedMode = 0;

                short newUserIdx = SettingsSerializer.getLanguage();
                // The buffer is reset and flushed only when the language index differs from the
                // one cached in the buffer.
                if(buffer.userIndex != newUserIdx) {
                    changedMode = 1;
                    buffer.userIndex = newUserIdx;
                }

                if(changedMode > 0)
                {
                    buffer.reset();
                    buffer.flush();
                }

                buffer.load();
                // Sessions with flag 4 clear the buffer after loading instead of saving it.
                if(dstNow.hasFlag(4)) {
                    buffer.reset();
                }else {
                    buffer.save();
                }

                dstNow.onKey(0);
                dstNow.initHandle();
                dstNow.timer = 1;
                sound.setPaused(wasPaused);
            }

            if(dstNow.timer == 1 && dstNow.isFinished()) {
                dstNow.timer = 2;
            }

            //queue
            if(dstNow.timer == 2 && dstNow.accepts(0)) {
                dstNow.timer = 4;
            } else if(dstNow.timer == 4) {
                dstNow.onUpdate();
                dstNow.timer = 5;
            }

            //queue > cur
            if(dstNow.timer == 5) {
                prepare(dstNow);
                view.setShown(false);
                dstNow.timer = 6;
                if(queuedNext == null) {
                }
            } else if(dstNow.timer == 6 && Session.canRun()) {
                game.onRoundStart();
                loadingNow = dstNow;
                pendingB = null;
                dstNow.timer = 7;

                //start > cur
                if(hasQueued()) {
                    startSession(queuedNext, dstNow);
                    queuedNext = null;
                } else {
                    dstNow.update();
                }
            }

        }

        if(!isBusy()) {
            watcher.unregister();
        }

    }

    public void enqueue(Session session)
    {
        // While busy is set, enqueue ignores the session entirely.
        if(!busy) {
            if(!isBusy()) {
                // When idle, the current session (possibly null) becomes outgoing and the new one
                // incoming.
                startSession(session, loadingNow);
            }else {
                // During a transition only one session is kept: either way the new one replaces
                // any earlier queued session.
                if(hasQueued()) {
                    queuedNext = session;
                } else {
                    queuedNext = session;
                }
            }
        }
    }


    private void finish(Session session) {
        detach(session);
        session.shutdown();
        session.timer = 0;
        session.releaseRenderer();
    }

    private void startSession(Session incoming, Session outgoing) {
        // The outgoing session gets onKey(1), while an incoming one gets onKey(0) at its setup
        // stage.
        HoldemGame.getInstance2().endRound();
        pendingB = incoming;
        pendingA = outgoing;
        loadingNow = null;
        watcher.register();
        if(outgoing != null) {
            outgoing.onKey(1);
        }
    }


    private boolean hasPending()
    {
        return pendingB != null;
    }

    private boolean hasQueued() {
        return queuedNext != null;
    }

    private boolean hasActive() {
        return pendingA != null;
    }

    private boolean isBusy()
    {
        // True only mid-transition: there is no current session, and an incoming or outgoing one
        // is set.
        return loadingNow == null && (hasPending() || hasActive());
    }

    /**
     * Cached shared elements, reloaded for every incoming session and reset when the language
     * changes.
     */
    public SharedElements buffer;
    public boolean busy;
    /**
     * Session being shut down during a transition.
     */
    public Session pendingA;
    /**
     * Session being loaded during a transition.
     */
    public Session pendingB;
    /**
     * Session that finished loading, or null while a transition runs.
     */
    public Session loadingNow;
    /**
     * At most one session waiting for the running transition to end.
     */
    public Session queuedNext;
}
