/**
 * Treats a two-element short array as an (x, y) pair, with x at index 0 and y at index 1. The
 * helpers read, write, create and copy such pairs. copyPair builds a new array, so later writes to
 * the copy leave the source unchanged.
 */
public final class ShortPairUtil {
    public static short getX(short[] p) {
        return p[0];
    }

    public static short getY(short[] p) {
        return p[1];
    }

    public static void setX(short value, short[] p) {
        p[0] = value;
    }

    public static void setY(short value, short[] p) {
        p[1] = value;
    }

    public static short[] makePair(short x, short y) {
        short[] p = new short[2];
        p[0] = x;
        p[1] = y;
        return p;
    }

    public static short[] newPair() {
        return new short[2];
    }

    public static short[] copyPair(short[] p) {
        short[] r = new short[2];
        r[0] = p[0];
        r[1] = p[1];
        return r;
    }
}
