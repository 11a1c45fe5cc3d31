/**
 * A coloured rectangle widget, filled or outlined.
 */
public final class ColorRect extends Widget3
{
    public short[] colors;
    public boolean filled;

    /** Creates the rectangle. */
    public ColorRect()
    {
        colors = ShortVec3.alloc();
    }

    /**
     * Reads toggle data from node.
     */
    public void readFields(final Deserializer node)
    {
        super.readFields(node);

        filled = node.readFlag();
        // Read order is the superclass fields, then the fill flag, then the colours.
        ShortVec3.read(node, colors);
    }

    /** Creates toggle with owner. */
    public ColorRect(final Frame pair)
    {
        // this() runs first so the colour array exists.
        this();
        setOwner(pair);
    }

    /** Renders the toggle button. */
    public void draw(final Renderer sprite)
    {
        // The last two arguments are the widget's width and height.
        drawBox(sprite, posX, posY, sizeW, sizeH);
    }

    /**
     * Sets filled state.
     */
    public void setFilled(final boolean flag)
    {
        // Returns early so an unchanged value does not mark the widget dirty.
        if(filled == flag) return;

        filled = flag;

        markDirty();
    }

    private void drawBox(final Renderer sprite, final short left, final short top, final short right, final short bottom)
    {
        sprite.drawSprite(
            left, top, right, bottom,
            filled,
            ShortVec3.getX(colors),
            ShortVec3.getY(colors),
            ShortVec3.getZ(colors)
        );
    }

    /**
     * Sets toggle colors.
     */
    public void setColors(final short[] data)
    {
        // Returns early so equal colours do not trigger a redraw.
        if(ShortVec3.equal(data, colors)) return;

        ShortVec3.copy(data, colors);

        markDirty();
    }
}
