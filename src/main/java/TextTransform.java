/**
 * apply calls append on the one shared buffer and returns its result.
 */
public final class TextTransform {
    public final ShortString buffer = new ShortString();

    public final ShortString apply(ShortString text) {
        return buffer.append(text);
    }
}
