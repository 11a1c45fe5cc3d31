/*
 * Drives the venue menu from the main menu with a starting balance of 500. Opening the info of the
 * second, locked table and closing it with the left soft key leaves both the balance and the
 * screen unchanged. The same key on the first table's info takes the player to the game screen,
 * where every seat numbered below the local seat must hold an opponent profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play on the main menu: choose a table, read its info, pay the buy-in and sit down with the opponents. */
public class NewGameTest {
    @Test
    public void lockedTableStaysClosedOpenTableChargesBuyInAndSeatsOpponents() {
        GameRunner.startToMainMenu(null);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        final VenueMenu venues = (VenueMenu) GameRunner.screen();
        final Wallet wallet = GameRunner.game().getWallet();
        assertEquals(500, wallet.balance);

        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the info of the locked table", () -> venues.currentRequest instanceof VenueInfoPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the info to close", () -> venues.currentRequest == null, 5000);
        assertSame(venues, GameRunner.screen());
        assertEquals(500, wallet.balance);

        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the info of the open table", () -> venues.currentRequest instanceof VenueInfoPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitForScreen(GameScreen.class);
        // The whole 500 is gone, so this table's buy-in equals the starting balance.
        assertEquals(0, wallet.balance);
        Board table = BattleState.current2().board;
        for (byte seat = 0; seat < Board.getLocalSeat(); seat++) {
            assertTrue(table.slotAt(seat).profile != null);
        }
    }
}
