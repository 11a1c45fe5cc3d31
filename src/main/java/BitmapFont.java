/**
 * Bitmap font: the glyph metrics (source) and the glyph atlas (range).
 * Measures, probes and draws text.
 */
public final class BitmapFont extends Object
{
    /**
     * Glyph metrics; every measure, probe and draw call is passed on to it together with range.
     */
    public FontFace source;
    public Tile range;

    /** Line height in pixels */
    public int getLineHeight() {return this.source.getTypeCode();}

    /**
     * Passes the atlas and the probe arguments on unchanged; the public probe always passes
     * inclusive as true.
     */
    private int probeRange(final short x, final boolean arg, final boolean flag, final boolean inclusive)
    { return this.source.probe(this.range, x, arg, flag, inclusive); }

    /** Line height less the font size */
    public byte getLineGap() {return this.source.getKind();}

    /**
     * Reads the font from node.
     */
    public void read(final Deserializer node)
    {
        // The face is read before the atlas, so this order must match the order in the node.
        this.source = FontFace.cast(node.readAny((byte) 112, true, false));
        this.range = Tile.cast(node.readAny((byte) 37, true, false));

        // A BitmapFontFace shares its glyph array with the atlas: the atlas cells field is set to
        // the same array reference, not a copy.
        if(this.source instanceof BitmapFontFace)
            this.range.cells = ((BitmapFontFace) this.source).glyphs;
    }

    /** Draws text */
    public void draw(final Renderer sprite, final ShortString text, final short left, final short top, final int type, final int length)
    {this.source.draw(this.range, sprite, text, left, top, type, length);}

    private int measureAt(final ShortString text, final int type, final int length)
    { return measure(text, type, length, true); }

    /**
     * Public measuring always passes inclusive as true; measureAt also fixes isDataMap to true.
     */
    public int measure(final ShortString text, final int arg, final int length, final boolean isDataMap) {return measureFull(text, arg, length, isDataMap, true);}
    public int probe(final short x, final boolean isDataMap, final boolean flag) {return probeRange(x, isDataMap, flag, true);}

    private short[] makePairFor(final ShortString text, final int arg, final int length)
    {
        // Builds the pair {width, line height}; both are narrowed to short, so values above 32767
        // wrap.
        return ShortPairUtil.makePair((short) measureAt(text, arg, length), (short) this.getLineHeight());
    }
    /**
     * Uses type 0, and the width comes first in the pair, the line height second.
     */
    public short[] measurePair(final ShortString text) {return pairAt(text, 0);}

    private short[] pairAt(final ShortString text, final int type)
    {
        // Length -1 is non-zero, so it gets past the zero check in measureFull and reaches the
        // face.
        return makePairFor(text, type, -1);
    }

    public static BitmapFont cast(final Object obj) {return (BitmapFont) obj;}

    private int measureFull(final ShortString text, final int arg, final int length, final boolean isDataMap, final boolean inclusive)
    {
        // A zero length gives width 0 without asking the face.
        if(0 == length) return 0;

        return this.source.measure(this.range, text, arg, length, isDataMap, inclusive);
    }
}
