/*
 * Moves the main-menu cursor, opens the options screen with fire, and returns with the right soft
 * key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void arrowsMoveFireChoosesBackReturns() {
        GameRunner.startToMainMenu(null);
        MainMenu menu = (MainMenu) GameRunner.screen();
        assertEquals(0, menu.list.selected);
        // The list's cursor moves as soon as the press ends, so the check needs no wait.
        GameRunner.press(GameRunner.DOWN);
        assertEquals(1, menu.list.selected);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(OptionsScreen.class);
        // The right soft key leaves the options screen and returns to the main menu.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
    }
}
