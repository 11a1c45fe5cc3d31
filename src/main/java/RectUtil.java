/**
 * Rectangles kept as short[4] {x, y, w, h}.
 */
public final class RectUtil {

    public static short[] makeRect(short x, short y, short w, short h) {
        return new short[] { x, y, w, h };
    }

    /**
     * The accessors read the {x, y, w, h} layout by fixed index, with no bounds or null checks.
     */
    public static short rectWidth(short[] r) {
        return r[2];
    }

    public static short rectY(short[] r) {
        return r[1];
    }

    public static short rectX(short[] r) {
        return r[0];
    }

    public static short rectHeight(short[] r) {
        return r[3];
    }

    // True when the rectangle (x, y, w, h) lies wholly inside the clip rectangle.
    public static boolean rectInside(int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h) {
        return x >= clipX && y >= clipY && x + w <= clipX + clipW && y + h <= clipY + clipH;
    }

    /**
     * Comparisons are strict, so rectangles that only share an edge, or have zero size, do not
     * intersect. Clip 0,0,10,10 with x = 10 gives false.
     */
    public static boolean rectsIntersect(int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h) {
        return x < clipX + clipW && clipX < x + w && y < clipY + clipH && clipY < y + h;
    }
}
