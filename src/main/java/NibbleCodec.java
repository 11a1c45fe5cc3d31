/**
 * Packs 4-bit values into an int: the low nibble holds a kind, and nibble i sits at bits (i+1)*4
 * and up. compareNibbles orders packed values by kind first, then by as many following nibbles as
 * nibbleCount gives for that kind.
 */
public final class NibbleCodec {

  private static short nibbleCount(int paramInt) {
    switch (lowNibble(paramInt)) {
      case 0:
        return 5;
      case 1:
        return 4;
      case 2:
      case 3:
        return 3;
      case 6:
      case 7:
        return 2;
      case 4:
      case 8:
      case 9:
        return 1;
      case 5:
        return 5;
      default:
        return 0;
    }
  }

  public static int setNibble(byte nibble, int param, int packed) {
    int shift = (param + 1) * 4;
    // setNibble(7, 0, 0x12) clears bits 4 to 7 and yields 0x72.
    return packed & (15 << shift ^ 0xFFFFFFFF) |
        lowNibble(nibble) << shift;
  }

  public static short compareNibbles(int packedA, int packedB) {
    byte count1 = lowNibble(packedA);
    byte count2 = lowNibble(packedB);
    if (count1 > count2) {
      return 1;
    }
    if (count1 < count2) {
      return -1;
    }

    short limit = nibbleCount(count1);
    // Nibbles are compared from index 0 upward, and the first difference decides the order.
    for (short idx = 0; idx < limit; idx++) {
      byte val1 = lowNibble(getNibble(idx, packedA));
      byte val2 = lowNibble(getNibble(idx, packedB));
      if (val1 > val2) {
        return 1;
      }
      if (val1 < val2) {
        return -1;
      }
    }
    return 0;
  }

  public static byte lowNibble(int packed) {
    return (byte) (packed & 0xF);
  }

  private static byte getNibble(short param, int packed) {
    int shift = (param + 1) * 4;
    return (byte) ((packed & 15 << shift) >> shift);
  }
}
