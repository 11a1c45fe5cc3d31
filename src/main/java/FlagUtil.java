/**
 * Reads and rewrites bit fields packed into an int: a mode field under mask 0x70000 (bits 16 to
 * 18) and two flags at 0x80000 and 0x100000. encodeFlags builds mode values from two booleans, and
 * hasBitsHigh and hasBitsLow test those values back through getMode. Most helpers call
 * Counter.increment before returning.
 */
public final class FlagUtil
{

    public static int replaceMode(int original, int newMode)
    {
        Counter.increment();
        // Bits 16 to 18 are cleared, then newMode is ORed in unmasked, so any bits of newMode
        // outside that range are also set; e.g. 0x12345 with newMode 0x20000 gives 0x22345.
        return (original & ~0x70000) | newMode;
    }

    public static int getMode(int original)
    {
        Counter.increment();
        return original & 0x70000;
    }

    public static short getMaxValue()
    {
        Counter.increment();
        return 255;
    }

    private static int setFlagBits(int targetValue, int flagBits)
    {
        Counter.increment();
        return (targetValue & ~0x180000) | flagBits;
    }

    public static int withFlags(int original, boolean flag1, boolean flag0)
    {
        int flagBits = 0;
        if (flag1)
        {
            flagBits = 0x80000;
        }
        if (flag0)
        {
            // Both flags true gives 0x180000, exactly the mask that setFlagBits clears first.
            flagBits |= 0x100000;
        }
        int result = setFlagBits(original, flagBits);
        return result;
    }

    public static int encodeFlags(boolean v1, boolean v0)
    {
        Counter.increment();

        int result;
        // v1 contributes 131072 (0x20000) and v0 contributes 65536 (0x10000), so both true gives
        // 196608 (0x30000).
        if (!v1)
        {
            if (v0)
            {
                result = 65536;
            }
            else
            {
                result = 0;
            }
        }
        else if (v0)
        {
            result = 196608;
        }
        else
        {
            result = 131072;
        }

        return result;
    }

    public static int getHighBits(int original)
    {
        Counter.increment();
        // The unsigned shift keeps the result non-negative; e.g. 0x80010000 gives 0x8001.
        return original >>> 16;
    }

    public static boolean hasBitsHigh(int original)
    {
        int mode = getMode(original);
        int flagsHigh = 196608;
        boolean result;

        // True only for modes 0x30000 and 0x20000, the values encodeFlags returns when v1 is true;
        // a mode with bit 18 set gives false.
        if (mode != flagsHigh)
        {
            flagsHigh = 131072;

            if (mode != flagsHigh)
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

    public static boolean hasBitsLow(int original)
    {
        int mode = getMode(original);
        int flagsLow = 196608;
        int result = 1;

        // True only for modes 0x30000 and 0x10000, the encodeFlags results with v0 true.
        if (mode != flagsLow)
        {
            flagsLow = 65536;

            if (mode != flagsLow)
            {
                result = 0;
            }
        }

        return result != 0;
    }
}
