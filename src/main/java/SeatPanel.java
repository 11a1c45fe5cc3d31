/**
 * Drives one seat's panel: two card views, an indicator image, a number label and a view frame
 * whose children are switched by mode. kind is the seat's index, used to reach it on the shared
 * BattleState board. initLayout must run first, since most methods use the widgets it reads;
 * handleCommand and showMode then change visibility, while active and paused gate which indicator
 * frame and view show.
 */
public class SeatPanel extends Frame {
    public Widget3 view;
    public boolean active;
    public FrameImage stateMachine;
    public CardView leftPane;
    public Frame rightPane;
    public boolean paused;
    public Frame overlay;
    public CardView rightPaneChild;
    public boolean busy;
    public byte kind;
    public ParagraphLayout renderer;

    public final void applyPanes(final Tile left, final Tile right, final Tile flag) {
        rightPaneChild.attach(left, right, flag);
    }

    /**
     * Mode 0 marks the seat finished on the board and shows the cards; 1 shows the view, 3 pauses,
     * 4 hides everything, 5 clears flags, and any other mode does nothing.
     */
    public void handleCommand(byte mode, final boolean snapshot) {
        switch (mode) {
            case 0:
                BattleState.current2().board.slotAt(kind).markFinished();
                showMode((byte) 0);

                if (!snapshot) {
                    return;
                }
                break;

            case 1:
                showMode((byte) 1);
                return;

            case 3:
                pauseNow();
                return;

            case 4:
                showMode((byte) 2);
                return;

            case 5:
                resetFlags();
                break;

            default:
                break;
        }
    }

    /**
     * Clears paused so a later showMode 1 shows the view again, and resets flags; it shows nothing
     * itself.
     */
    public void pauseSoon() {
        paused = false;
        handleCommand((byte) 5, false);
    }

    /**
     * Shows number as text in the label read from slot i + 1 in initLayout.
     */
    public final void drawFrame(int number) {
        renderer.setText(new ShortString(number));
    }

    public final void showPanel() {
        setLeftVisible(true);
    }

    public final void setLeftVisible(boolean flag) {
        rightPane.setVisibleFlag(flag);
    }

    /**
     * Mode 1 keeps the view hidden while paused; modes 1, 3 and 4 cast view to Frame, and 4 only
     * shows its second child.
     */
    public final void showMode(byte mode) {
        switch (mode) {

            case 0:
                view.setVisibleFlag(false);
                leftPane.setPanelVisible(true);
                rightPaneChild.setPanelVisible(true);
                break;

            case 1:
                if (!paused) {
                    view.setVisibleFlag(true);
                    ((Frame) view).getChild(0).setVisibleFlag(true);
                    ((Frame) view).getChild(1).setVisibleFlag(true);
                }
                leftPane.setPanelVisible(false);
                rightPaneChild.setPanelVisible(false);
                break;

            case 2:
                view.setVisibleFlag(false);
                leftPane.setPanelVisible(false);
                rightPaneChild.setPanelVisible(false);
                break;

            case 3:
                view.setVisibleFlag(true);
                ((Frame) view).getChild(0).setVisibleFlag(true);
                ((Frame) view).getChild(1).setVisibleFlag(false);
                break;

            case 4:
                ((Frame) view).getChild(1).setVisibleFlag(true);
                break;

            default:
                break;
        }
    }

    public void resetFlags() {
        busy = false;
        active = false;
        setActive(false);
    }

    public void pauseNow() {
        view.setVisibleFlag(false);
        paused = true;
    }

    /**
     * Afterwards showMode and drawFrame need initLayout again, which recreates the card views
     * since they are null.
     */
    public void clearRefs() {
        renderer = null;
        leftPane = null;
        rightPaneChild = null;
    }

    public SeatPanel(byte type) {
        kind = type;
    }

    public final void attachAll(final Tile left, final Tile right,
        final Tile flag) {
        attachLeft(left, right, flag);
        applyPanes(left, right, flag);
    }

    /**
     * Reads five widgets from slots i to i + 4: indicator, label, rightPane, view and overlay.
     * Card views are built only when absent, from slot j and from j plus getCodeO().
     */
    public void initLayout(int i, int j) {
        CacheSlot slot = ElementCache.obtainElement(1015839);
        Deserializer reader = slot.node;
        if (leftPane == null) {
            leftPane = new CardView(reader, j);
        }
        if (rightPaneChild == null) {
            rightPaneChild = new CardView(reader,
                j + ResourceIds.getCodeO());
        }
        int idx1 = i + 1;
        stateMachine = FrameImage.cast4(reader.getSlot(i));
        int idx2 = idx1 + 1;
        ParagraphLayout text = ParagraphLayout.cast2(reader
            .getSlot(idx1));
        int idx3 = idx2 + 1;
        rightPane = Frame.cast(reader.getSlot(idx2));
        int idx4 = idx3 + 1;
        view = Widget3.cast(reader.getSlot(idx3));
        overlay = Frame.cast(reader.getSlot(idx4));
        renderer = text;
        // Runs after stateMachine is read, because setActive uses it.
        resetFlags();
        ElementCache.releaseElement(slot);
    }

    public void onEvent(ActorBase slot) {
    }

    public void setupLevel() {
        showMode((byte) 2);
    }

    public final void startBusy() {
        active = true;
        stateMachine.updateSlot(0);
        setActive(true);
    }

    public final void setActive(boolean flag) {
        stateMachine.setVisibleFlag(flag);
    }

    /**
     * Type 6, the post BattleState charges to mainSlot, shows frame 2; any other type, such as 7,
     * shows frame 1.
     */
    public final void onModeChange(byte mode) {
        if (mode == 6) {
            setBusy(false);
            return;
        }
        setBusy(true);
    }

    /**
     * Does nothing while active, which startBusy sets; otherwise shows frame 1 for true and frame
     * 2 for false.
     */
    public final void setBusy(boolean flag) {
        if (!active) {
            int state = 2;
            if (flag) {
                state = 1;
            }

            stateMachine.updateSlot(state);
            setActive(true);
        }
    }

    public void onDetach() {
    }

    public final void setPaneModes(byte mode1, byte mode2) {
        leftPane.setMode(mode1);
        rightPaneChild.setMode(mode2);
    }

    public void onEvent(byte mode, ActionRecord action) {
        // Mode 4 sets busy; only action types 6 and 7 change the indicator.
        if (mode == 4) {
            busy = true;
        }

        byte type = action.type;
        if (type == 6 || type == 7) {
            onModeChange(type);
        }
    }

    public final void attachLeft(Tile a, Tile b,
        Tile c) {
        leftPane.attach(a, b, c);
    }

}
