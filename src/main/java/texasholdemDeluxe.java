/*
 * Runs the MIDlet lifecycle and the game loop. startApp creates the canvas and a game thread on
 * first start, and later lifecycle calls become pause (5) and resume (6) events. Events are packed
 * into longs in a small queue that the thread drains under lock before drawing, so screen changes
 * and pause handling happen on the game thread. Play time is tracked separately, leaves out paused
 * intervals and is passed to the canvas on each pass.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class texasholdemDeluxe extends MIDlet implements Runnable
{
	/**
	 * Time tracking
	 */
    private long playTime = GameMidlet.currentTimeMillis();
    public static GameMidlet engine;
    /**
     * Holds up to 8 events, each packed as the type in bits 48-63 with three 16-bit parameters
     * below it; queueSize counts the filled prefix.
     */
    private long eventQueue[];
	/**
	 * Game thread
	 */
	public Thread gameThread;
	/**
	 * Held by the game thread while it drains the queue, updates canvas time and plays deferred
	 * loads.
	 */
	public static Object lock = new Object();
	public static GameContext platform;
	public boolean restored;
	public String pendingUrl;
	/**
	 * suspended is set when a pause event is queued and paused once that event is processed; while
	 * either is set, only resume events are accepted.
	 */
	private volatile boolean paused;
	private boolean processing;
	private int queueSize;
	public boolean urlRequested;
	private long lastEventTime;
    /**
     * -1 means not paused; otherwise it holds the time the current pause began.
     */
    private long pauseStart;
	public volatile boolean destroyed;
	public static GameCanvas display;
	public static texasholdemDeluxe instance;
	/**
	 * Stays true until the game thread starts running, so pauseGame does nothing before then.
	 */
	private boolean firstStart;
    private boolean savedState;
    private volatile boolean suspended;

    public final boolean openUrl(String url) throws ConnectionNotFoundException
    {
        return platformRequest(url);
    }

    public texasholdemDeluxe()
    {
    	eventQueue = new long[8];
        pendingUrl = "";
        pauseStart = -1L;
        lastEventTime = GameMidlet.currentTimeMillis();
        firstStart = true;
        instance = this;
        GameCanvas.game = this;
    }

    public void startApp()
    {
        startGame();
    }

    public final void startGame()
    {
        stopPlayTimer();
        // The first call builds everything and starts the thread; later calls only queue a resume,
        // and only if a pause is pending or active.
        if(gameThread == null && firstStart)
        {
            gameThread = new Thread(this);
            initGame();
            display = new GameCanvas();
    		GameCanvas.drawing = true;
            Display.getDisplay(this).setCurrent(display);
            gameThread.start();
        } else
        if(suspended || paused)
        {
            postEvent((short)6);
        }
    }

    public void pauseApp()
    {
        pauseGame();
    }

    public final void pauseGame()
    {
        markPause();
        // The pause time is always recorded, but the event is queued only when not already
        // suspended or paused, the loop has started and the MIDlet is not destroyed.
        if(!suspended && !paused && !firstStart && !destroyed)
            postEvent((short)5);
    }

    public void destroyApp(boolean unconditional)
    {
        // Only sets the flag; the run loop checks it and exits.
        if(!destroyed)
            destroyed = true;
    }

    public final void quitGame()
    {
        // State is saved and channels are stopped before a requested URL is opened; a failure to
        // open it is ignored, so notifyDestroyed is still reached.
        destroyed = true;
        texasholdemDeluxe.engine.saveState();
        ViewScale.getInstance().stopChannels();
        System.gc();
        if(urlRequested)
            try
            {
                openUrl(pendingUrl);
            }
            catch(Exception _ex) { }
        notifyDestroyed();
    }

    public void run()
    {
    	display.markDirty();
        firstStart = false;
        do
        {
            if(destroyed)
                break;
            long currentMillis = GameMidlet.currentTimeMillis();
            try
            {
                // Each pass sleeps before handling events, and while paused it sleeps again
                // instead of drawing.
                Thread.sleep(Keys.activeDelay());
            }
            catch(Exception _ex) { }
            processQueue();
            if(paused)
            {
                try
                {
                	Thread.sleep(Keys.pausedDelay());
                }
                catch(Exception _ex) { }
                continue;
            }
            synchronized(lock)
            {
                display.setTime(elapsedTime());
            }
            if(destroyed)
                break;
            // For 2 seconds after the last resume, drawing is forced on every pass.
            if(currentMillis - lastEventTime < 2000L)
            {
                GameCanvas.drawing = true;
                GameMidlet.getInstance().markDirty();
            }
            // Repaints only when drawing is on and the engine has a repaint pending;
            // serviceRepaints blocks until the paint has been serviced.
            if(GameCanvas.drawing && GameMidlet.getInstance().repaintPending)
            {
                ((Canvas) display).repaint();
                try
                {
                    ((Canvas) display).serviceRepaints();
                }
                catch(Exception _ex) { }
            }
            synchronized(lock)
            {
                DeferredLoads.playAll(GameContext.getInstance().pendingLoads);
            }
        } while(true);
    }

    public final void processQueue()
    {
        synchronized(lock)
        {
            // Drains one event at a time; queueSize is checked again under the queue's own lock
            // because enqueue can clear it from another thread.
            while(queueSize > 0 && !processing) 
            {
                short cmd;
                int arg;
                synchronized(eventQueue)
                {
                    if(queueSize == 0)
                        break;
                	long evt[] = eventQueue;
                    // The type is the top 16 bits, and arg joins param1 and param2, so
                    // postKeyEvent's data comes back whole: 0x00030004 is stored as 3 and 4 and
                    // read back as 0x30004.
                    cmd = (short)(int)(evt[0] >>> 48);
                    arg = (int) ((evt[0] & 0xffffffff0000L) >>> 16);
                    // Removes the head by shifting the remaining entries down one slot.
                    if(queueSize > 1)
                    {
                        for(int j = 0; j < 7; j++)
                        {
                        	evt[j] = evt[j + 1];
                        }
                    }
                    queueSize--;
                }
                switch(cmd)
                {
                case 1:
                    display.showKeyScreen(arg);
                    break;

                case 2:
                    display.replaceKeyScreen(arg);
                    break;

                case 5:
                    suspended = false;
                    paused = true;
                    platform.root.activate();
                    platform.root.restart();
                    break;

                case 6:
                	lastEventTime = GameMidlet.currentTimeMillis();
                    if(paused)
                    {
                        platform.root.deactivate();
                        platform.root.end();
                        // Audio suspension goes back to the state saveState recorded before the
                        // pause.
                        ViewScale.getInstance().setAudioSuspended(savedState);
                        try
                        {
                            Thread.sleep(1L);
                        }
                        catch(InterruptedException _ex) { }
                        paused = false;
                        restored = true;
                    }
                    break;

                case 7:
                	GameCanvas.drawing = true;
                    GameMidlet.getInstance().markDirty();
                    break;

                case 8:
                    GameMidlet.restartGame();
                    break;

                case 3:
                    GameCanvas.showScreen(arg);
                    break;

                case 4:
                    GameCanvas.replaceScreen(arg);
                    break;
                }
            }
            processing = false;
        }
    }

    public final void postEvent(short eventType)
    {
        enqueue(eventType, (short)0, (short)0, (short)0);
    }

    public final void postKeyEvent(short eventType, int data)
    {
        enqueue(eventType, (short)(data >>> 16), (short)(data & 0xffff), (short)0);
    }

    public final void enqueue(short type, short param1, short param2, short param3)
    {
        // While a pause is pending or active, every event except resume (6) is dropped.
        if(suspended || paused)
            if(type != 6)
                return;
        switch(type)
        {
        // A pause discards all queued events before it is queued itself.
        case 5:
            suspended = true;
            saveState();
            synchronized(eventQueue)
            {
                queueSize = 0;
            }
            break;

        case 6:
            restoreState();
            break;
        }
        int success = 1;
        synchronized(eventQueue)
        {
            // The limits keep room for lifecycle events: type 1 is accepted only below 5 entries,
            // other types below 6, and pause or resume up to the full 8. An event that does not
            // fit is dropped silently.
            switch(type)
            {
            case 1:
                success = queueSize >= 5 ? 0 : 1;
                break;

            case 5:
            case 6:
                success = queueSize >= 8 ? 0 : 1;
                break;

            default:
                success = queueSize >= 6 ? 0 : 1;
                break;
            }
            if(success != 0)
                eventQueue[queueSize++] = ((long)type << 48) | ((long)param1 << 32 & 0xffff00000000L) | ((long)param2 << 16 & 0xffff0000L) | (long)param3 & 65535L;
        }
    }

    private final void saveState()
    {
        // Records the audio suspension flag so that resume can restore it, then suspends audio and
        // resets the vibrator.
        savedState = ViewScale.getInstance().isAudioSuspended();
        ViewScale.getInstance().setAudioSuspended(true);
        Vibrator.instance().reset();
    }

    private static void restoreState()
    {
        ViewScale.getInstance();
        ViewScale.getInstance().setAudioSuspended(false);
    }

    public final void stopPlayTimer()
    {
        if(pauseStart != -1L)
        {
            // With playTime 1000, a pause at 5000 and a resume at 8000, playTime becomes 4000, so
            // elapsedTime at 9000 is 5000.
            playTime += GameMidlet.currentTimeMillis() - pauseStart;
            pauseStart = -1L;
        }
    }

    public final void markPause()
    {
        setPauseStart(GameMidlet.currentTimeMillis());
    }

    public final void setPauseStart(long pauseStartMillis)
    {
        // Only the first pause time counts; repeated pause calls before a resume leave it
        // unchanged.
        if(pauseStart == -1L)
            pauseStart = pauseStartMillis;
    }

    public final int elapsedTime()
    {
        // While paused, the elapsed time stays fixed at the moment the pause began.
        if(pauseStart == -1L)
            return (int)(GameMidlet.currentTimeMillis() - playTime);
        else
            return (int)(pauseStart - playTime);
    }

    public static GameCanvas getDisplay()
    {
        return display;
    }

    public final void initGame()
    {
    	// Creates the shared context and registers this MIDlet with it before the render target
    	// and engine are set up.
    	platform = new GameContext();
        GameContext.getInstance().app = this;
        RenderTarget.set(IntTriple.makeTriple(Keys.renderWidth(), Keys.renderHeight(), ResourceIds.getCodeD()));
        engine = ComponentFactory.create();
    }

}
