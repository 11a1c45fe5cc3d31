/*
 * Each test starts from the main menu: startGame runs once, and backToTheMainMenu runs before
 * every test to clear any match left over. A test sets the wallet on the game thread, sits down by
 * key presses, and rigs the stacks and cards at the player's turn. It then checks the arithmetic
 * of Wallet.balance. The tests for prizes and for topping up call the Wallet methods directly on a
 * match that newMatch sets up, without playing a hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end of a match: a seat out of chips is eliminated, a duel or a tournament stage ends, the result goes into the
 * bankroll, leaving a cash table takes the chips back, and the venue screen tells what was paid or topped up.
 * The table is played with the keys; at the local player's turn the chips and the cards still to come are rigged
 * (on the game thread) so that the showdown that follows has a known winner.
 */
public class MatchResultTest {

    @BeforeClass
    public static void startGame() {
        GameRunner.startToMainMenu(null);
    }

    @Before
    public void backToTheMainMenu() {
        GameRunner.backToTheMainMenu();
    }

    @Test
    public void duelWonPaysBothStacksAndEliminatesTheOpponent() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 3000;
            // The duel is against the opponent in selected; tournamentPrizesGoByPlace shows that
            // choose(7) sets it to 7.
            wallet.selected = 3;
        });
        // One press left from the cash table chooses the duel, as the mode check confirms.
        GameRunner.sitDown(GameRunner.LEFT, 1);
        assertEquals(0, GameRunner.game().getCharacterStats().mode);
        // The 2500 buy-in leaves 500 of the 3000.
        assertEquals(500, wallet.balance);
        final Board table = BattleState.current2().board;
        // Both stacks are 2500, and chipsAt also counts the blinds already posted, so the sum is
        // the full 5000.
        assertEquals(2500 * 2, chipsAt(table, 2) + chipsAt(table, Board.getLocalSeat()));

        GameRunner.waitForMyTurn(false);
        final ActorBase me = table.currentActor();
        final ActorBase opponent = table.slotAt((byte) 2);
        GameRunner.onGameThread(() -> {
            // All of the opponent's chips move to the player, so the total stays 5000 and the
            // rigged showdown ends the duel.
            me.setEnergy(me.energy + opponent.energy);
            opponent.setEnergy(0);
            opponent.setMode((byte) 4);
            rigCards(me, opponent);
        });
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        assertEquals(0, opponent.status);
        // The two stacks of 2500 come back as one win of 5000 on top of the 500 left.
        assertEquals(500 + 5000, wallet.balance);
    }

    @Test
    public void duelLostEliminatesMeAndTopsUpTheBankroll() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 2600;
            wallet.peakBalance = 2600;
            wallet.selected = 3;
        });
        GameRunner.sitDown(GameRunner.LEFT, 1);
        // 2600 less the 2500 buy-in is 100.
        assertEquals(100, wallet.balance);

        // With toCall, the loop folds until the player faces a bet, so slots[1] is a call.
        GameRunner.waitForMyTurn(true);
        final Board table = BattleState.current2().board;
        final ActorBase me = table.currentActor();
        final ActorBase opponent = table.slotAt((byte) 2);
        GameRunner.onGameThread(() -> {
            // The player keeps exactly the call amount and the opponent gets the rest, so calling
            // puts every chip in and the total is unchanged.
            opponent.setEnergy(opponent.energy + me.energy - me.slots[1].value);
            me.setEnergy(me.slots[1].value);
            rigCards(opponent, me);
        });
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        assertEquals(0, me.status);
        // The 100 left is below the floor and is topped up to 500, which the notice then reports.
        assertEquals(500, wallet.balance);
        assertNotice("Your bankroll was topped up to 500");
    }

    @Test
    public void gameMenuResumesAndLeavingACashTableTakesTheChipsBack() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 5000;
            wallet.peakBalance = 5000;
        });
        // With no presses the cash table stays chosen; its 500 buy-in leaves 4500.
        GameRunner.sitDown(GameRunner.LEFT, 0);
        assertEquals(1, GameRunner.game().getCharacterStats().mode);
        assertEquals(4500, wallet.balance);

        // over a notice, over the betting panel, which comes back, and over a speech bubble
        GameRunner.openGameMenu(10, 11, 12, 13, 15, 16);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(GameScreen.class);
        // With mode 9 alone, no fire is pressed while waiting.
        GameRunner.openGameMenu(9);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForMyTurn(false);
        GameRunner.openGameMenu(6, 7);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(GameScreen.class);
        // The bankroll does not change yet: the chips still belong to the table until the continue
        // question is answered.
        GameRunner.leaveTheTable();
        final int chips = BattleState.current2().board.currentActor().energy;
        assertEquals(4500, wallet.balance);

        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the continue question", () -> GameRunner.screen().hasWork(), 5000);
        GameRunner.sleep(500);
        // Right and then fire choose the question's second answer, which the balance check shows
        // pays the chips in.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        assertEquals(4500 + chips, wallet.balance);
        assertNotice("Paid into your bankroll: " + chips);
    }

    @Test
    public void aSeatGoesOutAfterAMenuVisitAndTheNextHandIsDealt() {
        GameRunner.onGameThread(() -> GameRunner.game().getWallet().balance = 5000);
        GameRunner.sitDown(GameRunner.LEFT, 0);
        final BattleState match = BattleState.current2();
        GameRunner.waitForMyTurn(false);
        // Folds until the player no longer holds the button, so the D mark checked below sits on
        // another seat.
        while (match.start == match.board.currentActor()) {
            GameRunner.fold();
            GameRunner.waitForMyTurn(false);
        }
        GameRunner.openGameMenu();
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(GameScreen.class);
        GameRunner.onGameThread(() -> {
            final SeatPanels seats = ((GameScreen) GameRunner.screen()).channels;
            for (byte seat = 0; seat < seats.channelCount; seat++) {
                final FrameImage mark = seats.channelAt(seat).stateMachine;
                // Only the button's panel may show a visible mark at index 0.
                assertEquals("D mark at seat " + seat, seat == match.board.indexOf(match.start),
                        mark.visible && mark.index == 0);
            }
        });

        GameRunner.waitForMyTurn(false);
        final ActorBase out = match.board.slotAt((byte) 0);
        // timer.ticks is recorded as the hand count, so the loop below can tell when a new hand
        // starts.
        final int hand = match.timer.ticks;
        GameRunner.onGameThread(() -> {
            final ActorBase me = match.board.currentActor();
            me.setEnergy(me.energy + out.energy);
            out.setEnergy(0);
            out.setMode((byte) 4);
            rigCards(me, out);
        });
        final long end = System.currentTimeMillis() + 60000;
        // Fire answers any betting panel, so the hand can reach the showdown and the deal that
        // follows.
        while (match.timer.ticks == hand || match.handStage != 3) {
            assertTrue("the next hand is not dealt", System.currentTimeMillis() < end);
            if (((GameScreen) GameRunner.screen()).isHintShowing()) {
                GameRunner.press(GameRunner.FIRE);
            }
            GameRunner.sleep(100);
        }
        assertEquals(0, out.status);
        GameRunner.leaveTheTable();
    }

    @Test
    public void menuRightAfterAnAllInIsCalledOpensTheGameMenuAndTheNextHandIsDealt() {
        final Wallet wallet = GameRunner.game().getWallet();
        GameRunner.onGameThread(() -> {
            wallet.balance = 3000;
            wallet.selected = 3;
        });
        GameRunner.sitDown(GameRunner.LEFT, 1);
        final BattleState match = BattleState.current2();
        // Entry 4 of the bank's states is the ActionState whose phase the wait below reads.
        final ActionState turns = (ActionState) GameRunner.game().getMatchManager().bank.states[4];
        final ActorBase me = match.board.currentActor();
        final ActorBase opponent = match.board.slotAt((byte) 2);
        // a short stack, so that the duel goes on after the all-in
        GameRunner.onGameThread(() -> me.setEnergy(me.energy / 10));
        GameRunner.waitForMyTurn(false);
        GameRunner.onGameThread(() -> {
            rigCards(me, opponent);
            // aces in the hole, as the computer player sees them, so that it calls
            opponent.setFlag((byte) 0x1C, 0);
            opponent.setFlag((byte) 0x2C, 1);
        });
        // Two presses down pick the move just above fold, which fold reaches with three.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the all-in called", () -> turns.phase == 0 && match.active && match.canAdvance(), 30000);
        final int hand = match.timer.ticks;
        // The right soft key is pressed at the moment the all-in is called; after resuming, the
        // next hand must still be dealt.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitForScreen(PauseMenu.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the next hand", () -> match.timer.ticks != hand && match.handStage == 3, 60000);
        GameRunner.leaveTheTable();
    }

    @Test
    public void threeSeatsOutEndTheTournamentStageAndNewPlayersSitDown() {
        final Wallet wallet = GameRunner.game().getWallet();
        final CharacterStats stats = GameRunner.game().getCharacterStats();
        GameRunner.onGameThread(() -> {
            wallet.balance = 1000;
            wallet.category = 0;
        });
        // One press right from the cash table chooses the tournament, which starts at stage 1.
        GameRunner.sitDown(GameRunner.RIGHT, 1);
        assertEquals(2, stats.mode);
        assertEquals(1, stats.tier);
        assertEquals(1000 - CharacterStats.lookupRate(0, 2), wallet.balance);

        GameRunner.waitForMyTurn(false);
        final BattleState match = BattleState.current2();
        final ActorBase[] out = new ActorBase[3];
        GameRunner.onGameThread(() -> {
            byte keeper = 0;
            // Every seat before the player's gives its chips to the player and is marked out.
            // keeper tracks the seat with the most chips bet this hand, and that seat will win the
            // rigged showdown.
            for (byte seat = 0; seat < Board.getLocalSeat(); seat++) {
                ActorBase player = match.board.slotAt(seat);
                match.board.currentActor().setEnergy(match.board.currentActor().energy + player.energy);
                player.setEnergy(0);
                player.setMode((byte) 4);
                if (match.board.totals[seat] > match.board.totals[keeper]) {
                    keeper = seat;
                }
            }
            // The three other seats go into out, in seat order, as the losers.
            for (byte seat = 0, n = 0; seat < Board.getLocalSeat(); seat++) {
                if (seat != keeper) {
                    out[n++] = match.board.slotAt(seat);
                }
            }
            rigCards(match.board.slotAt(keeper), out);
        });
        // The player folds, leaving the showdown to the keeper and the three seats with no chips.
        GameRunner.fold();
        GameRunner.waitFor("the second stage", () -> stats.tier == 2 && out[2].energy > 0, 30000);
        for (int i = 0; i < 3; i++) {
            assertTrue(out[i].energy > 0);
            // Each seat that went out is refilled with the profile from scorer slots 4 to 6, in
            // the same order.
            assertSame(match.scorer.slots[4 + i], ((Seat) out[i]).profile);
        }
        GameRunner.leaveTheTable();
    }

    @Test
    public void tournamentPrizesGoByPlace() {
        final Wallet wallet = GameRunner.game().getWallet();
        final int[] balances = new int[4];
        GameRunner.onGameThread(() -> {
            // A tournament at venue 1, final stage 3. Only seats 0 and 1 have chips, so two
            // players are left.
            final CharacterStats stats = newMatch(2, 1, 3);
            final Board table = BattleState.current2().board;
            wallet.balance = 10000;
            wallet.peakBalance = 10000;
            for (byte seat = 0; seat < table.playerCount; seat++) {
                table.slotAt(seat).setEnergy(seat < 2 ? 100 : 0);
            }
            // out in the final stage with two players left: third prize
            wallet.advance();
            balances[0] = wallet.balance;
            // out in the second stage: nothing
            stats.tier = 2;
            wallet.advance();
            balances[1] = wallet.balance;
            // won: first prize, and a duel with opponent 7 is offered
            wallet.choose(7);
            balances[2] = wallet.balance;
            // left in the final stage and not continued: the prize of the place held
            stats.tier = 3;
            // At stage 3 with two left, settle pays the prize of the place held. The assertions
            // show this is the third prize again.
            wallet.pickCategory();
            wallet.settle();
            balances[3] = wallet.balance;
        });
        int third = CharacterStats.lookupBase(1, 2);
        assertEquals(10000 + third, balances[0]);
        assertEquals(balances[0], balances[1]);
        assertEquals(balances[1] + CharacterStats.lookupBase(1, 0), balances[2]);
        assertEquals(7, wallet.selected);
        assertEquals(balances[2] + third, balances[3]);
    }

    @Test
    public void bankrollBelowTheFloorIsToppedUpByPeak() {
        final Wallet wallet = GameRunner.game().getWallet();
        final int[] after = new int[4];
        GameRunner.onGameThread(() -> {
            // A cash table at the first venue.
            newMatch(1, 0, 0);
            wallet.balance = 300;
            wallet.peakBalance = 900;
            // a cash table lost: up to the floor for a peak under 10,000
            wallet.advance();
            after[0] = wallet.balance;
            after[1] = wallet.phase;
            wallet.balance = 4000;
            wallet.peakBalance = 150000;
            wallet.pendingAmount = 200;
            // a cash table left with 200 chips: paid in, then up to the floor for a peak over 100,000
            wallet.settle();
            after[2] = wallet.balance;
            after[3] = wallet.phase;
            // Clears the phase that the two calls set.
            wallet.resetPhase();
        });
        assertEquals(500, after[0]);
        assertEquals(5, after[1]);
        assertEquals(50000, after[2]);
        assertEquals(7, after[3]);
    }

    /** Sets up a match (mode, venue, tournament stage) as the venue screen does, without going to the table. */
    private static CharacterStats newMatch(int mode, int venue, int tier) {
        // setPhase takes the mode; skill and agility both take the venue; then startNewMatch
        // builds the match from these values.
        CharacterStats stats = GameRunner.game().getCharacterStats();
        stats.setPhase(mode);
        stats.skill = venue;
        stats.agility = venue;
        stats.tier = tier;
        stats.strength = 0;
        GameRunner.game().getMatchManager().startNewMatch();
        return stats;
    }

    private static int chipsAt(Board table, int seat) {
        // totals holds what the seat has already bet this hand, so adding it counts posted blinds
        // as the seat's chips.
        return table.slotAt((byte) seat).energy + table.totals[seat];
    }

    /** The winner gets a royal flush with the board still to come, the losers low cards. */
    private static void rigCards(ActorBase winner, ActorBase... losers) {
        // Cards keep the suit in the high nibble and the rank in the low one. The board gets 10, 9
        // and 8 of suit 0, and the winner 12 and 11 of the same suit, which makes A-K-Q-J-T, a
        // royal flush.
        System.arraycopy(new byte[] {10, 9, 8, 0x10, 0x21}, 0, HoldemBoard.current().targets, 0, 5);
        winner.extras[0] = 12;
        winner.extras[1] = 11;
        for (int i = 0; i < losers.length; i++) {
            // Each loser gets two different low cards from other suits, stepping by 2 per loser so
            // that no card is dealt twice.
            losers[i].extras[0] = (byte) (0x31 + 2 * i);
            losers[i].extras[1] = (byte) (0x24 + 2 * i);
        }
    }

    private static void assertNotice(String text) {
        // The session is captured now, so the waits below follow that screen's request even if
        // another screen comes on top.
        final Session venues = GameRunner.screen();
        GameRunner.waitFor("the notice", () -> venues.currentRequest instanceof MessageBox, 5000);
        GameRunner.sleep(500);
        assertEquals(text, ShortStringUtil.toText(((MessageBox) venues.currentRequest).text));
        // The left soft key closes the notice, and the test waits until it is gone so the next
        // step starts on a clear screen.
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the notice to close", () -> venues.currentRequest == null, 5000);
    }
}
