/**
 * Shows a level's statistics as rows in a scroll view and swaps its soft-key commands and texts
 * while the wallet reports the level locked. begin obtains the primary element when it is missing,
 * and loadResources takes the scroll view from that element's slot 6. onPrepare fills text slots,
 * attaches row frames in order and sizes the panel to fit them. With hasExtra, nine extra rows
 * come before the four top rows, for 13 rows in total.
 */
public final class VenueInfoPopup extends PopupScreen {

    public ScrollView layout;
    public boolean hasExtra;
    public Frame frame;
    public Deserializer source;
    /**
     * Level whose unlock state selects the commands and texts and whose values fill every row.
     */
    public int levelIndex;
    /**
     * Number of rows attached so far. addRow copies it into the scroll view's count.
     */
    public int rowCount;

    public final int getLeftCommand() {
        Wallet board = HoldemGame.getInstance2().getWallet();
        // For a locked level the left command becomes 24, and getRightCommand returns 0.
        if (board.isUnlocked(levelIndex)) return super.getLeftCommand();
        else return 24;
    }

    public final int getRightCommand() {
        Wallet board = HoldemGame.getInstance2().getWallet();
        if (board.isUnlocked(levelIndex)) return super.getRightCommand();
        else return 0;
    }

    public final ShortString getStartPoint() {
        Wallet board = HoldemGame.getInstance2().getWallet();
        // For a locked level the start text comes from slot 2 of a cached element, and getEndPoint
        // uses slot 1. The element is released right after the read.
        if (board.isUnlocked(levelIndex)) return super.getStartPoint();
        else {
            CacheSlot m = ElementCache.obtainElement(-2145681366);
            Deserializer lci = m.node;
            ShortString cameraPos = ShortString.of(lci.getSlot(2));
            ElementCache.releaseElement(m);
            return cameraPos;
        }
    }

    public final ShortString getEndPoint() {
        Wallet board = HoldemGame.getInstance2().getWallet();
        if (board.isUnlocked(levelIndex)) return super.getEndPoint();
        else {
            CacheSlot m = ElementCache.obtainElement(-2145681366);
            Deserializer lci = m.node;
            ShortString cameraPos = ShortString.of(lci.getSlot(1));
            ElementCache.releaseElement(m);
            return cameraPos;
        }
    }

    public final void onPrepare() {
        // source and frame must be set, and rowCount reset, before any row is built, because
        // setRowText and addRow read them. The capacity matches the rows added: 4, or 13 with
        // extra rows.
        Deserializer lci = primaryHandle.node;
        source = lci;
        frame = (Frame) layout.getChild(0);
        rowCount = 0;
        if (hasExtra) layout.setCapacity(13);
        else layout.setCapacity(4);
        // Extra rows are built first, so they take indices 0 to 8 and the top rows follow at 9 to
        // 12.
        if (hasExtra) buildExtraRows();
        buildTopRows();
        layoutPanel();
    }

    public final void activate() {
        super.activate();
        layout.updateArrows();
    }

    public final void loadResources() {
        super.loadResources();
        Deserializer lci = primaryHandle.node;
        layout = ScrollView.cast(lci.getSlot(6));
    }

    public final void flush() {
        frame.bringToFront();
    }

    public VenueInfoPopup(Session owner, SoftKey resource, SoftKey panel,
                      int levelIndex, boolean hasExtra) {
        super(owner, resource, panel, (byte)2);
        this.levelIndex = levelIndex;
        this.hasExtra = hasExtra;
    }

    public final void begin() {
        super.begin();
        if (primaryHandle == null) primaryHandle = ElementCache.obtainElement(1146915);
    }

    /**
     * c is the row height unit and i is the number of rows that fit the frame. Example: c 20 and
     * frame height 100 give i 5. Thirteen rows exceed that, so k stays 100 and child 1 is pinned
     * to the view's bottom. With 4 rows k is 80: the view shrinks to 80, its owner to 80 plus the
     * view's y, and the owner is centered in its parent.
     */
    private void layoutPanel() {
        short h = frame.sizeH;
        Widget3 el = (Frame) layout.getChild(1);
        short h2 = el.sizeH;
        int c = ResourceIds.getCodeL();
        int i = h / c;
        int j = hasExtra? 13 : 4;
        int k;
        if (j > i) {
            k = c * i;
            el.setPosition(el.posX, (short) (layout.sizeH - h2));
        } else {
            Widget3 e1 = layout.owner;
            Widget3 e2 = e1.owner;
            k = c * j;
            el.setPosition(el.posX, (short) (k - h2));
            layout.setSize(layout.sizeW, (short) k);
            e1.setSize(layout.sizeW, (short) (k + layout.posY));
            e1.setPosition((short) ((e2.sizeW - e1.sizeW) / 2),
                    (short) ((e2.sizeH - e1.sizeH) / 2));
        }
        frame.setSize(frame.sizeW, (short) k);
        ScrollView layout = this.layout;
        // Scrolls by 9 row units without extra rows and by 0 with them.
        int y = c * (hasExtra? 0 : 9);
        layout.scrollBy((short) y);
    }

    /**
     * Fills text slots 7 to 10 and attaches frames 19 to 22 as rows. Slot 9 joins two computed
     * values with " / ". Slot 10 joins a text built from 10, a space and the slot-32 text.
     */
    private void buildTopRows() {
        setRowText(7, CharacterStats.lookupItem(levelIndex));
        addRow(19);

        ShortString text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupRate(
                levelIndex, 1)));
        setRowText(8, text);
        addRow(20);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.computeHalf(
                levelIndex, 0, 1)));
        text.appendAll(ShortStringUtil.fromString(" / "));
        text.appendAll(new ShortString(CharacterStats.computeValue(
                levelIndex, 0, 1)));
        setRowText(9, text);
        addRow(21);

        ShortString a = ShortString.of(source.getSlot(32));
        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(10));
        text.appendAll(ShortStringUtil.fromString(" "));
        text.appendAll(a);
        setRowText(10, text);
        addRow(22);
    }

    /**
     * Attaches frames 23 to 31 and fills slots 11 to 18. It uses 2 where the top rows use 1, and
     * reads five base values at indices 0 to 4.
     */
    private void buildExtraRows() {
        addRow(23);

        ShortString text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupRate(
                levelIndex, 2)));
        setRowText(11, text);
        addRow(24);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.computeHalf(
                levelIndex, 0, 2)));
        text.appendAll(ShortStringUtil.fromString(" / "));
        text.appendAll(new ShortString(CharacterStats.computeValue(
                levelIndex, 0, 2)));
        setRowText(12, text);
        addRow(25);

        ShortString a = ShortString.of(source.getSlot(32));
        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(5));
        text.appendAll(ShortStringUtil.fromString(" "));
        text.appendAll(a);
        setRowText(13, text);
        addRow(26);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupBase(
                levelIndex, 0)));
        setRowText(14, text);
        addRow(27);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupBase(
                levelIndex, 1)));
        setRowText(15, text);
        addRow(28);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupBase(
                levelIndex, 2)));
        setRowText(16, text);
        addRow(29);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupBase(
                levelIndex, 3)));
        setRowText(17, text);
        addRow(30);

        text = ShortStringUtil.fromText("");
        text.appendAll(new ShortString(CharacterStats.lookupBase(
                levelIndex, 4)));
        setRowText(18, text);
        addRow(31);
    }

    private void setRowText(int index, ShortString value) {
        Deserializer lci = source;
        ParagraphLayout map = ParagraphLayout.cast2(lci.getSlot(index));
        map.setText(value);
    }

    /**
     * Parents the frame to the row container and updates the view count before the item is stored
     * at the new last index, rowCount - 1.
     */
    private void addRow(int index) {
        Deserializer lci = source;
        Widget3 item = Frame.cast(lci.getSlot(index));
        item.setOwner(frame);
        rowCount++;
        ScrollView layout = this.layout;
        int j = rowCount;
        layout.count = j;
        j = rowCount - 1;
        layout.setItem(j, item);
    }
}
