/*
 * The right soft key on the main menu opens a quit confirmation. The right soft key answers no,
 * which closes the question and keeps the MIDlet alive. The left soft key answers yes, and the
 * MIDlet ends up destroyed.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitAsksNoStaysYesEnds() {
        GameRunner.startToMainMenu(null);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the quit question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup, 5000);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the question to close", () -> GameRunner.screen().currentRequest == null, 5000);
        assertTrue(GameRunner.screen() instanceof MainMenu);
        assertFalse(texasholdemDeluxe.instance.destroyed);

        // The question has to be opened a second time because the first answer closed it.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the quit question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the game to end", () -> texasholdemDeluxe.instance.destroyed, 5000);
    }
}
