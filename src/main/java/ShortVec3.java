/**
 * Utility for short[3] arrays holding three components.
 */
public final class ShortVec3 {
  /**
   * Each int is narrowed to short, so values outside the short range wrap.
   */
  private static short[] of(int elem0, int elem1, int elem2) {
    short[] arr = new short[3];
    arr[0] = (short) elem0;
    arr[1] = (short) elem1;
    arr[2] = (short) elem2;
    return arr;
  }

  public static short[] alloc() { return new short[3]; }

  public static short[] cast(Object obj) { return (short[]) obj; }

  /**
   * Returns dest so calls can be chained. src and dest may be the same array.
   */
  public static short[] copy(short[] src, short[] dest) {
    dest[0] = src[0];
    dest[1] = src[1];
    dest[2] = src[2];
    return dest;
  }

  public static boolean equal(short[] a, short[] b) {
    return b[0] == a[0] && b[1] == a[1] && b[2] == a[2];
  }

  public static int getX(short[] vec) { return vec[0]; }

  public static int getY(short[] vec) { return vec[1]; }

  public static int getZ(short[] vec) { return vec[2]; }

  /**
   * Builds a new array on each call, so callers may modify it.
   */
  public static short[] zero() { return of(0, 0, 0); }

  public static void read(Deserializer reader, short[] vec) {
    // Components are read in x, y, z order, one byte each, through Crc32.toUnsigned.
    vec[0] = (short) Crc32.toUnsigned(reader.readByteValue());
    vec[1] = (short) Crc32.toUnsigned(reader.readByteValue());
    vec[2] = (short) Crc32.toUnsigned(reader.readByteValue());
  }
}
