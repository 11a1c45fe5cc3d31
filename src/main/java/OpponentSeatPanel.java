/**
 * Drives one opponent seat panel built from resource element 1015839: setupLevel picks resource
 * ids by seat kind, and initLayout binds the frame, a title paragraph and the body paragraph
 * (frame child 3). The title shows the last action, the footer (renderer) shows an amount, and the
 * body shows a message or the seat's energy value. Command and lifecycle hooks clear the title and
 * footer before handing on to SeatPanel, and refreshIfNeeded rebuilds the seat text once after
 * construction and once after each pauseSoon.
 */
public final class OpponentSeatPanel extends SeatPanel {
    public Frame panel;
    public ParagraphLayout titleLayout;
    public ParagraphLayout bodyLayout;
    /**
     * Starts true and is set again by pauseSoon, so the next refreshIfNeeded rebuilds the seat
     * text exactly once.
     */
    public boolean needsRefresh;
    public boolean active2;

    public OpponentSeatPanel(byte kind) {
        super(kind);
        needsRefresh = true;
    }

    public final void setMessage(boolean on, int key, ShortString buffer, BitmapFont font) {
        // A given buffer wins over key; the font is applied after the text, and setFont only
        // rebuilds when the font object changes.
        if (on) {
            if (buffer != null) {
                bodyLayout.setText(buffer);
            } else {
                showText(key);
            }

            active2 = true;
            bodyLayout.setFont(font);
            panel.setVisibleFlag(true);
        } else {
            active2 = false;
            panel.setVisibleFlag(false);
        }
    }

    public final void refreshIfNeeded(TableStateMachine playerInfo) {
        if (needsRefresh) {
            // The element slot is held only while the seat text is built and handed to frame child
            // 2, and it is released at the end.
            CacheSlot slot = ElementCache.obtainElement(-2145877975);
            ShortString buffer = ShortString.of(slot.node.getSlot(playerInfo.rules.slotAt(kind).textOffset()));
            playerInfo.applySeatText(kind, buffer);
            ((ParagraphLayout) panel.getChild(2)).setText(new ShortString(buffer));
            ActorBase playerState = playerInfo.rules.slotAt(kind);
            showText(playerState.energy);
            setHighlight(playerState.isReady());
            needsRefresh = false;
            ElementCache.releaseElement(slot);
        }
    }

    private void showText(int key) {
        ShortString buffer = new ShortString();
        buffer.appendAll(new ShortString(key));
        bodyLayout.setText(buffer);
    }

    public final void clearBody() {
        ShortString buffer = new ShortString();
        bodyLayout.setText(buffer);
    }

    public final void clearFooter() {
        ShortString buffer = new ShortString();
        renderer.setText(buffer);
    }

    public final void clearTitle() {
        ShortString buffer = new ShortString();
        titleLayout.setText(buffer);
    }

    private void setHighlight(boolean highlight) {
        CacheSlot slot = ElementCache.obtainElement(1015839);
        Deserializer res = slot.node;
        ColorRect button = (ColorRect) panel.getChild(1);
        // Color set 162 marks a ready seat and 161 any other; both come from element 1015839 and
        // go to the ColorRect at frame child 1.
        int id = highlight ? 162 : 161;
        short[] colors = ShortVec3.cast(res.getSlot(id));
        button.setColors(colors);
        ElementCache.releaseElement(slot);
    }

    private void applyAction(ActionRecord contr) {
        ShortString text = new ShortString();
        byte event = contr.type;
        BattleState battle = BattleState.current2();
        // While busy, sprite text 5 replaces the action's own label; types 6 and 7 leave the title
        // empty, and only types 3 and 4 also put the value in the footer.
        if (busy) {
            ShortString eventStr = battle.spriteAt((byte) 5);
            text.append(eventStr);
        } else if ((event != 6) && (event != 7)) {
            ShortString eventStr = battle.spriteAt(event);
            text.append(eventStr);
        }

        if ((contr.type == 4) || (contr.type == 3)) {
            ShortString str = new ShortString();
            str.appendAll(new ShortString(contr.value));
            renderer.setText(str);
        }

        titleLayout.setText(text);
    }

    public final void handleCommand(byte command, boolean enabled) {
        switch (command) {
            case 2:
                showHelp();
                break;

            case 6:
                clearTitle();
                clearFooter();
                break;

            default:
                break;
        }
        // Every command reaches SeatPanel after the local handling of commands 2 and 6.
        super.handleCommand(command, enabled);
    }

    private void showHelp() {
        showMode((byte) 1);
        clearFooter();
        CacheSlot slot = ElementCache.obtainElement(1015839);
        ShortString buffer = ShortString.of(slot.node.getSlot(31));
        titleLayout.setText(buffer);
        ElementCache.releaseElement(slot);
    }

    public final void resetFlags() {
        clearTitle();
        clearFooter();
        super.resetFlags();
    }

    public final void pauseSoon() {
        needsRefresh = true;
        super.pauseSoon();
    }

    public final void clearRefs() {
        if (titleLayout != null) {
            titleLayout = null;
        }

        if (bodyLayout != null) {
            bodyLayout = null;
        }

        if (panel != null) {
            panel = null;
        }
        super.clearRefs();
    }

    /**
     * Resource ids run consecutively: e.g. titleId 133 binds the frame at 133 and the title
     * paragraph at 134, then passes 135 with messageId on to SeatPanel. The frame is moved to the
     * x from ResourceIds.getCodeK, keeps its y, and stays hidden until setMessage shows it.
     */
    public final void initLayout(int titleId, int messageId) {
        CacheSlot slot = ElementCache.obtainElement(1015839);
        Deserializer res = slot.node;

        panel = Frame.cast(res.getSlot(titleId));
        titleId = titleId + 1;
        titleLayout = ParagraphLayout.cast2(res.getSlot(titleId));
        bodyLayout = (ParagraphLayout) panel.getChild(3);
        int cardX = ResourceIds.getCodeK();
        short x = (short) cardX;
        short y = panel.posY;
        panel.setPosition(x, y);
        panel.setVisibleFlag(false);
        ElementCache.releaseElement(slot);
        super.initLayout(titleId + 1, messageId);
    }

    public final void pauseNow() {
        clearTitle();
        clearFooter();
        super.pauseNow();
    }

    public final void onEvent(ActorBase player2) {
        clearTitle();
        clearFooter();
        bodyLayout.setText(new ShortString(player2.energy));
    }

    public final void setupLevel() {
        int title = 0;
        int message = -1;
        // Kinds 0 to 3 each have their own title and message ids; any other kind passes title 0
        // and message -1 to initLayout.
        switch (kind) {
            case 0:
                title = 147;

                message = 115;
                break;

            case 1:
                title = 133;

                message = 91;
                break;

            case 2:
                title = 140;

                message = 99;
                break;

            case 3:
                title = 154;

                message = 107;
                break;

            default:
                break;
        }
        initLayout(title, message);
        overlay.setVisibleFlag(true);
        super.setupLevel();
    }

    public final void onEvent(byte type, ActionRecord contr) {
        // The footer is cleared before SeatPanel handles the action, and applyAction afterwards
        // refills it only for action types 3 and 4.
        clearFooter();
        super.onEvent(type, contr);
        applyAction(contr);
    }
}
