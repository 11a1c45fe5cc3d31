/**
 * Creates TextTransform instances and applies a given one to a ShortString, returning its result.
 */
public final class ObjectFactory {
    public static TextTransform createBuffer() {
        return new TextTransform();
    }

    public static ShortString applyTo(ShortString text, TextTransform buf) {
        return buf.apply(text);
    }
}
