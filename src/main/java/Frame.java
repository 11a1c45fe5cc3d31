/**
 * A container widget that keeps its children in a singly linked list through each child's next
 * field and draws them in list order, so later children cover earlier ones. readFields reads a
 * child count and passes each child read to setOwner. draw narrows the Renderer clip to the
 * intersection with its own box, moves the origin by its position minus scrollX and scrollY, and
 * puts both back afterwards. computeOffset and scrollToItem work out how far to scroll so that a
 * child comes into view.
 */
public class Frame extends Widget3
{
    public Widget3 firstChild;
    public short scrollX;
    public short scrollY;

    public Frame()
    {
    }

    public static Frame cast(Object o)
    {
        return (Frame)o;
    }

    public void readFields(Deserializer dyn)
    {
        super.readFields(dyn);
        // The stream holds a child count followed by that many objects; a null entry is skipped.
        int count = dyn.readIntValue();
        for(int i = 0; i < count; i++) {
            Widget3 child = Widget3.cast(dyn.readAny((byte)67, true, false));
            if(child != null) {
                child.setOwner(this);
            }
        }
    }

    // A frame that is hidden while it holds the keyboard focus hands it to its owner.
    public void onVisibilityChanged()
    {
        if(!visible && owner != null && hasFocus()) {
            owner.bringToFront();
        }
    }

    public final Widget3 getChild(int index)
    {
        Widget3 w = firstChild;
        // Follows index links from the first child; an index past the end gives null.
        while(w != null && index > 0) {
            w = w.next;
            index--;
        }
        return w;
    }

    public final void addChild(Widget3 child)
    {
        // Cleared first so the appended child ends the list even if it still pointed at other
        // widgets.
        child.next = null;
        if(firstChild == null) {
            firstChild = child;
        } else {
            Widget3 last = firstChild;
            // Appending walks the whole list, so its cost grows with the number of children.
            while(last.next != null) {
                last = last.next;
            }
            last.next = child;
        }
    }

    public final void removeChild(Widget3 child)
    {
        if(firstChild == child) {
            firstChild = child.next;
        } else {
            Widget3 w = firstChild;
            // If the child is not in the list, no link is changed.
            while(w != null && w.next != child) {
                w = w.next;
            }
            if(w != null) {
                w.next = child.next;
            }
        }
        child.next = null;
    }

    // Moves the child to the end of the list, so that it is drawn over its siblings.
    public final void raiseChild(Widget3 child)
    {
        // A child that is already last stays where it is.
        if(child.next != null) {
            removeChild(child);
            addChild(child);
        }
    }

    public void draw(Renderer s)
    {
        short left = s.left;
        short top = s.top;
        short width = s.width;
        short height = s.height;
        int x = posX + s.offsetX;
        int y = posY + s.offsetY;
        // Example: a clip of 0, 0, 240, 320 and a frame at x 200 with width 100 give clipLeft 200
        // and clipRight 240.
        int clipLeft = left > x ? left : x;
        int clipTop = top > y ? top : y;
        int clipRight = left + width < x + sizeW ? left + width : x + sizeW;
        int clipBottom = top + height < y + sizeH ? top + height : y + sizeH;
        // Nothing is drawn when the frame lies wholly outside the current clip.
        if(clipRight <= clipLeft || clipBottom <= clipTop) {
            return;
        }
        s.setBounds((short)clipLeft, (short)clipTop, (short)(clipRight - clipLeft), (short)(clipBottom - clipTop));
        // Children draw relative to the frame's position, moved back by the scroll.
        short dx = (short)(posX - scrollX);
        short dy = (short)(posY - scrollY);
        s.moveBy(dx, dy);
        for(Widget3 w = firstChild; w != null; w = w.next) {
            if(w.visible) {
                w.draw(s);
            }
        }
        // Offset and clip are restored so that siblings drawn after this frame see the parent's
        // state.
        s.moveBy((short)-dx, (short)-dy);
        s.setBounds(left, top, width, height);
    }

    public final void scrollTo(short x, short y)
    {
        // Only a real change marks the frame dirty.
        if(x != scrollX || y != scrollY) {
            scrollX = x;
            scrollY = y;
            markDirty();
        }
    }

    public final void moveBy(short dx, short dy)
    {
        scrollTo((short)(scrollX + dx), (short)(scrollY + dy));
    }

    public final void scrollToItem(Widget3 item, boolean alignEnd)
    {
        short[] offset = ShortPairUtil.newPair();
        computeOffset(offset, item, alignEnd);
        moveBy(ShortPairUtil.getX(offset), ShortPairUtil.getY(offset));
    }

    // The scroll change that brings the item into view (aligned to the far edge if alignEnd), 0 where it is in view.
    public final void computeOffset(short[] out, Widget3 item, boolean alignEnd)
    {
        int x = item.screenX() - screenX();
        int y = item.screenY() - screenY();
        ShortPairUtil.setX(offsetFor(x, item.sizeW, sizeW, alignEnd), out);
        ShortPairUtil.setY(offsetFor(y, item.sizeH, sizeH, alignEnd), out);
    }

    private static short offsetFor(int start, int size, int viewSize, boolean alignEnd)
    {
        // Example with viewSize 100 and size 30: start 80 gives 10 with alignEnd (80 + 30 - 100)
        // and 80 without.
        if(start >= 0 && start + size <= viewSize) {
            return 0;
        }
        if(alignEnd) {
            return (short)(start + size - viewSize);
        }
        return (short)start;
    }
}
