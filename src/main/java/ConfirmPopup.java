/**
 * Shows a two-button confirmation whose message comes from a resource slot or a given string.
 * begin fetches the cached element, loadResources takes the tab group from slot 6, and onPrepare
 * then sets the button command values, optionally sizes both buttons to the wider of two labels,
 * and sizes and centres the message above the buttons.
 */
public final class ConfirmPopup extends PopupScreen {
    public int firstCommand;
    public int secondCommand;
    /**
     * Slot holding the message; -1 when the second constructor passes the text itself.
     */
    public int slotIndex;
    /**
     * Not a distance but the first of four slots read by applySpacing, or -1 to keep the default
     * button sizes.
     */
    public int spacing;
    public ShortString frame;
    public TabGroup grid;

    public void onPrepare() {
        Deserializer reader = primaryHandle.node;
        ToggleButton firstButton = ToggleButton.cast(reader.getSlot(7));
        ToggleButton secondButton = ToggleButton.cast(reader.getSlot(8));
        // Commands are narrowed to a byte here, so 200 becomes -56.
        firstButton.value = (short) (byte) firstCommand;
        secondButton.value = (short) (byte) secondCommand;
        if (spacing != -1) {
            applySpacing();
        }
        if (frame == null) {
            frame = ShortString.of(reader.getSlot(slotIndex));
        }
        arrangeContent(ScrollView.cast(reader.getSlot(5)), grid, frame);
        CarouselLayout.arrange(grid, 0);
    }

    public ConfirmPopup(Session session, SoftKey first, SoftKey second, int i, int j, int k,
            int l) {
        super(session, first, second, (byte) 1);
        firstCommand = i;
        secondCommand = j;
        slotIndex = k;
        spacing = l;
    }

    public ConfirmPopup(Session session, SoftKey first, SoftKey second, int i, int j,
            ShortString label, int k) {
        super(session, first, second, (byte) 1);
        firstCommand = i;
        secondCommand = j;
        frame = label;
        slotIndex = -1;
        spacing = k;
    }

    public void loadResources() {
        super.loadResources();
        grid = TabGroup.cast3(primaryHandle.node.getSlot(6));
    }

    public void flush() {
        grid.selectTabWithFlags(0, true, true);
    }

    public void begin() {
        super.begin();
        if (primaryHandle == null) {
            primaryHandle = ElementCache.obtainElement(0xf001e);
        }
    }

    // Sizes the list to its text and centres it vertically above the tab group.
    private void arrangeContent(ScrollView list, TabGroup group, ShortString text) {
        ParagraphLayout paragraph = (ParagraphLayout) list.getItem(0);
        paragraph.setOwner((Frame) null);
        paragraph.setText(new ShortString(text));
        // Height is font size times line count, taken after setText so it counts the new text.
        short height = (short) (paragraph.getFontSize() * paragraph.lineCount);
        list.setSize(ShortPairUtil.getX(list.getSizeArray()), height);
        paragraph.setOwner(list);
        // E.g. owner height 200, text 40, group 60 and gap 10 put the list at y (200 - 110) / 2 =
        // 45 and the group at 45 + 40 + 10 = 95.
        list.setPosition(ShortPairUtil.getX(list.getPosArray()),
                (short) ((ShortPairUtil.getY(list.owner.getSizeArray())
                        - (height + ShortPairUtil.getY(group.getSizeArray()) + ResourceIds.getCodeR())) / 2));
        group.setPosition(ShortPairUtil.getX(group.getPosArray()),
                (short) (ShortPairUtil.getY(list.getPosArray()) + height + ResourceIds.getCodeR()));
        ScrollTextLayout.layout(list, text);
    }

    public void release() {
        // The text is dropped only while state is below 2.
        if (state < 2 && frame != null) {
            frame = null;
        }
        super.release();
    }

    /**
     * Reads label, width, label, width from four slots starting at spacing and gives both buttons
     * the larger width; the grid gets one arrow width on each side and is centred on screen.
     * Widths 40 and 56 with arrows 10 wide give buttons 56 wide in a grid 76 wide.
     */
    private void applySpacing() {
        Deserializer reader = primaryHandle.node;
        ToggleButton firstButton = ToggleButton.cast(reader.getSlot(7));
        ToggleButton secondButton = ToggleButton.cast(reader.getSlot(8));
        ShortString firstLabel = ShortString.of(reader.getSlot(spacing));
        int j = reader.getSlotInt(spacing + 1);
        ShortString secondLabel = ShortString.of(reader.getSlot(spacing + 2));
        int k = reader.getSlotInt(spacing + 3);
        if (j > k) {
            k = j;
        }
        short width = (short) k;
        ParagraphLayout firstText = (ParagraphLayout) firstButton.getChild(0);
        ParagraphLayout secondText = (ParagraphLayout) secondButton.getChild(0);
        short margin = ((ToggleButton) ((Frame) grid.getChild(1))
                .getChild(0)).sizeW;
        firstText.setSize(width, firstText.sizeH);
        firstText.setText(firstLabel);
        firstButton.setSize(width, firstButton.sizeH);
        secondText.setSize(width, secondText.sizeH);
        secondText.setText(secondLabel);
        secondButton.setSize(width, secondButton.sizeH);
        grid.setSize((short) (width + 2 * margin), grid.sizeH);
        grid.setPosition((short) ((screen.sizeW - (width + 2 * margin)) / 2), grid.posY);
    }

}
