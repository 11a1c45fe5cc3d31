/**
 * Reads x and y from an int array at indexes 0 and 1, and casts an Object to int[].
 */
public final class PointUtil {
    public static int getY(int[] point) {
        return point[1];
    }

    public static int getX(int[] point) {
        return point[0];
    }

    public static int[] asIntArray(Object obj) {
        return ((int[])obj);
    }
}
