/**
 * Sound channel configuration data.
 * Wraps drawable with range and metadata.
 */
public final class BitmapFont extends Object
{
    public FontFace source;
    public Tile range;

    /** Gets channel type code */
    public int getLength() {return this.source.getTypeCode();}

    private int probeRange(final short x, final boolean arg, final boolean flag, final boolean inclusive)
    { return this.source.probe(this.range, x, arg, flag, inclusive); }

    /** Gets channel data kind */
    public byte getType() {return this.source.getKind();}

    /**
     * Reads channel data from node.
     */
    public void read(final Deserializer node)
    {
        this.source = FontFace.cast(node.readAny((byte) 112, true, false));
        this.range = Tile.cast(node.readAny((byte) 37, true, false));

        if(this.source instanceof BitmapFontFace)
            this.range.cells = ((BitmapFontFace) this.source).glyphs;
    }

    /** Draws channel content */
    public void draw(final Renderer sprite, final ShortString text, final short left, final short top, final int type, final int length)
    {this.source.draw(this.range, sprite, text, left, top, type, length);}

    private int measureAt(final ShortString text, final int type, final int length)
    { return measure(text, type, length, true); }

    public int measure(final ShortString text, final int arg, final int length, final boolean isDataMap) {return measureFull(text, arg, length, isDataMap, true);}
    public int probe(final short x, final boolean isDataMap, final boolean flag) {return probeRange(x, isDataMap, flag, true);}

    private short[] makePairFor(final ShortString text, final int arg, final int length)
    {
        return ShortPairUtil.makePair((short) measureAt(text, arg, length), (short) this.getLength());
    }
    public short[] measurePair(final ShortString text) {return pairAt(text, 0);}

    private short[] pairAt(final ShortString text, final int type)
    {
        return makePairFor(text, type, -1);
    }

    public static BitmapFont cast(final Object obj) {return (BitmapFont) obj;}

    private int measureFull(final ShortString text, final int arg, final int length, final boolean isDataMap, final boolean inclusive)
    {
        if(0 == length) return 0;

        return this.source.measure(this.range, text, arg, length, isDataMap, inclusive);
    }
}
