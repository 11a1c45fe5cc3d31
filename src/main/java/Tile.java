/**
 * A tile set: a short array of per-tile fields (read as type 52) and the sprite they are cut from
 * (type 21), which readFrom reads in that order. draw offsets the destination by fields 4 and 5,
 * or mirrors that offset against the extent in fields 6 and 7 when flip or foilStyle is set, and
 * hands fields 0 to 3 to the renderer.
 */
public final class Tile {
    public ImageBase sprite;
    public short[] cells;

    public final void readFrom(Deserializer reader) {
        Object tilesData = reader.readAny((byte) 52, false, false);
        cells = TileGrid.castTiles(tilesData);
        Object strip = reader.readAny((byte) 21, true, false);
        sprite = ImageBase.cast(strip);
    }

    public static Tile cast(Object o) {
        return (Tile) o;
    }

    public final short getCornerA(int id) {
        return TileGrid.getTile(id, 6, cells);
    }

    public final short getCornerB(int id) {
        return TileGrid.getTile(id, 7, cells);
    }

    public final int getCount() {
        return TileGrid.tileCount(cells);
    }

    public final void draw(int id, Renderer dc, short destX, short destY, short clipW, short clipH, boolean flip, boolean foilStyle, boolean rotate, boolean mirror) {
        int mode = FlagUtil.encodeFlags(flip, foilStyle);
        mode = FlagUtil.replaceMode(255, mode);
        mode = FlagUtil.withFlags(mode, rotate, mirror);
        short[] tiles = cells;
        short startX;
        if (flip) {
            // e.g. destX 100, field 6 = 32, field 4 = 4 and field 2 = 20 give a flipped start of
            // 108 and an unflipped one of 104.
            startX = (short) (destX + TileGrid.getTile(id, 6, tiles) - TileGrid.getTile(id, 4, tiles) - TileGrid.getTile(id, 2, tiles));
        } else {
            startX = (short) (destX + TileGrid.getTile(id, 4, tiles));
        }

        short startY;
        if (foilStyle) {
            startY = (short) (destY + TileGrid.getTile(id, 7, tiles) - TileGrid.getTile(id, 5, tiles) - TileGrid.getTile(id, 3, tiles));
        } else {
            startY = (short) (destY + TileGrid.getTile(id, 5, tiles));
        }

        // With rotate or mirror, the renderer gets the offsets relative to the destination plus
        // the clip size instead of an absolute start.
        if (rotate || mirror) {
            dc.drawTileRegion(sprite, TileGrid.getTile(id, 6, tiles), TileGrid.getTile(id, 7, tiles), (short) (startX - destX), (short) (startY - destY), TileGrid.getTile(id, 0, tiles), TileGrid.getTile(id, 1, tiles), TileGrid.getTile(id, 2, tiles), TileGrid.getTile(id, 3, tiles), destX, destY, clipW, clipH, mode);
            return;
        }

        dc.drawTiles(sprite, startX, startY, TileGrid.getTile(id, 0, tiles), TileGrid.getTile(id, 1, tiles), TileGrid.getTile(id, 2, tiles), TileGrid.getTile(id, 3, tiles), mode);
    }
}
