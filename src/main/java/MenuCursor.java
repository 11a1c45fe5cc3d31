/**
 * Item placement tracker.
 * Positions item widgets near highlighted buttons.
 */
public final class MenuCursor
{
    public CacheSlot anchor;
    public Widget3 item;

    /** Updates parent for item. */
    public void layout(final Frame pair)
    {
        if(null != this.item)
            this.item.setOwner(pair);
    }

    /** Aligns item near target widget. */
    public void placeNear(final Widget3 child)
    {
        // Only toggle buttons are handled; for any mode not listed below, the item stays where it
        // is.
        if(!(child instanceof ToggleButton)) return;
        final byte mode = ((ToggleButton) child).mode;

        if(mode == -1 || mode == 6 || mode == 5 || mode == 3 || mode == 4 || mode == 2)
        {
            // For these modes the item goes at the button's left edge, centred vertically: button
            // y 100, height 30 and item height 10 give 100 + 15 - 5 = 110.
            final short[] pos = ShortPairUtil.copyPair(child.getScreenArray());

            this.item.setPosition(
                ShortPairUtil.getX(pos),
                (short) (ShortPairUtil.getY(pos) + child.sizeH / 2 - this.item.sizeH / 2)
            );
            // Only this branch brings the item to the front.
            this.item.raise();
        }
        else if(mode == -3)
        {
            final short[] pos = ShortPairUtil.copyPair(child.getScreenArray());
            final short sizeW = child.sizeW;
            final ParagraphLayout baby = (ParagraphLayout) ((ToggleButton) child).getChild(0);
            // txtSize is the x of the pair measured from the label text of the button's first
            // child, that is, the text width.
            final short txtSize = ShortPairUtil.getX(baby.font.measurePair(baby.text));

            // Puts the item just left of the centred label: x 50, width 100, text 60 and item
            // width 12 give 50 + 20 - 12 = 58; y is centred as in the branch above.
            this.item.setPosition(
                (short) (ShortPairUtil.getX(pos) + (sizeW - txtSize) / 2 - this.item.sizeW),
                (short) (ShortPairUtil.getY(pos) + child.sizeH / 2 - this.item.sizeH / 2)
            );
        }
    }

    /** Gets widget reference stored at slot. */
    public void findItem()
    {
        // findAnchor must run first, because this reads slot 0 of the anchor's node.
        this.item = Widget3.cast(this.anchor.node.getSlot(0));
    }

    /** Resolves anchor node. */
    public void findAnchor()
    {
        this.anchor = ElementCache.obtainElement(32769);
    }

    /** Releases cache slot and frees references. */
    public void release()
    {
        if (null != this.anchor)
        {
            // Only a ready anchor has its item hidden and detached before the element goes back to
            // the cache.
            if (this.anchor.isReady())
            {
                setAnchored(false);
                layout((Frame) null);
            }

            ElementCache.releaseElement(this.anchor);
            this.anchor = null;
        }

        // item is dropped even when there was no anchor.
        this.item = null;
    }

    /** Checks if slot is currently occupied. */
    public boolean isAnchored() {return ElementCache.isActive(anchor);}

    /** Sets visibility of the item. */
    public void setAnchored(final boolean flag)
    {
        // With no item found yet, this does nothing.
        if (null != item) item.setVisibleFlag(flag);
    }
}
