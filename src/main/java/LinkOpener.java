/**
 * Opens a link through one BrowserLauncher kept on GameContext, created on the first getInstance
 * call. resolves decodes the encoded path, returns false when the decoded text is "NULL" or empty,
 * and otherwise returns whatever launchUrl reports.
 */
public final class LinkOpener {

    private static BrowserLauncher createContext() {
        return new BrowserLauncher();
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean resolves(ShortString priPath, boolean isMain, BrowserLauncher context) {

        {
            ShortString tmp = GameMidlet.decodeText(priPath);

            if (tmp.contentEquals(ShortStringUtil.fromString("NULL"))) {
                return false;
            }

            return matchFiltered(tmp, isMain, context);

        }
    }

    private static boolean matchFiltered(ShortString priPath, boolean isMain, BrowserLauncher context) {
        return matchAndTest(priPath, isMain, context);
    }

    private static boolean matchAndTest(ShortString priPath, boolean isMain, BrowserLauncher context) {
        boolean ret = false;
        ret = priPath.isEmpty();

        if (ret) {
            return false;
        } else {
            ret = context.launchUrl(priPath, isMain);
            return ret;
        }
    }

    public static BrowserLauncher getInstance() {
        GameContext game = GameContext.getInstance();
        // The launcher is stored on the shared context, so every later call reuses the same
        // instance.
        if (game.browserLauncher == null) {
            game.browserLauncher = createContext();
        }
        return game.browserLauncher;
    }
}
