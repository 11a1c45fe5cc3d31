/*
 * Opens the help screen from the main menu and checks that the arrow keys switch its tabs and that
 * the right soft key goes back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void arrowsPageThroughTheTabs() {
        GameRunner.startToMainMenu(null);
        // Two presses down and fire choose the third main-menu entry, which opens help.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(HelpScreen.class);
        HelpScreen help = (HelpScreen) GameRunner.screen();
        assertEquals(0, help.tabGroup.selected);
        // A right press moves to the next tab at once, with no screen load in between.
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(1, help.tabGroup.selected);
        // The right soft key leaves help and returns to the main menu.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
    }
}
