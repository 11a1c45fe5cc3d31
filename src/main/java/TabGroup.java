/**
 * A ScrollView of ToggleButton tabs with one selected index. Bits of flags control navigation: 1
 * (isLooping) skips disabled tabs and ignores their keys, 2 (isWrapping) wraps stepping past
 * either end, and 4 (isCycling) chooses bringToFront when a child event selects a tab. Full
 * selection changes go through selectTab, which deselects the old tab, scrolls to and updates the
 * new one, refreshes the prev/next arrows and records lastSelected. moveSelection steps by a
 * direction, handleKey matches a key to a tab's mode, and handleChildInput selects the tab holding
 * an event's source.
 */
public final class TabGroup extends ScrollView
{
    public TabGroup()
    {
        // -1 means no tab is selected, and topWidget returns the group itself. The default flags
        // set only the looping bit.
        selected = -1;
        lastSelected = -1;
        flags = 1;
        horizontal = false;
    }

    public void setCount(int newCount) {
        count = newCount;
    }

    public int getCount() {
        return count;
    }

    private boolean isWrapping()
    {
        return (flags & 2) != 0;
    }

    private boolean isLooping()
    {
        return (flags & 1) != 0;
    }

    private boolean isCycling()
    {
        return (flags & 4) != 0;
    }

    public void readFields(Deserializer dyn)
    {
        super.readFields(dyn);
        int savedSelection = -1;
        // when enabled, the stored selection is applied through select() after the flags are read
        if(Deserializer.isEnabled()) {
            // A negative stored value leaves the selection untouched.
            savedSelection = dyn.readIntValue();
        }else {
            selected = dyn.readIntValue();
        }
        // Replaces the constructor's default flags with the stored ones.
        flags = dyn.readByteValue();
        if(Deserializer.isEnabled() && savedSelection >= 0) {
            select(savedSelection);
        }
    }

    public void updateArrowStates()
    {
        // nextArrow is used whenever prevArrow is set.
        if(prevArrow != null) {
            if(!isWrapping()) {
                int cur = selected;
                int first = 0;
                int last = count - 1;

                // i is the first enabled tab from the front and j the first enabled tab from the
                // back. (i | j) equals -1 while either is -1, so the loop breaks once both are
                // found. Example: with 4 tabs where only 1 and 2 are enabled, n = 1 sets i = 1 and
                // j = 2 and breaks.
                int i = -1, j = -1;
                for(int n = 0; n < count; n++) {
                    if(i == -1 && ((ToggleButton)items[first + n]).enabled) {
                        i = first + n;
                    }
                    if(j == -1 && ((ToggleButton)items[last - n]).enabled) {
                        j = last - n;
                    }
                    if((i | j) != -1) {
                        break;
                    }
                }
                prevArrow.setEnabled(cur < j);
                nextArrow.setEnabled(cur > i);
            } else {
                // In wrapping mode there is always a tab further on, so both arrows stay on.
                prevArrow.setEnabled(true);
                nextArrow.setEnabled(true);
            }
        }
    }

    /**
     * Steps probe by direction, jumping to the other end when it leaves 0..count-1. In wrapping
     * mode, coming back to cur stops the search. Otherwise leaving the range steps back to the
     * last in-range index, which with looping falls back to selected if that tab is disabled. The
     * loop repeats only while looping and the probed tab is disabled. Example: count 5, cur 4,
     * direction +1, no wrapping: probe becomes 5, then 0, then goes back to 4.
     */
    public void moveSelection(int direction, boolean focus)
    {
        int cur = selected;
        int probe = cur;
        int count = this.count;
        boolean wrapping = isWrapping();
        boolean cycleEnabled = isLooping();
        do {
            probe += direction;
            int unwrapped = probe;
            if(probe < 0) {
                probe = count - 1;
            }
            if(probe >= count) {
                probe = 0;
            }
            if(wrapping) {
                if(probe == cur) {
                    break;
                }
            } else if(probe != unwrapped) {
                probe = unwrapped - direction;
                if(cycleEnabled) {
                    if(!((ToggleButton)items[probe]).enabled) {
                        probe = selected;
                    }
                }
                break;
            }
        } while(cycleEnabled && !(((ToggleButton)items[probe]).enabled));
        if(focus) {
            // Restores selected to the tab selectTab last applied, so the right tab is deselected
            // even after earlier moves made without focus.
            if(lastSelected != selected) {
                selected = lastSelected;
            }
            selectTab(probe, true, true, false);
        } else {
            // Without focus only the index moves; the tabs and arrows are not updated.
            selected = probe;
        }
    }

    public boolean handleKey(int key, int keyCode)
    {
        boolean cycleEnabled = isLooping();
        for(int i = 0; i < count; i++)
        {
            ToggleButton tab = (ToggleButton)items[i];
            // Disabled tabs can match only when the looping bit is off. Key -121 leaves the tab
            // not pressed.
            if((tab.enabled || !cycleEnabled) && keyCode == tab.mode) {
                selectTab(i, true, true, true);
                tab.setPressedState(key != -121);
                return true;
            }
        }

        return false;
    }

    private void selectTab(int index, boolean bringToFront, boolean restoreLastSelection, boolean applyState)
    {
        int prevSelected = selected;
        selected = index;
        // The old tab is deselected only when it was a valid index different from the new one.
        if(prevSelected >= 0 && prevSelected != index && prevSelected < count) {
            ToggleButton oldTab = (ToggleButton)items[prevSelected];
            oldTab.setSelected(false);
        }
        ToggleButton newTab = (ToggleButton)items[index];
        screen.scrollToItem(newTab, false);
        newTab.updateSelection(true, restoreLastSelection, applyState);
        // Runs after selected is updated, so the arrows reflect the new tab.
        updateArrowStates();
        if(bringToFront)
        {
            newTab.bringToFront();
        }
        lastSelected = selected;
    }

    public void select(int index) {
        selectWithFlag(index, false);
    }

    public void selectWithFlag(int index, boolean updateFocus) {
        selectTabWithFlags(index, updateFocus, false);
    }

    public void selectStep(int step) {
        moveSelection(step, true);
    }

    public Widget3 topWidget() {
        // With a tab selected, the top widget comes from that tab.
        if(selected == -1) {
            return this;
        } else{
            return  getItem(selected).topWidget();
        }
    }

    public static TabGroup cast3(Object o) {
        return (TabGroup)o;
    }

    public boolean handleChildInput(Widget3 src, int evtType, int arg)
    {
        // Event -124 from inside a tab selects that tab and sends -111 up from this group. The
        // event still reaches the base handler.
        if(-124 == evtType) {
            for(int i = 0; i < count; i++) {
                ToggleButton tab = tabAt(i);
                if(tab.isAncestorOf(src))
                {
                    selectWithFlag(i, isCycling());
                    dispatchInput(this, -111, arg);
                    break;
                }
            }
        }
        return super.handleChildInput(src, evtType, arg);
    }

    public ToggleButton tabAt(int index) {
        return (ToggleButton)super.getItem(index);
    }

    public void selectTabWithFlags(int index, boolean bringToFront, boolean restoreLastSelection)
    {
        selectTab(index, bringToFront, restoreLastSelection, true);
    }

    public int selected;
    /**
     * Index last applied through selectTab; moveSelection without focus changes only selected.
     */
    public int lastSelected;
    /**
     * Bit 1 is looping, 2 wrapping and 4 cycling.
     */
    public byte flags;

}
