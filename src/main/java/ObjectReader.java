/**
 * Reads a typed object from a Deserializer; unknown type tags yield null.
 */
public final class ObjectReader
{

    /**
     * Holds no state; callers use the static readObject.
     */
    public ObjectReader()
    {

    }

    /**
     * Picks the type to build from the tag. Primitive tags are read and boxed; the other tags
     * create an object that reads itself from the same stream, so the tag must match what follows
     * in the stream. Any tag not listed, such as 4, returns null without reading anything.
     */
    public static Object readObject(Deserializer dyn, byte type)
    {
        // Used only by the byte case.
        byte  byteValue;

        switch(type) {
            // Tag 1 reads a single flag as a Boolean.
            case 1:
                Boolean returnaValue1 = new Boolean(dyn.readFlag());
                return returnaValue1;

            // Tags 2, 3 and 5 read a byte, a short and an int and box them.
            case 2:
                byteValue = dyn.readByteValue();
                Byte returnaValue2 = new Byte(byteValue);
                return returnaValue2;

            case 3:
                short shortValue = dyn.readShortValue();
                Short returnaValue3 = new Short(shortValue);
                return returnaValue3;

            case 5:
                int intValue = dyn.readIntValue();
                Integer returnaValue4 = new Integer(intValue);
                return returnaValue4;


            // Tag 20 allocates a short array through ShortVec3 and fills it from the stream.
            case 20:
                short returnaValue6[] = ShortVec3.alloc();
                ShortVec3.read(dyn, returnaValue6);
                return returnaValue6;

            // Tags 33, 35, 36 and 43 build resource objects, each of which reads its own contents.
            case 33: // '!'
                PngPalette returnaValue10 = new PngPalette();
                returnaValue10.readFrom(dyn);
                return returnaValue10;

            case 35: // '#'
                ShortString returnaValue12 = new ShortString();
                returnaValue12.read(dyn);
                return returnaValue12;

            case 36: // '$'
                BitmapFont returnaValue13 = new BitmapFont();
                returnaValue13.read(dyn);
                return returnaValue13;

            // FrameImage.readFields uses this tag to read its tile.
            case 37: // '%'
                Tile returnaValue14 = new Tile();
                returnaValue14.readFrom(dyn);
                return returnaValue14;

            case 43: // '+'
                PaletteImage returnaValue17 = new PaletteImage();
                returnaValue17.read(dyn);
                return returnaValue17;

            // Returns whatever readFrom returns, which need not be the new BitmapFontFace itself.
            case 51: // '3'
                Object returnaValue18 = new BitmapFontFace().readFrom(dyn);
                return returnaValue18;

            // Built by a static reader instead of a new instance.
            case 52: // '4'
                Object returnaValue20 = TileGrid.readTiles(dyn);
                return returnaValue20;

            // Tags 53, 68, 71, 76, 90, 96, 97 and 98 create widget objects that fill themselves
            // through readFields.
            case 53: // '5'
                ImageWidget returnaValue21 = new ImageWidget();
                returnaValue21.readFields(dyn);
                return returnaValue21;

            case 68: // 'D'
                Frame returnaValue22 = new Frame();
                returnaValue22.readFields(dyn);
                return returnaValue22;

            case 71: // 'G'
                ParagraphLayout returnaValue23 = new ParagraphLayout();
                returnaValue23.readFields(dyn);
                return returnaValue23;

            case 76: // 'L'
                ColorRect returnaValue24 = new ColorRect();
                returnaValue24.readFields(dyn);
                return returnaValue24;

            // Sound clips read through loadFrom instead of readFields.
            case 83: // 'S'
                SoundClip returnaValue25 = new SoundClip();
                returnaValue25.loadFrom(dyn);
                return returnaValue25;

            case 90: // 'Z'
                FrameImage returnaValue26 = new FrameImage();
                returnaValue26.readFields(dyn);
                return returnaValue26;

            case 91: // '['
                PackedImage returnaValue27 = new PackedImage();
                returnaValue27.read(dyn);
                return returnaValue27;

            case 96: // '`'
                TabGroup returnaValue2_ = new TabGroup();
                returnaValue2_.readFields(dyn);
                return returnaValue2_;

            case 97: // 'a'
                ToggleButton returnaValue3_ = new ToggleButton();
                returnaValue3_.readFields(dyn);
                return returnaValue3_;

            case 98: // 'b'
                ScrollView returnaValue3__ = new ScrollView();
                returnaValue3__.readFields(dyn);
                return returnaValue3__;

            // The stream is left where it was, so bytes of an unknown type are not skipped.
            default:
                return null;
        }
    }
}
