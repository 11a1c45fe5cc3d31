/**
 * Toggle button widget.
 * Displays with color and checked state.
 */
public final class ColorRect extends Widget3
{
    public short[] colors;
    public boolean checked;

    /** Creates toggle button. */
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

        checked = node.readFlag();
        ShortVec3.read(node, colors);
    }

    /** Creates toggle with owner. */
    public ColorRect(final Frame pair)
    {
        this();
        setOwner(pair);
    }

    /** Renders the toggle button. */
    public void draw(final Renderer sprite)
    {
        drawBox(sprite, posX, posY, sizeW, sizeH);
    }

    /**
     * Sets checked state.
     */
    public void setChecked(final boolean flag)
    {
        if(checked == flag) return;

        checked = flag;

        markDirty();
    }

    private void drawBox(final Renderer sprite, final short left, final short top, final short right, final short bottom)
    {
        sprite.drawSprite(
            left, top, right, bottom,
            checked,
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
        if(ShortVec3.equal(data, colors)) return;

        ShortVec3.copy(data, colors);

        markDirty();
    }
}
