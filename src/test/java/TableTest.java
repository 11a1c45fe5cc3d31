import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sit down at the first table and play a hand through to the next deal, folding whenever it is our turn. */
public class TableTest {
    private static final int CHIPS = 0, HAND = 1, STREET = 2;

    @Test
    public void aHandIsPlayedToTheEndWithoutLosingChipsAndTheNextHandIsDealt() {
        GameRunner.startToMainMenu(null);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(PlayerBettingState.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the info of the table", () -> GameRunner.screen() instanceof PlayerBettingState
                && ((PlayerBettingState) GameRunner.screen()).currentRequest instanceof StatsPanel, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitForScreen(GameScreen.class);

        final BattleState table = BattleState.current2();
        final ActorBase us = table.board.currentActor();
        final int[] read = new int[3];
        final Runnable snapshot = () -> {
            int sum = table.board.getFrameIndex();
            for (byte seat = 0; seat < table.board.playerCount; seat++) {
                sum += table.board.slotAt(seat).energy;
            }
            read[CHIPS] = sum;
            read[HAND] = table.timer.ticks;
            read[STREET] = table.phase3;
        };
        GameRunner.waitFor("the blinds of the first hand", () -> table.phase3 == 3, 15000);
        GameRunner.onGameThread(snapshot);
        final int chips = read[CHIPS];
        final int hand = read[HAND];
        assertTrue(chips > 0);

        final long end = System.currentTimeMillis() + 90000;
        while (read[HAND] == hand || read[STREET] != 3) {
            assertTrue("still in hand " + hand + ", street " + read[STREET], System.currentTimeMillis() < end);
            if (table.head == us && us.status == 1) {
                for (int i = 0; i < 4; i++) {
                    GameRunner.press(GameRunner.DOWN);
                }
            }
            GameRunner.press(GameRunner.FIRE);
            GameRunner.onGameThread(snapshot);
            assertEquals("chips on the table", chips, read[CHIPS]);
        }
        assertEquals("the next hand is dealt", hand + 1, read[HAND]);
    }
}
