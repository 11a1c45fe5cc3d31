/*
 * Drives the running game through key presses to check table access against the wallet. Each test
 * sets the balance and unlock flags on the game thread, presses FIRE to reach the venue menu,
 * checks the outcome, then presses the right soft key to return to the main menu, so every test
 * starts and ends on the same screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the table choice: a table opens at its cash buy-in, and a buy-in the bankroll can't pay is refused. */
public class WalletTest {

    @BeforeClass
    public static void startGame() {
        GameRunner.startToMainMenu(null);
    }

    @Test
    public void bankrollOpensEveryTableUpToItsBuyIn() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 2500;
            wallet.unlocked[1] = false;
        });
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        // Read while the venue menu is shown but asserted only after returning, so a failing
        // assertion does not leave the game on that screen.
        final boolean open1 = wallet.isUnlocked(1), open2 = wallet.isUnlocked(2);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
        assertTrue(open1);
        assertFalse(open2);
    }

    @Test
    public void openTableRefusesABuyInTheBankrollCannotPay() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 1000;
            wallet.unlocked[1] = true;
        });
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        final Session venues = GameRunner.screen();
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the table info", () -> venues.currentRequest instanceof VenueInfoPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the info to close", () -> venues.currentRequest == null, 5000);
        assertEquals(1000, wallet.balance);
        // Waits before comparing screens so that any switch away from the venue menu has time to
        // happen.
        GameRunner.sleep(500);
        assertSame(venues, GameRunner.screen());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
    }
}
