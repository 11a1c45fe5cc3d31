/**
 * Popup drawn over a host Session, driven by the state byte. begin clears the host buffers and
 * enters STORE; if both cache handles are ready it initializes and activates at once, otherwise it
 * shows the loading icon, requests the secondary element and registers so that onEvent loads
 * resources and starts the popup later. activate attaches the overlay to the host renderer,
 * restart shows the screen and relabels the soft keys, and end, deactivate and release move the
 * popup back through CLEANUP or END to IDLE. The host receives key -81 on activate and -82 on
 * deactivate.
 */
public class PopupScreen extends ObserverBase {

    /**
     * isStarted treats every value from INIT upward as started, so ACTIVATE, FLUSH, END and
     * CLEANUP all count.
     */
    protected static final byte STATE_IDLE = 0;
    protected static final byte STATE_STORE = 1;
    protected static final byte STATE_INIT = 2;
    protected static final byte STATE_ACTIVATE = 3;
    protected static final byte STATE_FLUSH = 4;
    protected static final byte STATE_END = 5;
    protected static final byte STATE_CLEANUP = 6;

    public ColorRect leftButton;
    public CacheSlot primaryHandle;
    public Frame screen;
    public SoftKey startPoint;
    public SoftKey endPoint;
    public Session host;
    public byte mode;
    public boolean compact;
    public short[] position;
    public int offset;
    public Frame overlay;
    public CacheSlot secondaryHandle;
    public byte state;
    public ColorRect rightButton;

    public PopupScreen(Session host, SoftKey startPt, SoftKey endPt, byte mode) {
        this(host, startPt, endPt, mode, false);
    }

    public PopupScreen(Session host, SoftKey startPt, SoftKey endPt, byte mode, boolean compact) {
        this.startPoint = startPt;
        this.endPoint = endPt;
        this.host = host;
        this.mode = mode;
        this.state = STATE_IDLE;
        this.offset = 0;
        this.compact = compact;
        this.position = ShortPairUtil.makePair((short) 0, (short) 0);
    }

    public final void initialize() {
        state = STATE_INIT;
        syncPosition();
        // onPrepare is an empty hook that runs after the saved position is applied and before the
        // screen's position is recorded and the layout is done.
        onPrepare();
        ShortPairUtil.setX(screen.posX, position);
        ShortPairUtil.setY(screen.posY, position);
        // The overlay takes the screen's bounds, and then the screen is moved inside the overlay
        // at 0,0, so its position becomes relative to the overlay.
        overlay.setBounds(screen.getBounds());
        layoutBounds();
        screen.setOwner(overlay);
        screen.setPosition((short) 0, (short) 0);
        // The screen starts hidden; restart or show makes it visible.
        hide();
    }

    public final void beginSession() {
        initialize();
        activate();
    }

    public void drawAtPosition() {
        setPosition(endPoint, getEndPoint(), getRightCommand());
    }

    public void applyFrame(int idx) {
        Deserializer node = secondaryHandle.node;
        short[] animData = ShortVec3.cast(node.getSlot(idx));
        leftButton.setColors(animData);
    }

    public static boolean isSupported() {
        return true;
    }

    public void flush() {
        overlay.bringToFront();
    }

    public void loadResources() {
        Deserializer node = secondaryHandle.node;
        // Slot 0 of the primary element is the screen, and slots 3 and 4 of the secondary element
        // describe the right and left buttons, both created inside a new overlay.
        screen = Frame.cast(primaryHandle.node.getSlot(0));

        short[] rightDlg = ShortVec3.cast(node.getSlot(3));
        short[] leftDlg = ShortVec3.cast(node.getSlot(4));

        overlay = new Frame();

        rightButton = GameUtil.createDialog(rightDlg, overlay);
        leftButton = GameUtil.createDialog(leftDlg, overlay);

        overlay.setBounds(screen.getBounds());
        layoutBounds();
    }

    public final boolean isReady() {
        // begin and onEvent use this check to decide whether loading has finished; it needs both
        // handles to be present and ready.
        if (secondaryHandle != null && secondaryHandle.isReady() && primaryHandle != null && primaryHandle.isReady()) {
            return true;
        }
        return false;
    }

    public final boolean isStarted() {
        if (state >= STATE_INIT) {
            return true;
        }
        return false;
    }

    public int getRightCommand() {
        return primaryHandle.node.getSlotInt(4);
    }

    public final void layoutBounds() {
        rightButton.setBoundsRaw((short) 0, (short) 0, overlay.sizeW, overlay.sizeH);
        // The right button fills the overlay, and the left button is inset by getCodeA on every
        // side: a 100x60 overlay with an inset of 4 gives a left button at 4,4 sized 92x52.
        leftButton.setBoundsRaw((short) (ResourceIds.getCodeA()), (short) ResourceIds.getCodeA(),
                (short) (overlay.sizeW - ResourceIds.getCodeA() * 2), (short) (overlay.sizeH - ResourceIds.getCodeA() * 2));
        resetRect();
    }

    public void onPrepare() {
    }

    public final void hide() {
        screen.setVisibleFlag(false);
    }

    public static void centerInParent(Frame child, Frame parent) {
        short childX = child.posX;
        // Only Y is centred and X is kept: a parent 200 high and a child 50 high give y = 75.
        int centerY = (parent.sizeH - child.sizeH) / 2;
        short labelY = (short) centerY;
        child.setPosition(childX, labelY);
    }

    public void restart() {
        state = STATE_FLUSH;
        show();
        redraw();
        flush();
    }

    public void show() {
        screen.setVisibleFlag(true);
    }

    public void activate() {
        overlay.setOwner(host.renderer);
        overlay.raise();
        overlay.setVisibleFlag(true);
        state = STATE_ACTIVATE;
        host.checkInput(-81);
    }

    public void deactivate() {
        // When end has already set CLEANUP, the screen is not hidden again and events are not
        // flushed, but the state still becomes END and the host is told.
        if (state != STATE_CLEANUP) {
            hide();
            HoldemGame.getInstance2().flushEvents();
        }
        state = STATE_END;
        host.checkInput(-82);
    }

    public void begin() {
        HoldemGame.getInstance2().flushEvents();

        host.clearBuffers();
        state = STATE_STORE;

        // The ready path skips loadResources and relies on screen and overlay already being set by
        // an earlier load.
        if (isReady()) {
            beginSession();
        } else {
            HoldemGame.getInstance2().getLoadingIcon().setShown(true);

            // Registering lets onEvent finish the start once both handles report ready.
            secondaryHandle = ElementCache.obtainElement(1048608);
            register();
        }
    }

    public final void drawStart() {
        setPosition(startPoint, getStartPoint(), getLeftCommand());
    }

    public int getLeftCommand() {
        return primaryHandle.node.getSlotInt(2);
    }

    public ShortString getStartPoint() {
        return ShortString.of(primaryHandle.node.getSlot(1));
    }

    public void end() {
        // Ending while still loading hides the icon and frees everything; in any later state
        // except IDLE only the overlay is hidden and CLEANUP is set. The host is updated in every
        // case.
        if (state == STATE_STORE) {
            HoldemGame.getInstance2().getLoadingIcon().setShown(false);

            release();
        } else if (state != STATE_IDLE) {
            state = STATE_CLEANUP;
            overlay.setVisibleFlag(false);
        }

        host.update();
    }

    public final boolean isScreenActive() {
        if (screen != null && screen.visible) {
            return true;
        }
        return false;
    }

    public final boolean isLoaded() {
        if (overlay != null && overlay.hasFocus()) {
            return true;
        }
        return false;
    }

    public final void resetRect() {
        applyFrame(4);
    }

    public void release() {
        if (leftButton != null) {
            leftButton.setOwner(null);
            leftButton = null;
        }

        if (rightButton != null) {
            rightButton.setOwner(null);
            rightButton = null;
        }

        if (overlay != null) {
            // The overlay is detached from its parent before the field is dropped; the screen is
            // detached but its field is kept.
            attachTo(null);
            overlay = null;
        }

        if (screen != null) {
            screen.setOwner(null);
        }

        if (primaryHandle != null) {
            ElementCache.releaseElement(primaryHandle);
            primaryHandle = null;
        }

        if (secondaryHandle != null) {
            ElementCache.releaseElement(secondaryHandle);
            secondaryHandle = null;
        }

        // Unregistering stops a pending load from reaching onEvent, and the popup returns to IDLE.
        unregister();
        state = STATE_IDLE;
    }

    public final void attachTo(Frame parent) {
        overlay.setOwner(parent);
    }

    public ShortString getEndPoint() {
        return ShortString.of(primaryHandle.node.getSlot(3));
    }

    public final void syncPosition() {
        if (screen != null && screen.owner != null) {
            screen.setPosition(ShortPairUtil.getX(position), ShortPairUtil.getY(position));
        }
    }

    public final void redraw() {
        drawStart();
        drawAtPosition();
    }

    /**
     * The key gets its head text and a value: the start key takes slots 1 and 2 of the primary
     * element, and the end key takes slots 3 and 4.
     */
    public static void setPosition(SoftKey slot, ShortString text, int offset) {
        slot.setHeadText(text);
        slot.setValue(offset);
    }

    public void onEvent(int targetCode, int actionCode) {
        if (isReady()) {
            // Unregistering first means the load is handled once; if end has already released the
            // popup, the state is no longer STORE and nothing is loaded.
            unregister();

            HoldemGame.getInstance2().getLoadingIcon().setShown(false);

            if (state == STATE_STORE) {
                loadResources();
                beginSession();
            }
        }
    }
}
