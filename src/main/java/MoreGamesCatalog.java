/**
 * Reads a comma-separated product list from the decoded MG_Products text and maps product and
 * category ids to store command codes. The constructor detects the proxy mode first and then
 * splits the list into trimmed, non-empty ids. The catalog is visible only with a non-zero mode
 * and at least one id. The buy methods return -34, -35, -30 or 0, depending on the mode and on
 * whether the MG_Buy_ or MG_Info_ property for the id holds something other than empty or NULL.
 */
public final class MoreGamesCatalog {

    public int mode;
    public ShortString[] products;
    public int selectedIndex;
    public ShortString productDescription;

    public MoreGamesCatalog() {
        mode = new MoreGamesMode().detectProxyMode();
        productDescription = new ShortString();
        readProducts(GameMidlet.decodeText(ShortStringUtil.fromString("MG_Products")));
    }

    private void readProducts(final ShortString list) {
        int count = 0;
        if (hasValue(list)) {
            count = 1;
            for (int i = 0; i < list.length(); i++) {
                if (list.charAt(i) == ',') {
                    count++;
                }
            }
        }
        products = new ShortString[count];
        selectedIndex = 0;
        int start = 0;
        // selectedIndex doubles as the fill count, and empty ids are skipped, so the array tail
        // may stay null: for "a,,b" count is 3, products holds a and b, and selectedIndex ends at
        // 2.
        for (int i = 0; i < count; i++) {
            int end = start;
            while (end < list.length() && list.charAt(end) != ',') {
                end++;
            }
            ShortString id = list.substring(start, end - start);
            id.trim();
            if (!id.isEmpty()) {
                products[selectedIndex++] = id;
            }
            start = end + 1;
        }
    }

    private static boolean hasValue(final ShortString value) {
        return !value.isEmpty() && !value.contentEquals(ShortStringUtil.fromString("NULL"));
    }

    private static boolean hasProperty(final ShortString name) {
        return hasValue(GameMidlet.decodeText(name));
    }

    public final boolean isVisible() {
        return mode != 0 && selectedIndex > 0;
    }

    public final void setDescription(final ShortString id) {
        productDescription = new ShortString(id);
    }

    public final int buyProductByUri(final ShortString id) {
        if (mode >= 2 && hasProperty(buyUri(id))) {
            return -34;
        }
        return 0;
    }

    public final int buyCategoryByUri(final ShortString id) {
        if (mode >= 2 && hasProperty(categoryUri(id))) {
            return -35;
        }
        if (mode == 1 || mode == 3) {
            return -30;
        }
        return 0;
    }

    public static boolean initStore() {
        return LinkOpener.isAvailable();
    }

    public static ShortString buyUri(final ShortString id) {
        return ShortStringUtil.fromString("MG_Buy_").concat(id);
    }

    public static ShortString categoryUri(final ShortString id) {
        return ShortStringUtil.fromString("MG_Info_").concat(id);
    }
}
