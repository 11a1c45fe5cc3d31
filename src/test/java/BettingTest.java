/*
 * Plays single hands of BattleState on the game thread. withTable swaps a fresh table in as the
 * match's table, and puts the saved table and settings back afterwards. deal seats the stacks and
 * posts the blinds, and act hands one move to the seat whose turn it is and applies it. The tests
 * then check who holds the button and the turn, which moves the acting seat's slots offer, and how
 * Board.settleHand shares out the chips. No test hard-codes a blind: each reads slotCount() as the
 * small blind and timerValue() as the big blind from the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The betting rules of BattleState and the pots of Board, on a table of its own that stands in for the match's one
 * while the game thread is held, so that the rules read the running game's blind schedule.
 */
public class BettingTest {
    /**
     * Action type codes as they appear in ActionRecord.type in the slots of the seat to act; the
     * tests also meet -1 in a slot that offers no move.
     */
    private static final byte FOLD = 0, CHECK = 1, CALL = 2, BET = 3, RAISE = 4;

    @BeforeClass
    public static void startGame() {
        // The null JAD starts the game with its default properties; GameRunner starts it only once
        // per JVM.
        GameRunner.start(null);
    }

    /** Runs the test on the game thread with a fresh cash table of the first venue as the match's, then puts back. */
    private static void withTable(final java.util.function.Consumer<BattleState> test) {
        // Everything runs under the game's lock, so no game tick can see the table half set up or
        // half restored.
        GameRunner.onGameThread(() -> {
            final MatchManager match = GameRunner.game().getMatchManager();
            // The match's table, the wallet's pending amount and the mode and venue are saved
            // first, because the finally block must restore every one of them even when an
            // assertion throws.
            final BattleState saved = match.store;
            final int pending = GameRunner.game().getWallet().pendingAmount;
            final CharacterStats rules = GameRunner.game().getCharacterStats();
            final int mode = rules.mode, venue = rules.skill;
            try {
                // Mode 1 is the cash table, and skill 0 is the first venue, whose blind schedule
                // the table then reads.
                rules.mode = 1;
                rules.skill = 0;
                final BattleState table = new BattleState();
                // The table is made the match's table before tickTimer and allocate run, so that
                // any rule reading the match's table during set-up already reads this one.
                match.store = table;
                table.tickTimer();
                table.allocate();
                test.accept(table);
            } finally {
                match.store = saved;
                rules.mode = mode;
                rules.skill = venue;
                GameRunner.game().getWallet().pendingAmount = pending;
            }
        });
    }

    /** Seats the stacks, moves the button on from the seat lastButton and posts the blinds. */
    private static void deal(final BattleState table, final int lastButton, final int... stacks) {
        for (byte seat = 0; seat < stacks.length; seat++) {
            // Stacks go in before board.reset so that the reset sees which seats have chips; a
            // stack of 0 leaves that seat out of the hand.
            table.board.slotAt(seat).setEnergy(stacks[seat]);
        }
        table.board.reset();
        // start holds the previous button; advancePhase moves it on to the next seat with chips,
        // as the tests below check.
        table.start = table.board.slotAt((byte) lastButton);
        table.reset();
        table.advancePhase();
    }

    private static void act(final BattleState table, final byte type, final int value) {
        final ActionRecord action = new ActionRecord();
        action.type = type;
        action.value = value;
        // The move goes to the seat to act through applyOrder, and applyMove then carries it out
        // and passes the turn.
        table.head.applyOrder(action);
        table.applyMove();
    }

    private static ActorBase seat(final BattleState table, final int seat) {
        return table.board.slotAt((byte) seat);
    }

    @Test
    public void blindsArePostedAfterTheButtonAndHeadsUpTheButtonIsTheSmallBlind() {
        withTable(table -> {
            final int sb = table.slotCount(), bb = table.timerValue();
            // Five stacks, with the button moving on from seat 4 to seat 0: seat 1 posts the small
            // blind, seat 2 the big one, and seat 3 acts first.
            deal(table, 4, 1000, 1000, 1000, 1000, 1000);
            assertSame(seat(table, 0), table.start);
            assertEquals(sb, seat(table, 1).streak);
            assertEquals(1000 - sb, seat(table, 1).energy);
            assertEquals(bb, seat(table, 2).streak);
            assertEquals(sb + bb, table.board.getPot());
            assertSame("first to act sits after the big blind", seat(table, 3), table.head);
        });
        withTable(table -> {
            final int sb = table.slotCount(), bb = table.timerValue();
            // Only seats 0 and 3 hold chips. From seat 3 the button skips the empty seat 4 and
            // lands on seat 0, which as the button posts the small blind.
            deal(table, 3, 1000, 0, 0, 1000, 0);
            assertSame(seat(table, 0), table.start);
            assertEquals(sb, seat(table, 0).streak);
            assertEquals(bb, seat(table, 3).streak);
            assertSame("heads-up the button acts first before the flop", seat(table, 0), table.head);
        });
    }

    @Test
    public void legalActionsFacingABetWithTheBigBlindOptionAndWithNoBet() {
        withTable(table -> {
            final int bb = table.timerValue();
            deal(table, 4, 1000, 1000, 1000, 1000, 1000);
            // Facing the big blind, the first four slots are fold, call, the minimum raise and
            // all-in, in that order.
            ActionRecord[] actions = table.head.slots;
            assertEquals(FOLD, actions[0].type);
            assertEquals(CALL, actions[1].type);
            assertEquals(bb, actions[1].value);
            assertEquals(RAISE, actions[2].type);
            assertEquals("minimum raise to twice the big blind", 2 * bb, actions[2].value);
            assertEquals(RAISE, actions[3].type);
            assertEquals("all in", 1000, actions[3].value);

            act(table, CALL, bb);
            act(table, CALL, bb);
            act(table, CALL, bb);
            // Seats 3, 4 and 0 call the big blind. The small blind in seat 1 only tops up the
            // difference, because it already has the small blind in.
            act(table, CALL, bb - table.slotCount());
            assertSame(seat(table, 2), table.head);
            assertEquals("the big blind may check its option", CHECK, table.head.slots[1].type);
            assertEquals(RAISE, table.head.slots[2].type);

            act(table, CHECK, 0);
            // Once the big blind checks, the round closes; beginWait then gives the turn to the
            // first seat after the button.
            assertEquals("the flop is next", 4, table.handStage);
            table.beginWait();
            assertSame("after the flop the first seat after the button acts", seat(table, 1), table.head);
            actions = table.head.slots;
            assertEquals(CHECK, actions[1].type);
            assertEquals(BET, actions[2].type);
            assertEquals(bb, actions[2].value);
            assertEquals(BET, actions[3].type);
            // After the flop every seat has a big blind in, so all-in is a bet of 1000 minus that
            // amount.
            assertEquals(1000 - bb, actions[3].value);
        });
    }

    @Test
    public void aFullRaiseSetsTheNextMinimumAndAShortAllInDoesNotReopenTheBetting() {
        withTable(table -> {
            final int bb = table.timerValue();
            // This stack is half a big blind minus one chip over a raise to 3 BB. With a big blind
            // of 20 it is 69: 9 over 60, less than the 40 a full raise needs.
            final int shortStack = 3 * bb + bb / 2 - 1;
            deal(table, 4, shortStack, 1000, 1000, 1000, 1000);
            // Seat 3 raises to 3 BB, a raise of 2 BB, so the next raise must go at least 2 BB
            // higher, to 5 BB.
            act(table, RAISE, 3 * bb);
            assertSame(seat(table, 4), table.head);
            assertEquals("raise to 3 BB: the next raise is to at least 5 BB", 5 * bb, table.head.slots[2].value);

            act(table, CALL, 3 * bb);
            // Seat 0 goes all in with the short stack, and seat 1 folds.
            act(table, RAISE, shortStack);
            act(table, FOLD, 0);
            assertSame(seat(table, 2), table.head);
            assertEquals("the big blind has not acted on the raise: it may raise", RAISE, table.head.slots[2].type);
            // The big blind already has one big blind in, so its call is the short stack minus
            // that.
            act(table, CALL, shortStack - bb);
            assertSame(seat(table, 3), table.head);
            assertEquals(CALL, table.head.slots[1].type);
            // Seat 3 raised to 3 BB, so it now owes only the short all-in's excess, and because
            // that excess is not a full raise it gets no raise option.
            assertEquals(shortStack - 3 * bb, table.head.slots[1].value);
            assertEquals("the raiser may only call a short all-in", -1, table.head.slots[2].type);
        });
    }

    @Test
    public void aComputerPlayerCallingWithAllItsChipsGoesAllIn() {
        withTable(table -> {
            // The button moves from seat 3 to seat 4, so seat 0 with 200 chips posts the small
            // blind. Seat 2 acts first and raises to 1000.
            deal(table, 3, 200, 1000, 1000, 1000, 1000);
            act(table, RAISE, 1000);
            act(table, FOLD, 0);
            act(table, FOLD, 0);
            final ActorBase shortStack = seat(table, 0);
            assertSame(shortStack, table.head);
            // a pair of aces
            shortStack.flags[0] = 0x0C;
            shortStack.flags[1] = 0x1C;
            ((Seat) shortStack).apply(table);
            assertEquals("all in", 5, shortStack.getCurrent().type);
            table.applyMove();
            assertEquals(0, shortStack.energy);
            assertEquals(4, shortStack.status);
            // streak 200 is the whole stack, blind included, now committed.
            assertEquals(200, shortStack.streak);
        });
    }

    @Test
    public void anAllInWinsOnlyWhatItCoversAndATieSplitsTheSidePotOddChipAfterTheButton() {
        withTable(table -> {
            final Board board = table.board;
            // Seat 0's 100 is its whole stack. Each of the four seats that bet puts in at least
            // 100, which makes a main pot of 400. The side pot is the rest: 200 + 200 + 51 = 451.
            final int[] bets = {100, 300, 300, 151, 0};
            for (byte i = 0; i < 5; i++) {
                seat(table, i).setEnergy(i == 0 ? 100 : 1000);
            }
            board.reset();
            table.start = seat(table, 0);
            // The total is taken before the bets leave the stacks; settleHand must hand every chip
            // back so that the final check matches it.
            final int before = totalChips(board);
            for (byte i = 0; i < 5; i++) {
                board.setValueAt(i, bets[i]);
                // Each bet is put on the board and taken off the seat's stack, so the chips only
                // move and the total stays the same.
                seat(table, i).spendEnergy(bets[i]);
            }
            seat(table, 3).setMode((byte) 2);
            seat(table, 4).setMode((byte) 2);
            // By what the test asserts, seats 3 and 4 take no share after setMode 2, seat 0 beats
            // seats 1 and 2 for the main pot, and seats 1 and 2 tie for the side pot.
            seat(table, 0).checksum = 7;
            seat(table, 1).checksum = 1;
            seat(table, 2).checksum = 1;
            seat(table, 3).checksum = 9;

            board.settleHand();
            assertEquals("main pot: 100 from each of four seats", 400, seat(table, 0).energy);
            // 451 does not split evenly: seat 1, first after the button at seat 0, gets 226 and
            // seat 2 gets 225, each on top of the 700 left after a 300 bet.
            assertEquals("side pot 451 split, odd chip to the first after the button", 700 + 226,
                    seat(table, 1).energy);
            assertEquals(700 + 225, seat(table, 2).energy);
            // Seat 3 loses the 151 it bet.
            assertEquals(1000 - 151, seat(table, 3).energy);
            assertEquals(before, totalChips(board));
        });
    }

    private static int totalChips(final Board board) {
        // The pot plus every seat's stack gives the chips on the table, however they are split
        // between the two.
        int sum = board.getPot();
        for (byte i = 0; i < board.playerCount; i++) {
            sum += board.slotAt(i).energy;
        }
        return sum;
    }
}
