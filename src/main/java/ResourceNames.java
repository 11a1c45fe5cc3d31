/**
 * Turns a name into a ShortString via ShortStringUtil.fromString.
 */
public final class ResourceNames {
    public static ShortString idOf(String name) {
        return ShortStringUtil.fromString(name);
    }
}
