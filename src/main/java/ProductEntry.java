/**
 * Holds four copied texts of one product. The constructor stores fp1pos as position, fp1size as
 * size, fp2pos as offset and fp2size as color.
 */
public final class ProductEntry {

    public ShortString offset;
    public ShortString size;
    public ShortString position;
    public ShortString color;

    public ProductEntry(ShortString fp1pos, ShortString fp1size,
                     ShortString description, ShortString fp2pos,
                     ShortString fp2size) {
        position = new ShortString(fp1pos);
        size = new ShortString(fp1size);
        color = new ShortString(fp2size);
        offset = new ShortString(fp2pos);
        new ShortString(description);
    }
}
