/**
 * A popup with two countdowns, each reduced by the arg of every onEvent. While countdownA is
 * positive, begin only registers; when it runs out, begin runs again and starts the popup. When
 * countdownB runs out, the host gets input -80 and the handler unregisters. countdownB is checked
 * first, and other events reach the base class only when both are zero. onExpire is called when
 * begin starts with no primaryHandle.
 */
public abstract class TimedPopup extends PopupScreen
{
    public TimedPopup(Session session, SoftKey normalBtn, SoftKey cancelbtn, byte dismissMode)
    {
        super(session, normalBtn, cancelbtn, dismissMode, PopupScreen.isSupported());
        resources = BattleState.current2();
    }

    public abstract void onExpire();

    public void restart()
    {
        // The handler is registered again only when countdownB is still pending.
        if(countdownB > 0) {
           register();
        }
        super.restart();
    }

    public final void end()
    {
        unregister();
        super.end();
    }

    public void deactivate()
    {
        // Only states 3, 4 and 6 also cancel countdownB; countdownA is always cleared.
        if(state == 3 || state == 4 || state == 6) {
            countdownB = 0;
            unregister();
        }

        countdownA = 0;
        super.deactivate();
    }

    public final void begin()
    {
        if(countdownA > 0) {
            register();
        }else {
            super.begin();
            if(primaryHandle == null) {
                onExpire();
            }
        }
    }

    public void release()
    {
        countdownB = 0;
        countdownA = 0;
        super.release();
    }

    public final void onEvent(int eventId, int arg)
    {
        if(countdownB > 0)
        {
            // Example: countdownB 1000 with args of 400 goes 600, then 200, then -200, and fires
            // on the third event.
            countdownB -= arg;
            if(countdownB <= 0) {
                host.checkInput(-80);
                unregister();
            }
        } else if(countdownA > 0) {
            countdownA -= arg;
            if(countdownA <= 0) {
                begin();
            }
        } else {
            super.onEvent(eventId, arg);
        }
    }

    public int countdownA;
    public BattleState resources;
    public int countdownB;


}
