/**
 * Reads bits 4–5 of a byte (the card suit in HandRanker) and packs two-bit fields.
 */
public final class BitFieldUtil {

    public static byte highNibbleBits(final byte value) {
        return (byte) ((value >> 4) & 3);
    }

    public static byte packBits(final byte low, final byte high) {
        return (byte) ((low & 3) | (high << 2));
    }
}
