/**
 * Root Frame of the widget tree: keyboard focus, key links and key repeat, the tick clock and the
 * repaint flag. The game subclass supplies the services.
 */
public abstract class GameMidlet extends Frame
{
    private static final int KEY_REPEAT_DELAY = 400;
    private static final int KEY_REPEAT_STEP = 120;

    private static GameMidlet instance;

    public ListenerGroup canvasView;
    public int[] links;
    public Widget3 currentScreen;
    public boolean repaintPending;
    public int heldKey;
    public int heldTime;
    public boolean inputLocked;
    public boolean standState;
    public ChainedAction rootForm;
    public byte pendingKey;

    public GameMidlet()
    {
        instance = this;
        // Each key id starts linked to the action with the same number until setMenuLink changes
        // it. Key ids must be below 27.
        links = new int[27];
        for(int i = 0; i < 27; i++) {
            links[i] = i;
        }
        setBounds(RenderTarget.getBounds());
        currentScreen = this;
    }

    public static GameMidlet getInstance()
    {
        return instance;
    }

    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    // JAD property named by key, or "NULL" when the descriptor has none.
    public static ShortString decodeText(ShortString key)
    {
        // The key is looked up as an application descriptor property of the MIDlet.
        String value = texasholdemDeluxe.instance.getAppProperty(ShortStringUtil.toText(key));
        if(value == null) {
            value = "NULL";
        }
        return ShortStringUtil.fromString(value);
    }

    public static ShortString newEmptyText()
    {
        return new ShortString();
    }

    public static ListenerGroup getCanvasView()
    {
        return instance.canvasView;
    }

    public static void restartGame()
    {
        instance.repaintAll();
    }

    public abstract void saveState();

    public final void setMenuLink(int key, int action)
    {
        links[key] = action;
    }

    public final int getSetting(int key)
    {
        return links[key];
    }

    // Moves the keyboard focus to the widget's innermost focus target; widgets leaving or gaining
    // the focus path get -128 (0 lost, 1 gained).
    public final void setCurrentScreen(Widget3 widget)
    {
        Widget3 target = widget.topWidget();
        Widget3 old = currentScreen;
        if(old == target) {
            return;
        }
        currentScreen = target;
        // The losing widgets are notified before the gaining ones. Common ancestors of old and
        // target get neither event.
        for(Widget3 w = old; w != null; w = w.owner) {
            if(!w.isAncestorOf(target)) {
                w.sendVisibility(false);
            }
        }
        for(Widget3 w = target; w != null; w = w.owner) {
            // When nothing had the focus, the whole path to target gets the gained event.
            if(old == null || !w.isAncestorOf(old)) {
                w.sendVisibility(true);
            }
        }
    }

    // Key id pressed or released: the linked action goes to the focused widget as -120 (down)
    // plus -119 (step), or -121 (up).
    public final void setScreen(int key, boolean released)
    {
        // Key ids of 0 or less are ignored.
        if(key <= 0) {
            return;
        }
        // A release is sent even while input is locked, so a widget that saw a key go down also
        // sees it come up.
        if(released) {
            // Releasing a key other than the held one keeps the held key repeating.
            if(heldKey == key) {
                heldKey = 0;
            }
            sendKey(-121, links[key]);
        } else if(!inputLocked) {
            heldKey = key;
            heldTime = 0;
            int action = links[key];
            sendKey(-120, action);
            sendKey(-119, action);
        }
    }

    private void sendKey(int event, int action)
    {
        Widget3 focus = currentScreen;
        if(focus == null) {
            // Without a focused widget, keys go to the root.
            focus = this;
        }
        focus.dispatchInput(focus, event, action);
    }

    public void onTimerTick(int time, int dt)
    {
        getCanvasView().onEvent(time, dt);
        if(heldKey != 0) {
            heldTime += dt;
            // The first repeat comes after 400 ms. Each repeat leaves heldTime at 280, so the next
            // follows 120 ms later. A tick sends at most one repeat, however large dt is.
            if(heldTime >= KEY_REPEAT_DELAY) {
                heldTime -= KEY_REPEAT_STEP;
                sendKey(-119, links[heldKey]);
            }
        }
    }

    // Drops the held key, so that it does not repeat into a new screen or popup.
    public final void flushEvents()
    {
        heldKey = 0;
    }

    // A screen switch starts: key presses are ignored until the new screen is shown.
    public final void endRound()
    {
        inputLocked = true;
        flushEvents();
    }

    public final void onRoundStart()
    {
        inputLocked = false;
    }

    public final void removeSprite(Renderer s)
    {
        if(visible) {
            draw(s);
        }
    }

    public final void repaintAll()
    {
        RenderTarget.current.frameCounter = 1;
        repaintPending = true;
    }

    // Pause: the game is interrupted; a key held down will not see its release.
    public final void activate()
    {
        standState = true;
    }

    public final void restart()
    {
        // This sends a release for the held key, which also clears heldKey.
        if(heldKey != 0) {
            setScreen(heldKey, true);
        }
    }

    // Resume.
    public void deactivate()
    {
        standState = false;
    }

    public final void end()
    {
        repaintPending = true;
    }

    public final void refreshScreen()
    {
        repaintPending = true;
    }

    public final void resetMenu()
    {
        if(rootForm != null) {
            rootForm.bringToFront();
        } else {
            bringToFront();
        }
    }
}
