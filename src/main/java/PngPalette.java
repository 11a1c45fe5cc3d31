/**
 * Reads a palette as a short entry count followed, only when Deserializer is enabled, by 4 bytes
 * plus three per entry.
 */
public final class PngPalette {

    public byte[] paletteBytes = null;

    private int offsetFor(short i) {
        // Example: 16 entries read 4 + 16 × 3 = 52 bytes.
        return 4 + (i * recordSize());
    }

    public final PngPalette readFrom(Deserializer lci) {
        short i;
        short s = lci.readShortValue();
        i = s;
        if (Deserializer.isEnabled()) {
            byte[] bytes = lci.readBytesArray(offsetFor(i));
            paletteBytes = bytes;
        }
        return this;
    }

    public static PngPalette cast(Object o) {
        return (PngPalette) o;
    }

    private static int recordSize() {
        return 3;
    }
}
