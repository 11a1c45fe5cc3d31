/**
 * Static helpers that score or compare bytes by their nibbles and copy or fill byte arrays; encode
 * weights the high-nibble bits by 13, so hi 2 and lo 5 give 31.
 */
public final class ByteMath {
	public static short encode(final byte value) {
		final short hi = (short) BitFieldUtil.highNibbleBits(value);
		final short lo = (short) NibbleUtil.lowNibble(value);
		return (short) (hi * 13 + lo);
	}

	public static short compare(final byte a, final byte b) {
		// Only low nibbles count, so bytes differing only above them compare equal.
		if (NibbleUtil.lowNibble(a) > NibbleUtil.lowNibble(b)) {
			return 1;
		}
		if (NibbleUtil.lowNibble(a) < NibbleUtil.lowNibble(b)) {
			return -1;
		}
		return 0;
	}

	public static byte combine(final byte a, final byte b, byte value) {
		final byte rank = NibbleUtil.combineNibbles(b, a);
		value = BitFieldUtil.packBits(value, rank);
		return value;
	}

	public static void copyBytes(final byte[] src, final byte[] out, final int len) {
		for (int index = 0; index < len; ++index) {
			out[index] = src[index];
		}
	}

	public static void fillBytes(final byte[] dest, final int len) {
		for (int index = 0; index < len; ++index) {
			dest[index] = -1;
		}
	}
}
