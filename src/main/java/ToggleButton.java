/**
 * Tracks a toggle's enabled, pressed and selected state and reports each change through
 * dispatchInput with its own negative code: -126 for enabled, -125 for pressed, -127 for selected,
 * and -124 for the extra selection event. Only setEnabled acts while the button is disabled.
 * Disabling clears pressed and selected first, so their events fire before the enabled event.
 */
public final class ToggleButton extends Frame {
    public byte mode = -1;
    public Widget3 target;
    public boolean pressed;
    public boolean selected;
    public short value;
    public boolean enabled;

    public final void readFields(Deserializer lci) {
        super.readFields(lci);

        Object o = lci.readAny((byte) 67, true, false);
        this.target = Widget3.cast(o);
        boolean b = lci.readFlag();
        this.enabled = b;
        byte b2 = lci.readByteValue();
        this.mode = b2;
        short s = lci.readShortValue();
        this.value = s;
    }

    public static ToggleButton cast(Object o) {
        ToggleButton button = (ToggleButton) o;
        return button;
    }

    public final void setState2(boolean selected, boolean b2) {
        updateSelection(selected, b2, true);
    }

    public final void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            if (!enabled) {
                // This runs before this.enabled becomes false, because updateSelection ignores
                // every call once the button is disabled.
                clearPressed();
                setSelected(false);
            }
            this.enabled = enabled;
            dispatchInput(this, -126, enabled?1:0);

            // This reads the updated flag, so bringToFront runs only when the button is disabled
            // while it has focus.
            if (!this.enabled && hasFocus()) {
                bringToFront();
            }
        }
    }

    private void clearPressed() {
        if (pressed) {
            pressed = false;
            // Clearing sends 3, not the 0 that setPressedState(false) would send.
            dispatchInput(this, -125, 3);
        }
    }

    public final void setPressedState(boolean pressed) {
        if (enabled && pressed != this.pressed) {
            this.pressed = pressed;
            dispatchInput(this, -125, pressed?1:0);
        }
    }

    public final Widget3 topWidget() {
        Widget3 widget = null;
        if (enabled && target != null) {
            widget = target;
        } else {
            widget = this;
        }
        return widget;
    }

    public final void updateSelection(boolean selected, boolean b, boolean flag) {
        if (enabled) {
            if (selected != this.selected) {
                this.selected = selected;
                dispatchInput(this, -127, selected?1:0);
            }

            // This fires whenever selected and b are both true, even if selection did not change.
            if (selected && b) {
                dispatchInput(this, -124, flag?1:0);
            }
        }
    }

    public final void setSelected(boolean selected) {
        // b is false here, so -124 is never sent.
        setState2(selected, false);
    }

    public final boolean handleEvent(Widget3 widget, int type, int keyCode) {
        boolean handled = false;
        // Types -121 to -119 with key code 5 set the pressed state. For example, -121 releases and
        // -120 presses. The event counts as handled even when the button is disabled.
        if (type >= -121 && type <= -119 && keyCode == 5) {
            setPressedState(type != -121);
            handled = true;
        }

        if (!handled) {
            handled = super.handleEvent(widget, type, keyCode);
        }
        return handled;
    }
}
