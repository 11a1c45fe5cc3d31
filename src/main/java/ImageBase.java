/*
 * Abstract image holder with width, height and raw bytes, filled by read and copied from another
 * image, optionally through a palette overlay.
 */
import javax.microedition.lcdui.Image;

public abstract class ImageBase {
    public short width;
    public short height;
    public byte[] data;

    public abstract Image getImage();

    public abstract void copyFrom(ImageBase other);

    public abstract void copyFromWith(ImageBase other, PngPalette overlay);

    public abstract void read(Deserializer reader);

    /**
     * Unchecked cast that throws ClassCastException when o is not an ImageBase.
     */
    public static ImageBase cast(Object o) {
        return (ImageBase) o;
    }
}
