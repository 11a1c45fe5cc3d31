/*
 * Each test begins at the main menu with a 5000 balance and sits down at the first table through
 * sitDown(LEFT, 0). Progress is followed through BattleState.current2(), its board and the
 * ActionState at index 4 of the match manager's bank. The tests poll its phase, the acting actor
 * in head and each actor's status, treating status 2 as a fold. Key presses come from the test
 * thread, while reads and changes of game state go through onGameThread. Each test ends by waiting
 * on one observable change, such as a turn passing or a panel coming back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sit down at the first cash table: play a hand through to the next deal; the table's keys. */
public class TableTest {
    /**
     * Indexes into the three-slot array that the snapshot fills.
     */
    private static final int CHIPS = 0, HAND = 1, STREET = 2;

    @BeforeClass
    public static void startGame() {
        GameRunner.startToMainMenu(null);
    }

    @Before
    public void backToTheMainMenu() {
        GameRunner.backToTheMainMenu();
        // 5000 leaves room for the first table's buy-in, which took a balance of 500 in
        // NewGameTest.
        GameRunner.onGameThread(() -> GameRunner.game().getWallet().balance = 5000);
    }

    /** Folding whenever it is our turn. */
    @Test
    public void aHandIsPlayedToTheEndWithoutLosingChipsAndTheNextHandIsDealt() {
        GameRunner.sitDown(GameRunner.LEFT, 0);

        final BattleState table = BattleState.current2();
        final ActorBase us = table.board.currentActor();
        final int[] read = new int[3];
        // The total is the pot plus every seat's chips; chips only move between seats and the pot,
        // so this sum must stay equal across streets and hands.
        final Runnable snapshot = () -> {
            int sum = table.board.getPot();
            for (byte seat = 0; seat < table.board.playerCount; seat++) {
                sum += table.board.slotAt(seat).energy;
            }
            read[CHIPS] = sum;
            // timer.ticks serves as the hand number: the hand is over once it has risen by exactly
            // one.
            read[HAND] = table.timer.ticks;
            read[STREET] = table.handStage;
        };
        // Starting from stage 3 of the first hand lets the loop stop at the same stage of the next
        // hand.
        GameRunner.waitFor("the blinds of the first hand", () -> table.handStage == 3, 15000);
        GameRunner.onGameThread(snapshot);
        final int chips = read[CHIPS];
        final int hand = read[HAND];
        assertTrue(chips > 0);

        final long end = System.currentTimeMillis() + 90000;
        // For example, a snapshot taken at hand 5, stage 3, keeps the loop going until the counter
        // reads 6 and the stage is 3 again.
        while (read[HAND] == hand || read[STREET] != 3) {
            assertTrue("still in hand " + hand + ", street " + read[STREET], System.currentTimeMillis() < end);
            // At our own turn, four DOWN presses move to the panel's last item, fold, and the FIRE
            // below commits it; on other turns FIRE only moves the game along.
            if (table.head == us && us.status == 1) {
                for (int i = 0; i < 4; i++) {
                    GameRunner.press(GameRunner.DOWN);
                }
            }
            GameRunner.press(GameRunner.FIRE);
            GameRunner.onGameThread(snapshot);
            // Checking after every press catches the first step where chips appear or vanish.
            assertEquals("chips on the table", chips, read[CHIPS]);
        }
        assertEquals("the next hand is dealt", hand + 1, read[HAND]);
    }

    @Test
    public void aKeyPressedWhileAComputerPlayerThinksLeavesItsMoveAlone() {
        GameRunner.sitDown(GameRunner.LEFT, 0);
        final BattleState table = BattleState.current2();
        // Index 4 holds the turn state whose phase 2 the wait below treats as a computer player
        // thinking.
        final ActionState turn = (ActionState) GameRunner.game().getMatchManager().bank.states[4];
        GameRunner.waitForMyTurn(false);
        // chips enough to call anything; check or call, which the closed panel keeps selected
        GameRunner.onGameThread(() -> table.board.currentActor().setEnergy(1000000));
        GameRunner.press(GameRunner.FIRE);
        final ActorBase[] thinking = new ActorBase[1];
        // the first computer player to think after the player's move, with no popup between
        final boolean[] first = {true};
        GameRunner.waitFor("a computer player thinking", () -> {
            // A betting panel seen here is our own turn: fire answers it, and first is reset so
            // the next thinker after our move counts.
            if (((GameScreen) GameRunner.screen()).isHintShowing()) {
                GameRunner.press(GameRunner.FIRE);
                first[0] = true;
            }
            GameRunner.onGameThread(() -> {
                // Any popup request clears first, so a thinker that follows a popup is skipped
                // until our next move.
                first[0] &= GameRunner.screen().currentRequest == null;
                if (turn.phase == 2 && first[0]) {
                    first[0] = false;
                    // With 3 players still in status 1, a fold leaves 2.
                    if (table.board.countByStatus((byte) 1) > 2) {
                        // it has chosen to fold, which does not end the hand
                        thinking[0] = table.head;
                        // Type 0 is the fold choice, as in the hash test, fixed before the key
                        // press below.
                        thinking[0].getCurrent().type = 0;
                    }
                }
            });
            return thinking[0] != null;
        }, 120000);
        // This press lands while the computer player thinks; the assertion then requires that its
        // own fold stands.
        GameRunner.press(GameRunner.FIRE);
        // The actor leaving status 1 or the turn moving on both mean the move is done; either way
        // its status is then checked.
        GameRunner.waitFor("its move", () -> thinking[0].status != 1 || table.head != thinking[0], 10000);
        assertEquals("its own move, fold", 2, thinking[0].status);
    }

    @Test
    public void starShowsEveryStackUntilTheNextKeyBringsTheBettingPanelBack() {
        GameRunner.sitDown(GameRunner.LEFT, 0);
        GameRunner.waitForMyTurn(false);
        final Board board = BattleState.current2().board;
        final GameScreen screen = (GameScreen) GameRunner.screen();
        GameRunner.press(GameRunner.STAR);
        GameRunner.waitFor("the stacks", () -> screen.channels.anyChannelLocked(), 5000);
        GameRunner.sleep(1000);
        GameRunner.onGameThread(() -> {
            assertFalse(screen.isHintShowing());
            // Each opponent panel must show exactly the seat's chip count in decimal, for example
            // 1500 chips as "1500".
            for (byte seat = 0; seat < Board.getLocalSeat(); seat++) {
                final OpponentSeatPanel panel = (OpponentSeatPanel) screen.channels.channelAt(seat);
                assertTrue(panel.active2 && panel.panel.visible);
                assertEquals(String.valueOf(board.slotAt(seat).energy), ShortStringUtil.toText(panel.bodyLayout.text));
            }
        });
        // Any key, here DOWN, should close the stacks and bring the betting panel back.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.waitFor("the betting panel", screen::isHintShowing, 5000);
        assertFalse(screen.channels.anyChannelLocked());
    }

    @Test
    public void hashShowsTheHintAndTheBettingPanelComesBackWithItSelected() {
        GameRunner.sitDown(GameRunner.LEFT, 0);
        GameRunner.waitForMyTurn(false);
        final GameScreen screen = (GameScreen) GameRunner.screen();
        // the suggested move: fold, the panel's last item
        GameRunner.onGameThread(() -> ((LocalPlayer) BattleState.current2().head).getDefaults().type = 0);
        GameRunner.press(GameRunner.POUND);
        GameRunner.waitFor("the hint", () -> screen.currentRequest instanceof HintPopup, 5000);
        GameRunner.waitFor("the betting panel", screen::isHintShowing, 10000);
        // Index 3 is the fourth and last item, the fold set as the default above.
        assertEquals(3, screen.bettingPanel.selector.selected);
    }

    /** Code 8999 lets the player pick every seat's move; the player folds, turns it off at a computer player's turn. */
    @Test
    public void theGameMenuOpensAfterFoldingWhenTheMovesCodeIsTurnedOffAtAComputerPlayersTurn() {
        // The code is typed after holding 0 for 3500 ms; the same sequence further down turns it
        // off again.
        GameRunner.hold('0', 3500);
        typeCode("8999");
        GameRunner.sitDown(GameRunner.LEFT, 0);
        final BattleState table = BattleState.current2();
        final ActorBase us = table.board.currentActor();
        final ActionState turn = (ActionState) GameRunner.game().getMatchManager().bank.states[4];
        // With the code on, a betting panel appears at every seat's turn. At ours the wait folds,
        // and at a computer player's turn it presses fire. It stops once we have folded and a
        // computer seat's panel is showing.
        GameRunner.waitFor("the betting panel at a computer player's turn after our fold", () -> {
            if (turn.phase != 4 || !panelShown()) {
                return false;
            }
            if (us.status == 2 && table.head != us) {
                return true;
            }
            if (table.head == us) {
                GameRunner.fold();
            } else {
                GameRunner.press(GameRunner.FIRE);
            }
            return false;
        }, 120000);
        GameRunner.hold('0', 3500);
        typeCode("8999");
        // The game menu must open from that computer player's panel; fire on its first entry
        // returns. The wait then answers any further panel until the seat or the phase changes.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(PauseMenu.class);
        GameRunner.press(GameRunner.FIRE);
        final ActorBase seat = table.head;
        GameRunner.waitFor("its move", () -> {
            if (turn.phase == 4 && panelShown()) {
                GameRunner.press(GameRunner.FIRE);
            }
            return table.head != seat || turn.phase != 4;
        }, 20000);
    }

    /**
     * Null and isLoaded checks let this return false on screens or moments without a usable panel
     * instead of failing.
     */
    private static boolean panelShown() {
        final Session screen = GameRunner.screen();
        return screen instanceof GameScreen && ((GameScreen) screen).bettingPanel != null
                && ((GameScreen) screen).bettingPanel.isLoaded();
    }

    /**
     * Sends the digits as separate key presses, in order.
     */
    private static void typeCode(String digits) {
        for (char c : digits.toCharArray()) {
            GameRunner.press(c);
        }
    }
}
