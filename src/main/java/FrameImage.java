/**
 * Shows one frame of a Tile as a widget. setItem and readFields store the tile and a frame index,
 * then updateSlot wraps the index into the tile's frame count and resizes the widget to that
 * frame's corner values. When inverted or mirrored is set, it keeps the current width or height
 * instead. draw hands the index, bounds and flags to Tile.draw and draws nothing while no tile is
 * set.
 */
public final class FrameImage extends ImageWidget
{

    public static FrameImage cast4(Object obj) {
        return (FrameImage)obj;
    }

    public void setItem(Tile tile) {
        item = tile;
        updateSlot(index);
    }

    public void updateSlot(int idx)
    {
        Tile t = item;
        if(t != null) {
            // Wraps the index into the tile's frame range. For example, idx 7 with 5 frames gives
            // 2. A tile with a count of zero makes this throw ArithmeticException.
            int i = idx % t.getCount();
            index = i;
            short subSizeW, subSizeH, spriteW, spriteH;
            subSizeW = t.getCornerA(i);
            subSizeH = t.getCornerB(i);

            // When inverted, the current width is kept and the frame's first corner value is
            // ignored. Mirrored does the same for the height.
            if(inverted) {
                subSizeW = spriteW = sizeW;
            } else {
                spriteW = subSizeW;
            }

            if(mirrored) {
                subSizeH = spriteH = sizeH;
            } else {
                spriteH = subSizeH;
            }

            setSize(spriteW, spriteH);

        }
    }




    public void readFields(Deserializer dyn) {
        texture = null;
        super.readFields(dyn);
        // Tag 37 is the tag that ObjectReader turns into a Tile.
        item = Tile.cast(dyn.readAny((byte)37, true, false));
        index = dyn.readIntValue();
        // Runs again after reading so the stored index is wrapped and the size follows the loaded
        // frame.
        updateSlot(index);
    }

    public void draw(Renderer canvas) {
        Tile t = item;
        if(t != null) {
            t.draw(index, canvas, posX, posY, sizeW, sizeH, frozen, hidden, inverted, mirrored);
        }
    }

    public Tile item;
    public int index;
}
