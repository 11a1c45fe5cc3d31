public final class BrowserLauncher {
    /**
     * Stores the URL and asks the app to quit, but only when the decoded Browser-Launch-Enabled
     * setting reads 1; the allow flag is not consulted.
     */
    public final boolean launchUrl(ShortString url, boolean allow) {
        boolean done = false;
        String uriString = ShortStringUtil.toText(url);
        texasholdemDeluxe app = texasholdemDeluxe.instance;
        ShortString setting = ShortStringUtil.fromString("Browser-Launch-Enabled");
        setting = GameMidlet.decodeText(setting);
        String browser = ShortStringUtil.toText(setting);

        if ((browser != null) && browser.equals("1")) {
            try {
                app.urlRequested = true;
                app.pendingUrl = uriString;
                // The flag and URL are set before quitting so the app can find them; any throw
                // leaves done false.
                app.quitGame();
                done = true;
            } catch (Throwable t) {}
        }
        return done;
    }
}
