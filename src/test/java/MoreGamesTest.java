/*
 * Starts the game from a descriptor file in the test resources and finds the main-menu tab whose
 * value is -29, then walks from it to a purchase in the store screen. The store is checked for two
 * entries taken from that descriptor. Moving right selects the second entry, which also switches
 * the description shown. Fire, followed by confirming the question, makes the MIDlet record a buy
 * address and end up destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void jadProductsListedBuyOpensItsUrl() {
        GameRunner.startToMainMenu(new File("src/test/resources/more-games.jad").getAbsolutePath());
        MainMenu menu = (MainMenu) GameRunner.screen();
        // -1 marks "no matching tab", which the assertion below turns into a failure; if several
        // tabs carry -29, the last index wins.
        int item = -1;
        for (int i = 0; i < menu.list.getCount(); i++) {
            if (menu.list.tabAt(i).value == -29) {
                item = i;
            }
        }
        assertTrue("no More games item", item >= 0);
        // Each DOWN moves the selection one row, so the loop assumes repeated DOWN presses
        // eventually land on the found item.
        while (menu.list.selected != item) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(MoreGamesScreen.class);

        MoreGamesScreen store = (MoreGamesScreen) GameRunner.screen();
        assertEquals(2, store.entryCount);
        assertEquals("solitaire", product(store));
        GameRunner.press(GameRunner.RIGHT);
        assertEquals("blackjack", product(store));
        // Slot 7 of the store's stream is read after the selection changed, so the text checked
        // belongs to the newly selected entry.
        assertEquals("Beat the dealer to 21 at six different tables.",
                ShortStringUtil.toText(ParagraphLayout.cast2(store.stream.getSlot(7)).text));

        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup, 5000);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the game to end", () -> texasholdemDeluxe.instance.destroyed, 5000);
        assertTrue(texasholdemDeluxe.instance.urlRequested);
        assertEquals("http://localhost:8080/buy/blackjack", texasholdemDeluxe.instance.pendingUrl);
    }

    /**
     * The entry is picked through the list's current selection index, so the result follows every
     * key press.
     */
    private static String product(MoreGamesScreen store) {
        return ShortStringUtil.toText(store.entries[store.list.selected].position);
    }
}
