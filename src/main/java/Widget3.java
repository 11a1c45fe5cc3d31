/**
 * Base widget in a tree linked through owner, whose root is the GameMidlet instance. It holds
 * position, size and visibility. Every setter calls markDirty before and after a change, and
 * markDirty requests a repaint only while visible. dispatchInput passes events up the owner chain
 * until a widget handles them. A widget has focus when the current screen is it or one of its
 * descendants; attaching or detaching under the root reports focus changes.
 */
public abstract class Widget3 extends ObserverBase
{
    public Widget3()
    {
        visible = true;
    }

    public void onFocusChanged(boolean hasFocus)
    {
        // On losing focus while current, the midlet itself becomes the current screen.
        if(!hasFocus) {
            GameMidlet gm = GameMidlet.getInstance();
            if(gm.currentScreen == this) {
                gm.bringToFront();
            }
        }
    }

    public void readFields(Deserializer dyn)
    {
        posX = dyn.readShortValue();
        posY = dyn.readShortValue();
        sizeW = dyn.readShortValue();
        sizeH = dyn.readShortValue();
        // Only bit 0 of the flags byte is used, as visibility.
        visible = (dyn.readByteValue() & 1) != 0;
    }

    public static Widget3 cast(Object o) {
        return (Widget3)o;
    }

    public final void detach()
    {
        setOwner(null);
    }

    public final void setOwner(Frame newOwner)
    {
        Frame oldOwner = owner;
        // Focus is reported only while the widget is under the root: lost before removal from the
        // old owner, gained after being added to the new one.
        if(oldOwner != null) {
            setFocusedIfRoot(false);
            oldOwner.removeChild(this);
        }
        owner = newOwner;
        if(newOwner != null) {
            newOwner.addChild(this);
            setFocusedIfRoot(true);
        }
    }

    public boolean handleEvent(Widget3 sender, int eventType, int param)
    {
        return false;
    }

    public final void dispatch(Widget3 sender, int eventType)
    {
        dispatchInput(sender, eventType, -1);
    }

    public final void bringToFront()
    {
        GameMidlet gm = GameMidlet.getInstance();
        gm.setCurrentScreen(this);
    }

    public final void sendVisibility(boolean show)
    {
        int param = show ? 1 : 0;
        // Visibility goes up the tree as event -128 with param 1 or 0.
        dispatchInput(this, -128, param);
    }

    public Widget3 topWidget() {
        return this;
    }

    public final boolean hasFocus()
    {
        return isAncestorOf(GameMidlet.getInstance().currentScreen);
    }

    // True if this widget is the given widget or one of its owners.
    public final boolean isAncestorOf(Widget3 widget)
    {
        Widget3 w = widget;
        while(w != null) {
            if(w == this) {
                return true;
            }
            w = w.owner;
        }
        return false;
    }

    public final void setFocusedIfRoot(boolean focused)
    {
        if(isAttachedToRoot()) {
            markDirty();
            onFocusChanged(focused);
        }
    }

    public final boolean isAttachedToRoot()
    {
        Widget3 e = this;
        while(e.owner != null) {
            e = e.owner;
        }
        // The root reached must be the midlet instance itself.
        return e == GameMidlet.getInstance();
    }

    public final void markDirty()
    {
        if(visible) {
            GameMidlet.getInstance().repaintPending = true;
        }
    }

    public void onVisibilityChanged()
    {
    }

    public void onLayoutChanged()
    {
    }

    public boolean handleChildInput(Widget3 sender, int eventType, int param)
    {
        return false;
    }

    public final void setBounds(short bounds[])
    {
        setBoundsRaw(RectUtil.rectX(bounds), RectUtil.rectY(bounds), RectUtil.rectWidth(bounds), RectUtil.rectHeight(bounds));
    }

    public final void setSize(short w, short h)
    {
        // Called both before and after so that the change is counted under either visibility.
        markDirty();
        sizeW = w;
        sizeH = h;
        onLayoutChanged();
        markDirty();
    }

    public final void setPosition(short x, short y)
    {
        markDirty();
        posX = x;
        posY = y;
        onLayoutChanged();
        markDirty();
    }

    public final void setVisibleFlag(boolean newVisible)
    {
        if(visible != newVisible) {
            // Whichever way visibility flips, one of the two calls sees visible as true, so a
            // repaint is requested.
            markDirty();
            visible = newVisible;
            onVisibilityChanged();
            markDirty();
        }
    }

    public final void raise()
    {
        // Requires an owner; a root widget has none.
        owner.raiseChild(this);
        markDirty();
    }

    public final int depth() {
        // Counts this widget too, so a root has depth 1.
        int result = 0;
        Widget3 w = this;
        do {
            result++;
            w = w.owner;
        }while(w != null);
        return result;
    }

    public final void dispatchInput(Widget3 sender, int eventType, int param) {
        Widget3 w = this;
        do {
            // At each level handleEvent runs first, then handleChildInput; the first true stops
            // the chain.
            if(w.handleEvent(sender, eventType, param)) {
                return;
            }
            if(w.handleChildInput(sender, eventType, param)) {
                return;
            }
            w = w.owner;
        }while(w != null);
    }

    public final short[] getBounds()
    {
        return RectUtil.makeRect(posX, posY, sizeW, sizeH);
    }

    public final short[] getSizeArray()
    {
        return ShortPairUtil.makePair(sizeW, sizeH);
    }

    public final short[] getPosArray()
    {
        return ShortPairUtil.makePair(posX, posY);
    }

    public final short bottomY() {
        // The edge is inclusive: posY 10 with sizeH 5 gives 14. The short cast can wrap for large
        // values.
        return (short)(posY + sizeH - 1);
    }

    public final short rightX() {
        return (short)(posX + sizeW - 1);
    }

    public abstract void draw(Renderer ldb);

    public final short screenX()
    {
        Frame o = owner;
        if(o == null) {
            return posX;
        } else {
            // Adds the owner's screen position minus its scroll. For example, posX 5 in an owner
            // at screen x 100 scrolled by 20 gives 85.
            int screenByTranslation = posX + o.screenX() - o.scrollX;
            return (short)(screenByTranslation);
        }
    }

    public final short screenY()
    {
        Frame o = owner;
        if(o == null) {
            return posY;
        } else {
            int screenByTranslation = posY + o.screenY() - o.scrollY;
            return (short)(screenByTranslation);
        }
    }

    public final short[] getScreenArray()
    {
        return ShortPairUtil.makePair(screenX(), screenY());
    }


    public final void setBoundsRaw(short x, short y, short width, short height)
    {
        markDirty();
        posX = x;
        posY = y;
        sizeW = width;
        sizeH = height;
        onLayoutChanged();
        markDirty();
    }

    public short sizeW;
    public Widget3 next;
    public Frame owner;
    public short posX;
    public boolean visible;
    public short posY;
    public short sizeH;

}
