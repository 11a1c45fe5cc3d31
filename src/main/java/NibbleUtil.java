/**
 * Nibble helpers: lowNibble delegates to NibbleCodec; combineNibbles places high above low's four
 * bits.
 */
public final class NibbleUtil {

    public static byte lowNibble(final byte value) {
        return NibbleCodec.lowNibble(value);
    }

    public static byte combineNibbles(final byte low, final byte high) {
        return (byte) ((high << 4) | (low & 15));
    }
}
