/**
 * Manages a bar widget taken from cached element 163845: allocate obtains the element and
 * createView reads the widget from its slot 0, so allocate must come first. adjustPosition centers
 * the bar vertically on certain ToggleButtons and raises the player widget. release hides and
 * detaches a ready bar, returns the element to ElementCache and clears both references, so a
 * repeated release call does nothing.
 */
public final class HighlightBar {
    public CacheSlot buffer;
    public Widget3 view;

    public final void release() {
        if (buffer != null) {
            if (buffer.isReady()) {
                setEnabled(false);
                draw(null);
            }

            ElementCache.releaseElement(buffer);
            buffer = null;
            view = null;
        }
    }

    public final void setEnabled(boolean enabled) {
        if (view != null) {
            view.setVisibleFlag(enabled);
        }
    }

    public final void createView() {
        view = Widget3.cast(buffer.node.getSlot(0));
    }

    public final void allocate() {
        buffer = ElementCache.obtainElement(163845);
    }

    public final void adjustPosition(Widget3 ui, Widget3 playerUi) {
        byte kind;

        // e.g. ui at screenY 100 with sizeH 40 and a bar of sizeH 20 puts the bar at x 0, y 110.
        if ((ui instanceof ToggleButton) && (((kind = ((ToggleButton) ui).mode) == -1) || (kind == 6) || (kind == 5) || (kind == 3) || (kind == 4) || (kind == 2) || (kind == -3) || (kind == 7) || (kind == -4))) {
            short offsetY = (short) (ui.screenY() + ((ui.sizeH - view.sizeH) / 2));
            view.setPosition((short) 0, offsetY);
            playerUi.raise();
        }
    }

    public final boolean isAllocated() {
        return ElementCache.isActive(buffer);
    }

    public final void draw(Frame owner) {
        if (view != null) {
            view.setOwner(owner);
        }
    }
}
