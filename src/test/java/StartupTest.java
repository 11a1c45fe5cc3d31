import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startAsksLanguageAndSoundThenShowsTheMainMenu() {
        GameRunner.start(null);
        // no locale on this host: the language menu comes first
        GameRunner.waitForScreen(EquipmentMenu.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(ExtendedHandler.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(PlayScreen.class);
        assertTrue(ElementCache.obtainElement(720918).isReady());
    }
}
