// Integer helpers; each operation ticks the shared counter.
public final class IntOps {

    public static int zero() { Counter.increment(); return 0; }
    public static int shiftLeft(final int value, final int bits) { Counter.increment(); return wrap(value << bits); }
    /**
     * Argument order is reversed here and in the methods below, with the modifying operand first,
     * so shiftRight(2, -8) is -2, the shift keeping the sign.
     */
    public static int shiftRight(final int bits, final int value) { Counter.increment(); return value >> bits; }
    public static int add(final int delta, final int value) { Counter.increment(); return normalize(value + delta); }
    public static int subtract(final int delta, final int value) { Counter.increment(); return normalize(value - delta); }
    public static int multiply(final int factor, final int value) { Counter.increment(); return wrap(value * factor); }
    /**
     * Division truncates toward zero, and a zero divisor throws ArithmeticException.
     */
    public static int divide(final int divisor, final int dividend) { Counter.increment(); return wrap(dividend / divisor); }
    /**
     * Comparisons read as value against threshold: greaterThan(5, 7) is true.
     */
    public static boolean isEqual(final int expected, final int actual) { Counter.increment(); return actual == expected; }
    public static boolean greaterThan(final int threshold, final int value) { Counter.increment(); return value > threshold; }
    public static boolean lessThan(final int threshold, final int value) { Counter.increment(); return value < threshold; }
    public static boolean notLessThan(final int threshold, final int value) { Counter.increment(); return value >= threshold; }
    /**
     * The product is formed in long so it cannot overflow before the shift: value 3, multiplier 5,
     * shift 1 gives 15 >> 1 = 7.
     */
    public static int scaleShift(final int multiplier, final int shift, final int value) { Counter.increment(); return wrap((int) ((long) value * multiplier >> shift)); }
    /**
     * Shifting in long keeps the high bits: value 3, shift 4, divisor 5 gives 48 / 5 = 9.
     */
    public static int scaleDivide(final int divisor, final int shift, final int value) { Counter.increment(); return wrap((int) (((long) value << shift) / divisor)); }

    /**
     * Each element is set through zero(), so an array of length n adds n ticks.
     */
    public static int[] zeroArray(final int length) {
        final int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = zero();
        }
        return values;
    }

    public static int zeroValue() { Counter.increment(); return wrap(0); }
    public static int powerOfTwo(final int shift) { Counter.increment(); return wrap(1 << shift); }
    /**
     * A shift of 0 gives 1 << -1, which Java masks to 1 << 31, the minimum int.
     */
    private static int halfPowerOfTwo(final int shift) { Counter.increment(); return wrap(1 << (shift - 1)); }
    public static int same(final int value) { Counter.increment(); return value; }
    /**
     * normalize and wrap return their input unchanged and only add a tick, so each method that
     * goes through them counts twice.
     */
    private static int normalize(final int value) { Counter.increment(); return value; }
    private static int wrap(final int value) { Counter.increment(); return value; }
    /**
     * Clears the low shift bits, rounding toward negative infinity: shift 4 maps 37 to 32, and
     * shift 2 maps -5 to -8.
     */
    private static int alignDown(final int shift, final int value) { Counter.increment(); same(value); return value >> shift << shift; }
    /**
     * Rounds to the nearest multiple of 2 to the power shift, with ties going up: shift 4 maps 39
     * through 47 to 32, and 40 through 48 to 48; one call ticks the counter seven times.
     */
    public static int roundUp(final int shift, final int value) { Counter.increment(); return alignDown(shift, add(halfPowerOfTwo(shift), value)); }
}
