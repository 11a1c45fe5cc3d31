/*
 * Fire on the first Options entry flips sound at once, before anything is applied. The right soft
 * key then raises the apply question, and answering it with the left soft key keeps the flipped
 * value and returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void changedSoundAsksToApplyAndYesKeepsIt() {
        GameRunner.startToMainMenu(null);
        boolean sound = SettingsSerializer.isSoundOn();
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(OptionsScreen.class);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(!sound, SettingsSerializer.isSoundOn());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the apply question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
        assertEquals(!sound, SettingsSerializer.isSoundOn());
    }
}
