import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The seven-card evaluator: best five cards, category in the low nibble, ties broken by NibbleCodec. */
public class HandRankerTest {
    /**
     * Rank 0 is a two, so ten is 8 and ace is 12.
     */
    private static final int T = 8, J = 9, Q = 10, K = 11, A = 12;

    /** A card as the game holds it: suit in the high nibble, rank 0 (a two) .. 12 (an ace) in the low one. */
    private static byte c(int rank, int suit) {
        // For example c(A, 0) is 0x0C and c(A, 1) is 0x1C.
        return (byte) (suit << 4 | rank);
    }

    private static int value(byte... cards) {
        return new HandRanker().compute(cards, cards.length);
    }

    @Test
    public void everyCategoryIsFoundAmongSevenCardsAndBeatsTheOneBelow() {
        // Hand n is category n, so each hand must also beat the one before it.
        int[] hands = {
            value(c(A, 0), c(J, 1), c(8, 2), c(6, 3), c(4, 0), c(2, 1), c(1, 2)),              // high card
            value(c(A, 0), c(A, 1), c(8, 2), c(6, 3), c(4, 0), c(2, 1), c(1, 2)),              // pair
            value(c(A, 0), c(A, 1), c(8, 2), c(8, 3), c(4, 0), c(4, 1), c(1, 2)),              // two pair of three pairs
            value(c(7, 0), c(7, 1), c(7, 2), c(K, 3), c(4, 0), c(2, 1), c(1, 2)),              // three of a kind
            value(c(A, 0), c(0, 1), c(1, 2), c(2, 3), c(3, 0), c(8, 1), c(J, 2)),              // wheel A-2-3-4-5
            value(c(A, 1), c(J, 1), c(8, 1), c(6, 1), c(0, 1), c(7, 0), c(9, 2)),              // flush with a straight-less run
            value(c(5, 0), c(5, 1), c(5, 2), c(9, 3), c(9, 0), c(9, 1), c(1, 2)),              // full house from two trips
            value(c(Q, 0), c(Q, 1), c(Q, 2), c(Q, 3), c(A, 0), c(A, 1), c(A, 2)),              // four of a kind
            value(c(4, 2), c(5, 2), c(6, 2), c(7, 2), c(8, 2), c(9, 0), c(T, 0)),              // straight flush under a higher straight
            value(c(T, 3), c(J, 3), c(Q, 3), c(K, 3), c(A, 3), c(A, 0), c(A, 1)),              // royal flush
        };
        for (int category = 0; category < hands.length; category++) {
            // The category, 0 to 9, is in the low nibble.
            assertEquals("category of hand " + category, category, NibbleCodec.lowNibble(hands[category]));
            if (category > 0) {
                assertTrue("hand " + category + " beats hand " + (category - 1),
                        NibbleCodec.compareNibbles(hands[category], hands[category - 1]) > 0);
                assertTrue(NibbleCodec.compareNibbles(hands[category - 1], hands[category]) < 0);
            }
        }
    }

    @Test
    public void equalCategoriesAreSettledByRanksThenKickersOfTheBestFiveOnly() {
        byte[] board = {c(A, 0), c(9, 1), c(6, 2), c(3, 3), c(1, 0)};
        // Both have a pair of aces, but the king kicker beats the queen.
        int acesKingKicker = value(board[0], board[1], board[2], board[3], board[4], c(A, 1), c(K, 2));
        int acesQueenKicker = value(board[0], board[1], board[2], board[3], board[4], c(A, 2), c(Q, 1));
        assertTrue(NibbleCodec.compareNibbles(acesKingKicker, acesQueenKicker) > 0);
        // A-2-3-4-5 is the lowest straight: six-high beats it.
        int wheel = value(c(A, 0), c(0, 1), c(1, 2), c(2, 3), c(3, 0), c(J, 1), c(9, 2));
        // Rank 4 is a six: 2-3-4-5-6.
        int sixHigh = value(c(4, 0), c(0, 1), c(1, 2), c(2, 3), c(3, 0), c(J, 1), c(9, 2));
        assertTrue(NibbleCodec.compareNibbles(sixHigh, wheel) > 0);
        // Two pair: the higher second pair wins before any kicker.
        int acesAndNines = value(c(A, 0), c(A, 1), c(9, 2), c(9, 3), c(2, 0), c(3, 1), c(4, 2));
        int acesAndEightsKingKicker = value(c(A, 2), c(A, 3), c(8, 2), c(8, 3), c(K, 0), c(3, 1), c(4, 2));
        assertTrue(NibbleCodec.compareNibbles(acesAndNines, acesAndEightsKingKicker) > 0);
    }

    @Test
    public void handsThatDifferOnlyOutsideTheBestFiveSplit() {
        byte[] board = {c(A, 0), c(K, 1), c(Q, 2), c(J, 3), c(4, 0)};
        // Both make the same ace-high straight; the other hole card does not count.
        int first = value(board[0], board[1], board[2], board[3], board[4], c(T, 1), c(2, 2));
        int second = value(board[0], board[1], board[2], board[3], board[4], c(T, 2), c(6, 3));
        // 0 means a split.
        assertEquals(0, NibbleCodec.compareNibbles(first, second));
        // A pair of aces with K-Q-J kickers: the sixth and seventh cards are ignored.
        byte[] pairBoard = {c(A, 0), c(A, 1), c(K, 2), c(Q, 3), c(J, 0)};
        // Both hands' extra cards rank below the jack, so the best five are the same.
        int low = value(pairBoard[0], pairBoard[1], pairBoard[2], pairBoard[3], pairBoard[4], c(1, 1), c(0, 2));
        int high = value(pairBoard[0], pairBoard[1], pairBoard[2], pairBoard[3], pairBoard[4], c(5, 1), c(4, 2));
        assertEquals(0, NibbleCodec.compareNibbles(low, high));
    }
}
