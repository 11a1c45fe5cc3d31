/**
 * Derives an index by passing id, mask 0x7FFF and offset 0 to BitUtil.extractBits.
 */
public final class TrackIndex {

    public static int indexFor(final int id) {
        return BitUtil.extractBits(id, 0x7FFF, 0);
    }
}
