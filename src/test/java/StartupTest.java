/*
 * A fresh start passes the language menu and then the sound prompt, each taken with fire, before
 * the main menu appears with element 720918 ready in the cache.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startAsksLanguageAndSoundThenShowsTheMainMenu() {
        GameRunner.start(null);
        // no locale on this host: the language menu comes first
        GameRunner.waitForScreen(LanguageMenu.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(SoundPrompt.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(MainMenu.class);
        assertTrue(ElementCache.obtainElement(720918).isReady());
    }
}
