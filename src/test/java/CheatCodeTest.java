import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A cheat code typed on the main menu: hold 0 for three seconds, then 8889 and eight digits set the bankroll. */
public class CheatCodeTest {
    @Test
    public void balanceCodeSetsTheBankroll() {
        GameRunner.startToMainMenu(null);
        // Held longer than the three seconds the code asks for.
        GameRunner.hold('0', 3500);
        // 8889, then 00012348, which sets the bankroll to 12348.
        for (char c : "888900012348".toCharArray()) {
            GameRunner.press(c);
        }
        // Polled, since the game thread handles the keys.
        GameRunner.waitFor("the bankroll set", () -> GameRunner.game().getWallet().balance == 12348, 2000);
        // the code's digits did not move the menu cursor
        assertEquals(0, ((MainMenu) GameRunner.screen()).list.selected);
    }
}
