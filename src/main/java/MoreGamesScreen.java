/**
 * Lists products in a tab menu and lets the player act on one product or its category. onUpdate
 * builds entries from the screen's data slots, filters and reorders them to follow the catalog's
 * product list, then relabels the tabs to match. Selecting a tab fills the detail texts and
 * rebuilds a button list whose two button values come from the catalog. Confirming a button
 * records the entry's position as the catalog description and runs that button's command, which
 * enqueues -36 or -37 for CommandHandler.
 */
public final class MoreGamesScreen extends MenuScreen {

    /**
     * Selection of the slot-4 button list captured on event -128. applyEntry selects it and then
     * resets it to 0.
     */
    public int highlightIndex;
    /**
     * After filterEntries this holds entryCount kept entries. It is null before onUpdate and after
     * shutdown.
     */
    public ProductEntry[] entries = null;
    public int entryCount;

    /**
     * Moves the two tabs of the list's second child apart, by getCodeM on each side.
     */
    private void shiftSides(TabGroup list) {
        Frame innerFrame = (Frame) list.getChild(1);
        ToggleButton leftTab = (ToggleButton) innerFrame.getChild(0);
        ToggleButton rightTab = (ToggleButton) innerFrame.getChild(1);
        leftTab.setPosition((short) (leftTab.posX - ResourceIds.getCodeM()),
                leftTab.posY);
        rightTab.setPosition((short) (rightTab.posX + ResourceIds.getCodeM()),
                rightTab.posY);
    }

    private static ProductEntry[] newEntryArray(int size) {
        return new ProductEntry[size];
    }

    private void clearEntries() {
        if (entries != null) {
            for (int i = 0; i < entryCount; i++) entries[i] = null;
        }
        entries = null;
        entryCount = 0;
    }

    /**
     * Entry i takes slot 12+i as position, slot 24+i as size, slot 16+i as color, and the label of
     * tab i as offset, following ProductEntry's argument order.
     */
    private void loadEntries() {
        Deserializer lci = stream;
        int count = lci.getSlotInt(10);
        ProductEntry[] entries = newEntryArray(count);
        this.entries = entries;
        this.entryCount = count;

        ShortString value = new ShortString();
        for (int i = 0; i < count; i++) {
            ShortString factor = ShortString.of(lci.getSlot(12 + i));
            ShortString offset = ShortString.of(lci.getSlot(16 + i));
            ShortString size = ShortString.of(lci.getSlot(24 + i));
            ShortString displayName = ((ParagraphLayout) list.tabAt(i).getChild(0)).text;
            ProductEntry entry = new ProductEntry(factor, size, value,
                    displayName, offset);
            entries[i] = entry;
        }
        // Filtering runs before the check below, so entryCount there is the number of kept
        // entries.
        filterEntries();
        MoreGamesCatalog layout = HoldemGame.getInstance2().getMoreGamesCatalog();
        // Slots 28 and 29 are hidden when the catalog selects at most one product or at most one
        // entry is kept.
        if (layout.selectedIndex <= 1 || entryCount <= 1) {
            ImageWidget.castFlagged(lci.getSlot(28)).setVisibleFlag(false);
            ImageWidget.castFlagged(lci.getSlot(29)).setVisibleFlag(false);
        }
    }

    /**
     * Rebuilds entries in catalog order: for each of the first selectedIndex products, the entry
     * with an equal position is appended. Example: positions A, B, C and products C, X, A with
     * selectedIndex 3 give C, A and entryCount 2, and B is dropped. The second loop nulls entries
     * in the old array that were not kept.
     */
    private void filterEntries() {
        MoreGamesCatalog layout = HoldemGame.getInstance2().getMoreGamesCatalog();
        ShortString[] arr = layout.products;
        int selIdx = layout.selectedIndex;

        ProductEntry[] newEntries = newEntryArray(entryCount);
        int newIdx = 0;
        for (int i = 0; i < selIdx; i++) {
            ShortString identifier = arr[i];
            ProductEntry entry = findEntry(entries, entryCount, identifier);
            if (entry != null) {
                newEntries[newIdx++] = entry;
            }
        }
        for (int i = 0; i < entryCount; i++) {
            ShortString identifier = entries[i].position;
            ProductEntry entry = findEntry(newEntries, entryCount, identifier);
            if (entry == null) entries[i] = null;
        }
        entries = null;
        entries = newEntries;
        entryCount = newIdx;
    }

    /**
     * Linear search that skips null slots and returns the first entry whose position has equal
     * content, or null if none does.
     */
    private ProductEntry findEntry(ProductEntry[] slotEntries, int slotEntryCount,
                                ShortString identifier) {
        for (int i = 0; i < slotEntryCount; i++) {
            ProductEntry entry = slotEntries[i];
            if (entry == null) continue;
            ShortString identifier2 = entry.position;
            if (identifier2.contentEquals(identifier)) return entry;
        }
        return null;
    }

    private void applyEntry(int index) {
        ProductEntry slot = entries[index];
        Deserializer lci = stream;

        ParagraphLayout f = ParagraphLayout.cast2(lci.getSlot(7));
        f.setText(new ShortString(slot.size));
        // Shorter text is centered vertically, so getCodeN 40 and height 24 give y 8. Taller text
        // is placed at y 0.
        if (f.sizeH < ResourceIds.getCodeN()) {
            short y = (short) ((ResourceIds.getCodeN() - f.sizeH) / 2);
            f.setPosition(f.posX, y);
        }
        else f.setPosition(f.posX, (short) 0);

        f = ParagraphLayout.cast2(lci.getSlot(9));
        f.setText(new ShortString(slot.color));

        TabGroup list = TabGroup.cast3(lci.getSlot(4));
        ToggleButton b0 = ToggleButton.cast(lci.getSlot(5));
        ToggleButton b1 = ToggleButton.cast(lci.getSlot(6));

        MoreGamesCatalog layout = HoldemGame.getInstance2().getMoreGamesCatalog();
        // A visible button is taken to be in the list already and is removed from index 0. When
        // both are visible, two removals happen at index 0.
        if (b0.visible) GameUtil.deleteItemAt(list, 0);
        if (b1.visible) GameUtil.deleteItemAt(list, 0);

        int n = 0;
        int product = layout.buyProductByUri(slot.position);
        // The byte cast keeps the low 8 bits with sign, so 200 becomes -56. checkInput compares
        // incoming keys against these stored values.
        b0.value = (short) (byte) product;
        if (product != 0) {
            n = 1;
            GameUtil.insertItem(list, b0, 0);
        }
        int category = layout.buyCategoryByUri(slot.position);
        b1.value = (short) (byte) category;
        // b1 goes to index 1 when b0 was inserted, otherwise to index 0.
        if (category != 0) {
            GameUtil.insertItem(list, b1, n);
        }

        if (list.getCount() > 0) {
            for (int i = 0; i < list.getCount(); i++) {
                ToggleButton tab = list.tabAt(i);
                tab.setSelected(false);
            }
            // Selects the remembered highlight and moves the cursor and highlight bar to it.
            // highlightIndex is then reset to 0 for the next entry.
            int idx = highlightIndex;
            list.selectWithFlag(idx, false);
            idx = highlightIndex;
            list.tabAt(idx).setSelected(true);
            list.layoutItems();
            listener.placeNear(list.tabAt(idx));
            menu.adjustPosition(list.tabAt(idx), list.owner);
            highlightIndex = 0;
            setActive(true);
        }else {
            setActive(false);
        }
    }

    public final void shutdown() {
        // Entry references are dropped before the base shutdown runs.
        clearEntries();
        super.shutdown();
    }

    /**
     * Relabels the first entryCount tabs with each entry's offset text and deletes surplus tabs
     * from the end. Example: with 5 tabs and 3 entries, index 4 is deleted, then index 3. The list
     * is then arranged, laid out as a carousel, its side tabs are spread and it is raised.
     */
    private void commitEntries() {
        TabGroup list = this.list;
        int newCount = entryCount;
        ProductEntry[] newEntries = entries;
        int oldCount = list.getCount();
        int maxCount = RandomUtil.max(newCount, oldCount);

        int deleted = 0;
        Frame tab;
        ParagraphLayout label;
        for (int i = 0; i < maxCount; i++) {
            if (i < newCount) {
                tab = list.tabAt(i);
                label = (ParagraphLayout) tab.getChild(0);
                ShortString size = newEntries[i].offset;
                ShortString content = new ShortString(size);
                label.setText(content);
            } else {
                int idx = oldCount - deleted - 1;
                GameUtil.deleteItemAt(list, idx);
                deleted++;
            }
        }
        list.setCount(newCount);
        ColumnLayout.arrangeRow(TabGroup.cast3(stream.getSlot(4)), 0, highlightIndex);
        CarouselLayout.arrange(list, index);
        shiftSides(list);
        list.raise();
    }

    /**
     * -35 sets -37 and falls into -34, so the two commands enqueue the same request except for its
     * first value. -30 pushes the slot-11 text instead.
     */
    private boolean handleCommand(int command) {
        boolean handled = true;
        int fp = -36;
        switch (command) {
            case -35:
                fp = -37;
                // falls through to the shared request
            case -34:
                enqueueSimple(fp, -80, 17, false);
                break;
            case -30: {
                Deserializer lci = stream;
                ShortString desc = ShortString.of(lci.getSlot(11));
                pushBuffer(desc);
                break;
            }
            default:
                handled = super.checkInput(command);
                break;
        }
        return handled;
    }

    /**
     * Switches cursor anchoring, the highlight bar and the input queue together.
     */
    private void setActive(boolean active) {
        listener.setAnchored(active);
        menu.setEnabled(active);
        inputQueueA.setActive(active);
    }

    public final boolean checkInput(int key) {
        Deserializer lci = stream;
        boolean handled = false;
        ToggleButton b0 = ToggleButton.cast(lci.getSlot(5));
        ToggleButton b1 = ToggleButton.cast(lci.getSlot(6));

        // Key 0 always goes to the base class, so a button value of 0 is never matched. Keys other
        // than -46 and the two button values also go to the base class.
        if (key == 0 || (key != -46 &&
                key != b0.value && key != b1.value)) {
            handled = super.checkInput(key);
        } else {
            ProductEntry[] entries = this.entries;
            MoreGamesCatalog layout = HoldemGame.getInstance2().getMoreGamesCatalog();
            // Here list is the inherited tab list, whose indices match entries after
            // commitEntries.
            ProductEntry entry = entries[list.selected];
            layout.setDescription(entry.position);
            // From this point list means the slot-4 button list, and the value of its selected tab
            // runs as a command.
            TabGroup list = TabGroup.cast3(lci.getSlot(4));
            if (list.getCount() > 0) {
                handled = handleCommand(list.tabAt(list.selected).value);
            }
        }
        return handled;
    }

    public final void createDialog() { dialog = null; }

    public MoreGamesScreen(int slot, int flags) {
        super(slot, flags);
        listener = new MenuCursor();
        menu = new HighlightBar();
    }

    public final void update() {
        super.update();
        TabGroup list = TabGroup.cast3(stream.getSlot(4));
        // An empty button list leaves input disabled after each update.
        if (list.getCount() == 0) setActive(false);
    }

    public final void onUpdate() {
        super.onUpdate();
        if (dialog != null) dialog.setEnabled(false);
        // The order matters, because commitEntries relabels tabs from the entries that loadEntries
        // has just built and filtered.
        loadEntries();
        commitEntries();
    }

    public final boolean handleEvent(Widget3 source, int what, int args) {
        boolean handled = super.handleEvent(source, what, args);

        // Event -127 with argument 1 from the selected tab refreshes the details. Event -128 with
        // argument 0 from the button list stores its selection and clears that tab's state.
        if (what == -127 && args == 1) {
            int i = list.selected;
            if (i != -1) {
                Frame widget = list.tabAt(i);
                if (source == widget) applyEntry(i);
            }
        }
        else if (what == -128 && source == TabGroup.cast3(stream.getSlot(4)) && args == 0) {
            TabGroup list = TabGroup.cast3(stream.getSlot(4));
            highlightIndex = list.selected;
            list.tabAt(highlightIndex).setState2(false, false);
        }

        return handled;
    }
}
