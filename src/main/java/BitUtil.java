/**
 * Tests whether any bit of a flag is set, and extracts a field by masking first, then shifting
 * right without sign extension.
 */
public final class BitUtil {
   private static int unsignedShiftRight(int value, int shift) {
      return value >>> shift;
   }

   public static boolean hasFlag(int value, int flag) {
      boolean set = (value & flag) != 0;
      return set;
   }

   public static int extractBits(int value, int mask, int shift) {
      return unsignedShiftRight(value & mask, shift);
   }
}
