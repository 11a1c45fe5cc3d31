/**
 * Computes the standard CRC-32 (reflected polynomial 0xEDB88320) of a byte range, building the
 * 256-entry lookup table again on every call.
 */
public final class Crc32 {
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static long crc32(byte[] buffer, int offset, int length) {
        long[] crcTable = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = ((c & 1L) != 0L ? 0xEDB88320L ^ (c >> 1) : c >> 1);
            }
            crcTable[n] = c;
        }

        long crc = 0xFFFFFFFFL;
        for (int n = offset; n < length + offset; n++) {
            // The 0xFF mask keeps the table index in 0..255 even though a negative buffer byte is
            // sign-extended.
            crc = crcTable[(int) (crc ^ buffer[n]) & 0xFF] ^ (crc >> 8);
        }
        return crc ^ 0xFFFFFFFFL;
    }
}
